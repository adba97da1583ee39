/* Stand-in for Amazon IAP v2's FulfillmentResult. */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
