package com.cyrorel.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    /**
     * type is never null: it falls back to "" here, in the JSON constructor and in setType.
     */
    private String type = "";
    private String aid;
    private String account;
    private String pwd;

    public Account() {
    }

    public Account(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        type = object.optString("type", "");
        // Missing keys stay null, not empty, so toJson leaves them out again.
        aid = object.has("aid") ? object.getString("aid") : null;
        account = object.has("account") ? object.getString("account") : null;
        pwd = object.has("pwd") ? object.getString("pwd") : null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            // putOpt skips null values, so absent fields round-trip as absent keys.
            object.putOpt("aid", aid);
            object.putOpt("account", account);
            object.putOpt("pwd", pwd);
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
