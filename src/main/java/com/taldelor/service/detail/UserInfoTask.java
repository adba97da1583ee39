package com.taldelor.service.detail;

import com.taldelor.service.VoiceModel.SdkConstants;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;
import com.taldelor.set.Globals;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台获取用户信息的任务
 */
class UserInfoTask implements Runnable {
    private final WebService service;
    String userGameName;
    JSONArray userInfo;

    public UserInfoTask(WebService webService, String userGameName, JSONArray userInfo) {
        this.service = webService;
        this.userGameName = userGameName;
        this.userInfo = userInfo;
    }

    @Override
    public final void run() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("appKey", URLEncoder.encode(SdkConstants.appKey));
        p.put("userGameName", URLEncoder.encode(userGameName));
        p.put("platform", SdkConstants.platform);
        p.put("packageName", SdkConstants.packageName);
        // The user list is sent as JSON array text, URL-encoded so its brackets, quotes and commas
        // don't break the form body.
        p.put("userList", URLEncoder.encode(userInfo.toString()));

        String retData = WebService.requestHttp("user", p, WebService.RequestType.GetUserInfo);
        if (retData != null) {
            Globals.logDebug(this, "get userinfo: " + retData);

            // This maps each userGameName to its nickname. If a userGameName appears twice, the
            // last nickname wins.
            Map<String, String> memberInfo = new HashMap<String, String>();
            int iStatus;
            try {
                JSONObject jsonObject = new JSONObject(retData);
                String status = jsonObject.getString("status");
                iStatus = Integer.parseInt(status);
                if (iStatus == 200) {
                    // Android's org.json getString coerces a non-string value to its text.
                    // Re-parsing the result therefore accepts the list as an array or as a string
                    // holding one.
                    String userData = jsonObject.getString("userinfoList");
                    JSONArray userinfoList = new JSONArray(userData);
                    if( userinfoList.length() < 1) {
                        // An empty list ends the task with no callback, neither success nor error.
                        return;
                    }

                    for(int index = 0; index < userinfoList.length(); index++){
                        JSONObject userPermission = userinfoList.getJSONObject(index);
                        String userGameName = userPermission.getString("userGameName");
                        String nickname = userPermission.getString("nickname");
                        memberInfo.put(userGameName, nickname);
                    }
                }
            } catch (JSONException e) {
                // A missing field in any single entry also throws here. The partly filled map is
                // dropped.
                service.callback.onError(SdkErrorMsg.ALSDKErrorMsgUnknown, 500);
                return;
            }

            // Callbacks run only after parsing has finished. A non-200 status is passed as the
            // error detail.
            if (iStatus == 200) {
                service.callback.onChannelMessage(SdkMessageType.ALSDKMsgChannelGetMembersInfo, memberInfo);
            } else {
                service.callback.onError(SdkErrorMsg.ALSDKErrorMsgUnknown, iStatus);
            }

        } else {
            service.callback.onError(SdkErrorMsg.ALSDKErrorMsgUnknown, null);
        }
    }

}
