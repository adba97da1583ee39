/*
 * Stand-in for the billing SDK's payment server, on the passport stand-in (one server at cyrorel_sandbox_host_abroad,
 * where the SDK sends both; also the login-token host cyrorel_token_host). It serves the payment methods of each game
 * (dny-mol-payment-android-1.0.js), makes the orders of each channel, saves a store's purchase under its order after
 * checking it with that store's stand-in (a purchase or receipt the store did not issue, or one for another order, is
 * refused), and consumes it: the order is paid once. It keeps Snail coin balances (0 unless a test credits them) and
 * pay passwords, and gives login tokens for the Snail coin web pages.
 * On two more ports it stands for the Snail coin API (cyrorel_snail_coin_host: pay password check, payment from the
 * balance) and, over HTTPS, the Snail coin web pages (cyrorel_payment_web_host: login with a token, then the recharge and
 * pay password pages behind a session cookie).
 * A test reads the orders it kept, credits balances, sets pay passwords, and can take a path down (an outage: 503).
 */
package server;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.InAppBillingService;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.tdp.GGWallet.GGWallet;

import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class PaymentServer extends PassportServer {
    public static final int ERROR_ORDER = 7001;
    public static final int ERROR_RECEIPT = 7002;
    public static final int DUPLICATE = 7003;
    public static final int SNAIL_COIN_PAID = 2200;
    public static final int ERROR_PAY_PASSWORD = 2201;
    public static final int ERROR_BALANCE = 2202;

    /** The payment methods the server gives for game 36: every channel the SDK holds. */
    private static final String METHODS = "{\"game\":{\"36\":\"100,101,102,103,104,200,201,202,203,204,205,206,300\"},\"platforms\":{"
            + "\"100\":{\"platformId\":100,\"name\":\"Google Play\"},\"101\":{\"platformId\":101,\"name\":\"Amazon\"},"
            + "\"102\":{\"platformId\":102,\"name\":\"Yandex\"},\"103\":{\"platformId\":103,\"name\":\"Naver\"},"
            + "\"104\":{\"platformId\":104,\"name\":\"ONE store\"},\"200\":{\"platformId\":200,\"name\":\"MOL Wallet\"},"
            + "\"201\":{\"platformId\":201,\"name\":\"MOL PIN\"},\"202\":{\"platformId\":202,\"name\":\"MOL Easy2Pay\"},"
            + "\"203\":{\"platformId\":203,\"name\":\"GoodGames\"},\"204\":{\"platformId\":204,\"name\":\"MyCard\"},"
            + "\"205\":{\"platformId\":205,\"name\":\"Easy2Pay\"},\"206\":{\"platformId\":206,\"name\":\"MyCard Points\"},"
            + "\"300\":{\"platformId\":300,\"name\":\"Snail Coins\"}}}";

    /** The game's items that Snail coins buy, and their prices in Snail coins. */
    private static final Map<String, BigDecimal> PRICES = new HashMap<String, BigDecimal>();

    static {
        PRICES.put("arkadia.gems.60", new BigDecimal(1));
        PRICES.put("arkadia.gems.300", new BigDecimal(5));
        PRICES.put("arkadia.gems.980", new BigDecimal(15));
    }

    public static class Order {
        public String orderNo;
        public String aid;
        public String paymentId;
        public String serverId;
        public String product;
        public String amount;
        public String currency;
        /** The store's purchase, receipt or transaction saved under the order. */
        public String receipt;
        public boolean paid;
    }

    private static PaymentServer instance;

    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
    private final Map<String, String> payPasswords = new HashMap<String, String>();
    private final Map<String, String[]> coinTransactions = new HashMap<String, String[]>(); // txid -> {orderNo, price}
    private final Map<String, String> tokens = new HashMap<String, String>(); // login token -> aid
    private final Set<String> webSessions = new HashSet<String>();
    private final Set<String> down = new HashSet<String>();
    private long nextOrder = 20261210000001L;

    public PaymentServer() {
        instance = this;
    }

    /** The server running (for a run's script). */
    public static PaymentServer get() {
        return instance;
    }

    /** The Snail coin API (cyrorel_snail_coin_host), answered with the same state. */
    public void startCoins(int port) throws Exception {
        HttpServer coins = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        coins.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                answer(exchange);
            }
        });
        coins.start();
    }

    /** The Snail coin web pages over HTTPS (cyrorel_payment_web_host), with the build's certificate for 127.0.0.1. */
    public void startWeb(int port) throws Exception {
        HttpsServer web = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        web.setHttpsConfigurator(loopbackTls());
        web.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                web(exchange);
            }
        });
        web.start();
    }

    // ---- what a test may read or set

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    /** The orders kept, oldest first. */
    public synchronized Order[] orders() {
        return orders.values().toArray(new Order[0]);
    }

    public synchronized BigDecimal balance(String aid) {
        return balances.containsKey(aid) ? balances.get(aid) : BigDecimal.ZERO;
    }

    public synchronized void credit(String aid, String coins) {
        balances.put(aid, balance(aid).add(new BigDecimal(coins)));
    }

    public synchronized void setPayPassword(String aid, String password) {
        payPasswords.put(aid, password);
    }

    /** Takes a path down (it answers 503, as during an outage) or brings it back. */
    public synchronized void setDown(String path, boolean isDown) {
        if (isDown) {
            down.add(path);
        } else {
            down.remove(path);
        }
    }

    // ---- the protocol

    @Override
    protected void answer(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        try {
            synchronized (this) {
                if (down.contains(path)) {
                    send(exchange, 503, "", null);
                    return;
                }
            }
            if (path.equals("/dny-mol-payment-android-1.0.js")) {
                send(exchange, 200, METHODS, null);
            } else if (path.startsWith("/api/snailcoins/")) {
                Map<String, String> form = LoopbackServer.form(exchange.getRequestMethod().equals("GET")
                        ? exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8) : LoopbackServer.body(exchange));
                JSONObject reply;
                synchronized (this) {
                    reply = coins(path, form);
                }
                send(exchange, reply == null ? 404 : 200, reply == null ? "" : reply.toString(), null);
            } else {
                super.answer(exchange);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    @Override
    protected JSONObject handle(String path, JSONObject p) throws Exception {
        if (path.equals("/json/payment/googleplay/prepurchase.post")) {
            return newOrder(p, "100", p.optString("teamId", null), p.optString("productId", null));
        }
        if (path.equals("/json/payment/points/order/card/create.post") || path.equals("/json/payment/points/order/card/validate/create.post")
                || path.equals("/json/payment/points/order/create.post")) {
            return newOrder(p, p.getString("paymentId"), p.optString("serverId", null), p.optString("cardCode", null));
        }
        if (path.equals("/json/payment/googleplay/save.post")) {
            JSONObject purchase = InAppBillingService.get().purchase(p.getString("purchaseToken"));
            boolean genuine = purchase != null && purchase.getString("orderId").equals(p.getString("orderId"))
                    && purchase.getString("developerPayload").equals(p.getString("developerPayload"));
            return save(ownOrder(p, p.getString("developerPayload")), genuine, p.getString("purchaseToken"));
        }
        if (path.equals("/json/payment/googleplay/consume.post")) {
            return consume(ownOrder(p, p.getString("developerPayload")), p.getString("token"));
        }
        if (path.equals("/json/payment/yandex/save.post")) {
            org.onepf.oms.appstore.googleUtils.Purchase purchase = OpenIabHelper.purchase(p.getString("purchaseToken"));
            boolean genuine = purchase != null && purchase.getOrderId().equals(p.getString("orderId"))
                    && purchase.getDeveloperPayload().equals(p.getString("developerPayload"));
            return save(ownOrder(p, p.getString("developerPayload")), genuine, p.getString("purchaseToken"));
        }
        if (path.equals("/json/payment/yandex/consume.post")) {
            return consume(ownOrder(p, p.getString("developerPayload")), p.getString("purchaseToken"));
        }
        if (path.equals("/json/payment/nstore/verify.post")) {
            boolean genuine = NIAPHelper.verify(p.getString("paymentSeq"), p.getString("nonce"), p.getString("orderId"));
            return save(orders.get(p.getString("orderId")), genuine, p.getString("paymentSeq"));
        }
        if (path.equals("/json/payment/nstore/consume.post")) {
            return consume(orders.get(p.getString("orderId")), p.getString("paymentSeq"));
        }
        if (path.equals("/json/payment/onestore/verify.post")) {
            JSONObject receipt = IapPlugin.receipt(p.getString("appid"), p.getString("txid"), p.getString("signdata"));
            String orderNo = receipt == null ? null : receipt.getString("tid");
            boolean genuine = receipt != null && md5(p.getString("appid") + orderNo).substring(10, 26).equals(receipt.getString("bpinfo"));
            return save(orders.get(orderNo), genuine, p.getString("txid"));
        }
        if (path.equals("/json/payment/onestore/consume.post")) {
            return consume(orders.get(p.getString("orderId")), p.getString("txid"));
        }
        if (path.equals("/json/payment/amazon/purchase/save.post")) {
            boolean genuine = PurchasingService.verify(p.optString("userId"), p.getString("receiptId"));
            return save(ownOrder(p, p.getString("orderId")), genuine, p.getString("receiptId"));
        }
        if (path.equals("/json/payment/amazon/purchase/consume.post")) {
            for (Order o : orders.values()) {
                if (p.getString("receiptId").equals(o.receipt) && o.aid.equals(p.getString("aid"))) {
                    return consume(o, o.receipt);
                }
            }
            return error(ERROR_RECEIPT, "no order has this receipt");
        }
        if (path.equals("/json/payment/mycard/prepurchase.post")) {
            Order o = ownOrder(p, p.getString("orderNo"));
            if (o == null || o.paid) {
                return error(ERROR_ORDER, "no such order to pay");
            }
            o.receipt = MyCardSDK.authCode(o.orderNo);
            return ok().put("AuthCode", o.receipt);
        }
        if (path.equals("/json/payment/mycard/consume.post")) {
            Order o = ownOrder(p, p.getString("orderNo"));
            return o != null && o.receipt != null && MyCardSDK.isPaid(o.receipt) ? consume(o, o.receipt)
                    : error(ERROR_RECEIPT, "MyCard has no payment for this order");
        }
        if (path.equals("/json/payment/gg/consume.post")) {
            JSONObject transaction = GGWallet.transaction(p.getString("paymentOrderNo"));
            Order o = ownOrder(p, p.getString("orderNo"));
            JSONObject reply = save(o, transaction != null && transaction.getString("order_id").equals(p.getString("orderNo")),
                    p.getString("paymentOrderNo"));
            return reply.getInt("code") == 1 ? consume(o, o.receipt).put("msg", "ok") : reply;
        }
        if (path.equals("/json/account/point/query.post")) {
            return ok().put("points", balance(p.getString("aid")).toPlainString());
        }
        if (path.equals("/json/payment/snailcoin/create.post")) {
            Order o = ownOrder(p, p.getString("orderNo"));
            BigDecimal price = PRICES.get(p.getString("itemCode"));
            if (o == null || o.paid || price == null) {
                return error(ERROR_ORDER, o == null || o.paid ? "no such order to pay" : "no such item");
            }
            o.product = p.getString("itemCode");
            String txid = "SC" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            coinTransactions.put(txid, new String[]{o.orderNo, price.multiply(new BigDecimal(p.getString("quantity"))).toPlainString()});
            return ok().put("txid", txid);
        }
        if (path.equals("/passport/login/token.post")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, p.getString("aid"));
            LoopbackServer.kept("token for " + p.getString("aid"));
            return ok().put("token", token);
        }
        return super.handle(path, p);
    }

    private JSONObject newOrder(JSONObject p, String paymentId, String serverId, String product) throws Exception {
        Order o = new Order();
        o.orderNo = String.valueOf(nextOrder++);
        o.aid = p.getString("aid");
        o.paymentId = paymentId;
        o.serverId = serverId;
        o.product = product;
        o.amount = p.optString("amount", null);
        o.currency = p.optString("currency", null);
        orders.put(o.orderNo, o);
        LoopbackServer.kept("order " + o.orderNo + " made: payment " + paymentId + ", server " + serverId + ", " + product
                + (o.amount == null ? "" : ", " + o.amount + " " + o.currency));
        return ok().put("orderNo", o.orderNo);
    }

    /** The order, if it is the requesting account's. */
    private Order ownOrder(JSONObject p, String orderNo) {
        Order o = orders.get(orderNo);
        return o != null && o.aid.equals(p.optString("aid")) ? o : null;
    }

    private JSONObject save(Order o, boolean genuine, String receipt) throws Exception {
        if (!genuine) {
            return error(ERROR_RECEIPT, "the store did not make this purchase");
        }
        if (o == null || (o.receipt != null && !o.receipt.equals(receipt))) {
            return error(ERROR_ORDER, "the purchase is not for an order of this account");
        }
        if (receipt.equals(o.receipt)) {
            return error(DUPLICATE, "already saved");
        }
        o.receipt = receipt;
        LoopbackServer.kept("order " + o.orderNo + " saved: " + receipt);
        return ok();
    }

    private JSONObject consume(Order o, String receipt) throws Exception {
        if (o == null || o.receipt == null || !o.receipt.equals(receipt) || o.paid) {
            return error(ERROR_ORDER, "no saved purchase to consume for this order");
        }
        o.paid = true;
        LoopbackServer.kept("order " + o.orderNo + " paid");
        return ok();
    }

    /** The Snail coin API: pay password check, payment of a transaction from the balance. */
    private JSONObject coins(String path, Map<String, String> form) throws Exception {
        String aid = form.get("aid");
        if (path.equals("/api/snailcoins/paypasswd/check")) {
            return ok().put("has", payPasswords.containsKey(aid));
        }
        if (path.equals("/api/snailcoins/transaction/top")) {
            String[] tx = coinTransactions.get(form.get("txid"));
            Order o = tx == null ? null : orders.get(tx[0]);
            if (o == null || !o.aid.equals(aid)) {
                return error(ERROR_ORDER, "no such transaction");
            }
            if (o.paid) {
                return error(SNAIL_COIN_PAID, "already paid");
            }
            if (!form.get("payPassword").equals(payPasswords.get(aid))) {
                return error(ERROR_PAY_PASSWORD, "wrong pay password");
            }
            BigDecimal price = new BigDecimal(tx[1]);
            if (balance(aid).compareTo(price) < 0) {
                return error(ERROR_BALANCE, "not enough Snail coins");
            }
            balances.put(aid, balance(aid).subtract(price));
            o.receipt = form.get("txid");
            o.paid = true;
            LoopbackServer.kept("order " + o.orderNo + " paid with " + price + " Snail coins");
            return ok();
        }
        return null;
    }

    /** The Snail coin web pages: login with a token (once), then the pages behind the session cookie. */
    private void web(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            synchronized (this) {
                if (path.equals("/login/check")) {
                    Map<String, String> form = LoopbackServer.form(LoopbackServer.body(exchange));
                    String aid = tokens.remove(String.valueOf(form.get("token")));
                    if (aid == null || !aid.equals(form.get("aid"))) {
                        send(exchange, 401, "<html><body>Login failed</body></html>", null);
                        return;
                    }
                    String session = UUID.randomUUID().toString();
                    webSessions.add(session);
                    LoopbackServer.kept("web login of " + aid);
                    send(exchange, 200, "<html><body>OK</body></html>", "SNAILCOIN=" + session + "; Path=/");
                    return;
                }
            }
            String page = path.equals("/www/index.html") ? "Recharge Snail coins" : path.equals("/www/pwd-input.html")
                    ? "Set your pay password" : path.equals("/www/pwd-find.html") ? "Find your pay password" : null;
            boolean in;
            synchronized (this) {
                in = cookie != null && webSessions.contains(cookie.replaceAll(".*SNAILCOIN=([^;]*).*", "$1"));
            }
            if (page == null || !in) {
                send(exchange, page == null ? 404 : 401, "", null);
            } else {
                LoopbackServer.kept("web page " + path + "?" + exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "<html><body>" + page + "</body></html>", null);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body, String cookie) throws Exception {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
