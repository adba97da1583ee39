/*
 * Builds and uploads one statistics record per game event. dataCollectionInit stores the game,
 * server, account, role, channel, upload URL and resolution in static fields. Each collect method
 * combines those fields with the device's Wi-Fi IP and MAC, a v_key from buildKey and a
 * pipe-delimited device summary from getExtendData. It joins them into one name=value request body
 * and posts it to the stored URL with a callback that only logs. Because every upload reads the
 * shared static fields, dataCollectionInit must run before any collect call, and calling it again
 * changes every later upload.
 */
package com.snail.statistic.log;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.snail.SnailApp;
import com.snail.util.HttpUtil;
import com.snail.util.LogUtil;
import com.snail.util.SnailUtil;

import java.io.File;

/**
 * sdk统计核心类
 */
public class SnailLog {
	/**
	 * Written before the first field of getExtendData and after every field, so the summary starts
	 * and ends with "|" and an empty field shows up as "||".
	 */
	public static final String LINE_SEPARATOR = "|";
	public static final String TAG = "SnailLog";
	public static int sGameId;
	/**
	 * Sent as c_type in every request. It is public and not final, so any caller can change it for
	 * all later uploads.
	 */
	public static int clientType = 19;
	
	/**
	 * These fields are set only by dataCollectionInit and read by every collect method. Until it
	 * runs, the ints are 0 and the strings are null, and a null string that is concatenated or
	 * appended becomes the text null.
	 */
	private static int sServerId;
	private static String sServerIp;
	private static String sAccount;
	private static String sRoleName;
	private static String sChannelId;// 游戏渠道号
	/**
	 * Passed as the target to every HttpUtil.post call; nothing here checks that it has been set.
	 */
	private static String cjUrl;// 统计URL地址
	private static String fenBianLv;// 分辨率
	
	/**
	 * 数据收集服务初始化，保存后续统计上传所用的参数
	 */
	public static void dataCollectionInit(int gameId, int serverId, String serverIp, String account,String roleName, String channelId, String url, String myFenBianLv) {
		// Plain assignments with no validation, so every later upload uses exactly what was passed
		// here.
		sGameId = gameId;
		sServerId = serverId;
		sServerIp = serverIp;
		sAccount = account;
		sRoleName = roleName;
		sChannelId = channelId;
		cjUrl = url;
		fenBianLv = myFenBianLv;
	}

