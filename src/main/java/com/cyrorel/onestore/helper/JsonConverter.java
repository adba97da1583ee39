package com.cyrorel.onestore.helper;

import org.json.JSONObject;

/**
 * 把IapPlugin的应答JSON转为Response；格式不对时返回null
 */
public class JsonConverter {

    public Response fromJson(String json) {
        try {
            // A missing "result" object or "code" field gives null; a missing txid or receipt
            // becomes a null field.
            JSONObject result = new JSONObject(json).getJSONObject("result");
            Response response = new Response();
            response.result = new Response.Result();
            response.result.code = result.getString("code");
            response.result.txid = result.optString("txid", null);
            response.result.receipt = result.optString("receipt", null);
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
