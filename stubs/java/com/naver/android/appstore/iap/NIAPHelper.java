/*
 * Stand-in for the Naver IAP SDK's NIAPHelper: no Naver App Store on this host.
 * Compile-level for now (the members NaverStorePage calls); the payment work (issue 10) makes it answer unpaid.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class NIAPHelper {
    private boolean initialized;

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);

        void onCancel();
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    public NIAPHelper(Context context, String base64PublicKey) {
    }

    public void initialize(OnInitializeFinishedListener listener) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void getPurchasesAsync(GetPurchasesListener listener) {
    }

    public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode, RequestPaymentListener listener) {
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
    }

    public void updateOrInstallAppstore(Activity activity) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void terminate() {
    }
}
