package com.cyrorel.session.response;

import org.json.JSONObject;

/**
 * 修改密码的结果：code、message，以及服务器给出的错误说明errorMsg
 */
public class ModifyPwdResponse extends AbstractBaseResponse {
    private String errorMsg;

    public ModifyPwdResponse(String s) {
        super();
        setResponseJson(s);
        try {
            // errorMsg is null when absent. It is kept apart from message.
            errorMsg = new JSONObject(s).optString("errorMsg", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
