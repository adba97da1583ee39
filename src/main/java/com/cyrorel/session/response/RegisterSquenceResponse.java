package com.cyrorel.session.response;

import org.json.JSONObject;

public class RegisterSquenceResponse extends AbstractBaseResponse {
    private String account;

    public RegisterSquenceResponse(String s) {
        super();
        setResponseJson(s);
        try {
            // account is null when the field is absent or the JSON cannot be parsed.
            account = new JSONObject(s).optString("account", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getAccount() {
        return account;
    }
}
