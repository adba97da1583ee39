/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, keeping
 * the previous one. On a crash it notifies the listener, waits 2 s, then hands the throwable to
 * the previous handler. When the listener is null, a crash passes through this handler without any
 * action.
 */
package com.snail.util;

import android.util.Log;

public final class UnityExceptionHandler implements
	Thread.UncaughtExceptionHandler {

	private static final String TAG = "GlobalExceptionHandler";
	
	private MyExceptionListener.UncaughtExceptionListener listener = null;
	
	/** 系统默认的未捕获异常处理类 */
	private Thread.UncaughtExceptionHandler handler = null;
	
	/**
	 * 构造函数
	 * @param ueListener 回调
	 */
	public UnityExceptionHandler(MyExceptionListener.UncaughtExceptionListener ueListener) {
		Log.d("TAG", "GlobalExceptionHandler Load ");
		
		listener = ueListener;
		
		// 获取系统默认的UncaughtException处理器
		handler = Thread.getDefaultUncaughtExceptionHandler();
		
		// 替换为本类
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		if (listener != null) {
			listener.uncaughtException(thread, throwable);
			
			try {
				// If the 2 s wait is interrupted, control goes to the catch below and skips the
				// call to the previous handler.
				Thread.sleep(2000);
				handler.uncaughtException(thread, throwable);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
