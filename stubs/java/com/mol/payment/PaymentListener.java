/* Stand-in for the MOL payment SDK's PaymentListener. */
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int action, Bundle result);
}
