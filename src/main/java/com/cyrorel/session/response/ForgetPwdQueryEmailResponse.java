package com.cyrorel.session.response;

import org.json.JSONObject;

public class ForgetPwdQueryEmailResponse extends AbstractBaseResponse {
    private boolean isBind;
    private String email;

    public ForgetPwdQueryEmailResponse(String s) {
        super();
        setResponseJson(s);
        try {
            JSONObject json = new JSONObject(s);
            // Both the number 1 and the string "1" give true. Any other value, or no value, gives
            // false.
            isBind = "1".equals(json.optString("emailAuth"));
            // email is null when the field is absent.
            email = json.optString("email", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isBind() {
        return isBind;
    }

    public String getEmail() {
        return email;
    }
}
