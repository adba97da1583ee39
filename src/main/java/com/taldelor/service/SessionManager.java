/*
 * Process-wide singleton that links the app to the bound AiLiaoService and the WebService channel
 * client. init must come first: it stores the context and callback, hands the callback to the web
 * client, loads its config, starts an asynchronous bind and turns the speakerphone on. When the
 * bind completes, serviceConnection stores the service and registers the callback as its observer;
 * talking, voice and member-management calls are forwarded to that service. connectChannel instead
 * packs credentials into a JSON string and sends a CONNECT intent through startService. Nickname,
 * user-info, token and room-info requests go to WebService.
 */
package com.taldelor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;

import com.taldelor.api.voichannel.LoginInfo;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.service.detail.WebService;
import com.taldelor.set.Globals;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SessionManager {
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static SessionManager instance = null;

	private VoiceEventHandler callback;
	private Context context;

	private LoginInfo loginInfo;

	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	private AiLiaoService service;

	private final WebService channelClient = WebService.getInstance();
	/**
	 * -1 means no audio mode has been recorded yet; the first setSpeakerphoneOn call made with a
	 * context stores the mode in effect then, and later calls with true restore it.
	 */
	private int savedAudioMode = -1;

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * The context must stay usable, because setSpeakerphoneOn and connectChannel read it later.
	 */
	public void init(Context context, VoiceEventHandler callback) {
		this.context = context;
		this.callback = callback;

		channelClient.setCallback(callback);
		channelClient.loadConfig();

		// Bind the AiLiao Service
		Intent intent = new Intent(context, AiLiaoService.class);
		// Binding is asynchronous, so the service field stays null until serviceConnection
		// receives the binder.
		context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		// Runs after context is set, so this call also records the device's audio mode at init
		// time.
		setSpeakerphoneOn(true);
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * 开关成员整体声音输出
	 * 
	 * @param on
	 *            true 打开输出；false 禁止输出
	 */
	public void setSpeakerphoneOn(boolean on) {
		if (context != null) {
			// 设置声音输出方式
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Recorded once: for example, if the mode is normal at the first call, a later false
			// switches to MODE_IN_CALL and a later true restores normal.
			if (savedAudioMode == -1)
				savedAudioMode = am.getMode();

			if (on) {
				am.setSpeakerphoneOn(true);
				am.setMode(savedAudioMode);
			} else {
				am.setSpeakerphoneOn(false);
				am.setMode(AudioManager.MODE_IN_CALL);
			}
		}
	}

	/**
	 * 设置用户能否发言
	 * 
	 * @param canSpeak
	 *            true是否能发言
	 */
	public void setCanSpeak(boolean canSpeak) {
		// Requires the service to be bound; before onServiceConnected, service is null.
		service.bCanSpeak.getAndSet(canSpeak);
	}

	/**
	 * 修改呢称
	 */
	public void modifyNickName(String nickName) {
		Globals.logError(this, "SDKModifyUserInformation:   "
				+ nickName);
		// The user id comes from setLoginInfo, so the nickname can only change after login info is
		// set.
		if (loginInfo == null) {
			Globals.logError(this, "reg info is null");
			return;
		}

		channelClient.modifyUserInfo(loginInfo.getUserId(), nickName);
	}

	/**
	 * 连接频道服务器
	 * 
	 * @param channel
	 */
	public void connectChannel(SdkSettings channel) {
		String keyStore = "";
		String keyPassword = "";

		String jeasonPassword = "";
		// Builds the JSON carried in the PASSWORD extra; a null channel password is stored as an
		// empty value, and loginInfo must already be set.
		try {
			JSONObject passwordObject = new JSONObject();
			passwordObject.put("appKey", VoiceModel.SdkConstants.appKey);
			passwordObject.put("voichannel_pwd", ((channel.password == null) ? ""
					: channel.password));
			passwordObject.put("platform", VoiceModel.SdkConstants.platform);
			passwordObject.put("packageName", VoiceModel.SdkConstants.packageName);
			passwordObject.put("mobileId", VoiceModel.SdkConstants.mobileId);
			passwordObject.put("roomId", channel.roomId);
			passwordObject.put("version", "1.5");
			passwordObject.put("password", loginInfo.getPassword());
			jeasonPassword = passwordObject.toString();
		} catch (Exception e) {
			// If building the JSON fails, no connect intent is sent.
			e.printStackTrace();
			return;
		}

		// Goes through an intent rather than the service field, so it does not depend on the
		// binding having completed.
		Intent intent = new Intent(context, AiLiaoService.class);
		intent.setAction("client.action.CONNECT");
		intent.putExtra("client.extra.USERNAME", loginInfo.getUserId());
		intent.putExtra("client.extra.PASSWORD", jeasonPassword);
		intent.putExtra("client.extra.HOST", channel.host);
		intent.putExtra("client.extra.PORT", channel.port);
		intent.putExtra("client.extra.UDP_PORT", channel.udpPort);
		intent.putExtra("client.extra.KEYSTORE_FILE", keyStore);
		intent.putExtra("client.extra.KEYSTORE_PASSWORD", keyPassword);

		intent.putExtra("clien.extra.CHANNEL_ID", channel.channelId);
		intent.putExtra("clien.extra.CHANNEL_PASSWORD", channel.password);

		context.startService(intent);
	}

	/**
	 * 开始讲话
	 */
	public void startTalking() {
		service.startTalking();
	}

	/**
	 * 停止讲话
	 */
	public void stopTalking() {
		service.stopTalking();
	}

	/**
	 * 请求用户信息
	 * 
	 * @param userNameList
	 */
	public void requestUserInfo(String[] userNameList) {
		// Copies the array into a list for the web client; the request is sent under the logged-in
		// user's id.
		List<String> users = new LinkedList<String>();
		Collections.addAll(users, userNameList);
		channelClient.getUserInfo(loginInfo.getUserId(), users);
	}

	/**
	 * 申请房间令牌
	 * 
	 * @param roomId
	 */
	public void createToken(String roomId) {
		channelClient.createToken(roomId);
	}

	/**
	 * 离开频道
	 */
	public void exitChannel() {
		// Leaving a channel is done by joining the service's root channel with no password.
		service.joinChannel(AiLiaoService.ROOT_CHANNEL, null);
	}

	/**
	 * 请求房间信息
	 * 
	 * @param roomId
	 */
	public void requestRoomInfo(String roomId) {
		channelClient.getRoomInfo(roomId);
	}

	/**
	 * 频道管理事件
	 * 
	 * @param manageType
	 * @param roomID
	 * @param user
	 */
	public void manageMember(VoiceModel.ChannelManageAction manageType, long roomID,
			VoiceModel.UserInfo user) {
		// Member types and talk modes are sent as enum ordinals, so reordering MemberType or
		// TalkMode changes the values sent; unmatched actions do nothing.
		switch (manageType) {
		case ALSDKChannelManageKickMember:
			service.kickMember(user.userName);
			break;
		case ALSDKChannelManageElevateAdmin:
			service.changeUserType(user.userName,
					MemberType.Administrator.ordinal());
			break;
		case ALSDKChannelManageCancelAdmin:
			service.changeUserType(user.userName, MemberType.Common.ordinal());
			break;
		case ALSDKChannelManageMakeMemberMute:
			service.makeMemberMute(user.userName);
			break;
		case ALSDKChannelManageMakeMemberUnMute:
			service.makeMemberUnMute(user.userName);
			break;
		case ALSDKChannelManageMakeMemberDeaf:
			service.makeMemberDeaf(user.userName);
			break;
		case ALSDKChannelManageMakeMemberUndeaf:
			service.makeMemberUnDeaf(user.userName);
			break;
		case ALSDKChannelManageMakeMemberMuteAndDeaf:
			service.makeMemberMuteAndDeaf(user.userName);
			break;
		case ALSDKChannelManageMakeMemberUnMuteAndDeaf:
			service.makeMemberUnMuteAndDeaf(user.userName);
			break;
		case ALSDKChannelManageFreedomTalk:
			service.changeTalkMode(TalkMode.Freedom.ordinal());
			break;
		case ALSDKChannelManageAdminTalk:
			service.changeTalkMode(TalkMode.AdministratorOnly.ordinal());
			break;
		default:
			break;
		}
	}

	public void manageVoice(VoiceModel.VoiceManageAction voiceManage) {
		// Start and stop talking toggle recording here rather than calling startTalking or
		// stopTalking; any other action is ignored.
		if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageStartTalking)
			service.setRecording(true);
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageStopTalking)
			service.setRecording(false);
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfDeaf)
			service.selfDeaf();
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfUnDeaf)
			service.selfUnDeaf();
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfMute)
			service.selfMute();
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfUnMute)
			service.selfUnMute();
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfMuteAndDeaf)
			service.selfMuteAndDeaf();
		else if (voiceManage == VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfUnMuteAndDeaf)
			service.selfUnMuteAndDeaf();
	}

	public void disconnect() {
		// Does nothing while no service is bound.
		if (service != null) {
			service.doConnectionDisconnect();
		}
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The cast assumes the binder is AiLiaoService's local binder.
			AiLiaoService.LocalBinder depBinder = (AiLiaoService.LocalBinder) binder;
			service = depBinder.getService();
			service.registerObserver(callback);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The observer is removed before the reference is cleared, because it is needed to
			// reach the service.
			service.unregisterObserver(callback);
			service = null;
		}
	};

	public AiLiaoService getService() {
		return service;
	}
}
