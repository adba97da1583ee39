/*
 * Groups the data types shared between the voice SDK layer and its listeners: static configuration
 * values, enums naming actions, event kinds, errors and talk states, and two mutable records for
 * users and channels. VoiceEventHandler switches on SdkMessageType, SdkErrorMsg,
 * LoginFailedReason, PermissionDeniedType and TalkState to choose what it dispatches. UserInfo and
 * ChannelInfo2 are filled by copyFrom from the lower-level UserData and ChannelData objects, and
 * the integer talk state is converted into TalkState on the way. Nothing here synchronizes access
 * to the public fields.
 */
package com.taldelor.service;

import com.taldelor.c.ChannelData;
import com.taldelor.c.UserData;

public class VoiceModel {
	/**
	 * These are static, mutable, process-wide values: every reader sees the last assignment, and
	 * all four are null until something sets them.
	 */
	public static class SdkConstants {
		public static String appKey;
		public static String packageName;
		public static String platform;
		public static String mobileId;
	}

	public enum ChannelManageAction {
		ALSDKChannelManageKickMember,                       //踢人
		ALSDKChannelManageElevateAdmin,                     //房管提权
		ALSDKChannelManageCancelAdmin,                      //房管撤销
		ALSDKChannelManageMakeMemberMute,                    //房管禁说
		ALSDKChannelManageMakeMemberUnMute,                  //房管解禁言
		ALSDKChannelManageMakeMemberDeaf,                    //房管禁听
		ALSDKChannelManageMakeMemberUndeaf,                  //房管解禁听
		ALSDKChannelManageMakeMemberMuteAndDeaf,             //房管禁说并且禁听
		ALSDKChannelManageMakeMemberUnMuteAndDeaf,           //房管解禁说并且解禁听
        ALSDKChannelManageFreedomTalk,                       //房管自由发言模式
        ALSDKChannelManageAdminTalk,                         //房管指定发言模式
        ALSDKChannelManageChangeName,                        //房管修改房间名称
        ALSDKChannelManageSetPassword,                       //房管设置房间密码
        ALSDKChannelManageMaxUnknow
	}

	//用户发言控制
	public enum VoiceManageAction {
		ALSDKVoiceManageStartTalking,            // 开始说话
		ALSDKVoiceManageStopTalking,             // 停止说话
		ALSDKVoiceManageSelfMuteAndDeaf,         // 自禁言并且禁听
		ALSDKVoiceManageSelfUnMuteAndDeaf,       // 解除自禁言禁听
		ALSDKVoiceManageSelfMute,                // 自禁言
		ALSDKVoiceManageSelfUnMute,              // 解除自禁言
		ALSDKVoiceManageSelfDeaf,                // 自禁听
		ALSDKVoiceManageSelfUnDeaf		         // 解除自禁听
	}

	//用户登录时，登录失败提示原因汇总
	public enum LoginFailedReason {
	    /**
	     * VoiceEventHandler.onError maps five of these reasons to specific ErrorType values; None,
	     * WrongVersion, WrongServerPassword and NoCertificate reach the session as ErrorUnknown.
	     */
	    ALSDKLoinFailedReasonNone,                      // 未知错误
		ALSDKLoinFailedReasonWrongVersion,              // 协议版本不符
		ALSDKLoinFailedReasonInvalidUsername,           // 用户名非法
		ALSDKLoinFailedReasonWrongUserPassword,         // 用户密码错误
		ALSDKLoinFailedReasonWrongServerPassword,       // 服务器密码错误
		ALSDKLoinFailedReasonUsernameInUse,             // 用户名在使用中
		ALSDKLoinFailedReasonServerIsFull,              // 服务器人满
		ALSDKLoinFailedReasonNoCertificate,             // 没有证书
		ALSDKLoginFailedReasonInvalidChannel            // 无效频道id
	}
	
