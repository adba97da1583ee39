package com.taldelor.service.detail;

import com.taldelor.service.VoiceModel.SdkConstants;
import com.taldelor.service.VoiceModel.SdkErrorMsg;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a user's new nickname to the server.
 */
class ModifyUserInfoTask implements Runnable {
    private final WebService service;
    String userGameName;
    String nickname;

    public ModifyUserInfoTask(WebService webService, String userGameName, String nickname) {
        this.service = webService;
        this.userGameName = userGameName;
        this.nickname = nickname;
    }

    @Override
    public final void run() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("method", "modifyUserInfo");
        // User-supplied values are URL-encoded because buildParams joins pairs without escaping.
        p.put("appKey", URLEncoder.encode(SdkConstants.appKey));
        p.put("userGameName", URLEncoder.encode(userGameName));
        p.put("platform", SdkConstants.platform);
        p.put("packageName", SdkConstants.packageName);
        p.put("nickname", URLEncoder.encode(nickname));

        String retData = WebService.requestHttp("user", p, WebService.RequestType.ModifyUserInfo);
        if(retData != null) {
            try {
                JSONObject jsonObject = new JSONObject(retData);
                String status = jsonObject.getString("status");
                int iStatus = Integer.parseInt(status);
                // A non-200 status is reported as ALSDKErrorMsgConnectionTrust with that status.
                // Status 200 ends the task without any callback.
                if ( iStatus != 200) {
                    service.callback.onError(SdkErrorMsg.ALSDKErrorMsgConnectionTrust, iStatus);
                    return;
                }
            } catch (JSONException e) {
                // Unparseable JSON or a missing "status" field is reported with 500.
                service.callback.onError(SdkErrorMsg.ALSDKErrorMsgConnectionTrust, 500);
                return;
            }
        } else {
            // A null reply means the request failed. It is reported as ALSDKErrorMsgUnknown with
            // no code, unlike the parse and status failures above.
            service.callback.onError(SdkErrorMsg.ALSDKErrorMsgUnknown, null);
        }
    }

}
