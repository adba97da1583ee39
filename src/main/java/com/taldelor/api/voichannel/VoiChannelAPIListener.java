/*
 * Callbacks through which the channel session reports to the app. They carry success flags for
 * exit, join and leave, membership and talking changes keyed by user id, mute and silence state,
 * the channel mode and roles, and errors. Listeners are registered through
 * VoiChannelAPI.addListener.
 */
package com.taldelor.api.voichannel;

import java.util.Map;

public interface VoiChannelAPIListener {
    public void onError(ErrorType error);
    public void onExit(boolean ret);
    public void onGetUserNickname(Map<String, String> nicknames);
    public void onJoinChannel(boolean ret);
    public void onExitChannel(boolean ret);
    public void onGetChannelDetail(ChannelInfo channelInfo);
    public void onGetChannelMember(String userId);
    public void onRemoveChannelMember(String userId);
    public void onMuteStateChanged(boolean muted);
    public void onSilencedStateChanged(boolean silenced, String userId);
    public void onStartTalking(String userId);
    public void onStopTalking(String userId);
    public void notifyChannelTalkMode(TalkMode talkMode);
    public void notifyChannelMemberTypes(Map<String,MemberType> memberTypes);
    public void onChannelRemoved();
}
