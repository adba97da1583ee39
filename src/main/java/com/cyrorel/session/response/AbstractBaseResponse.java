package com.cyrorel.session.response;

import android.text.TextUtils;

import com.cyrorel.util.ResUtil;

import org.json.JSONObject;

/**
 * 服务器返回的基本结构：code（1为成功）与message
 */
public class AbstractBaseResponse {
    private int code;
    private String message;

    /**
     * If the JSON cannot be parsed, the exception is only printed. code stays 0 (not success) and
     * message stays null.
     */
    public void setResponseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            code = object.optInt("code");
            message = object.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // An empty message falls back to cyrorel_error. If that lookup throws, the null or empty
        // message is returned as it is.
        if (TextUtils.isEmpty(message)) {
            try {
                return ResUtil.getString("cyrorel_error");
            } catch (Exception e) {
            }
        }
        return message;
    }
}
