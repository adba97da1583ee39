/*
 * Relays every voice-channel listener event to Unity. Each callback packs its arguments into a
 * JSON object and hands the string to sendMessageToUnity, which calls UnityPlayer.UnitySendMessage
 * once per registered GameObject name, using the callback's own name as the Unity method.
 * GameObject names must be registered with addCallbackObject before events arrive, because events
 * that find no registered object are dropped. Enum values are sent as ordinals, and a JSON error
 * is logged, after which the possibly incomplete object is still sent.
 */
package com.taldelor.voicechannel.unity3d.bridge;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.voicechannel.unity3d.util.DebugLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCallbackBridge implements VoiChannelAPIListener {
    /**
     * These are the Unity GameObject names that receive every event. The list stays null until the
     * first addCallbackObject, then keeps insertion order with no duplicates.
     */
    private List<String> callbackObjects;

    public UnityCallbackBridge() {
    }

    public void sendMessageToUnity(String method, String param) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "sendMessageToUnity\nmethod: " + method + "\nparam: " + param);
        // With no registered object the event is only logged and dropped, so callbacks that fire
        // before registration are lost, not queued.
        if (callbackObjects == null || callbackObjects.size() == 0) {
            DebugLog.logDebug("VoiceChannel-Unity3D", "empty callback list");
            return;
        }
        for (String callbackObj : callbackObjects) {
            // UnitySendMessage invokes the method named by method on the named GameObject with
            // param as its one string argument, so the Unity scripts need methods with these exact
            // names.
            UnityPlayer.UnitySendMessage(callbackObj, method, param);
        }
    }

    public void addCallbackObject(String callbackObj) {
        if (callbackObjects == null) {
            callbackObjects = new ArrayList<String>();
        }
        // The contains check keeps one entry per name, so adding the same object twice does not
        // deliver each event twice.
        if (!callbackObjects.contains(callbackObj)) {
            callbackObjects.add(callbackObj);
        }
    }

    public void removeCallbackObject(String callbackObject) {
        if (callbackObjects != null) {
            // Removing an unknown name, or removing before any add, changes nothing.
            callbackObjects.remove(callbackObject);
        }
    }

    public void clearCallbackObjects() {
        if (callbackObjects != null) {
            callbackObjects.clear();
        }
    }

    @Override
    public void onExit(boolean result) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onExit: " + result);
        JSONObject param = new JSONObject();
        // If put fails, the error is logged and the object is still sent, possibly missing the
        // key, so Unity gets {} instead of no message.
        try {
            // A successful exit reaches Unity as {"success":true}.
            param.put("success", result);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onExit", param.toString());
    }

    @Override
    public void onJoinChannel(boolean result) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onJoinChannel: " + result);
        JSONObject param = new JSONObject();
        try {
            param.put("success", result);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onJoinChannel", param.toString());
    }

    @Override
    public void onGetChannelMember(String uid) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onGetChannelMember: " + uid);
        JSONObject param = new JSONObject();
        try {
            // The uid goes under the key userId, the same key used by the other per-user events.
            param.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onGetChannelMember", param.toString());
    }

    @Override
    public void onExitChannel(boolean result) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onExitChannel: " + result);
        JSONObject param = new JSONObject();
        try {
            param.put("success", result);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onExitChannel", param.toString());
    }

    @Override
    public void onRemoveChannelMember(String uid) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onRemoveChannelMember: " + uid);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onRemoveChannelMember", param.toString());
    }

    @Override
    public void onSilencedStateChanged(boolean silenced, String userId) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onSilencedStateChanged: " + silenced + " " + userId);
        JSONObject param = new JSONObject();
        try {
            param.put("silenced", silenced);
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onSilencedStateChanged", param.toString());
    }

    @Override
    public void onMuteStateChanged(boolean mute) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onMuteStateChanged: " + mute);
        JSONObject param = new JSONObject();
        try {
            param.put("muted", mute);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onMuteStateChanged", param.toString());
    }

    @Override
    public void onStartTalking(String uid) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onStartTalking: " + uid);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onStartTalking", param.toString());
    }

    @Override
    public void onStopTalking(String uid) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onStopTalking: " + uid);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onStopTalking", param.toString());
    }

    @Override
    public void notifyChannelMemberTypes(Map<String, MemberType> map) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "notifyChannelMemberTypes: " + map);
        JSONObject param = new JSONObject();
        try {
            // Each user ID becomes its own key, with the member type's ordinal as the value; a
            // user whose type is the enum's first constant is sent as 0. Unity must decode these
            // numbers using the same constant order.
            for (Map.Entry<String, MemberType> entry : map.entrySet()) {
                param.put(entry.getKey(), entry.getValue().ordinal());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("notifyChannelMemberTypes", param.toString());
    }

    @Override
    public void notifyChannelTalkMode(TalkMode mode) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "notifyChannelTalkMode: " + mode);
        JSONObject param = new JSONObject();
        try {
            // TalkMode is sent as its ordinal, not its name, so reordering its constants changes
            // the number Unity receives.
            param.put("talkMode", mode.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("notifyChannelTalkMode", param.toString());
    }

    @Override
    public void onError(ErrorType errorType) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onError: " + errorType);
        JSONObject param = new JSONObject();
        try {
            // ErrorType is likewise sent as its ordinal, under the key exception.
            param.put("exception", errorType.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onError", param.toString());
    }

    @Override
    public void onGetUserNickname(Map<String, String> nickNames) {
        DebugLog.logDebug("VoiceChannel-Unity3D", "onGetUserNickname: " + nickNames);
        JSONObject param = new JSONObject();
        try {
            // Nicknames are copied into a flat object keyed by user ID, e.g. one entry gives
            // {"id":"nick"}.
            for (Map.Entry<String, String> entry : nickNames.entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logError("VoiceChannel-Unity3D", "json failed");
        }
        sendMessageToUnity("onGetUserNickname", param.toString());
    }

    @Override
    public void onChannelRemoved() {
        // Unlike the other events, this one sends an empty string rather than a JSON object, so
        // the Unity handler receives nothing to parse.
        sendMessageToUnity("onChannelRemoved", "");
    }

    @Override
    public void onGetChannelDetail(ChannelInfo channelInfo) {
        // The channel identifier from getChannel goes under the key token, beside name. This event
        // writes no debug log.
        JSONObject param = new JSONObject();
        try {
            param.put("token", channelInfo.getChannel());
            param.put("name", channelInfo.getName());
        } catch (JSONException e) {
            // Here a JSON failure only prints the stack trace, with no DebugLog error entry.
            e.printStackTrace();
        }
        sendMessageToUnity("onGetChannelDetail", param.toString());
    }
}
