/*
 * Bridges UI snapshots between the Unity game and Java. Unity calls SendUIList with
 * "receiverName,json"; the JSON is sent back to that receiver as JavaMessage, parsed into a
 * ControlInfoList and cached in static fields and two maps (name to id, id to control). The
 * getters answer per-control queries by id from that cache. getUIList turns names into ids, passes
 * them to QualityTesting and, when graphicsDebugEnabled, sends the matching controls to the
 * receiver's DrawArea. All state is static, so each SendUIList replaces the previous snapshot and
 * later calls see only the latest one.
 */
package com.pelverel.uicollector;

import android.content.Context;
import android.util.Log;

import com.android.gl2jni.QualityTesting;
import com.google.gson.Gson;
import com.snail.SnailApp;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UICollectorBridge
{
	public static final String TAG = "UNITY_UICollectorBridge";
	
	/**
	 * Set from the latest two-part message and stays null until one arrives; getUIList sends
	 * DrawArea to it.
	 */
	public static String msgReciveUnityGameObjectName;
	/**
	 * Filled from SnailApp.getContext() the first time SendUIList finds it null.
	 */
	public static Context activity = null;
	/**
	 * When true, getUIList also sends the resolved controls to Unity's DrawArea handler.
	 */
	public static boolean graphicsDebugEnabled = true;

	/**
	 * Taken from the latest snapshot; getAbsTop flips coordinates against screenHeight.
	 */
	static int screenWidth, screenHeight;
	
	/**
	 * Name to instance id as a string; the first control with a name wins, and later duplicates
	 * are logged and skipped.
	 */
	static HashMap<String, String> controlsName2IdMap = new HashMap<String, String>();
	/**
	 * Instance id string to control; if an id repeats, the last control parsed wins.
	 */
	static HashMap<String, ControlInfo> id2ObjMap = new HashMap<String, ControlInfo>();
	
	/**
	 * Both are -1 until the first snapshot arrives.
	 */
	static double fps = -1;
	static double scaleRatio = -1;
	
	/**
	 * Unity客戶端返回的msg
	 * 
	 * @param msg  
	 */
	public static void SendUIList(String msg)
	{
		// A null message is ignored without logging.
		if (msg != null)
		{
			Log.d(TAG, msg);
			// Limit 2 splits only at the first comma, so commas inside the JSON survive:
			// "UIRoot,{"fps":30,"controls":[]}" gives "UIRoot" and the whole JSON.
			String[] msgElements = msg.split(",", 2);
			// A message with no comma gives one element and is dropped after the raw log.
			if (msgElements != null && msgElements.length > 1)
			{
				Log.d(TAG, "msgElements.length = " + msgElements.length);
				SendUIList(msgElements);
				
				// The context lookup and onOpenForm run only after the cache above has been
				// rebuilt.
				if (activity == null)
				{
					Log.d(TAG, "activity is null");
					activity = SnailApp.getContext();
				}
				if (activity == null)
				{
					Log.d(TAG, "activity is still null");
				} 
				else
				{
					Log.d(TAG, "activity is NOT null");
				}
				QualityTesting.onOpenForm();
			}
		}
	}
	
	/**data里的元素必须恰好为2个，其中data[0]表示接收信息对象的名称,data[1]表示json格式
	 * @param data  
	 */
	private static void SendUIList(String[] data)
	{
		if (data == null)
		{
			Log.d(TAG, "SendUIList(String[]), param is null");
			return;
		}
		
		if (data.length != 2)
		{
			Log.d(TAG, "SendUIList(String[]), elements counts is NOT 2");
			return;
		}
		
		msgReciveUnityGameObjectName = data[0];
		Log.d(TAG, "JsonStr = " + data[1]);

		//将变量值发送到Unity游戏客户端
		UnityPlayer.UnitySendMessage(msgReciveUnityGameObjectName, "JavaMessage", data[1]);

		//将json格式的字符转成对象
		Gson gson = new Gson();
        // JSON keys that are absent keep Java defaults: 0 for numbers and null for controls, which
        // the loop below tolerates.
        ControlInfoList controlInfoList = gson.fromJson(data[1], ControlInfoList.class);
        
        fps = controlInfoList.fps;
        scaleRatio = controlInfoList.scaleRatio;
        screenWidth = controlInfoList.screenWidth;
        screenHeight = controlInfoList.screenHeight;
        
        // Both maps are cleared so controls missing from this snapshot no longer resolve.
        controlsName2IdMap.clear();
        id2ObjMap.clear();
        for (int i = 0; 
        		controlInfoList != null 
        		&& controlInfoList.controls != null 
        		&& i < controlInfoList.controls.size();
        		i++)
        {
        	ControlInfo controlInfo = controlInfoList.controls.get(i);
        	Log.d(TAG, controlInfo.toString());
        	
        	// Controls with the same name each stay reachable by id, but only the first is
        	// reachable by name.
        	if (!controlsName2IdMap.containsKey(controlInfo.name))
        	{
        		controlsName2IdMap.put(
        				controlInfo.name, 
        				String.valueOf(controlInfo.instanceId)
        		);
        	}
        	else
        	{
        		Log.e(TAG, "control name: " + controlInfo.name + " is duplicated.");
        	}
        	
        	id2ObjMap.put(
        			String.valueOf(controlInfo.instanceId),
        			controlInfo
        			);
		}
	}
	
	/**获取控件属性text的值
	 * 
	 * @param ID ID
	 * 
	 * @return String text的值
	 */
	public static String getText(String ID)
	{
		// Each getter returns null, or -1 for numbers, when the id is not in the latest snapshot.
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			return controlInfo.text;
		}
		
		return null;
	}
	
	/**获取控件属性showText的值
	 * 
	 * @param ID ID
	 * 
	 * @return String showText的值
	 */
	public static String getShowText(String ID)
	{
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			return controlInfo.showText;
		}

		return null;
	}
	
	/**获取控件属性name的值
	 * 
	 * @param ID ID
	 * 
	 * @return String name的值
	 */
	public static String getName(String ID)
	{
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			return controlInfo.name;
		}

		return null;
	}
	
	/**获取控件属性width的值
	 * 
	 * @param ID ID
	 * 
	 * @return int width的值
	 */
	public static int getWidth(String ID)
	{
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			return controlInfo.width;
		}

		return -1;
	}
	
	/**获取控件属性height的值
	 * 
	 * @param ID ID
	 * 
	 * @return int height的值
	 */
	public static int getHeight(String ID)
	{
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			return controlInfo.height;
		}

		return -1;
	}
	
	/**获取控件属性left的值
	 * 
	 * @param ID ID
	 * 
	 * @return int left的值
	 */
	public static int getAbsLeft(String ID)
	{
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			return controlInfo.left;
		}

		return -1;
	}
	
	/**获取控件属性绝对top的值
	 * 
	 * @param ID ID
	 * 
	 * @return int top的值
	 */
	public static int getAbsTop(String ID)
	{
		ControlInfo controlInfo = id2ObjMap.get(ID);
		if (controlInfo != null)
		{
			// Measures from the top edge. With screenHeight 720, top 100 and height 50, this gives
			// 720 - 150 = 570.
			return screenHeight - (controlInfo.top + controlInfo.height);
		}

		return -1;
	}
	
	/**获取fps的值
	 * 
	 * @return float 游戏的帧速率
	 */
	public static float getFPS()
	{
		// Narrowed from the stored double; this is -1 before any snapshot.
		return (float)fps;
	}
	
	/**获取scale ratio的值
	 * 
	 * @return float scale ratio的值
	 */
	public static float getScaleRatio()
	{
		return (float)scaleRatio;
	}
	
	/**
	 * Needs a non-null array; getUIList passes one in every case.
	 */
	private static void PrintAllControlInfo(String title, String[] controls)
	{
		Log.d(TAG, title + ", controlNames length = " + controls.length);
		for (int i = 0; i < controls.length; i++) {
			Log.d(TAG, "control[" + i + "]: " + controls[i]);
		}
	}
	
	public static void getUIList(String[] controlNames)
	{
		if (controlNames != null) {
			PrintAllControlInfo("require control list: ", controlNames);
		}
		else {
			Log.d(TAG, "require control list is null");
		}
		
		// A null request leaves this empty, so QualityTesting gets an empty array and nothing is
		// drawn.
		String[] controlIds = new String[0];
		
		if (controlNames != null)
		{
			// An empty request means every cached control, in HashMap iteration order.
			if (controlNames.length == 0)
			{
				controlIds = new String[id2ObjMap.size()];

				int i = 0;
				for (String key:id2ObjMap.keySet())
				{
					controlIds[i++] = key;
				}
			}
			else
			{
				controlIds = new String[controlNames.length];
				int i = 0;
				for (String controlName:controlNames)
				{
					// An unknown name puts null at its position, so the result stays aligned with
					// the request: ["ok","gone"] becomes ["123", null]. GetControls later skips
					// those nulls.
					controlIds[i++] = controlsName2IdMap.get(controlName);
				}
			}
		}
		
		PrintAllControlInfo("return control list: ", controlIds);
		
		QualityTesting.setControlIdArray(controlIds);

		if (graphicsDebugEnabled)
		{
			List<ControlInfo> ret = GetControls(controlIds);
		
			// Skipped when no id resolved, so Unity gets no empty DrawArea call.
			if (ret.size() > 0)
			{
				// Only controls is set, so screen size, fps and scaleRatio go out as 0 in this
				// JSON.
				ControlInfoList controlInfoList = new ControlInfoList();
				controlInfoList.controls = ret;
				
				Gson gson = new Gson();
				String args = gson.toJson(controlInfoList);

				UnityPlayer.UnitySendMessage(msgReciveUnityGameObjectName, "DrawArea", args);
			}
		}
	}
	
	/**
	 * Maps ids to cached controls in request order, dropping null or unknown ids.
	 */
	private static List<ControlInfo> GetControls(String[] controlIds)
	{
		List<ControlInfo> ret = new ArrayList<ControlInfo>();
		
		for (int i = 0; controlIds != null && i < controlIds.length; i++) 
		{
			ControlInfo control = id2ObjMap.get(controlIds[i]);
			if (control != null) {
				ret.add(control);
			}
		}
		
		return ret;
	}
	
}
