package com.tortetro.joinutil;

import android.util.Log;

public class Util {
	private static final String TAG = "AnySdk";

	/**
	 * 反射调用：新建 className 的实例，调用 methodName，返回结果；失败返回 null
	 */
	public static Object callAnyMethod(String className, String methodName, Class[] partypes, Object[] args) {
		try {
			// Needs a public no-argument constructor and makes a new instance per call; null means
			// failure, a null result or a void method.
			Object obj = Class.forName(className).newInstance();
			return obj.getClass().getMethod(methodName, partypes).invoke(obj, args);
		} catch (Exception e) {
			Log.e(TAG, "callAnyMethod " + className + "." + methodName + " error ", e);
			return null;
		}
	}
}
