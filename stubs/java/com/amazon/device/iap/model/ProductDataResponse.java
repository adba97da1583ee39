/* Stand-in for Amazon IAP v2's ProductDataResponse: whether the products could be looked up, and the SKUs not on sale. */
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * No product map or getProductData(), unlike Amazon's.
 */
public class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus) {
        this.requestStatus = requestStatus;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