	//具体错误详细信息
	public enum SdkErrorMsg {
	    /**
	     * In VoiceEventHandler.onError, Reg, RegParamter, RegSystem, GetRoomInfo and Unknown take
	     * the default branch and are dispatched as ErrorUnknown, while Connection and
	     * TranferException become ErrorNetworkInvalid.
	     */
	    ALSDKErrorMsgConnection,                           //网路连接错误
		ALSDKErrorMsgConnectionTrust,                      //网络连接证书错误
		ALSDKErrorMsgTranferException,                     //网络封包发送/获取错误
		ALSDKErrorMsgReg,                              	   //注册失败
		ALSDKErrorMsgRegParamter,                          //注册参数配置错误
		ALSDKErrorMsgRegSystem,                            //注册服务器提权错误
		ALSDKErrorMsgLoginRejected,                        //登陆失败
		ALSDKErrorMsgChannelPermissionDenied,              //无权操作
		ALSDKErrorMsgGetChannelMemberType,                 //获取频道成员角色
		ALSDKErrorMsgGetChannelElevateCancelAdmin,         //房管提权/撤销错误
		ALSDKErrorMsgChannelTalkModeType,                  //设置频道发言模式错误
		ALSDKErrorMsgChannelGetTalkingModeType,            //查询频道发言模式错误
        ALSDKErrorMsgCreateToken,                          //申请Token 失败
        ALSDKErrorMsgGetRoomInfo,                          //获取房间信息失败
		ALSDKErrorMsgUnknown
	}
	
	//SDK反馈消息汇总
	public enum SdkMessageType {
		/**
		 * VoiceEventHandler acts on only some constants in each callback; for example,
		 * ALSDKMsgUserRenamed or ALSDKMsgUserOnline arriving at onUserEvent take the default
		 * branch and produce nothing.
		 */
		ALSDKMsgConnected,
        ALSDKMsgCreateToken,
        ALSDKMsgGetRoomInfo,
		ALSDKMsgRegSucceed,
		ALSDKMsgLoginSucceed,
		ALSDKMsgJoinChannelSucceed,                        //频道加入成功
		ALSDKMsgExitChannelSucceed,                        //退出频道成功
		ALSDKMsgJoinedChannelUserState,					   //同频道用户进入
		ALSDKMsgGetChannelPermissionSucceed,               //获取频道权限
		ALSDKMsgChannelRemoved,                            //服务器删除频道
		ALSDKMsgChannelGetPermission,                      //获取频道权限
		ALSDKMsgChannelACLMessage,                         //频道ACL消息回复
		ALSDKMsgChannelGetMembersType,                     //获取频道成员表
		ALSDKMsgChannelGetMembersInfo,                     //获取频道成员信息
		ALSDKMsgChannelFreedomTalkModeSucceed,             //频道设置自由发言模式成功
		ALSDKMsgChannelAdminTalkModeSucceed,               //频道设置指定发言模式成功
		ALSDKMsgChannelTalkingModeState,                   //频道获取发言模式
		ALSDKMsgChannelManageElevateAdmin,                 //房管提权
		ALSDKMsgChannelManageCancelAdmin,                  //房管撤销
		ALSDKMsgUserTalkStateChange,                       //用户说话状态改变
		ALSDKMsgUserSelfMutedOrDeafened,				   //用户自禁
		ALSDKMsgUserRemovedSelfMuteOrDeafen,		       //用户解除自禁
		ALSDKMsgUserMutedOrDeafenedByAdmin,                //用户被房管禁言或者禁听
		ALSDKMsgUserRemovedMuteOrDeafenedByAdmin,          //解除被房管禁言或者禁听
		ALSDKMsgUserStateRecordingChanged,                 //用户录音状态发生变化
		ALSDKMsgUserMutedByAdmin,                          //用户被禁言
		ALSDKMsgUserUnMutedByAdmin,                     	//解除禁言(货取消禁言)
		ALSDKMsgUserDeafByAdmin,                           //用户被禁听
		ALSDKMsgUserUnDeafByAdmin,							//解除禁听
		ALSDKMsgUserKickedByAdmin,                         //用户被踢
		ALSDKMsgUserBannedByAdmin,                         //用户被禁止
		ALSDKMsgUserRenamed,                               //用户被重命名
		ALSDKMsgUserOnline,                                //用户上线
		ALSDKMsgUserOffline,                               //用户下线
        ALSDKMsgUnkown
	}

