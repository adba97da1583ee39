/*
 * Translates voice SDK callbacks into numbered messages for a ChannelSession. Each callback checks
 * the SdkMessageType or SdkErrorMsg, casts the untyped payload to what that type carries, and
 * calls channelSession.dispatchMessage with a fixed integer code and the payload. A few paths call
 * other session methods instead, for token creation, token invalidation or token refresh. onError
 * always ends by dispatching code 999 with an ErrorType, except in the two cases where
 * refreshTokenIfExpired returns true. In the other callbacks, types that are not listed fall into
 * empty branches and are dropped.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.service.VoiceModel.ChannelInfo2;
import com.taldelor.service.VoiceModel.LoginFailedReason;
import com.taldelor.service.VoiceModel.PermissionDeniedType;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;
import com.taldelor.service.VoiceModel.TalkState;
import com.taldelor.service.VoiceModel.UserInfo;
import com.taldelor.set.Globals;

import java.util.Map;

public class VoiceEventHandler extends VoiceEventAdapter {
	private ChannelSession channelSession;
	private SessionManager sdk;
	
	/**
	 * Both references are stored as given; every callback later dereferences channelSession, so it
	 * must be non-null.
	 */
	public VoiceEventHandler(ChannelSession channelSession, SessionManager aiLiaoSDK) {
		this.channelSession = channelSession;
		this.sdk = aiLiaoSDK;
	}

	/**
	 * Only login success reaches the session, as code 0 with the SDK payload passed as given;
	 * registration and connection success are only logged.
	 */
	@Override
	public void onMessage(SdkMessageType type, Object info) {
		if (type == SdkMessageType.ALSDKMsgRegSucceed) {
			Globals.logError(this, "Registr WebServer successfully.");
		}
		
		if (type == SdkMessageType.ALSDKMsgConnected) {
			Globals.logError(this, "Connected VoiceChannel successfully.");
		}
		
		if (type == SdkMessageType.ALSDKMsgLoginSucceed) {
			channelSession.dispatchMessage(0, info);
		}
	}
	
	@Override
	public void onChannelMessage(SdkMessageType type, Object info) {
		if (type == SdkMessageType.ALSDKMsgChannelGetMembersType) {
			// The cast is unchecked, because Java cannot verify the key and value types at
			// runtime, so a payload of another shape fails later where the map is read, not here.
			@SuppressWarnings("unchecked")
			Map<String, MemberType> membertypes = (Map<String, MemberType>) info;
			channelSession.dispatchMessage(11, membertypes);
		} else if (type == SdkMessageType.ALSDKMsgChannelGetMembersInfo) {
			channelSession.dispatchMessage(13, info);
		} else if (type == SdkMessageType.ALSDKMsgChannelTalkingModeState) {
			// The payload must be a TalkMode, or this cast throws ClassCastException.
			TalkMode talkmode = (TalkMode) info;
			channelSession.dispatchMessage(12, talkmode);
		} else if (type == SdkMessageType.ALSDKMsgChannelACLMessage) {
			// ACL messages are ignored
		} else if (type == SdkMessageType.ALSDKMsgCreateToken) {
			// A null JSON string is reported as a generic error (code 999, ErrorUnknown) instead
			// of being passed to onCreateToken.
			String json = (String)info;
			if (json == null) {
				channelSession.dispatchMessage(999, ErrorType.ErrorUnknown);
			} else {
				channelSession.onCreateToken(json);
			}		
		} else if (type == SdkMessageType.ALSDKMsgGetRoomInfo) {
			channelSession.dispatchMessage(15, info);
		}
		
	}
	
	@Override
	public void onChannelEvent(SdkMessageType type, ChannelInfo2 chlInfo, UserInfo user) {
		switch (type) {
		case ALSDKMsgJoinChannelSucceed:
			// Only the channel id travels to the session, so chlInfo must be non-null for this
			// event.
			channelSession.dispatchMessage(2, chlInfo.channelId);
			break;
		case ALSDKMsgExitChannelSucceed:
			// Exit shares code 4 with kick and offline in onUserEvent, so the session cannot tell
			// the three apart by code.
			channelSession.dispatchMessage(4, user);
			break;
		case ALSDKMsgJoinedChannelUserState:
			// A join notice for a user the session already lists by name is dropped, so a repeated
			// state update does not produce a second code 3 for the same user.
			if(channelSession.isMember(user.userName) == false) {
				channelSession.dispatchMessage(3, user);
			}
			break;
			
		case ALSDKMsgChannelRemoved:
			channelSession.dispatchMessage(14, chlInfo.channelId);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onUserEvent(SdkMessageType type, UserInfo user, UserInfo actor) {
		switch (type) {
		case ALSDKMsgUserTalkStateChange:
			// Only ALSDKTalkStatePassive yields code 9; talking, whispering, shouting and a null
			// talkState all yield code 10.
			if (user.talkState == TalkState.ALSDKTalkStatePassive) {
				channelSession.dispatchMessage(9, user);
			} else {
				channelSession.dispatchMessage(10, user);
			}
			break;
		case ALSDKMsgUserSelfMutedOrDeafened:
			channelSession.dispatchMessage(7, user);
			break;
		case ALSDKMsgUserRemovedSelfMuteOrDeafen:
			channelSession.dispatchMessage(8, user);
			break;
		case ALSDKMsgUserMutedByAdmin:
			channelSession.dispatchMessage(5, user);
			break;
		case ALSDKMsgUserUnMutedByAdmin:
			channelSession.dispatchMessage(6, user);
			break;
		case ALSDKMsgUserKickedByAdmin:
			channelSession.dispatchMessage(4, user);
			break;
		case ALSDKMsgUserOffline:
			channelSession.dispatchMessage(4, user);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Builds one ErrorType from the error kind and its detail payload, then dispatches it as code
	 * 999; the two return statements are the only ways to finish without dispatching.
	 */
	@Override
	public void onError(SdkErrorMsg errortype, Object detail) {
		// This stays ErrorUnknown for any kind or detail that is not matched below, including the
		// default branch taken by the registration, room-info and unknown errors.
		ErrorType errorreason = ErrorType.ErrorUnknown;
		
		int iReason;
		switch (errortype) {
		case ALSDKErrorMsgConnection:
			errorreason = ErrorType.ErrorNetworkInvalid;
			break;
		// These six kinds fall through to one shared decoder that reads detail as an Integer
		// status code.
		case ALSDKErrorMsgConnectionTrust:
		case ALSDKErrorMsgGetChannelMemberType:
		case ALSDKErrorMsgGetChannelElevateCancelAdmin:
		case ALSDKErrorMsgChannelTalkModeType:
		case ALSDKErrorMsgChannelGetTalkingModeType:
		case ALSDKErrorMsgCreateToken:
			// A token creation failure also cancels the pending creation in the session before the
			// error is decoded.
			if (errortype == SdkErrorMsg.ALSDKErrorMsgCreateToken) {
				channelSession.cancelTokenCreation();
			}
			
			// A missing status code is reported as a network failure.
			if (detail == null) {
				errorreason = ErrorType.ErrorNetworkInvalid;
				break;
			} 
			// A non-null detail that is not an Integer throws ClassCastException here.
			iReason = (Integer)detail;
			// Example: detail 1003 gives ErrorChannelIsNotExist, while an unlisted code such as
			// 404 keeps ErrorUnknown.
			if (iReason == 500) {
				errorreason = ErrorType.ErrorUnknown;
			} else if (iReason == 1003) {
				errorreason = ErrorType.ErrorChannelIsNotExist;
			} else if (iReason == 2001) {
				errorreason = ErrorType.ErrorAppNotExsit;
			} else if (iReason == 3001) {
				errorreason = ErrorType.ErrorUserNotExsit;
			} else if (iReason == 4001) {
				errorreason = ErrorType.ErrorPermissionDenial;
			} 
			break;
		case ALSDKErrorMsgTranferException:
			errorreason = ErrorType.ErrorNetworkInvalid;
			// The session is told the token is invalid, and the network error is still dispatched
			// afterwards.
			channelSession.onTokenInvalid();
			break;
		case ALSDKErrorMsgLoginRejected:
			// A null detail matches none of the reasons and leaves ErrorUnknown, as do None,
			// WrongVersion, WrongServerPassword and NoCertificate.
			LoginFailedReason failreason = (LoginFailedReason) detail;
			//fail reason
			if (failreason == LoginFailedReason.ALSDKLoinFailedReasonInvalidUsername) {
				errorreason = ErrorType.ErrorInvalidUserID;
			} else if (failreason == LoginFailedReason.ALSDKLoinFailedReasonUsernameInUse) {
				errorreason = ErrorType.ErrorUserIDInUse;
			} else if (failreason == LoginFailedReason.ALSDKLoinFailedReasonServerIsFull) {
				errorreason = ErrorType.ErrorServerIsFull;
			} else if (failreason == LoginFailedReason.ALSDKLoinFailedReasonWrongUserPassword) {
				errorreason = ErrorType.ErrorWrongPassword;
			} else if (failreason == LoginFailedReason.ALSDKLoginFailedReasonInvalidChannel) {
				// An invalid channel first asks the session to refresh an expired token; when that
				// returns true the method returns with no error dispatched, and only false reports
				// ErrorChannelIsNotExist.
				if (channelSession.refreshTokenIfExpired() == false ) {
					errorreason = ErrorType.ErrorChannelIsNotExist;
				} else {
					return;
				}
			}
			break;
		case ALSDKErrorMsgChannelPermissionDenied:
			// This follows the same pattern as login: unlisted deny types and null stay
			// ErrorUnknown, and ChannelNotExist is dropped when refreshTokenIfExpired returns
			// true.
			PermissionDeniedType denyType = (PermissionDeniedType)detail;
			if (denyType == PermissionDeniedType.ALSDKPermissionDenied_DenyTypePermission) {
				errorreason = ErrorType.ErrorPermissionDenial;
			} else if (denyType == PermissionDeniedType.ALSDKPermissionDenied_DenyTypeChannelFull) {
				errorreason = ErrorType.ErrorChannelIsFull;
			} else if (denyType == PermissionDeniedType.ALSDKPermissionDenied_DenyTypeChannelNotExist) {
				if (channelSession.refreshTokenIfExpired() == false) {
					errorreason = ErrorType.ErrorChannelIsNotExist;
				} else {
					return;
				}
				
			} else if (denyType == PermissionDeniedType.ALSDKPermissionDenied_DenyTypeChannelTokenWrong) {
				errorreason = ErrorType.ErrorWrongPassword;
			}
			
			break;
		
		default:
			break;
		}
		
		channelSession.dispatchMessage(999, errorreason);
	}
		

}
