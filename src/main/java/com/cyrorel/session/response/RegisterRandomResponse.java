package com.cyrorel.session.response;

import org.json.JSONObject;

public class RegisterRandomResponse extends AbstractBaseResponse {
    private String account;
    private String pwd;
    private String aid;

    /**
     * account, pwd and aid are each null when their field is absent or the JSON cannot be parsed.
     */
    public RegisterRandomResponse(String s) {
        super();
        setResponseJson(s);
        try {
            JSONObject json = new JSONObject(s);
            account = json.optString("account", null);
            pwd = json.optString("pwd", null);
            aid = json.optString("aid", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getAid() {
        return aid;
    }
}
