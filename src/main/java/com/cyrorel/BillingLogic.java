/*
 * Runs the abroad billing flows: a one-time ad registration per account, a shared floating view,
 * order creation and payment dispatch by platform id. Order creation and payment read the payment
 * platform, order number, price and currency from the `DataCache` singleton rather than from
 * arguments. Results go back through `importParams.billingCallback` with code 1 and an action
 * string: "action.create.order" with the server's order number, or "action.payment" with the
 * cached order. Payment runs either as a `BillingActivity` page or as an in-process MOL or Good
 * Game SDK flow. The floating view is a static field, so every `BillingLogic` instance shares it.
 */
package com.cyrorel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.PaymentOrderPage;
import com.cyrorel.page.payment.Easy2PayPage;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.page.payment.MyCardPage;
import com.cyrorel.page.payment.NaverStorePage;
import com.cyrorel.page.payment.OneStorePage;
import com.cyrorel.page.payment.YandexWebViewPage;
import com.cyrorel.page.view.FloatData;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.session.abroad.RegisterFromSessionAbroad;
import com.cyrorel.session.abroad.payment.AmazonOrderSession;
import com.cyrorel.session.abroad.payment.GoodGameConsumeSession;
import com.cyrorel.session.abroad.payment.GoodGameOrderSession;
import com.cyrorel.session.abroad.payment.GooglePlayOrderSession;
import com.cyrorel.session.abroad.payment.MolOrderPinSession;
import com.cyrorel.session.abroad.payment.MolOrderSession;
import com.cyrorel.session.abroad.payment.MyCardOrderSession;
import com.cyrorel.session.abroad.payment.NaverOrderSession;
import com.cyrorel.session.abroad.payment.NewE2pOrderSession;
import com.cyrorel.session.abroad.payment.OneStoreOrderSession;
import com.cyrorel.session.abroad.payment.SnailCoinOrderSession;
import com.cyrorel.session.abroad.payment.YandexOrderSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.CreateOrderResponseAbroad;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;
import com.tdp.GGWallet.GGWallet;
import com.tdp.callbackGG.CallbackGGCoinListener;
import com.tdp.session.GGPaymentSession;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingLogic {
    private static final String TAG = "@CyroRel." + BillingLogic.class.getSimpleName();
    /**
     * Used by toasts, HTTP requests and payment SDKs; the floating view is built from the engine's
     * activity instead.
     */
    private Context context;
    /**
     * Persists the list of account ids already sent by `sendAd` and the float-hide flag read by
     * `showFloatView`.
     */
    private BillingConfiguration configuration;

    /**
     * Static, so one view per process is shared by all instances; `showFloatView` creates it
     * lazily and `destoryFloatView` clears it.
     */
    private static FloatView floatView;

    public BillingLogic(Context context) {
        this.context = context;
        configuration = new BillingConfiguration(context);
    }

    private Context getContext() {
        return context;
    }

    /**
     * Sends a registration request at most once per account id, as long as the stored list stays
     * readable. For example, with the stored list ["a1","a2"], account "a2" sends nothing. Account
     * "a3" sends, and after a code 1 reply the list becomes ["a1","a2","a3"]. With no current
     * account, nothing happens.
     */
    public void sendAd() {
        Account currentAccount = AccountManager.getCurrentAccount();
        if (currentAccount != null) {
            // Only these four account types go on; any other type returns before the stored list
            // is read.
            if (!currentAccount.getType().equals("type.facebook")
                    && !currentAccount.getType().equals("type.google")
                    && !currentAccount.getType().equals("type.amazon")
                    && !currentAccount.getType().equals("type.vk")) {
                return;
            }

            JSONArray json = new JSONArray();
            // Starts as true, so a missing or unparsable stored list still leads to a send. If
            // parsing fails, `json` stays the empty array, and a successful reply then stores a
            // list holding only this id.
            boolean need = true;
            try {
                json = new JSONArray(configuration.getSendAd());
                for (int i = 0; i < json.length(); i++) {
                    // The element is cast to String. A non-string element throws, the empty catch
                    // swallows it, and any match not yet found is missed.
                    if (currentAccount.getAid().equals((String)json.get(i))) {
                        need = false;
                        break;
                    }
                }
            } catch (Exception e) {
            }

            if (need) {
                // A final copy is needed by the inner class; the callback appends to this same
                // array instance before saving it.
                final JSONArray finalJson = json;
                // Nothing is sent until `GoogleAdId` calls `onComplete`.
                new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        HttpApp app = new HttpApp(getContext());
                        // No progress dialog and no error toast, so failures stay silent. The id
                        // is then not recorded, and the next call tries again.
                        app.setDialogUseful(false);
                        app.setShowErrorToast(false);
                        app.setOnHttpResultListener(new OnHttpResultListener() {
                            @Override
                            public void onHttpResult(HttpResult result) {
                                if (result.isSuccess()) {
                                    HttpSession session = result.getHttpSession();
                                    String responseData = (String)session.getResponseData();
                                    BaseJsonResponse response = new BaseJsonResponse(responseData);
                                    // The id is saved only on response code 1; any other code
                                    // leaves the stored list unchanged.
                                    if (response.getCode() == 1) {
                                        finalJson.put(currentAccount.getAid());
                                        configuration.setSendAd(finalJson.toString());
                                    }
                                }
                            }
                        });
                        HttpSession session = new RegisterFromSessionAbroad();
                        app.request(session);
                    }
                });
            }
        }
    }

    /**
     * Reads the hide flag on every call. When hiding, an existing view is only set to GONE and
     * kept. When showing, the view is built once with the engine's current activity and a new
     * `FloatData`, then reused.
     */
    public void showFloatView() {
        boolean hide = configuration.getFloatHide();
        if (hide) {
            if (floatView != null) {
                floatView.setVisibility(View.GONE);
            }
        } else {
            if (floatView == null) {
                floatView = new FloatView(MyEngine.getEngine().getActivity());
                floatView.setFloatData(new FloatData());
            }
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view but keeps the instance, so a later `showFloatView` reuses it.
     */
    public void dismissFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the field after `destory` makes the next `showFloatView` build a fresh view from the
     * current activity.
     */
    public void destoryFloatView() {
        if (floatView != null) {
            floatView.destory();
            floatView = null;
        }
    }


    /**
     * Picks the order session by platform id and requests it. An id not in the switch leaves
     * `session` null, so nothing is sent and no callback fires.
     */
    public void createOrderAbroad(int platform) {
        HttpApp app = new HttpApp(getContext());
        HttpSession session = null;
        switch (platform) {
            case PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY:
                session = new GooglePlayOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_AMAZON:
                session = new AmazonOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_YANDEX:
                session = new YandexOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_NAVER:
                session = new NaverOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_ONE_STORE:
                session = new OneStoreOrderSession();
                break;
            // MOL_WALLET and MOL_E2P both use the same `MolOrderSession`.
            case PaymentConstAbroad.PLATFORM_ID_MOL_WALLET:
                session = new MolOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_MOL_PIN:
                session = new MolOrderPinSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_MOL_E2P:
                session = new MolOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_GOOD_GAME:
                session = new GoodGameOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_MY_CARD:
                session = new MyCardOrderSession();
                break;
            case PaymentConstAbroad.PLATFORM_ID_NEW_E2P:
                session = new NewE2pOrderSession();
                break;
            // MY_CARD2 differs from MY_CARD only by the argument 1 passed to the session.
            case PaymentConstAbroad.PLATFORM_ID_MY_CARD2:
                session = new MyCardOrderSession(1);
                break;
            case PaymentConstAbroad.PLATFORM_ID_SNAIL_COIN:
                session = new SnailCoinOrderSession();
                break;
        }
        app.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    String responseData = (String)session.getResponseData();
                    CreateOrderResponseAbroad response = new CreateOrderResponseAbroad(responseData);
                    // On code 1 the game gets the server-issued order number. Any other code shows
                    // the server message as a toast. A failed request (`isSuccess` false) does
                    // nothing in this listener.
                    if (response.getCode() == 1) {
                        String order = response.getOrderNo();
                        String action = "action.create.order";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        if (session != null) {
            app.request(session);
        }
    }

    /**
     * Dispatches on `DataCache.paymentParams.platformId`, not on a parameter, so that value must
     * be set before the call. Page-based platforms open inside `BillingActivity`. MOL wallet, MOL
     * Easy2Pay and Good Game run SDK flows here. An unmatched id does nothing.
     */
    public void paymentAbroad() {
        int platform = DataCache.getInstance().paymentParams.platformId;
        if (platform == PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY) {
            BillingActivity.startPage(GooglePlayPage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_AMAZON) {
            BillingActivity.startPage(AmazonIapPage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_YANDEX) {
            BillingActivity.startPage(YandexWebViewPage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_NAVER) {
            BillingActivity.startPage(NaverStorePage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_ONE_STORE) {
            BillingActivity.startPage(OneStorePage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_MOL_WALLET) {
            paymentMolWallet();
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_MOL_PIN) {
            // nothing is started for this platform
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_MOL_E2P) {
            paymentMolEasy2Pay();
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_GOOD_GAME) {
            paymentGoodGame();
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_MY_CARD) {
            BillingActivity.startPage(MyCardPage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_NEW_E2P) {
            BillingActivity.startPage(Easy2PayPage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_MY_CARD2) {
            BillingActivity.startPage(MyCardPage.class);
        } else if (platform == PaymentConstAbroad.PLATFORM_ID_SNAIL_COIN) {
            BillingActivity.startPage(PaymentOrderPage.class);
        }
    }

    /**
     * Starts a MOL wallet payment. Test mode follows the sandbox flag and is set before the
     * payment object is built. Credentials come from string resources. Any exception in the setup,
     * such as an unparsable price or a missing current account, is printed, and no payment starts.
     */
    private void paymentMolWallet() {
        try {
            MOLPayment.setTestMode(DataCache.getInstance().isSandbox);
            String merchantAppCode = ResUtil.getString("mol_wallet_app_code");
            String merchantSecretKey = ResUtil.getString("mol_wallet_secret_key");
            Log.d(TAG, "mol_wallet_app_code=" + merchantAppCode);
            MOLPayment mMOLPayment = new MOLPayment(getContext(), merchantSecretKey, merchantAppCode);
            Bundle request = new Bundle();
            request.putString("referenceId", DataCache.getInstance().importParams.order);
            BigDecimal bigDecimalPrice = new BigDecimal(DataCache.getInstance().importParams.productPrice);
            // Converts the price to minor units: "4.99" × 100 = 499. `longValue` drops any
            // fractional remainder, so "1.005" gives 100.5, which becomes 100.
            long cents = bigDecimalPrice.multiply(new BigDecimal(100)).longValue();
            request.putLong("amount", cents);
            request.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
            request.putString("customerId", AccountManager.getCurrentAccount().getAid());
            mMOLPayment.walletPay(getContext(), request, new PaymentListener() {
                @Override
                public void onBack(int actionMol, Bundle result) {
                    Object resultMol = result.get("result");
                    if (resultMol.equals("A10000")) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the wallet flow: reference id, amount in minor units, currency and customer
     * id. It uses the Easy2Pay resource keys and `carrierBilling` instead of `walletPay`.
     */
    private void paymentMolEasy2Pay() {
        try {
            MOLPayment.setTestMode(DataCache.getInstance().isSandbox);
            String merchantAppCode = ResUtil.getString("mol_e2p_app_code");
            String merchantSecretKey = ResUtil.getString("mol_e2p_secret_key");
            // The log label reads "mol_wallet_app_code" here although the value comes from the
            // "mol_e2p_app_code" resource.
            Log.d(TAG, "mol_wallet_app_code=" + merchantAppCode);
            MOLPayment mMOLPayment = new MOLPayment(getContext(), merchantSecretKey, merchantAppCode);
            Bundle request = new Bundle();
            request.putString("referenceId", DataCache.getInstance().importParams.order);
            BigDecimal bigDecimalPrice = new BigDecimal(DataCache.getInstance().importParams.productPrice);
            long cents = bigDecimalPrice.multiply(new BigDecimal(100)).longValue();
            request.putLong("amount", cents);
            request.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
            request.putString("customerId", AccountManager.getCurrentAccount().getAid());
            mMOLPayment.carrierBilling(getContext(), request, new PaymentListener() {
                @Override
                public void onBack(int actionMol, Bundle result) {
                    // Same success rule as the wallet flow: only "A10000" produces the toast and
                    // the "action.payment" callback.
                    Object resultMol = result.get("result");
                    if (resultMol.equals("A10000")) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a Good Game coin payment. Success does not report payment directly; it hands the
     * transaction id to `consumeGoodGame`, which reports after the server confirms. Setup
     * exceptions are printed, and the payment is then not started.
     */
    private void paymentGoodGame() {
        try {
            String merchantAppCode = ResUtil.getString("gg_wallet_app_id");
            String merchantSecretKey = ResUtil.getString("gg_wallet_secret_key");
            Log.d(TAG, "gg_wallet_app_id=" + merchantAppCode);
            // The session instance is not kept; only its construction with the app id and secret
            // happens here.
            new GGPaymentSession(merchantAppCode, merchantSecretKey);
            GGWallet mGGWallet = new GGWallet(getContext());
            // The listener is attached before `payByGoodGamesCoin` is called, so it is already in
            // place when the wallet calls back.
            mGGWallet.setCallBackGoodGamesCoin(new CallbackGGCoinListener() {
                @Override
                public void SuccessPaybyGoodGamesCoin(String response) {
                    try {
                        JSONObject jobject = new JSONObject(response.toString());
                        // The "data" field is itself a JSON string, so it is parsed a second time
                        // to reach "transaction_id". A parse error is printed, and nothing is
                        // consumed.
                        JSONObject data = new JSONObject(jobject.getString("data"));
                        String order = data.getString("transaction_id");
                        consumeGoodGame(order);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void FailurePaybyGoodGamesCoin(String msgError) {
                    // A failure is only logged; the game gets no callback.
                    Log.d(TAG, msgError);

                }
            });
            ImportParams dataPrice = DataCache.getInstance().importParams;
            String strItemName = dataPrice.productName;
            // Unlike the MOL flows, this uses `productPoint`, not `productPrice`, and passes it as
            // a double.
            BigDecimal bigDecimal = new BigDecimal(dataPrice.productPoint);
            double price = bigDecimal.doubleValue();
            String order = dataPrice.order;
            mGGWallet.payByGoodGamesCoin(strItemName, price, AccountManager.getCurrentAccount().getAid(), order, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a Good Game transaction with the server. The success callback reports the cached
     * game order, not the wallet transaction id it was given. A non-1 code shows the server's
     * message instead.
     */
    private void consumeGoodGame(String order) {
        HttpApp app = new HttpApp(getContext());
        GoodGameConsumeSession session = new GoodGameConsumeSession(order);
        app.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    String responseData = (String)session.getResponseData();
                    GoodGameConsumeSession.Response response = new GoodGameConsumeSession.Response(responseData);
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        app.request(session);
    }
}
