package com.pelverel.bugly.unity;

import android.util.Log;

import com.google.gson.Gson;
import com.snail.SnailApp;
import com.snail.util.CatcherInfo;
import com.snail.util.SnailUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @file CallJavaBridge.java
 * @brief 通过JNI接口，在此处初始化bugly参数
 */
public class CallJavaBridge {

    static final String TAG = "CallJavaBridge";

    /**
     * @brief: 提供JNI接口，初始化crash collector
     */
    public static void initCrashCollector(String crashCollectorInfoJsonStr) {
        Log.v("CallJavaBridge", crashCollectorInfoJsonStr);
        Gson gson = new Gson();
        // Gson matches JSON keys to the CrashCollectorInfo field names; a key that is absent
        // leaves its field null, or false for isDebug.
        CrashCollectorInfo crashCollectorInfo = gson
                .fromJson(crashCollectorInfoJsonStr, CrashCollectorInfo.class);

        //bugly初始化代码
        SnailApp.setDebugLogLevel();
        CrashReport.initCrashReport(SnailApp.getContext(),
                crashCollectorInfo.appId, crashCollectorInfo.isDebug);

        //存储基本信息
        //CatcherInfo为单例
        CatcherInfo catcherInfo = CatcherInfo.getInstance();
        // All seven fields are stored before SnailUtil.initExceptionCatcher receives the instance,
        // so the catcher starts with complete values.
        catcherInfo.setGameId(convert(crashCollectorInfo.gameId));
        catcherInfo.setGameName(convert(crashCollectorInfo.gameName));
        catcherInfo.setRoleName(convert(crashCollectorInfo.roleName));
        catcherInfo.setChannelName(convert(crashCollectorInfo.channelName));
        catcherInfo.setErrorUrl(convert(crashCollectorInfo.errorUrl));
        catcherInfo.setUploadFileUrl(convert(crashCollectorInfo.uploadFileUrl));
        catcherInfo.setNativeErrorUrl(convert(crashCollectorInfo.nativeErrorUrl));
        Log.v("CallJavaBridge", "gameName: " + catcherInfo.getGameName());

        // 开始Java collector捕获
        SnailUtil.initExceptionCatcher(catcherInfo);
        // crash collector部分到这里初始化完成
        return;
    }

    /**
     * @brief 将字符串中的unicode转义序列转换为对应字符
     */
    private static String convert(String utfString) {
        if (utfString == null) {
            return null;
        }

        Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");

        Matcher m = p.matcher(utfString);
        while (m.find()) {
            String code = m.group(2);
            char ch = (char) Integer.parseInt(code, 16);
            // The matcher keeps scanning the original string while replace rewrites every copy of
            // that escape in the result, so a repeated escape is handled on its first find and
            // later finds change nothing.
            utfString = utfString.replace(m.group(1), ch + "");
        }
        return utfString;
    }

    /**
     * @brief 可以供JNI接口调用，产生java异常，用以测试
     */
    public static void makeJavaCrash() {
        Log.v("CallJavaBridge", "makeJavaCrash has been called");
        // 故意产生null point异常
        throw new NullPointerException();
    }

    /**
     * @brief 可以供JNI接口调用，产生native异常信息，用以测试
     */
    public static void makeNativeCrash() {
        Log.v("CallJavaBridge", "makeNativeCrash has been called");
        CrashReport.testNativeCrash();
    }
}