	//权限拒绝细化
	public enum PermissionDeniedType {
	    /**
	     * Only Permission, ChannelFull, ChannelNotExist and ChannelTokenWrong get their own
	     * ErrorType in VoiceEventHandler; the rest end as ErrorUnknown.
	     */
	    ALSDKPermissionDenied_DenyTypeUnkown,
		ALSDKPermissionDenied_DenyTypeText,                // 不支持文本消息
		ALSDKPermissionDenied_DenyTypePermission,          // 权限不足，无法进入房间
		ALSDKPermissionDenied_DenyTypeSuperUser,           // 涉及到超级用户
		ALSDKPermissionDenied_DenyTypeChannelName,         // 频道名非法
		ALSDKPermissionDenied_DenyTypeTextTooLong,         // 文本过长
		ALSDKPermissionDenied_DenyTypeH9K,
		ALSDKPermissionDenied_DenyTypeTemporaryChannel,    // 临时频道不支持文本聊天
		ALSDKPermissionDenied_DenyTypeMissingCertificate,  // 用户没有证书
		ALSDKPermissionDenied_DenyTypeUserName,
		ALSDKPermissionDenied_DenyTypeChannelFull,         // 频道人满
		ALSDKPermissionDenied_DenyTypeChannelNotExist,     // 频道不存在
		ALSDKPermissionDenied_DenyTypeChannelTokenWrong    // 频道密码错误
	}

	/**
	 * VoiceEventHandler separates only Passive from the other three states when it reports talk
	 * changes.
	 */
	public enum TalkState {
		/**
		 * UserInfo.copyFrom maps the integer talk states 0 to 3 onto these constants in this
		 * order, using explicit cases rather than the ordinal.
		 */
		ALSDKTalkStatePassive,   //没有说话
		ALSDKTalkStateTalking,   //正常说话
		ALSDKTalkStateWhispering,//私语
		ALSDKTalkStateShouting   //大声喊叫
	}

	/**
	 * Mutable snapshot of one user; the handler checks userName against ChannelSession.isMember to
	 * filter duplicate joins.
	 */
	public static class UserInfo {
		public int userId;
        public String userName;
        public TalkState talkState;
        public int roleLevel;
        /**
         * The self flags and the plain muted/deafened flags are copied independently, so both
         * pairs can be true at once.
         */
        public boolean selfMuted;
        public boolean selfDeafened;
        public boolean muted;
        public boolean deafened;
        /**
         * This starts at -1, and copyFrom leaves it untouched, so a value set elsewhere survives a
         * refresh from UserData.
         */
        public int slot = -1;
        
        /**
         * A null source is a no-op that keeps every current field.
         */
        public void copyFrom(UserData user) {
        	if (user == null) return;
        	
        	this.userId = user.id;
    		this.userName = user.name;
    		this.roleLevel = user.roleLevel;	
    		
    		this.selfMuted = user.selfMuted;
    		this.selfDeafened = user.selfDeafened;
    		this.muted = user.muted;
    		this.deafened = user.deafened; 
    		// Example: talkState 2 becomes ALSDKTalkStateWhispering, while a value outside 0 to 3
    		// leaves the previous talkState, which is null on a fresh object.
    		switch (user.talkState) {
    		case 0:
    			this.talkState = TalkState.ALSDKTalkStatePassive;
    			break;
    		case 1:
    			this.talkState = TalkState.ALSDKTalkStateTalking;
    			break;
    		case 2:
    			this.talkState = TalkState.ALSDKTalkStateWhispering;
    			break;
    		case 3:
    			this.talkState = TalkState.ALSDKTalkStateShouting;
    			break;
    		default:
    			break;
    		}
        }
	}

    /**
     * Mutable channel record that starts as the root channel with an empty name.
     */
    public static class ChannelInfo2 {
    	public int channelId = AiLiaoService.ROOT_CHANNEL;
        public String channelName = "";
        
        /**
         * A null source keeps the current id and name instead of clearing them; otherwise both are
         * overwritten.
         */
        public void copyFrom(ChannelData channel) {
        	if (channel != null) {
        		this.channelId = channel.id;
            	this.channelName = channel.name;
        	}
        	
        }
    }

}
