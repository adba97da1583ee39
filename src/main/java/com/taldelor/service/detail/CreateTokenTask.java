package com.taldelor.service.detail;

import com.taldelor.service.VoiceModel.SdkConstants;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台异步加载令牌的任务
 */
class CreateTokenTask implements Runnable {
    private final WebService service;
    private String roomId;

    public CreateTokenTask(WebService webService, String roomId) {
        this.service = webService;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        // Only appKey and roomId are URL-encoded here. buildParams inserts values into the form
        // body unescaped, so a raw '&' or '=' would split a field.
        Map<String, String> p = new HashMap<String, String>();
        p.put("appKey", URLEncoder.encode(SdkConstants.appKey));
        p.put("roomId", URLEncoder.encode(roomId));
        p.put("packageName", SdkConstants.packageName);
        p.put("platform", SdkConstants.platform);

        String retData = WebService.requestHttp("user", p, WebService.RequestType.CreateToken);
        // A null reply means the request failed before a body was read, so the error carries no
        // status code.
        if (retData == null) {
            service.callback.onError(SdkErrorMsg.ALSDKErrorMsgCreateToken, null);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(retData);
                String status = jsonObject.getString("status");
                int iStatus = Integer.parseInt(status);
                if (iStatus == 200) {
                    JSONObject token = jsonObject.getJSONObject("token");
                    // On status 200 the "token" object is passed on as its JSON text. Any other
                    // status is passed as the error detail.
                    service.callback.onChannelMessage(SdkMessageType.ALSDKMsgCreateToken, token.toString());
                } else {
                    service.callback.onError(SdkErrorMsg.ALSDKErrorMsgCreateToken, iStatus);
                }
            } catch (JSONException e) {
                // Unparseable JSON, or a missing "status" or "token" field, is reported as status
                // 500.
                service.callback.onError(SdkErrorMsg.ALSDKErrorMsgCreateToken, 500);
            }

        }
    }
}
