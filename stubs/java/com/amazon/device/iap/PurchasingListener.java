/* Stand-in for Amazon IAP v2's PurchasingListener (compile-level for now: the payment work, issue 10, adds its responses). */
package com.amazon.device.iap;

public interface PurchasingListener {
}
