/*
 * Parses a login reply: the base class is given the raw JSON first, and only when getCode returns
 * 1 are the session id, account id and account name read, each left null if its key is absent.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingLoginResponse extends AbstractBaseResponse {
    private String sessionId;
    private String aid;
    private String account;

    public BillingLoginResponse(String s) {
        super();
        setResponseJson(s);
        try {
            if (getCode() == 1) {
                JSONObject json = new JSONObject(s);
                if (json.has("sessionId")) {
                    this.sessionId = json.getString("sessionId");
                }
                if (json.has("aid")) {
                    this.aid = json.getString("aid");
                }
                if (json.has("account")) {
                    this.account = json.getString("account");
                }
            }
        } catch (JSONException ex) {
            // A malformed reply is only printed, so every getter may return null after a failed
            // parse.
            ex.printStackTrace();
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getAccount() {
        return this.account;
    }

    public String getAid() {
        return this.aid;
    }
}
