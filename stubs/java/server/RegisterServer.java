/*
 * Stand-in for the maker's registration web service and its user-defined statistics collector, on loopback.
 * Registration: POST <address>/<method> with form fields; the signed methods carry accessId, accessPasswd,
 * accessType and sVerifyStr = MD5(accessId + accessPasswd + accessType + the other values in order + seed),
 * checked against the one access client it knows. It keeps accounts, sends SMS codes (kept for a test to read,
 * or set by a test's own call), activates accounts with the activation keys the operator (a test or a run) gave
 * out, each once, and makes one-key accounts with a password; it answers {"code":1,...} or {"code":<error>,"message":...}.
 * Statistics: POST <address>/userdef form fields, each event kept as sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegisterServer extends LoopbackServer {
    public static final String ACCESS_ID = "1001";
    public static final String ACCESS_PASSWD = "reg-passwd";
    public static final String ACCESS_TYPE = "1";
    public static final String SEED = "reg-seed";

    public static final int ERROR_SIGNATURE = 101;
    public static final int ERROR_ACCOUNT_TAKEN = 102;
    public static final int ERROR_SMS_CODE = 103;
    public static final int ERROR_ACTIVATION = 104;

    public static class Account {
        public String account;
        public String password;
        public String gameId;
        public String channelId;
        public String pid;
        /** "gameId/serverId" where it was activated; null until then. */
        public String activated;
    }

    private static final RegisterServer instance = new RegisterServer();

    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<String> activationKeys = new HashSet<String>();
    private String nextSmsCode;
    private int nextOneKey = 1;

    public static RegisterServer getInstance() {
        return instance;
    }

    @Override
    public void handle(HttpExchange exchange) {
        answer(exchange);
    }

    // ---- what a test or a run may read or set

    /** The user-defined statistics events, as sent. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<Map<String, String>>(events);
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** The last SMS code sent to this mobile and not used yet. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Gives out an activation key: it activates one account. */
    public synchronized void addActivationKey(String key) {
        activationKeys.add(key);
    }

    /** The code the next SMS carries (the phone of a run), instead of a random one. */
    public synchronized void setNextSmsCode(String code) {
        nextSmsCode = code;
    }

    // ---- the protocol

    private void answer(HttpExchange exchange) {
        JSONObject reply;
        try {
            Map<String, String> params = form(body(exchange));
            String method = exchange.getRequestURI().getPath().substring(1);
            synchronized (this) {
                reply = params.containsKey("sVerifyStr") && !signed(params) ? error(ERROR_SIGNATURE, "invalid signature")
                        : handle(method, params);
            }
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        try {
            answer(exchange, reply == null ? 404 : 200, reply == null ? "" : reply.toString());
        } catch (Exception e) {
            exchange.close();
        }
    }

    private boolean signed(Map<String, String> p) {
        if (!ACCESS_ID.equals(p.get("accessId")) || !ACCESS_PASSWD.equals(p.get("accessPasswd"))
                || !ACCESS_TYPE.equals(p.get("accessType"))) {
            return false;
        }
        StringBuilder origin = new StringBuilder(ACCESS_ID + ACCESS_PASSWD + ACCESS_TYPE);
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().startsWith("access") && !e.getKey().equals("sVerifyStr")) {
                origin.append(e.getValue());
            }
        }
        return md5(origin.append(SEED).toString()).equals(p.get("sVerifyStr"));
    }

    /** Answers one request; null for an unknown method (404). */
    private JSONObject handle(String method, Map<String, String> p) throws Exception {
        boolean signed = p.containsKey("sVerifyStr");
        if (method.equals("userdef")) {
            events.add(p);
            return ok();
        }
        if (method.equals("sendSMS")) {
            String code = nextSmsCode != null ? nextSmsCode : randomText("0123456789", 6);
            nextSmsCode = null;
            smsCodes.put(p.get("mobile"), code);
            return ok().put("mobile", p.get("mobile"));
        }
        if (method.equals("accountActive")) {
            Account a = accounts.get(p.get("account"));
            if (a == null || !activationKeys.remove(p.get("actKey"))) {
                return error(ERROR_ACTIVATION, "wrong account or activation key");
            }
            a.activated = p.get("gameId") + "/" + p.get("serverId");
            return ok().put("account", a.account);
        }
        if (!signed) {
            return method.matches("commonRegister(New)?|mobileRegister|OneKeyRegisterServlet(New)?")
                    ? error(ERROR_SIGNATURE, "invalid signature") : null;
        }
        if (method.equals("commonRegister") || method.equals("commonRegisterNew") || method.equals("mobileRegister")) {
            if (accounts.containsKey(p.get("mobile"))) {
                return error(ERROR_ACCOUNT_TAKEN, "account already exists");
            }
            if (method.equals("mobileRegister")) {
                String code = smsCodes.get(p.get("mobile"));
                if (code == null || !code.equals(p.get("smsCode"))) {
                    return error(ERROR_SMS_CODE, "wrong sms code");
                }
                smsCodes.remove(p.get("mobile"));
            }
            Account a = newAccount(p.get("mobile"), p.get("password"), p);
            return ok().put("account", a.account);
        }
        if (method.equals("OneKeyRegisterServlet") || method.equals("OneKeyRegisterServletNew")) {
            String name;
            do {
                name = "snail" + (nextOneKey++);
            } while (accounts.containsKey(name));
            Account a = newAccount(name, randomText("abcdefghijkmnpqrstuvwxyz23456789", 8), p);
            return ok().put("account", a.account).put("password", a.password);
        }
        return null;
    }

    private Account newAccount(String name, String password, Map<String, String> p) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.gameId = p.get("gameId");
        a.channelId = p.containsKey("channelId") ? p.get("channelId") : p.get("channelid");
        a.pid = p.get("pid");
        accounts.put(name, a);
        return a;
    }

}
