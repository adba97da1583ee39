package com.snail.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyrorel.util.OsUtil;
import com.pelverel.googlebreakpad.GoogleBreadpad;
import com.snail.SnailApp;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 工具类：设备信息、网络、内存、CPU、崩溃捕获等。
 * 不要在这里用 LogUtil 输出调试日志：LogUtil.saveToFile 会调用 getAppPackage，会递归。
 */
public class SnailUtil {

    /**
     * -1 means no level has been set yet.
     */
    private static int batteryLevel = -1;
    private static float batteryTemp = 0;
    private static String sceneID = "";

    public static void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setBatteryTemp(float temp) {
        batteryTemp = temp;
    }

    public static void setSceneID(String id) {
        sceneID = id;
    }

    public static String getSceneID() {
        return sceneID;
    }

    /**
     * 安装Java崩溃捕获，breakpad开启时同时初始化native崩溃捕获
     */
    public static void initExceptionCatcher(CatcherInfo info) {
        // Replaces any existing default handler for every thread.
        Thread.setDefaultUncaughtExceptionHandler(new JavaExceptionHandler(info));
        if (GoogleBreadpad.enable) {
            // The game name, id and native error URL are read once here, so they must already be
            // set on info.
            GoogleBreadpad.initGoogleBreakpad(info.getGameName(), getAppVersion(), info.getGameId(),
                    info.getNativeErrorUrl(), getDeviceID(),
                    SnailApp.getContext().getFilesDir().getPath(), SnailApp.getLifeCycleID());
        }
    }

    /**
     * activity and openSubmitPhoneNumber are not used. This behaves like the one-argument form.
     */
    public static void initExceptionCatcher(Activity activity, CatcherInfo info, boolean openSubmitPhoneNumber) {
        initExceptionCatcher(info);
    }

    public static String readFromSC() {
        return ShareUtil.read("snail_sc", "");
    }

    public static void writeToSC(String data) {
        ShareUtil.save("snail_sc", data);
    }

    public static String getAppPackage() {
        return SnailApp.getContext().getPackageName();
    }

    public static String getAppVersion() {
        try {
            Context context = SnailApp.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returns an empty string, not null, when the version cannot be read.
            return "";
        }
    }

    public static int getResId(String name, String type) {
        Context context = SnailApp.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 设备唯一标识：第一次生成后保存
     */
    public static String getDeviceID() {
        // Order of sources: the saved value, then ANDROID_ID, then a random UUID with its dashes
        // removed (36 - 4 = 32 characters). The first result is saved, so later calls return the
        // same ID until app data is cleared.
        String id = ShareUtil.read("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(SnailApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            ShareUtil.save("device_id", id);
        }
        return id;
    }

    public static String getProviderName() {
        try {
            TelephonyManager t = (TelephonyManager) SnailApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return t.getSimOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo n = activeNetwork(SnailApp.getContext());
        return n != null && n.isAvailable() && n.isConnected();
    }

    /**
     * 网络类型：0 无网络，1 wifi，2 2G，3 3G，4 4G，5 其他
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo n = activeNetwork(context);
        // Only isConnected is required here, while isNetworkAvailable also requires isAvailable.
        if (n == null || !n.isConnected()) {
            return 0;
        }
        if (n.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any subtype not listed below, including 0, gives 5.
        switch (n.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return 2;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return 3;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return 4;
        default:
            return 5;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, and both callers check for it.
        return c.getActiveNetworkInfo();
    }

    public static String getMacAddress() {
        return com.snail.statistic.log.SnailLog.getMacAddress(SnailApp.getContext());
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager am = (ActivityManager) SnailApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * 可用内存（字节）
     */
    public static long getFreeMemorySize() {
        return memoryInfo().availMem;
    }

    /**
     * 总内存（字节）
     */
    public static long getTotalMemory() {
        return memoryInfo().totalMem;
    }

    /**
     * 可用内存，unit 为 1024 的幂：0 字节，1 KB，2 MB
     */
    public static long getAvailableMemory(int unit) {
        // Example: 3221225472 bytes with unit 2 is shifted by 20 and gives 3072. The shift drops
        // any remainder.
        return getFreeMemorySize() >> (10 * unit);
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCurCpuFreq() {
        // Returns the raw text of the file, trimmed, or null if it cannot be read.
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", null);
    }

    public static String getMaxCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null);
    }

    public static String getMinCpuFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", null);
    }

