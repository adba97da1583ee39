/* Stand-in for the Naver IAP SDK's Purchase (the members NaverStorePage and its sessions read). */
package com.naver.android.appstore.iap;

public class Purchase {
    private String paymentSeq;
    private long nonce;
    private String developerPayload;
    private String originalPurchaseAsJsonText;
    private String signature;

    public Purchase(String paymentSeq, long nonce, String developerPayload, String originalPurchaseAsJsonText, String signature) {
        this.paymentSeq = paymentSeq;
        this.nonce = nonce;
        this.developerPayload = developerPayload;
        this.originalPurchaseAsJsonText = originalPurchaseAsJsonText;
        this.signature = signature;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public long getNonce() {
        return nonce;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalPurchaseAsJsonText() {
        return originalPurchaseAsJsonText;
    }

    public String getSignature() {
        return signature;
    }
}
