/* Stand-in for Amazon IAP v2's UserData: the signed-in Amazon user. */
package com.amazon.device.iap.model;

public class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
