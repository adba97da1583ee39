/*
 * Holds one process-wide Context, a per-run identifier and one memory-trim listener in static
 * fields, so SDK code can reach them without an instance. The context is captured in one of two
 * ways: the constructor, when Android instantiates this class as the app, or setContext, when
 * another Application hosts the SDK. In both cases a battery-change receiver is registered (in
 * onCreate for the first, in setContext for the second). That receiver pushes the battery
 * percentage and temperature into SnailUtil.
 */
package com.snail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.snail.util.LogUtil;
import com.snail.util.SnailUtil;

import java.util.UUID;

public class SnailApp extends Application {


    private static final String TAG = "SnailSDK";

    //保存唯一标志ID值
    public static String lifeCycleId = "";

    // 全局唯一变量
    private static Context mContext = null;
    /**
     * Only one listener is held: a later setCallListener replaces the earlier one, and passing
     * null stops forwarding.
     */
    private static OnMemoryCallbacks callListener = null;

    //设置debug级别
    public static void setDebugLogLevel() {
        LogUtil.LEVEL = LogUtil.VERBOSE;
    }

    public SnailApp() {
        // Android creates this instance before calling onCreate, so the static context is already
        // set when onCreate registers the receiver, and a later setContext call registers nothing.
        mContext = this;
    }

    // 获取全局的上下文信息
    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        // Only the first non-null context is kept, and only then is the receiver registered. A
        // null argument or an already-set context just logs, so repeat calls never add a second
        // receiver.
        if (context != null && mContext == null) {
            mContext = context;
            mContext.registerReceiver(new BatteryBroadcastReceiver(),
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else {
            LogUtil.e(TAG, "context is null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "SnailApp onCreate");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering here delivers the current
        // battery state right away and then every change after it.
        if (null != mContext) {
            mContext.registerReceiver(new BatteryBroadcastReceiver(),
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

    }


    /**
     * 获取唯一标识值，每次重启程序后会重新创建
     */
    public static String getLifeCycleID() {
        // Generated lazily: a random UUID with its hyphens removed gives 32 hex characters, kept
        // for the rest of the process, so it changes only after a restart.
        if ("".equals(lifeCycleId)) {
            lifeCycleId = UUID.randomUUID().toString().replace("-", "");
        }
        LogUtil.i("TAG", "lifeCycleId is "+ lifeCycleId);
        return lifeCycleId;
    }

    /**
     * 注册回调
     */
    public static void setCallListener(OnMemoryCallbacks Listener) {
        callListener = Listener;
        LogUtil.d(TAG, "setCallListener  Listener == " + Listener);
    }

    /**
     * 回调监听
     */
    public interface OnMemoryCallbacks {
        void componentCallbacks(final int level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();


    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.d(TAG, "SnailApp onTrimMemory " + level + " callListener is  " + callListener);
        if (callListener != null) {
            callListener.componentCallbacks(level);
        }

    }


    static class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                    // Missing extras default to level 100 of scale 100 and 0 tenths of a degree,
                    // which reads as a full battery at 0 ℃.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    // Integer division turns level and scale into a percentage, e.g. level 45 on
                    // scale 50 gives 90. Temperature arrives in tenths of a degree, so 253 becomes
                    // 25.3.
                    int result = level * 100 / scale;
                    float celsius = (float) temperature / 10;

                    LogUtil.d("TAG", "剩余电量 ：  " + result);
                    LogUtil.d("TAG", "电池温度： " + celsius + "℃");
                    // Only percentages from 0 to 100 are stored, while the temperature is stored
                    // every time.
                    if (result >= 0 && result <= 100) {
                        SnailUtil.setBatteryLevel(result);
                    }
                    SnailUtil.setBatteryTemp(celsius);
                }

            }
    }
}
