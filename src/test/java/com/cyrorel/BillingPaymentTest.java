package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.android.easy2pay.Easy2Pay;
import com.android.vending.billing.InAppBillingService;
import com.cyrorel.data.AccountManager;
import com.cyrorel.util.ResUtil;
import com.mol.payment.MOLPayment;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.tdp.GGWallet.GGWallet;
import com.tortetro.anysdk.MainActivity;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.Servers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.PaymentServer.Order;
import tw.com.mycard.paymentsdk.MyCardSDK;

/**
 * The game's payments as it calls them on MainActivity (pay, createOrder), the player picking the way to pay on the
 * SDK's screen and the store's stand-in set to pay by the test; the tests read what the game is sent and what the
 * payment server stand-in kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingPaymentTest extends BillingHost {
    /**
     * Server paths the tests switch off to make the purchase's save or consume step fail.
     */
    private static final String SAVE = "/json/payment/googleplay/save.post";
    private static final String CONSUME = "/json/payment/googleplay/consume.post";
    /**
     * Positions in the payment grid of methods the server gives, as pay() taps them. Rows 6 and 11
     * are never tapped by these tests.
     */
    private static final int GOOGLE_PLAY = 0, AMAZON = 1, YANDEX = 2, NAVER = 3, ONE_STORE = 4, MOL_WALLET = 5, MOL_CARRIER = 7,
            GOOD_GAMES = 8, MY_CARD = 9, EASY2PAY = 10, SNAIL_COINS = 12;

    /**
     * Servers.payment is static and outlives a test, so a test that fails before switching a path
     * back on would otherwise leave it down for the next one.
     */
    @After
    public void serverBackUp() {
        Servers.payment.setDown(SAVE, false);
        Servers.payment.setDown(CONSUME, false);
    }

    /**
     * A guest starts playing (the server gives the account and its id), then the settings of the game's build for a
     * store (its BillingVersion) are read by a second init; returns the account id.
     */
    private String start(String billingVersion) {
        // The first init runs before the BillingVersion is set. Only the second init below reads
        // the build's store settings, so moving setMetaData ahead would skip the login this first
        // init enables.
        MainActivity.init("Game", 1, true, 1);
        host.await("OnonInitFinishedCallback");
        MainActivity.login();
        host.settle();
        host.tap("cyrorel_login_main_button_random_register");
        host.waitSeconds(3);
        host.await("OnonLoginFinishedCallback");
        GameHost.setMetaData("cyrorel.BillingVersion", billingVersion);
        MainActivity.init("Game", 1, true, 1);
        host.await("OnonInitFinishedCallback");
        return AccountManager.getCurrentAccount().getAid();
    }

    /** The game sells 300 gems for 5 dollars; the player picks how to pay (a row of the methods the server gives). */
    private void pay(int method) {
        // The price of 5 is in dollars. The MOL wallet test expects it sent as 500 cents (5 ×
        // 100).
        MainActivity.pay("s1", "arkadia.gems.300", 300, 5, "300 gems", "", "", "", "", "", "", "");
        // The method grid has to be drawn before a row can be tapped.
        host.settle();
        host.tap("cyrorel_payment_state_grid_view", method);
    }

    /** The order the game is told was paid: the server has it paid, and the SDK's screens are gone. */
    private Order paid() {
        // The answer reads "code,orderNo". A paid order must answer 1000, and the second field
        // names the server's order.
        String[] data = answer("OnonPayCallbackCallback").split(",");
        assertEquals("1000", data[0]);
        Order order = Servers.payment.order(data[1]);
        assertTrue(order.paid);
        // Every SDK screen must have closed, leaving the game's own activity on top.
        assertTrue(host.activity() instanceof MainActivity);
        return order;
    }

    private Order lastOrder() {
        // Throws when the server holds no orders. It reads the newest order only if the server
        // keeps them in the order made.
        Order[] orders = Servers.payment.orders();
        return orders[orders.length - 1];
    }

    @Test
    public void createOrderAnswersTheOrderTheServerMade() {
        String aid = start("GOOGLE");
        // createOrder only makes the order. Its answer is the bare order number, and nothing is
        // paid.
        MainActivity.createOrder("36", "s7", aid, "");
        host.settle();
        host.tap("cyrorel_payment_state_grid_view", GOOGLE_PLAY);
        Order order = Servers.payment.order(answer("OnonPaymentCreateNoOrderCallbackCallback"));
        assertEquals(aid, order.aid);
        assertEquals("s7", order.serverId);
        assertEquals("100", order.paymentId);
        assertFalse(order.paid);
    }

    @Test
    public void googlePlaySavesAndConsumesThePurchase() throws Exception {
        start("GOOGLE");
        // Without payNext the store cancels the purchase, as aPurchaseTheStoreCancelsPaysNothing
        // relies on.
        InAppBillingService.payNext();
        pay(GOOGLE_PLAY);
        Order order = paid();
        assertEquals("arkadia.gems.300", order.product);
        // The purchase carries the order number as its payload, which ties the store's receipt to
        // the server's order.
        assertEquals(order.orderNo, InAppBillingService.get().purchase(order.receipt).getString("developerPayload"));
        // An empty owned list shows the purchase was consumed after the save.
        assertTrue(InAppBillingService.get().getPurchases(3, "com.zenmeren.arkadia", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void amazonSavesConsumesAndFulfilsTheReceipt() {
        start("AMAZON");
        PurchasingService.payNext();
        pay(AMAZON);
        assertTrue(PurchasingService.isFulfilled(paid().receipt));
    }

    @Test
    public void yandexPaysAfterThePlayerSignsInOnYandex() {
        start("YANDEX");
        OpenIabHelper.payNext();
        pay(YANDEX);
        assertEquals("https://oauth.yandex.com/authorize?response_type=token&client_id=arkadia-yandex-client",
                shadowOf((android.webkit.WebView) host.activity().findViewById(ResUtil.getViewId("cyrorel_webview"))).getLastLoadedUrl());
        // Yandex sends the token back in the URL fragment. Following that redirect is what lets
        // the payment go on.
        host.follow("https://oauth.yandex.com/verification_code#access_token=ya29token&token_type=bearer&expires_in=31536000");
        Order order = paid();
        assertEquals(order.orderNo, OpenIabHelper.purchase(order.receipt).getDeveloperPayload());
    }

    @Test
    public void naverChecksTheSignatureThenSavesAndConsumes() {
        start("NAVER");
        NIAPHelper.payNext();
        pay(NAVER);
        assertTrue(paid().receipt.startsWith("NV"));
    }

    @Test
    public void oneStoreSavesTheReceiptAndUsesTheItem() {
        start("ONE_STORE");
        IapPlugin.payNext();
        pay(ONE_STORE);
        assertTrue(paid().receipt.startsWith("TX"));
    }

    @Test
    public void molWalletPaysTheOrderInCents() {
        String aid = start("BUTTERFLY_MORE_PAYMENT");
        MOLPayment.payNext();
        pay(MOL_WALLET);
        Bundle payment = MOLPayment.payments.get(MOLPayment.payments.size() - 1);
        assertEquals("1000," + payment.getString("referenceId"), answer("OnonPayCallbackCallback"));
        assertEquals("wallet " + lastOrder().orderNo + " 500 USD " + aid, payment.getString("channel") + " "
                + payment.getString("referenceId") + " " + payment.getLong("amount") + " " + payment.getString("currencyCode") + " "
                + payment.getString("customerId"));
    }

    @Test
    public void molCarrierBillingPaysTheOrder() {
        start("BUTTERFLY_MORE_PAYMENT");
        MOLPayment.payNext();
        pay(MOL_CARRIER);
        Bundle payment = MOLPayment.payments.get(MOLPayment.payments.size() - 1);
        assertEquals("carrier " + lastOrder().orderNo, payment.getString("channel") + " " + payment.getString("referenceId"));
        assertEquals("1000," + lastOrder().orderNo, answer("OnonPayCallbackCallback"));
    }

    @Test
    public void goodGamesCoinsPayAndTheServerConsumesTheTransaction() throws Exception {
        start("BUTTERFLY_MORE_PAYMENT");
        GGWallet.payNext();
        pay(GOOD_GAMES);
        JSONObject transaction = GGWallet.transaction(paid().receipt);
        assertEquals(300.0, transaction.getDouble("amount"), 0);
    }

    @Test
    public void myCardPaysWithTheServersAuthCode() {
        start("BUTTERFLY_MORE_PAYMENT");
        MyCardSDK.payNext();
        pay(MY_CARD);
        Order order = paid();
        assertEquals("114", order.paymentId);
        assertTrue(MyCardSDK.isPaid(order.receipt));
    }

    @Test
    public void easy2PayChargesThePhoneBill() {
        String aid = start("BUTTERFLY_MORE_PAYMENT");
        Easy2Pay.payNext();
        pay(EASY2PAY);
        assertEquals("1000," + lastOrder().orderNo, answer("OnonPayCallbackCallback"));
        String[] charge = Easy2Pay.charges.get(Easy2Pay.charges.size() - 1);
        assertEquals(lastOrder().orderNo + " " + aid + " 5 520 1", String.join(" ", charge));
    }

    @Test
    public void snailCoinsPayFromTheBalanceWithThePayPassword() {
        String aid = start("GOOGLE");
        // The account has 8 coins and the price is 5, so 3 should be left afterwards.
        Servers.payment.credit(aid, "8");
        Servers.payment.setPayPassword(aid, "246810");
        pay(SNAIL_COINS);
        assertEquals("Balance: 8", text("cyrorel_payment_order_text_remain"));
        host.tap("cyrorel_payment_order_button");
        host.type("cyrorel_payment_dialog_input", "246810");
        host.tap("cyrorel_payment_dialog_button");
        assertEquals("Payment completed", text("cyrorel_payment_result_text"));
        assertEquals(new BigDecimal(3), Servers.payment.balance(aid));
        assertTrue(lastOrder().paid);
    }

    @Test
    public void aPurchaseTheStoreCancelsPaysNothing() {
        start("GOOGLE");
        pay(GOOGLE_PLAY);
        // With no payNext the store cancels. The player is back in the game, the order holds no
        // receipt and the game is sent nothing.
        assertTrue(host.activity() instanceof MainActivity);
        assertNull(lastOrder().receipt);
        assertEquals("[]", host.messages().toString());
    }

    @Test
    public void aPlatformTheVersionDoesNotAllowMakesNoOrder() {
        start("GOOGLE");
        // The order count is taken before paying, so an order made for the refused method would
        // show up.
        int orders = Servers.payment.orders().length;
        pay(AMAZON);
        assertEquals("this Version is not support", alert());
        assertEquals(orders, Servers.payment.orders().length);
    }

    @Test
    public void aSaveTheServerRefusesPaysNothing() throws Exception {
        start("GOOGLE");
        Servers.payment.setDown(SAVE, true);
        InAppBillingService.payNext();
        pay(GOOGLE_PLAY);
        assertEquals("Your purchase could not be delivered yet.", alert());
        String purchase = InAppBillingService.get().getPurchases(3, "com.zenmeren.arkadia", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
        // The store drops the purchase while saving is down. The retry then finds nothing to save.
        InAppBillingService.get().refund(new JSONObject(purchase).getString("purchaseToken"));
        Servers.payment.setDown(SAVE, false);
        // button1 retries the save.
        host.tap("button1");
        assertEquals("the store did not make this purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity() instanceof MainActivity);
        assertNull(lastOrder().receipt);
        assertEquals("[]", host.messages().toString());
    }

    @Test
    public void aConsumeThatFailsOffersMailAndIsTriedAgain() {
        start("GOOGLE");
        Servers.payment.setDown(CONSUME, true);
        InAppBillingService.payNext();
        pay(GOOGLE_PLAY);
        assertEquals("Your purchase could not be delivered yet.", alert());
        // button2 opens a mail to the service that quotes the order number.
        host.tap("button2");
        Intent mail = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals("service@arkadia.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Order: " + lastOrder().orderNo + "\n"));
        // Leaving the mail app brings back the same alert, so the purchase can still be retried.
        host.back();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Servers.payment.setDown(CONSUME, false);
        // The retry after consume comes back up has to finish the purchase normally.
        host.tap("button1");
        paid();
    }

    @Test
    public void tooFewSnailCoinsOpenTheRechargePageAndAWrongPayPasswordFails() {
        String aid = start("GOOGLE");
        Servers.payment.setPayPassword(aid, "246810");
        // No coins were credited, so the balance of 0 is below the price of 5.
        pay(SNAIL_COINS);
        host.tap("cyrorel_payment_order_button");
        assertEquals("Not enough Snail coins. Recharge now?", alert());
        host.tap("button1");
        android.webkit.WebView web = (android.webkit.WebView) host.activity().findViewById(ResUtil.getViewId("cyrorel_webview"));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(host.screen().contains("web page https://127.0.0.1:18443/www/index.html?lang=en: Recharge Snail coins"));
        host.tap("cyrorel_title_button_close");

        // 5 coins now cover the price, so the failure below comes only from the wrong pay
        // password, and the balance stays at 5.
        Servers.payment.credit(aid, "5");
        pay(SNAIL_COINS);
        host.tap("cyrorel_payment_order_button");
        host.type("cyrorel_payment_dialog_input", "135790");
        host.tap("cyrorel_payment_dialog_button");
        assertEquals("Payment failed", text("cyrorel_payment_result_text"));
        assertEquals(new BigDecimal(5), Servers.payment.balance(aid));
        assertFalse(lastOrder().paid);
    }
}