    public static String getCpuName() {
        // Tries the Hardware line first, then model name, then Build.HARDWARE. Example:
        // "Hardware\t: abc" gives abc.
        String line = readLine("/proc/cpuinfo", "Hardware");
        if (line == null) {
            line = readLine("/proc/cpuinfo", "model name");
        }
        return line == null ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    /**
     * 读文件中第一行（prefix 不为空时为以 prefix 开头的第一行），读不到返回 null
     */
    private static String readLine(String path, String prefix) {
        // A missing or unreadable file is swallowed and gives null.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (prefix == null || line.startsWith(prefix)) {
                        return line.trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static boolean isMountedSDCard() {
        return OsUtil.isExistSDCard();
    }

    /**
     * 应用自己的外部存储目录下的子目录（不存在时创建）
     */
    public static String getDirPath(String toDir) {
        // The directory is app-specific external storage, which is removed together with the app.
        return SnailApp.getContext().getExternalFilesDir(toDir).getPath();
    }

    public static void ActionCall(Activity activity, String tel) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void hideKeyBoard() {
        // Uses the current Unity activity, so this must only be called while one exists.
        Activity activity = UnityPlayer.currentActivity;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view when nothing has focus, so there is always a window
            // token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isInstalled(String packageName) {
        try {
            SnailApp.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装 assets 中的 apk：复制到应用目录，交给系统安装程序
     */
    public static void installApp(Activity activity, String apkName) {
        try {
            // The copy overwrites any earlier file with the same name in the internal files
            // directory. The installer reads it through SnailFileProvider.
            File apk = new File(activity.getFilesDir(), apkName);
            InputStream in = activity.getAssets().open(apkName);
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(SnailFileProvider.getUri(activity, apk), "application/vnd.android.package-archive");
            // Without this flag the installer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (IOException e) {
            Log.e("SnailUtil", "installApp " + apkName, e);
        }
    }

    private static Handler illegalAppHandler;
    private static Runnable illegalAppWatcher;

    /**
     * 每 5 秒检查一次：装了 cantInstalls 中的程序或 cantRuns 中的程序在运行时，提示玩家并结束游戏
     */
    public static void startIllegalAppWatcher(final Activity activity, final String[] cantInstalls, final String[] cantRuns) {
        // Stops any earlier watcher, so only one runs at a time.
        stopIllegalAppWatcher();
        // Bound to the main looper, so the checks and the dialog run on the main thread.
        illegalAppHandler = new Handler(Looper.getMainLooper());
        illegalAppWatcher = new Runnable() {
            @Override
            public void run() {
                String found = findIllegalApp(activity, cantInstalls, cantRuns);
                if (found == null) {
                    // The watcher reschedules itself only while nothing is found. The first check
                    // runs at once through post below.
                    illegalAppHandler.postDelayed(this, 5000);
                    return;
                }
                // Cleared after a hit, so stopIllegalAppWatcher no longer reaches this watcher.
                // The dialog cannot be cancelled, and its button finishes the activity and kills
                // the process.
                illegalAppHandler = null;
                new AlertDialog.Builder(activity).setMessage("\u68c0\u6d4b\u5230\u7981\u6b62\u4f7f\u7528\u7684\u7a0b\u5e8f\uff1a" + found
                        + "\uff0c\u6e38\u620f\u5c06\u9000\u51fa\u3002").setCancelable(false)
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                Process.killProcess(Process.myPid());
                            }
                        }).show();
            }
        };
        illegalAppHandler.post(illegalAppWatcher);
    }

    public static void stopIllegalAppWatcher() {
        if (illegalAppHandler != null) {
            illegalAppHandler.removeCallbacks(illegalAppWatcher);
            illegalAppHandler = null;
        }
    }

    private static String findIllegalApp(Activity activity, String[] cantInstalls, String[] cantRuns) {
        // The install list is checked before the running list. The first match in array order is
        // reported.
        for (String name : cantInstalls) {
            if (isInstalled(name)) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5.1 this list holds only the caller's own processes, so cantRuns can only
        // match those.
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        for (int i = 0; running != null && i < running.size(); i++) {
            for (String name : cantRuns) {
                // Only exact process names match.
                if (name.equals(running.get(i).processName)) {
                    return name;
                }
            }
        }
        return null;
    }
}
