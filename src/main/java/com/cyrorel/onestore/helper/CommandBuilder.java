package com.cyrorel.onestore.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStore IapPlugin的命令（sendCommandRequest的JSON参数）
 */
public class CommandBuilder {

    // 消耗商品：{"method":"item_use","param":{"appid":..,"product_id":[..]}}
    public String itemUse(String appid, String[] productIds) {
        try {
            JSONArray ids = new JSONArray();
            // A null productIds throws NullPointerException; only JSONException is turned into
            // null.
            for (String id : productIds) {
                ids.put(id);
            }
            JSONObject param = new JSONObject();
            param.put("appid", appid);
            // The ids keep their input order.
            param.put("product_id", ids);
            JSONObject command = new JSONObject();
            command.put("method", "item_use");
            command.put("param", param);
            return command.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