	/**
	 * 上传登录状态
	 * @param context
	 * @param isSuccess 登录是否成功
	 * @param actTime   登录耗时
	 */
	public static void collectLogin(final Context context, boolean isSuccess , int actTime) {
		// Both values are read again on every call, and either one is empty when the Wi-Fi info
		// cannot be read.
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// Sent as act_id and also folded into v_key, so each event type gets its own key.
		int actId = 2;
		// Maps success to act_result 1 and failure to 0.
		int actResult = isSuccess?1:0;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		// The account, role name, server IP and extend data go through HttpUtil.encode. The
		// numbers, c_ip, mac_addr and v_key are added as they are. Unlike the activation,
		// resource, re-login and start events, this event carries act_time.
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult + "&act_time="+actTime+
				"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName) + "&c_ip=" + c_ip
				+ "&c_type=" + clientType + "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() + "&extend_data="
				+ HttpUtil.encode(getExtendData(context , false , 0));
		
		// Only this method logs the full request body before sending it.
		LogUtil.d(TAG, "collectLogin params is "+request_url);
		// The callback only logs. Nothing is retried or queued, so a failed upload is dropped.
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectLogin result is "+response);				
				
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
				
			}});
	}

	/**
	 * 上传创建角色状态
	 * @param context
	 * @param actTime   创建角色耗时
	 */
	public static void collectCreateRole(Context context , int actTime) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// No outcome is passed in, so a created role is always reported with act_result 1.
		int actId = 3;
		int actResult = 1;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		// Same layout as collectLogin, including act_time, but the body is not logged.
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult + "&act_time="+actTime+
				"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName) + "&c_ip=" + c_ip
				+ "&c_type=" + clientType + "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() + "&extend_data="
				+ HttpUtil.encode(getExtendData(context , false , 0));
		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectCreateRole result is "+response);				
				
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
				
			}});
	}
	
	/**
	 * 上传激活阶段
	 * @param context
	 */
	public static void collectActivation(Context context) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// This event has no duration argument, so act_time is left out of the body.
		int actId = 30;
		int actResult = 1;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName) + "&c_ip=" + c_ip
				+ "&c_type=" + clientType + "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() + "&extend_data="
				+ HttpUtil.encode(getExtendData(context , false , 0));
		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				// The response length is logged before the response text.
				LogUtil.d(TAG, "collectActivation result length is "+response.length());				
				LogUtil.d(TAG, "collectActivation result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 统计加载页面资源是否成功
	 * @param context
	 * @param isSuccess 资源是否加载成功
	 */
	public static void collectLoadResource(Context context , boolean isSuccess) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		int actId = 31;
		// The resource outcome maps to 1 or 0, just as the login outcome does.
		int actResult = isSuccess?1:0;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName) + "&c_ip=" + c_ip
				+ "&c_type=" + clientType + "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() + "&extend_data="
				+ HttpUtil.encode(getExtendData(context , false , 0));
		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectLoadResource result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 统计断线重新登录流程
	 * @param context
	 * @param isSuccess	断线重新登录时的成功状态
	 */
	public static void collectLoginAgain(Context context , boolean isSuccess) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		int actId = 10;
		// The re-login outcome maps to 1 or 0; no duration is sent.
		int actResult = isSuccess?1:0;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName) + "&c_ip=" + c_ip
				+ "&c_type=" + clientType + "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() + "&extend_data="
				+ HttpUtil.encode(getExtendData(context , false , 0));
		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectLoginAgain result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 统计点击开始游戏按钮
	 * @param context
	 */
	public static void collectStart(Context context) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// The start event always reports act_result 1 and has no act_time.
		int actId = 32;
		int actResult = 1;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName) + "&c_ip=" + c_ip
				+ "&c_type=" + clientType + "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() + "&extend_data="
				+ HttpUtil.encode(getExtendData(context , false , 0));
		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectStart result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 上传用户掉线状态
	 * @param context
	 * @param actTime 	掉线时在线时长
	 * @param putTime   当前场景游戏时长
	 */
	public static void collectOffLine(Context context, int actTime , int putTime) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// Offline and logout are the only events that pass true to getExtendData. That makes the
		// summary carry the scene id and putTime.
		int actId = 20;
		int actResult = 1;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		// act_time carries the online duration, while putTime travels only inside extend_data and
		// not as a parameter of its own.
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&act_time="+actTime+"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName)+
				"&c_ip=" + c_ip+ "&c_type=" + clientType
				+ "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() 
				+ "&extend_data="+ HttpUtil.encode(getExtendData(context , true , putTime));

		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectOffLine result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 上传用户离线状态
	 * @param context
	 * @param actTime 	离线前在线时长
	 * @param putTime   当前场景游戏时长
	 */
	public static void collectLogout(Context context, int actTime , int putTime) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// Built the same way as collectOffLine; only act_id differs.
		int actId = 33;
		int actResult = 1;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&act_time="+actTime+"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName)+
				"&c_ip=" + c_ip+ "&c_type=" + clientType
				+ "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() 
				+ "&extend_data="+ HttpUtil.encode(getExtendData(context , true , putTime));

		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectLogout result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 游戏进行中的自定义事件统计
	 * @param context
	 * @param eventID	自定义事件ID，作为act_id上传
	 * @param actTime	事件发生时在线时长
	 * @param content	作为extend_data上传的内容
	 */
	public static void collectCustomEvent(Context context, int eventID, int actTime, String content) {
		String c_ip = getIPAddress(context);
		String mac_addr = getMacAddress(context);
		// The caller's id goes straight into act_id and v_key. Nothing stops it from matching an
		// id that another method already sends.
		int actId = eventID;
		int actResult = 1;
		String v_key = buildKey(sGameId, sServerId, actId, sAccount);
		// content takes the place of the device summary, so none of the getExtendData fields are
		// sent with custom events.
		String request_url = "game_id=" + sGameId + "&server_id=" + sServerId
				+ "&act_id=" + actId + "&act_result=" + actResult +
				"&act_time="+actTime+"&acount="+ HttpUtil.encode(sAccount)+ "&role_name="+ HttpUtil.encode(sRoleName)+
				"&c_ip=" + c_ip+ "&c_type=" + clientType
				+ "&server_ip=" + HttpUtil.encode(sServerIp) + "&mac_addr=" + mac_addr
				+ "&v_key=" + v_key + "&start_id=" + SnailApp.getLifeCycleID() 
				+ "&extend_data="+ HttpUtil.encode(content);

		
		HttpUtil.post(cjUrl, request_url , new HttpUtil.HttpCallbackListener(){

			@Override
			public void onSuccess(String response) {
				LogUtil.d(TAG, "collectCustomEvent result is "+response);				
				
			}

			@Override
				public void onFailure(String errorMsg, Throwable tr) {
					tr.printStackTrace();
					
				}});
	}
	
	/**
	 * 生成校验码v_key
	 * md5((game_id + server_id + act_id) + acount)，结果转为大写
	 * 
	 * @param gameId
	 *            游戏ID
	 * @param serverId
	 *            服务器ID
	 * @param actId
	 *            收集的数据类型
	 * @param account
	 *            用户账号
	 * @return
	 */
	public static String buildKey(int gameId, int serverId, int actId, String account) {
		// The three ints are added as numbers before the account is appended. For example, gameId
		// 100, serverId 5, actId 2 and account "abc" give "107abc". Different triples with the
		// same sum, such as 101, 4 and 2, therefore give the same key.
		String key = (gameId + serverId + actId) + account;
		String value = MD5.encrypt(key);
		Log.d(TAG, "encoded key is "+value);
		// The hash is upper-cased so that v_key has a single letter case.
		return value.toUpperCase();
	}
	
	/***
     * 读取mac地址
     */
    public static String getMacAddress(Context context)
    {
    	try {
    		// Needs a Context that can provide WIFI_SERVICE.
    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	    WifiInfo info = wifi.getConnectionInfo();
    	    // Returns an empty string when there is no connection info or when any exception is
    	    // thrown. The exception is swallowed without logging, unlike in getIPAddress.
    	    if(info != null)  {
    	    	String macAddress = info.getMacAddress();
    	    	LogUtil.d(TAG, "mac address is "+macAddress);
    	    	return macAddress;
    	    }
		} catch (Exception e) {
		}
    	return "";
    }

    /**
     * 获取设备ip
     * @param context
     * @return
     */
    public static String getIPAddress(Context context) {
    	try {
    		// Uses the same Wi-Fi lookup as getMacAddress, but converts the int address into text.
    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	    WifiInfo info = wifi.getConnectionInfo();
    	    if(info != null)  {
    	    	// getIpAddress returns the address packed into an int, which intToIP unpacks.
    	    	String ipAddress = intToIP(info.getIpAddress());
    	    	LogUtil.d(TAG, "ip address is "+ipAddress);
    	    	return ipAddress;
    	    }
		} catch (Exception e) {
			// On failure the stack trace is printed and the method falls through to the
			// empty-string result.
			e.printStackTrace();
		}
    	
    	return "";
    	
    }

    public static String intToIP(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."

		+ (i >> 24 & 0xFF);

	}

	/**
	 * 判断设备是否root，true表示已经root，false表示未root
	 * @return
	 */
	public static boolean isRoot() {
		boolean bool = false;  
		  
	    try{  
	        // Reports true if an su binary exists at either of the two paths and false if neither
	        // does.
	        if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){  
	            bool = false;  
	        } else {  
	            bool = true;  
	        }  
	    } catch (Exception e) {  
	    	e.printStackTrace();  
	    }  
	    return bool;  
	}
	
	
	/**
	 * 获取上传的扩展字段
	 * @param context
	 * @param needExtraData 		是否需要额外的数据
	 * 				场景1：当统计下线或者是切换场景数据时 需要传true 其他时候传false
	 * @param putTime				当前场景的游戏时长
	 * @return	获取到的统计数据
	 */
	public static String getExtendData(Context context , boolean needExtraData , int putTime) {
		// The fields are positional, so inserting, removing or reordering an append shifts every
		// later field of the summary.
		StringBuilder systemInfo = new StringBuilder();

		/* 添加统计开始管道符 */
		systemInfo.append(LINE_SEPARATOR);
		
		/* 硬件CPU信息 CPU指令集*/
		systemInfo.append(Build.CPU_ABI); 
		systemInfo.append(LINE_SEPARATOR);
		
		/* 系统版本号*/
		systemInfo.append("");
		systemInfo.append(LINE_SEPARATOR);
		
		// Build.DISPLAY goes in the third field, after the empty version slot.
		systemInfo.append(Build.DISPLAY);
		systemInfo.append(LINE_SEPARATOR);
		
		/* 移动平台*/
		systemInfo.append("");
		systemInfo.append(LINE_SEPARATOR);
		
		/* 移动操作系统*/
		systemInfo.append("");
		systemInfo.append(LINE_SEPARATOR);
		
		/* 设备品牌和型号*/
		systemInfo.append(Build.BRAND+" "+Build.MODEL);
		systemInfo.append(LINE_SEPARATOR);
		
		/* Android版本*/
		systemInfo.append("Android "+Build.VERSION.RELEASE);
		systemInfo.append(LINE_SEPARATOR);
		
		/* 是否Root设备*/
		systemInfo.append(isRoot());
		systemInfo.append(LINE_SEPARATOR);
		
		/* android设备识别码*/
		systemInfo.append(SnailUtil.getDeviceID());
		systemInfo.append(LINE_SEPARATOR);
		
		/* 网络服务商 */
		systemInfo.append(SnailUtil.getProviderName());
		systemInfo.append(LINE_SEPARATOR);
		
		/* 网络类型 */
		systemInfo.append(""+SnailUtil.getNetWorkType(SnailApp.getContext()));
		systemInfo.append(LINE_SEPARATOR);
		
		/* 场景分辨率 */
		systemInfo.append(fenBianLv);
		systemInfo.append(LINE_SEPARATOR);
		
		/* 场景软件版本号*/
		systemInfo.append(SnailUtil.getAppVersion());
		systemInfo.append(LINE_SEPARATOR);
		
		/* 渠道号*/
		systemInfo.append(sChannelId);
		systemInfo.append(LINE_SEPARATOR);
		
		/* 记录场景ID和场景游戏时长 */
		if(needExtraData) {
			systemInfo.append(SnailUtil.getSceneID());
			systemInfo.append(":");
			systemInfo.append(putTime);
			systemInfo.append(LINE_SEPARATOR);
		}

			
		// Without extra data the result ends with the channel field and its trailing separator.
		return systemInfo.toString();
	}
	
}
