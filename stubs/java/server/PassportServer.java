/*
 * Stand-in for the billing SDK's passport server (the account API of com.cyrorel), on loopback.
 * It speaks the SDK's protocol: POST form field "params" = JSON of the request pairs plus
 * "signature" = MD5(appId + values of the signed pairs in order + appKey), header H_APPID.
 * It checks the app id and the signature (the sandbox app id and key the SDK names), keeps
 * accounts, server-made guest accounts, suggested account names, e-mail tokens, login
 * sessions and where social accounts came from (registerFrom), and answers {"code":1,...} or
 * {"code":<error>,"message":...}. Account information, binds and password changes need a live
 * session of the account (211002 otherwise). It speaks HTTPS, with the build's certificate for 127.0.0.1.
 * A test reads what it kept through its public methods.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PassportServer extends LoopbackServer {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final int ERROR_NO_ACCOUNT = 201001;
    public static final int ERROR_PASSWORD = 201002;
    public static final int ERROR_ACCOUNT_TAKEN = 201003;
    public static final int ERROR_SIGNATURE = 201010;
    public static final int ERROR_EMAIL_TOKEN = 201012;
    public static final int ERROR_SESSION = 211002;

    public static class Account {
        public String account;
        public String password; // MD5 of the password, as the SDK sends it
        public String aid;
        public String email;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>(); // sessionId -> aid
    private final Map<String, String> emailTokens = new HashMap<String, String>();
    private final Map<String, String> emailsToBind = new HashMap<String, String>();
    private final List<JSONObject> registeredFrom = new ArrayList<JSONObject>();
    private long nextAid = 100001;
    private int nextSequence = 1;

    @Override
    public void start(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            https.setHttpsConfigurator(loopbackTls());
        } catch (Exception e) {
            throw new IOException(e);
        }
        https.createContext("/", this);
        https.start();
    }

    @Override
    public void handle(HttpExchange exchange) {
        answer(exchange);
    }

    // ---- what a test may read or set

    public synchronized Account account(String name) {
        return accounts.get(name.toLowerCase());
    }

    public synchronized String emailToken(String account) {
        return emailTokens.get(account.toLowerCase());
    }

    public synchronized void setEmail(String account, String email) {
        account(account).email = email;
    }

    /** The reports of where social accounts came from (registerFrom): aid, gameId, adData, note. */
    public synchronized List<JSONObject> registeredFrom() {
        return new ArrayList<JSONObject>(registeredFrom);
    }

    /** Drops every login session, as a server restart or a timeout does. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ---- the protocol

    protected void answer(HttpExchange exchange) {
        JSONObject reply;
        try {
            String fields = form(body(exchange)).get("params");
            JSONObject params = new JSONObject(fields == null ? "{}" : fields);
            String path = exchange.getRequestURI().getPath();
            if (!APP_ID.equals(exchange.getRequestHeaders().getFirst("H_APPID")) || !signed(path, params)) {
                reply = error(ERROR_SIGNATURE, "invalid signature");
            } else {
                synchronized (this) {
                    reply = handle(path, params);
                }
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

    private static final Map<String, Set<String>> UNSIGNED = new HashMap<String, Set<String>>();

    static {
        UNSIGNED.put("/v2/json/passport/register.post", new HashSet<String>(Arrays.asList("noverify", "gameId", "adData", "note")));
        UNSIGNED.put("/v2/json/passport/register/random.post", new HashSet<String>(Arrays.asList("adData", "note")));
        UNSIGNED.put("/json/passport/information/authemail.post", new HashSet<String>(Arrays.asList("validateCode")));
    }

    private boolean signed(String path, JSONObject params) throws Exception {
        Set<String> unsigned = UNSIGNED.containsKey(path) ? UNSIGNED.get(path) : new HashSet<String>();
        StringBuilder origin = new StringBuilder(APP_ID);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("signature") && !unsigned.contains(key)) {
                origin.append(params.getString(key));
            }
        }
        origin.append(APP_KEY);
        return md5(origin.toString()).equals(params.optString("signature"));
    }

    /** Answers one request; null for an unknown path (404). */
    protected JSONObject handle(String path, JSONObject p) throws Exception {
        if (path.equals("/v2/passport/session/login.post")) {
            Account a = account(p.getString("account"));
            if (a == null) {
                return error(ERROR_NO_ACCOUNT, "account does not exist");
            }
            if (!a.password.equals(p.getString("password"))) {
                return error(ERROR_PASSWORD, "wrong password");
            }
            String sessionId = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(sessionId, a.aid);
            return ok().put("sessionId", sessionId).put("aid", a.aid).put("account", a.account);
        }
        if (path.equals("/v2/json/passport/register.post")) {
            if (account(p.getString("account")) != null) {
                return error(ERROR_ACCOUNT_TAKEN, "account already exists");
            }
            Account a = newAccount(p.getString("account"), p.getString("password"));
            return ok().put("aid", a.aid);
        }
        if (path.equals("/v2/json/passport/register/random.post")) {
            int length = Integer.parseInt(p.optString("passwdLength", "8"));
            String name;
            do {
                name = "g" + randomText("0123456789", length - 1);
            } while (account(name) != null);
            String pwd = randomText("abcdefghijkmnpqrstuvwxyz23456789", length);
            Account a = newAccount(name, md5(pwd));
            return ok().put("account", name).put("pwd", pwd).put("aid", a.aid);
        }
        if (path.equals("/v2/json/passport/register/getSequence.post")) {
            String name;
            do {
                name = "player" + (nextSequence++);
            } while (account(name) != null);
            return ok().put("account", name);
        }
        if (path.equals("/json/passport/queryemail.post")) {
            Account a = account(p.getString("account"));
            if (a == null) {
                return error(ERROR_NO_ACCOUNT, "account does not exist");
            }
            return ok().put("emailAuth", a.email == null ? "0" : "1").put("email", a.email == null ? "" : a.email);
        }
        if (path.equals("/json/passport/password/sendemailtoken.post")) {
            Account a = account(p.getString("account"));
            if (a == null || a.email == null) {
                return error(ERROR_NO_ACCOUNT, "no e-mail bound to this account");
            }
            emailTokens.put(a.account.toLowerCase(), randomText("0123456789", 6));
            return ok();
        }
        if (path.equals("/json/passport/password/resetpwdbyemail.post")) {
            Account a = account(p.getString("account"));
            String token = a == null ? null : emailTokens.get(a.account.toLowerCase());
            if (token == null || !token.equals(p.getString("emailtoken"))) {
                return error(ERROR_EMAIL_TOKEN, "wrong e-mail code");
            }
            emailTokens.remove(a.account.toLowerCase());
            a.password = p.getString("newpwd");
            return ok();
        }
        if (path.equals("/v2/json/passport/information/accountbind.post")) {
            Account a = sessionAccount(p);
            if (a == null) {
                return error(ERROR_SESSION, "session is invalid");
            }
            if (!a.password.equals(p.getString("oldPwd"))) {
                return error(ERROR_PASSWORD, "wrong password").put("sessionId", p.getString("sessionId"));
            }
            if (account(p.getString("alias")) != null) {
                return error(ERROR_ACCOUNT_TAKEN, "account already exists").put("sessionId", p.getString("sessionId"));
            }
            accounts.remove(a.account.toLowerCase());
            a.account = p.getString("alias");
            a.password = p.getString("newPwd");
            accounts.put(a.account.toLowerCase(), a);
            return ok().put("sessionId", p.getString("sessionId"));
        }
        if (path.equals("/v2/json/passport/query.post")) {
            Account a = sessionAccount(p);
            if (a == null) {
                return error(ERROR_SESSION, "session is invalid");
            }
            return ok().put("account", a.account).put("emailAuth", a.email == null ? "0" : "1").put("email", a.email == null ? "" : a.email)
                    .put("sessionId", p.getString("sessionId"));
        }
        if (path.equals("/json/passport/information/authemail.post")) {
            Account a = sessionAccount(p);
            if (a == null) {
                return error(ERROR_SESSION, "session is invalid");
            }
            if (p.getString("type").equals("1")) {
                emailTokens.put(a.account.toLowerCase(), randomText("0123456789", 6));
                emailsToBind.put(a.account.toLowerCase(), p.getString("email"));
            } else {
                String token = emailTokens.get(a.account.toLowerCase());
                if (token == null || !token.equals(p.optString("validateCode")) || !p.getString("email").equals(emailsToBind.get(a.account.toLowerCase()))) {
                    return error(ERROR_EMAIL_TOKEN, "wrong e-mail code").put("sessionId", p.getString("sessionId"));
                }
                emailTokens.remove(a.account.toLowerCase());
                a.email = emailsToBind.remove(a.account.toLowerCase());
            }
            return ok().put("sessionId", p.getString("sessionId"));
        }
        if (path.equals("/json/passport/password/updatePwd.post")) {
            Account a = sessionAccount(p);
            if (a == null) {
                return error(ERROR_SESSION, "session is invalid");
            }
            if (!a.password.equals(p.getString("oldPwd"))) {
                return error(ERROR_PASSWORD, "wrong password").put("errorMsg", "The old password is wrong.").put("sessionId", p.getString("sessionId"));
            }
            a.password = p.getString("newPwd");
            return ok().put("sessionId", p.getString("sessionId"));
        }
        if (path.equals("/json/passport/registerFrom.post")) {
            registeredFrom.add(p);
            LoopbackServer.kept("registerFrom " + p);
            return ok();
        }
        return null;
    }

    /** The account of a request's sessionId, if that session is alive and belongs to the request's aid. */
    protected Account sessionAccount(JSONObject p) {
        String aid = sessions.get(p.optString("sessionId"));
        if (aid == null || !aid.equals(p.optString("aid"))) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.aid.equals(aid)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account newAccount(String name, String password) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.aid = String.valueOf(nextAid++);
        accounts.put(name.toLowerCase(), a);
        return a;
    }

}
