package com.cyrorel.amazon.iap;

import android.content.Context;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.abroad.payment.AmazonConsumeSession;
import com.cyrorel.session.abroad.payment.AmazonSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;

/**
 * Amazon内购（IAP v2）的流程：取得用户与商品数据后购买一次；购买成功后把收据保存到服务器，再消耗（发放），
 * 然后通知Amazon已履行（FULFILLED）。页面重新开始时不会再次购买。
 */
public class AmazonIapManager {
    private Context context;
    private AmazonIapListener listener;
    /**
     * Taken from the user data, then replaced by the one in the purchase response; both server
     * requests send it.
     */
    private String userId;
    /**
     * Set on the first purchase and never reset, so later product data responses in this instance
     * start no new purchase.
     */
    private boolean purchasing;

    public AmazonIapManager(Context context) {
        this.context = context;
    }

    public void setListener(AmazonIapListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new listener, but all of them share this manager's userId and purchasing
     * flag.
     */
    public PurchasingListener getPurchasingListener() {
        return new PurchasingListener() {
            @Override
            public void onUserDataResponse(UserDataResponse response) {
                if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
                    userId = response.getUserData().getUserId();
                }
            }

            @Override
            public void onProductDataResponse(ProductDataResponse response) {
                // The SKU comes from the shared import parameters, not from the response.
                String sku = DataCache.getInstance().importParams.productId;
                // A failed request or an unavailable SKU ends with false before any purchase
                // starts.
                if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL || response.getUnavailableSkus().contains(sku)) {
                    listener.onPurchaseFinish(false);
                } else if (!purchasing) {
                    purchasing = true;
                    PurchasingService.purchase(sku);
                }
            }

            @Override
            public void onPurchaseResponse(PurchaseResponse response) {
                if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                    userId = response.getUserData().getUserId();
                    // Keep the purchasing user's id, since save and consume send it with the
                    // receipt id.
                    save(response.getReceipt());
                } else {
                    listener.onPurchaseFinish(false);
                }
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            }
        };
    }

    /**
     * First step: store the receipt on the server; only a code 1 reply goes on to consume.
     */
    private void save(final Receipt receipt) {
        HttpApp httpApp = new HttpApp(context);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (succeeded(httpResult)) {
                    consume(receipt);
                }
            }
        });
        httpApp.request(new AmazonSaveSession(receipt.getReceiptId(), userId));
    }

    /**
     * Second step: consume on the server. Amazon is told FULFILLED only after the server reply has
     * code 1, and only then does the flow finish with true.
     */
    private void consume(final Receipt receipt) {
        HttpApp httpApp = new HttpApp(context);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (succeeded(httpResult)) {
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    listener.onConsumeFinish(true);
                }
            }
        });
        httpApp.request(new AmazonConsumeSession(receipt.getReceiptId(), userId));
    }

    // 服务器应答code为1时为true；否则提示并结束
    private boolean succeeded(HttpResult httpResult) {
        if (httpResult.isSuccess()) {
            HttpSession session = httpResult.getHttpSession();
            BaseJsonResponse response = new BaseJsonResponse((String) session.getResponseData());
            if (response.getCode() == 1) {
                return true;
            }
            // The server message is shown only when the HTTP call itself succeeded.
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
        listener.onConsumeFinish(false);
        return false;
    }
}
