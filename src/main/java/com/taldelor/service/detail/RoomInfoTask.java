package com.taldelor.service.detail;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a room's name from the server.
 */
public class RoomInfoTask implements Runnable {
    private String roomId;

    /**
     * This task is given no WebService. It reports through WebService.getInstance(), so only the
     * shared instance's callback sees its results.
     */
    public RoomInfoTask(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", URLEncoder.encode(roomId));

        String retData = WebService.requestHttp("user", params, WebService.RequestType.GetRoomInfo);
        if (retData == null) {
            // A null reply means the request failed, and no status code is available.
            WebService.getInstance().callback.onError(SdkErrorMsg.ALSDKErrorMsgGetRoomInfo, null);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(retData);
                String status = jsonObject.getString("status");
                int iStatus = Integer.parseInt(status);
                if (iStatus == 200) {
                    // Only the name from "room"."roomName" is filled in. The second constructor
                    // argument is left null.
                    ChannelInfo info = new ChannelInfo(roomId, null);
                    info.setName(jsonObject.getJSONObject("room").getString("roomName"));
                    WebService.getInstance().callback.onChannelMessage(SdkMessageType.ALSDKMsgGetRoomInfo, info);
                    return;
                } else {
                    WebService.getInstance().callback.onError(SdkErrorMsg.ALSDKErrorMsgGetRoomInfo, iStatus);
                }
            } catch (JSONException e) {
                // A reply missing "room" or "roomName" also ends up here and is reported as 500.
                WebService.getInstance().callback.onError(SdkErrorMsg.ALSDKErrorMsgGetRoomInfo, 500);
            }
        }
    }
}
