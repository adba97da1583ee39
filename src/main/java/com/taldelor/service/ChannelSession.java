/*
 * Tracks one client's state in a voice channel and connects a SessionManager to registered
 * VoiChannelAPIListener objects. Public commands check that a key is set and that the client is
 * logged in, then forward to the SessionManager. dispatchMessage takes numbered events and updates
 * the current channel, the member map, talking states and the talk permission, then posts listener
 * callbacks to the main looper. A join uses full settings from the caller, or a room token cached
 * in SharedPreferences, or a token requested from the service whose reply comes back through
 * onCreateToken. init must run before the other calls.
 */
package com.taldelor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.set.ConfigManager;
import com.taldelor.set.Globals;
import com.taldelor.startup.StartupManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChannelSession {
	/**
	 * Set by logout so that a later ErrorNetworkInvalid ends without an onError callback; the 999
	 * branch clears it again.
	 */
	boolean logoutRequested = false;
	private String currentUserId = "";
	/**
	 * ROOT_CHANNEL means no channel is joined; speaking calls and most channel events are ignored
	 * while it holds.
	 */
	private int currentChannelId = AiLiaoService.ROOT_CHANNEL;
	/**
	 * Set and cleared by events 5 and 6 for the current user; like selfMuted, it blocks talking in
	 * updateTalkPermission.
	 */
	private boolean selfSilenced = false;
	private boolean selfMuted = false;
	private TalkMode talkMode = TalkMode.Freedom;
	private MemberType memberType = MemberType.Common;
	/**
	 * Keyed by user name; listener callbacks about a user are dropped unless that user is in this
	 * map when the posted runnable runs.
	 */
	private Map<String, VoiceModel.UserInfo> channelMembers = new HashMap<String, VoiceModel.UserInfo>();
	/**
	 * A key that is present means a start-talking event was seen for that user, so repeated start
	 * events are skipped until a stop removes the key; the value records whether listeners were
	 * told the user is talking.
	 */
	private Map<String, Boolean> talkingStates = new HashMap<String, Boolean>();
	/**
	 * True from requestSpeaking until stopSpeaking, so updateTalkPermission can start or stop the
	 * stream when permission changes.
	 */
	private boolean talkRequested = false;
	private boolean canTalk = false;
	private boolean wasTalking = false;
	/**
	 * Set by event 0 and cleared by event 1 or ErrorNetworkInvalid; commands report
	 * ErrorNetworkInvalid while it is false.
	 */
	private boolean loggedIn = false;
	private Handler mainHandler = null;
	/**
	 * Null until init; most public commands do nothing while it is null, and it also prefixes
	 * every token key.
	 */
	private String appKey = null;
	private SessionManager serviceManager = SessionManager.getInstance();
	private VoiceEventHandler stateHandler = new VoiceEventHandler(this, serviceManager);
	/**
	 * Settings of the last join; the token methods read its roomId, and applyToken writes
	 * connection fields into it.
	 */
	private SdkSettings channelInfo;
	private SharedPreferences tokenPrefs;
	private boolean creatingToken = false;
	/**
	 * A Vector, and add and remove also lock on this, so callers on other threads can register
	 * while callbacks run.
	 */
	private List<VoiChannelAPIListener> listeners = new Vector<VoiChannelAPIListener>();
	private Context appContext;

	public ChannelSession() {
		// The field is always null at this point, so every instance builds a handler for the main
		// looper; every listener callback is posted through it.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	public boolean isMember(String userID) {
		return channelMembers.containsKey(userID);
	}

	/**
	 * Stores app-wide constants (key, device ANDROID_ID, platform, package name) and opens the
	 * token store. It starts the startup and config managers and gives the state handler to the
	 * session manager so that connection events come back into this class. It keeps the
	 * application context, not the caller's.
	 */
	public void init(Context context, String appkey) {
		appKey = appkey;
		appContext = context.getApplicationContext();
		tokenPrefs = appContext.getSharedPreferences("room_token_config", Context.MODE_PRIVATE);
		VoiceModel.SdkConstants.appKey = appKey;
		VoiceModel.SdkConstants.mobileId = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		VoiceModel.SdkConstants.platform = "android";
		VoiceModel.SdkConstants.packageName = appContext.getPackageName();
		StartupManager.getInstance(context).start();
		ConfigManager.getInstance().init(context);
		serviceManager.init(appContext, stateHandler);
		Log.d("VoiChannel", "init success appKey: " + appKey + " context: " + appContext);
	}

	/**
	 * canTalk is false when a Common member is in AdministratorOnly mode, or when the user is
	 * muted or silenced; otherwise it is true. For example, AdministratorOnly plus Common gives
	 * false. The value is pushed to the session manager on every call. The stream changes only
	 * when the value flips while a talk request is open.
	 */
	public void updateTalkPermission() {
		boolean temp = canTalk;
		canTalk = !((talkMode == TalkMode.AdministratorOnly) && memberType == MemberType.Common) && !selfMuted
				&& !selfSilenced;
		serviceManager.setCanSpeak(canTalk);
		// 如果权限变化 且 请求发言 根据canTalk看是否开始或停止发言
		if (temp != canTalk && talkRequested) {
			if (canTalk) {
				serviceManager.startTalking();
			} else {
				serviceManager.manageVoice(VoiceModel.VoiceManageAction.ALSDKVoiceManageStopTalking);

				// Also reports the current user as stopped, by feeding event 9 back through
				// dispatchMessage.
				sendStopTalking();
			}
		}
	}

	/**
	 * Dispatches event 1 locally right after the disconnect, so listeners get onExit(true) and the
	 * channel id resets without waiting for the server.
	 */
	public void logout() {
		if (appKey != null) {
			logoutRequested = true;
			serviceManager.disconnect();

			dispatchMessage(1, null);
		}
	}

	public void joinChannel(SdkSettings channelInfo) {
		// Login must have been set up in the session manager first, or this throws.
		if (serviceManager.getLoginInfo() == null) {
			throw new NullPointerException("LoginInfo is null");
		}
		this.channelInfo = channelInfo;
		creatingToken = false;

		// Speaking stops only when another channel is already joined and the target differs;
		// rejoining the same channel keeps the talk state.
		if (currentChannelId != AiLiaoService.ROOT_CHANNEL && this.channelInfo.channelId != currentChannelId) {
			stopSpeaking();
		}
		// Full settings from the caller connect at once; a cached token for the room is still
		// marked expired.
		if (isChannelInfoComplete(channelInfo)) {
			serviceManager.connectChannel(this.channelInfo);
			// 无论是否过期 都标记为过期
			markTokenExpired(channelInfo.roomId);
		} else if (hasValidToken(this.channelInfo.roomId)) {
			// The cached token's host, ports and channel id are copied into the settings. After
			// the connect it is marked expired, so a later failed connect makes
			// refreshTokenIfExpired fetch a new one.
			applyToken(this.channelInfo, loadToken(channelInfo.roomId));
			serviceManager.connectChannel(this.channelInfo);
			// 无论是否过期 都标记为过期
			markTokenExpired(channelInfo.roomId);
		} else {
			// No usable settings or token, so the connect waits for onCreateToken.
			createToken(this.channelInfo);
		}
		Globals.logDebug(this, "login channel " + channelInfo.host + " port: " + channelInfo.port + " udpPort: "
				+ channelInfo.udpPort);
	}

	/**
	 * Valid here means a non-empty host and a positive port, UDP port and channel id; the expired
	 * flag is not checked.
	 */
	private boolean hasValidToken(int roomId) {
		boolean result = false;
		RoomToken token = loadToken(roomId);
		if (token != null) {
			String ip = token.getHost();
			int port = token.getPort();
			int udpPort = token.getUdpPort();
			if (!TextUtils.isEmpty(ip) && port > 0 && udpPort > 0 && token.getChannelId() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Overwrites the four connection fields in place; callers pass only a token they have already
	 * checked.
	 */
	private void applyToken(SdkSettings channelInfo, RoomToken token) {
		if (channelInfo != null) {
			channelInfo.host = token.getHost();
			channelInfo.port = token.getPort();
			channelInfo.udpPort = token.getUdpPort();
			channelInfo.channelId = token.getChannelId();
		}
	}

	private boolean isChannelInfoComplete(SdkSettings channelInfo) {
		return channelInfo != null && !TextUtils.isEmpty(channelInfo.host) && channelInfo.port > 0
				&& channelInfo.udpPort > 0 && channelInfo.channelId > 0;
	}

	private RoomToken loadToken(int roomId) {
		// A missing key yields the empty default, which maps to null.
		String json = tokenPrefs.getString(tokenKey(roomId), "");
		return TextUtils.isEmpty(json) ? null : new RoomToken(json);
	}

	/**
	 * Called when the connection failed. If the room's token is missing or marked expired, it is
	 * dropped, a new one is requested, and true tells the caller not to report the error.
	 * Otherwise the token is still removed and false is returned, so the next join without full
	 * settings requests a new one.
	 */
	public boolean refreshTokenIfExpired() {
		boolean result = false;
		// 如果 token 已过期 重新获取
		if (channelInfo != null && (loadToken(channelInfo.roomId) == null || isTokenExpired(channelInfo.roomId))) {
			Globals.logDebug(this, "token expired");
			removeToken(channelInfo.roomId);
			createToken(channelInfo);
			result = true;
		} else {
			if (channelInfo != null)
				// 去除 token
				removeToken(channelInfo.roomId);
		}
		return result;
	}

	/**
	 * Drops the cached token for the current room; it does not reconnect.
	 */
	public void onTokenInvalid() {
		Globals.logError(this, "onTokenInvalid");
		if (channelInfo != null) {
			removeToken(channelInfo.roomId);
		}
	}

	/**
	 * Handles the reply to createToken. creatingToken is cleared first so errors are reported
	 * again. Replies for a room other than the current one are ignored. An incomplete token is
	 * reported as ErrorUnknown; a complete one is saved, applied and connected.
	 */
	public void onCreateToken(String json) {
		Globals.logDebug(this, "onCreateToken: " + json);
		creatingToken = false;
		RoomToken roomToken = new RoomToken(json);
		if (roomToken.getRoomId() == channelInfo.roomId) {
			if (TextUtils.isEmpty(roomToken.getHost()) || roomToken.getPort() <= 0 || roomToken.getUdpPort() <= 0
					|| roomToken.getChannelId() <= 0) {
				dispatchMessage(999, ErrorType.ErrorUnknown);
			} else {
				saveToken(roomToken);
				applyToken(channelInfo, roomToken);
				serviceManager.connectChannel(channelInfo);
			}
		}
	}

	/**
	 * Only clears the flag; a late reply is still handled by onCreateToken.
	 */
	public void cancelTokenCreation() {
		creatingToken = false;
	}

	private void saveToken(RoomToken roomToken) {
		if (roomToken != null) {
			SharedPreferences.Editor e = tokenPrefs.edit();
			e.putString(tokenKey(roomToken.getRoomId()), roomToken.toJson());
			// commit writes synchronously, so the next loadToken sees the new value.
			e.commit();
		}
	}

	/**
	 * While the request is open, the 999 handling skips error reporting.
	 */
	private void createToken(SdkSettings channelInfo) {
		this.channelInfo = channelInfo;
		Globals.logDebug(this, "create token with channelID " + channelInfo.channelId + " roomID "
				+ channelInfo.roomId);
		creatingToken = true;
		serviceManager.createToken(channelInfo.roomId + "");
	}

	/**
	 * Rewrites the stored JSON with the expired flag set; does nothing if no token is stored.
	 */
	private void markTokenExpired(int roomId) {
		 RoomToken token = loadToken(roomId); 
		 if(token!=null){
		 token.setExpired(true); 
		 SharedPreferences.Editor e =tokenPrefs.edit(); 
		 e.putString(tokenKey(roomId), token.toJson());
		 e.commit(); }
	}
	private void removeToken(int roomId) {
		 SharedPreferences.Editor e = tokenPrefs.edit();
		 e.remove(tokenKey(roomId));
		 e.commit(); 
	 }

	private boolean isTokenExpired(int roomId) {
		RoomToken token = loadToken(roomId);
		return token != null && token.isExpired();
	}

	/**
	 * For example, key "k" and room 42 give "k_42", so each app key keeps its own tokens.
	 */
	private String tokenKey(int roomId) {
		return appKey + "_" + roomId;
	}
	/**
	 * Does nothing outside a channel. Speaking stops before the leave request; local cleanup waits
	 * for event 4 for the current user.
	 */
	public void exitChannel() {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else if (currentChannelId != AiLiaoService.ROOT_CHANNEL) {
				stopSpeaking();
				serviceManager.exitChannel();
			}
		}
	}

	public void kickMember(final String userID) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				VoiceModel.UserInfo user = new VoiceModel.UserInfo();
				user.userName = userID;
				// The target is named only by user name; the result arrives later as membership
				// events.
				serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageKickMember, 0L, user);
			}
		}
	}

	/**
	 * Ignored outside a channel. The stream starts now only if permitted. talkRequested is set
	 * either way, so a later permission gain starts it through updateTalkPermission.
	 */
	public void requestSpeaking() {
		if (appKey != null && currentChannelId != AiLiaoService.ROOT_CHANNEL) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				if (canTalk) {
					serviceManager.startTalking();
				}
				talkRequested = true;
			}
		}
	}

	/**
	 * Always tells the voice layer to stop, but reports a stop only when speaking was both
	 * permitted and requested, since only then could a stream have started. Clearing talkRequested
	 * keeps updateTalkPermission from restarting it.
	 */
	public void stopSpeaking() {
		if (appKey != null && currentChannelId != AiLiaoService.ROOT_CHANNEL) {

			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				serviceManager.manageVoice(VoiceModel.VoiceManageAction.ALSDKVoiceManageStopTalking);
				if (canTalk && talkRequested) {
					sendStopTalking();
				}
				talkRequested = false;
			}
		}
	}

	private void sendStopTalking() {
		serviceManager.stopTalking();
		VoiceModel.UserInfo user = new VoiceModel.UserInfo();
		user.userName = currentUserId;
		dispatchMessage(9, user);
	}

	public void requestUserNickname(String[] userIds) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				// Nicknames arrive later as event 13.
				serviceManager.requestUserInfo(userIds);
			}
		}
	}

	public void unmuteMember(final String userid) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				VoiceModel.UserInfo user = new VoiceModel.UserInfo();
				user.userName = userid;
				serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageMakeMemberUnMute, 0L,
						user);
			}
		}
	}

	public void muteMember(final String userid) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				VoiceModel.UserInfo user = new VoiceModel.UserInfo();
				user.userName = userid;
				serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageMakeMemberMute, 0L,
						user);
			}
		}
	}

	/**
	 * Sets every tracked entry whose value differs and posts start or stop callbacks for those
	 * users, checking membership when each runnable runs. Entries stay in the map, so later start
	 * events are still deduplicated.
	 */
	private void dispatchTalkingState(final boolean talking) {
		for (Map.Entry<String, Boolean> entry : talkingStates.entrySet()) {
			if (entry.getValue() != talking) {
				entry.setValue(talking);
				final String username = entry.getKey();
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {
								if (channelMembers.containsKey(username)) {
									if (talking) {
										listener.onStartTalking(username);
									} else {
										listener.onStopTalking(username);
									}
								}
							}
						}
					}
				});
			}
		}
	}

	public void muteSelf() {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			} else {
				selfMuted = true;
				serviceManager.manageVoice(VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfMuteAndDeaf);
				// Muting passes false, so every user marked as talking is reported stopped
				// locally; unmuting reports them started again.
				dispatchTalkingState(!selfMuted);
			}
		}
	}

	public void unmuteSelf() {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			} else {
				selfMuted = false;
				serviceManager.manageVoice(VoiceModel.VoiceManageAction.ALSDKVoiceManageSelfUnMuteAndDeaf);
				dispatchTalkingState(!selfMuted);
			}
		}
	}

	public void elevateAdmin(final String userid) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				final VoiceModel.UserInfo user = new VoiceModel.UserInfo();
				user.userName = userid;
				// Needs channelInfo from an earlier joinChannel for the room id.
				serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageElevateAdmin,
						channelInfo.roomId, user);
			}
		}
	}

	public void cancelAdmin(final String userid) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				final VoiceModel.UserInfo user = new VoiceModel.UserInfo();
				user.userName = userid;
				serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageCancelAdmin,
						channelInfo.roomId, user);
			}
		}
	}

	/**
	 * Only AdministratorOnly and Freedom send a request. The local mode changes when event 12
	 * comes back.
	 */
	public void setTalkMode(final TalkMode talkmode) {
		if (appKey != null) {
			if (!loggedIn) {
				dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
			}

			else {
				if (talkmode == TalkMode.AdministratorOnly) {
					serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageAdminTalk,
							channelInfo.roomId, null);
				}

				else if (talkmode == TalkMode.Freedom) {
					serviceManager.manageMember(VoiceModel.ChannelManageAction.ALSDKChannelManageFreedomTalk,
							channelInfo.roomId, null);
				}
			}
		}
	}

	public void addListener(VoiChannelAPIListener listener) {
		synchronized (this) {
			if (listener == null)
				return;

			// Null and duplicate listeners are ignored.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public boolean removeListener(VoiChannelAPIListener listener) {
		synchronized (this) {
			if (listener == null)
				return false;

			if (listeners.contains(listener))
				return listeners.remove(listener);
			return false;
		}
	}

	public boolean clearListeners() {
		synchronized (this) {
			listeners.clear();
			return true;
		}
	}

	/**
	 * Runs on the main thread inside event 9's runnable; removing the key again is harmless.
	 */
	private void stopTalkingFor(VoiChannelAPIListener listener, String userID) {
		if (listener != null) {
			listener.onStopTalking(userID);
		}
		talkingStates.remove(userID);
	}

	/**
	 * State fields change at once on the caller's thread, while listener callbacks are posted and
	 * read channelMembers only when they run, so membership may have changed in between.
	 */
	public void dispatchMessage(int msgId, final Object object) {
		Globals.logDebug(this, "dispatchMessage: " + msgId);
		switch (msgId) {
		case 0: // logged in
			loggedIn = true;
			// Case 0 reads channelInfo.roomId, so a join must have set channelInfo before login
			// completes; the token is marked expired so a reconnect after a failure fetches a new
			// one.
			currentUserId = serviceManager.getLoginInfo().getUserId();
			serviceManager.modifyNickName(serviceManager.getLoginInfo().getNickname());
			markTokenExpired(channelInfo.roomId);
			break;
		case 1: // logged out
			loggedIn = false;
			currentChannelId = AiLiaoService.ROOT_CHANNEL;
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (listeners != null) {
						for (VoiChannelAPIListener listener : listeners) {
							listener.onExit(true);
						}
					}
				}
			});
			break;
		case 2: // joined a channel
			// The object is the new channel id. The member map restarts with only the current
			// user, so membership checks pass for that user's own talking events.
			currentChannelId = (Integer) object;
			channelMembers.clear();
			VoiceModel.UserInfo user = new VoiceModel.UserInfo();
			user.userName = currentUserId;
			channelMembers.put(currentUserId, user);
			// Clears entries left from the previous channel so they cannot suppress new start
			// events.
			talkingStates.clear();
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (listeners != null) {
						for (VoiChannelAPIListener listener : listeners) {
							listener.onJoinChannel(true);
						}

					}
				}
			});
			break;
		case 3: // a member joined
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			} else {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							VoiceModel.UserInfo user = (VoiceModel.UserInfo) object;
							// The map is updated on the main thread inside the runnable.
							// Duplicates are ignored, and the current user is added without an
							// onGetChannelMember callback.
							if (channelMembers.containsKey(user.userName)) {

							} else {
								channelMembers.put(user.userName, user);
								if (currentUserId.equals(user.userName)) {

								} else {
									for (VoiChannelAPIListener listener : listeners) {
										listener.onGetChannelMember(user.userName);
									}
								}
							}
						}
					}
				});
			}
			break;
		case 4: // a member left
			final VoiceModel.UserInfo user4 = (VoiceModel.UserInfo) object;
			// For the current user, speaking must stop before currentChannelId becomes
			// ROOT_CHANNEL, because stopSpeaking returns early once it is.
			if (user4.userName.equals(currentUserId)) {
				if (talkRequested) {
					stopSpeaking();
				}
				currentChannelId = AiLiaoService.ROOT_CHANNEL;
				selfSilenced = false;
				talkRequested = false;
				talkMode = TalkMode.Freedom;
				memberType = MemberType.Common;
				canTalk = false;
				channelMembers.clear();

			}
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (listeners != null) {
						VoiceModel.UserInfo user = (VoiceModel.UserInfo) object;
						// Computed once before the loop. Other users get onRemoveChannelMember
						// only if they were known members, while the current user always gets
						// onExitChannel.
						boolean member = channelMembers.remove(user.userName) != null;
						for (VoiChannelAPIListener listener : listeners) {
							if (user.userName.equals(currentUserId)) {
								listener.onExitChannel(true);
							} else if (member) {
								listener.onRemoveChannelMember(user.userName);

							}
						}
					}
				}
			});
			break;
		case 5: // a member was silenced
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			}

			else {
				final VoiceModel.UserInfo user5 = (VoiceModel.UserInfo) object;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {
								if (channelMembers.containsKey(user5.userName)) {
									listener.onSilencedStateChanged(true, user5.userName);
								}
							}
						}
					}
				});
				// A silenced current user loses permission, which stops an open request through
				// updateTalkPermission.
				if (user5.userName.equals(currentUserId)) {
					selfSilenced = true;
					updateTalkPermission();
				}
			}
			break;
		case 6: // a member was unsilenced
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			}

			else {
				final VoiceModel.UserInfo user6 = (VoiceModel.UserInfo) object;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {
								if (channelMembers.containsKey(user6.userName)) {
									listener.onSilencedStateChanged(false, user6.userName);
								}
							}
						}
					}
				});
				if (user6.userName.equals(currentUserId)) {
					selfSilenced = false;
					updateTalkPermission();
				}
			}
			break;
		case 7: // muted
			final VoiceModel.UserInfo user7 = (VoiceModel.UserInfo) object;
			// Only the current user's mute matters; selfMuted itself is set by muteSelf and
			// unmuteSelf.
			if (user7.userName.equals(currentUserId)) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {
								listener.onMuteStateChanged(true);
							}
						}
					}
				});
				updateTalkPermission();
			}
			break;
		case 8: // unmuted
			final VoiceModel.UserInfo user8 = (VoiceModel.UserInfo) object;
			if (user8.userName.equals(currentUserId)) {

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {
								listener.onMuteStateChanged(false);
							}
						}
					}
				});
				updateTalkPermission();
			}
			break;
		case 9: // a member stopped talking
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			} else {
				String userId = ((VoiceModel.UserInfo) object).userName;

				// Stop events for users not tracked as talking are dropped, so each stop is
				// reported at most once.
				if (!talkingStates.containsKey(userId)) {
					break;
				}
				talkingStates.remove(userId);

				// While muted, stops from other users are not reported, because
				// dispatchTalkingState already reported them stopped; the current user's stop
				// still is.
				if (selfMuted && !userId.equals(currentUserId)) {

				} else {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listeners != null) {
								for (VoiChannelAPIListener listener : listeners) {
									VoiceModel.UserInfo user = (VoiceModel.UserInfo) object;
									if (channelMembers.containsKey(user.userName)) {
										stopTalkingFor(listener, user.userName);
									}
								}
							}
						}
					});
				}
			}
			break;
		case 10: // a member started talking
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			} else {
				String userID = ((VoiceModel.UserInfo) object).userName;

				if (talkingStates.containsKey(userID)) {
					break;
				}
				talkingStates.put(userID, true);
				// While muted, the user is recorded as not talking and nothing is posted, so
				// unmuting reports them as started.
				if (selfMuted) {
					talkingStates.put(userID, false);

				} else {
					if (userID.equals(currentUserId)) {

						// The current user's start without permission removes the entry and
						// reports nothing; with permission the voice layer starts sending.
						if (!canTalk) {
							talkingStates.remove(currentUserId);
							break;
						} else {
							serviceManager.manageVoice(VoiceModel.VoiceManageAction.ALSDKVoiceManageStartTalking);
						}
					}
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listeners != null) {
								for (VoiChannelAPIListener listener : listeners) {
									VoiceModel.UserInfo user = (VoiceModel.UserInfo) object;
									if (channelMembers.containsKey(user.userName)) {
										listener.onStartTalking(user.userName);
									}
								}
							}
						}
					});
				}
			}
			break;
		case 11: // member types changed
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			} else {
				final Map<String, MemberType> membertypes = (Map<String, MemberType>) object;

				// The object maps user names to types. A new own type then feeds
				// updateTalkPermission; for example, becoming Common under AdministratorOnly turns
				// canTalk false and stops an open request.
				if (membertypes.containsKey(currentUserId)) {
					memberType = membertypes.get(currentUserId);
				}

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (final VoiChannelAPIListener listener : listeners) {
								listener.notifyChannelMemberTypes(membertypes);
							}
						}
					}
				});

				wasTalking = canTalk;
				updateTalkPermission();
			}
			break;
		case 12: // talk mode changed
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			} else {
				talkMode = (TalkMode) object;
				if (talkMode == TalkMode.AdministratorOnly) {
					MemberType type = MemberType.Common;
				} else {

				}
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {

								listener.notifyChannelTalkMode((TalkMode) object);
							}
						}
					}
				});

				wasTalking = canTalk;
				updateTalkPermission();
			}
			break;
		case 13: // user nicknames received
			if (currentChannelId == AiLiaoService.ROOT_CHANNEL) {

			} else {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listeners != null) {
							for (VoiChannelAPIListener listener : listeners) {
								listener.onGetUserNickname((Map) object);
							}
						}
					}
				});
			}
			break;
		case 14: // channel removed

			int channelId = (Integer) object;
			// Removal events for any other channel are logged and dropped; currentChannelId is not
			// reset here.
			if (channelId != currentChannelId) {
				Globals.logError(this, "channelid is wrong : " + channelId + " cur: " + currentChannelId);
				break;
			} else {
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (listeners != null) {
						for (VoiChannelAPIListener listener : listeners) {
							listener.onChannelRemoved();
						}
					}
				}
			});
			break;
		case 15: // channel detail received

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (listeners != null) {
						for (VoiChannelAPIListener listener : listeners) {
							listener.onGetChannelDetail((ChannelInfo) object);
						}
					}
				}
			});
			break;
		case 999: // error
			final ErrorType errorreason = (ErrorType) object;
			Globals.logError(this, "-----Error: " + errorreason);
			// Resets all local session state.
			if (errorreason == ErrorType.ErrorNetworkInvalid) {
				currentUserId = "";
				currentChannelId = AiLiaoService.ROOT_CHANNEL;
				talkMode = TalkMode.Freedom;
				memberType = MemberType.Common;
				loggedIn = false;
				selfSilenced = false;
				selfMuted = false;
				talkRequested = false;

				channelMembers.clear();
				canTalk = false;
				// After a requested logout, this error ends here without onError.
				if (logoutRequested) {
					Globals.logError(this, "Force Logout");
					logoutRequested = false;
					break;
				}
			}

			// While a token request is open, errors are not reported.
			if (creatingToken) {
				Globals.logError(this, "Creating Token....return");
				break;
			}
			Globals.logError(this, "Connect State: " + serviceManager.getService().getConnectionState());
			if (serviceManager.getService().getConnectionState() == AiLiaoService.STATE_CONNECT_FAILED) {
				Globals.logError(this, "Connect Faild!");
				// A failed connect with a missing or expired token requests a new token instead of
				// reporting the error.
				if (refreshTokenIfExpired()) {
					Globals.logError(this, "Need to update token");
					break;
				}
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (listeners != null) {
						for (VoiChannelAPIListener listener : listeners) {
							listener.onError(errorreason);
						}
					}
				}
			});
			break;
		}
	}

}
