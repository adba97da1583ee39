/*
 * Stand-in for the MyCard payment SDK: no MyCard service on this host.
 * Compile-level for now (the members MyCardPage calls); the payment work (issue 10) makes it answer unpaid
 * (an activity result with request code 9999).
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;

public class MyCardSDK {
    private Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandbox, String... authCodes) {
    }
}
