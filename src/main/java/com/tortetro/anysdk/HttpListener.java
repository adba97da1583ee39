/*
 * Bridges HTTP, upload, memory, crash and registration callbacks to Unity. Each handler builds a
 * function name from a fixed suffix, most of them prefixed by the instance's callType. callback
 * turns the parameters into JSON, and unity3dSendMessage sends it to MainActivity.GAME_OBJECT as
 * On<function>Callback.
 */
package com.tortetro.anysdk;

import android.util.Log;

import com.snail.SnailApp;
import com.snail.statistic.register.RegisterCallback;
import com.snail.util.HttpUtil;
import com.snail.util.MyExceptionListener;
import com.snail.util.SnailUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpListener implements HttpUtil.HttpCallbackListener,HttpUtil.HttpUpLoadListener,SnailApp.OnMemoryCallbacks,MyExceptionListener.UncaughtExceptionListener,RegisterCallback {
       /**
        * Shared by all callers of getInstance; instances made with the public constructor are not
        * stored here.
        */
       private static Map<String,HttpListener> map=new HashMap<String,HttpListener>();
	private static final String TAG = "SnailSDK";
	private String callType;
	public HttpListener(String callType){
		this.callType=callType;
	}
	
	/**
	 * A null or empty callType gives null; a repeated callType returns the instance created on its
	 * first use.
	 */
	public static synchronized HttpListener getInstance(String callType) {
	    if(callType == null || "".equals(callType)){
	        return null;
	    }
	    if(!map.containsKey(callType)){
	        map.put(callType, new HttpListener(callType));
	    }
		return map.get(callType);
	}
	
	/**
	 * Parameters are joined with commas, the trailing comma is removed, and the result is stored
	 * under "data". For example function "PaySuccess" with params {"ok", 3} sends {"data":"ok,3"}
	 * to OnPaySuccessCallback. Null params send "null"; an empty array sends an empty string.
	 */
	public static void callback(String function,Object[] params){
		Log.d(TAG, "Callback  online");
		try{
			JSONObject jobj=new JSONObject();
			if (params!=null){
				StringBuilder builder=new StringBuilder();
				for (Object param :params){
					builder.append( param).append(",");
				}
				String string=builder.length()>0?builder.toString().substring(0,builder.length()-1):builder.toString();
				jobj.put("data",string);
			}else{
				jobj.put("data","null");
			}
			unity3dSendMessage(jobj.toString(), function);
		}catch(Throwable e){
			// Throwable is caught, so no error from JSON or Unity escapes to the caller.
			Log.e(TAG, "callback error ", e);
		}
	}
	
	public static void unity3dSendMessage(String message,String function){
		Log.d(TAG, "unity3dSendMessage  online");
		UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT, "On" + function + "Callback", message);
	}
	
	@Override
	public void onFailure(String respString) {
		Log.d("TAG", "HttpListener"+" ================ file up failed "+respString);
		// With callType "Pay", Unity's OnPayFailureCallback receives the response text.
		callback( callType + "Failure", new Object[]{respString});
	}
	
	@Override
	public void onFailure(String respString, Throwable e) {
		Log.d("TAG", "HttpListener"+" ================ file up failed1== "+respString);
		callback( callType + "NetFailure", new Object[]{respString});
	}
	
	@Override
	public void onSuccess(String info) {
		Log.d("TAG", "HttpListener"+"================ file up successed== "+info);
		callback( callType + "Success", new Object[]{info});
	}

	public void onUpLoadSuccess(String info) {
		Log.d("TAG", "HttpListener"+"================ file up successed1== "+info);
		callback(callType + "UpLoadSuccess", new Object[] { info });
	}

	public void uncaughtException(Throwable e) {
		try{
			Log.d("TAG", "HttpListener" + "================ uncaughtException");
			// The message and the available memory are joined by "&"; the name has no callType
			// prefix, so Unity's method is OnUncaughtExceptionCallbackCallback.
			callback("UncaughtExceptionCallback",
					new Object[] { 
							e.getMessage() + "&" + SnailUtil.getAvailableMemory(0) });
		}catch(Exception e1){
		}
	}
	
	@Override
	public void componentCallbacks(int level) {
		try{
			Log.d("TAG", "HttpListener" + "================ componentCallbacks"+level);
			// Data arrives as "level,memory".
			callback("ComponentCallbacksCallback", new Object[] {level, SnailUtil.getAvailableMemory(0)});
		}catch(Exception e){
			
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Only logs; nothing is sent to Unity.
		Log.d("TAG", "HttpListener" + "================ uncaughtException");
	}

	@Override
	public void onError(String info) {
		Log.d("TAG", "HttpListener"+"================ onError"+info);
		// No callType prefix, so every instance reaches OnErrorCallback.
		callback("Error", new Object[]{info});
	}

	@Override
	public void onFinish(String info) {
		Log.d("TAG", "HttpListener"+"================ onFinish successed"+info);
		// callType alone is the function name, e.g. OnPayCallback.
		callback( callType, new Object[]{info});
	}

}
