/*
 * Parses a user-info reply: when getCode returns 1 it reads the account name, the email and
 * whether the email is authenticated, each left at its default if the key is absent.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends AbstractBaseResponse {
    private String account;
    private boolean isEmailAuthed;
    private String email;

    public UserInfoResponse(String s) {
        super();
        setResponseJson(s);
        try {
            if (getCode() == 1) {
                JSONObject json = new JSONObject(s);
                if (json.has("account")) {
                    account = json.getString("account");
                }
                if (json.has("emailAuth")) {
                    // Only the string "1" counts as authenticated; any other value, a missing key
                    // or a failed parse leaves the flag false.
                    isEmailAuthed = json.getString("emailAuth").equals("1");
                }
                if (json.has("email")) {
                    email = json.getString("email");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String getAccount() {
        return account;
    }

    public boolean isEmailBound() {
        return isEmailAuthed;
    }

    public String getEmail() {
        return email;
    }
}
