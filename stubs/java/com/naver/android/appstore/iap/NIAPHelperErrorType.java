/* Stand-in for the Naver IAP SDK's error types (the ones NaverStorePage tells apart). */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE(1, "Naver App Store is not installed or is out of date"),
    SIGNATURE_VERIFICATION_ERROR(2, "signature verification failed"),
    USER_NOT_LOGGED_IN(3, "user is not logged in"),
    PURCHASE_PROCESS_NOT_WORKED(4, "purchase process did not work"),
    NETWORK_ERROR(5, "network error"),
    PRODUCT_ALREADY_OWNED(6, "product already owned"),
    PRODUCT_NOT_OWNED(7, "product not owned");

    private final int errorCode;
    private final String errorDetails;

    NIAPHelperErrorType(int errorCode, String errorDetails) {
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
