/* Stand-in for OpenIAB's Purchase (the members YandexPlayPage and its sessions read). */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String token;
    private final String developerPayload;
    private final long purchaseTime;

    public Purchase(String orderId, String packageName, String token, String developerPayload, long purchaseTime) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.token = token;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
