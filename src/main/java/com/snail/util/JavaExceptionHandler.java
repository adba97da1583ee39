/*
 * Reports an uncaught Java throwable. It writes the stack trace to a temp file in the app's
 * external files directory, then posts a form-encoded summary to the error URL from CatcherInfo.
 * If that post succeeds, it uploads the temp file to the upload URL along with the id the server
 * returned. It then passes the throwable to the handler that was the default when this object was
 * built. The saved "life_cycle_id" stops one app lifecycle from being reported twice.
 */
package com.snail.util;

import android.os.Build;
import android.text.TextUtils;

import com.snail.SnailApp;
import com.snail.pushservice.Constants;
import com.snail.pushservice.XmppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 采集java异常信息
 */
public final class JavaExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    /** log TAG */
    private static final String TAG = "JavaExceptionHandler";

    /** 系统默认的未捕获异常处理类 */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** 本处理器创建的时间 */
    private long startTime;

    /**
     * 需回传的信息
     */
    private CatcherInfo mCatcherInfo;

    /**
     * JavaExceptionHandler构造函数
     *
     */
    public JavaExceptionHandler(CatcherInfo catcherInfo) {
        // Captured at construction and never replaced. The constructor does not register this
        // object, so whatever installs it decides which handler sits beneath it in the chain.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Start point for ptime, the uptime sent with the report.
        startTime = System.currentTimeMillis();
        mCatcherInfo = catcherInfo;
    }

    @Override
    public void uncaughtException(final Thread thread,
            final Throwable throwable) {

        // LogUtil.e also appends this message and stack trace to the encrypted SDK journal through
        // LogUtil.saveToFile.
        LogUtil.e(TAG, "Caught Java Exception, " + throwable.getMessage(),
                throwable);

        // The key is saved only after a successful file upload. If it equals the current lifecycle
        // id, this lifecycle was already reported, so the throwable goes straight down the chain.
        // The empty default means nothing has been saved yet.
        String life_cycle_id = ShareUtil.read("life_cycle_id", "");
        if (!TextUtils.isEmpty(life_cycle_id)
                && life_cycle_id.equalsIgnoreCase(SnailApp.getLifeCycleID())) {
            LogUtil.d(TAG, "uploaded this crash before. ignore this time.");
            defaultHandler.uncaughtException(thread, throwable);
            return;
        }

        final String userAccount=mCatcherInfo.getUserAccount();
        final String errorUrl = mCatcherInfo.getErrorUrl();
        final String uploadFileUrl=mCatcherInfo.getUploadFileUrl();
        final String gameId = mCatcherInfo.getGameId();
        final String channelName= mCatcherInfo.getChannelName();
        final String channelID = mCatcherInfo.getChannelID();
        final String role_name = mCatcherInfo.getRoleName();

        long endTime = System.currentTimeMillis();
        // Whole seconds, truncated: 125400 ms since construction gives 125.
        long ptime = (endTime - startTime)/1000;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        throwable.printStackTrace(ps);
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        // The report body is the printed stack trace, a newline, then the local date-time, the SDK
        // version and the lifecycle id on one line.
        String errorDetail = new String(baos.toByteArray()) + "\n"
                + df.format(new Date()) + "," + "SDK version:" + Const.sdkVersion + " LifeCycleID:"
                + SnailApp.getLifeCycleID();

        // For OutOfMemoryError only, the push service's task count is appended when its manager
        // and task list exist.
        if (throwable instanceof OutOfMemoryError) {
            XmppManager xmppManager = Constants.xmppManager;
            if (xmppManager != null) {
                List<Runnable> list = xmppManager.getTaskList();
                if(list != null){
                    errorDetail += "\nTask List size: " + list.size();
                }
            }
        }

        // 然后处理本地文件

        final String path = SnailApp.getContext().getExternalFilesDir(null).getPath();
        // onSuccess rebuilds this same path and name to find the file again.
        FileUtil.writeText(path, "snail_error_temp.log", errorDetail);

        try {
            // 上传的参数
            StringBuilder sb = new StringBuilder();

            // Values pass through HttpUtil.encode. Every pair ends with "&" except sceneid, so
            // each extra parameter below adds its own leading "&".
            sb.append("projectName=" + HttpUtil.encode(channelName) + "&"); // channel
            sb.append("channelId=" + HttpUtil.encode(channelID) + "&"); // channel
            sb.append("userAccount=" + HttpUtil.encode(userAccount) + "&"); //userAcc
            sb.append("roleName=" + HttpUtil.encode(role_name) + "&"); // roleName
            sb.append("version=" + HttpUtil.encode(SnailUtil.getAppVersion()) + "&");// app version
            sb.append("guid=" + HttpUtil.encode(SnailUtil.getDeviceID()) + "&");// deviceID
            sb.append("devicever=" + HttpUtil.encode(Build.MODEL) + "&"); // device model
            sb.append("osver=" + HttpUtil.encode("Android " + Build.VERSION.RELEASE) + "&"); // os version
            sb.append("ptime=" + ptime + "&"); //运行时长(秒)
            // Two integer divisions by 1024, each truncating: 5,000,000 gives 4882, then 4.
            sb.append("fmemory=" + SnailUtil.getFreeMemorySize() / 1024 / 1024
                    + "&"); // 空闲的内存
            sb.append("type=Java&"); //异常类型
            sb.append("lifespan=" + SnailApp.getLifeCycleID() + "&");//生命周期ID
            sb.append("gameId=" + HttpUtil.encode(gameId) + "&");//游戏id
            sb.append("sceneid="+HttpUtil.encode(SnailUtil.getSceneID()));

            Map<String,String> pMap = mCatcherInfo.getParamMap();
            if (pMap != null && !pMap.isEmpty()) {
                // Keys and values from the caller's map are both encoded and appended after the
                // fixed fields.
                for (String key : pMap.keySet()){
                    sb.append("&");
                    String value = pMap.get(key);
                    sb.append(HttpUtil.encode(key)).append("=").append(HttpUtil.encode(value));
                }
            }

            LogUtil.d(TAG, "upJavaException sb is " + sb.toString());
            // 回报错误栈信息，获取id
            HttpUtil.postError(errorUrl, sb.toString(),
                    new HttpUtil.HttpCallbackListener() {
                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.d(TAG, "send error message success. id is " + msg);
                            // An empty stored value is replaced with "0"; any existing value is
                            // left as is.
                            String data = SnailUtil.readFromSC();
                            if (TextUtils.isEmpty(data))
                                SnailUtil.writeToSC("0");

                            // 然后处理本地文件
                            File f = new File(path + "/"
                                    + "snail_error_temp.log");
                            try {
                                // The upload happens only if the temp file still exists. The
                                // lifecycle id is saved only after sendUrl returns without
                                // throwing, so a failed upload leaves the next crash in this
                                // lifecycle free to report.
                                if (f.exists()) {
                                    HttpUtil.sendUrl(uploadFileUrl, f, msg);
                                    LogUtil.d(TAG, "upload error file success");
                                    f.delete();

                                    ShareUtil.save("life_cycle_id",
                                            SnailApp.getLifeCycleID());

                                    defaultHandler.uncaughtException(thread, throwable);
                                }
                            } catch (Exception e) {
                                LogUtil.d(TAG, "upload error file failed");
                                LogUtil.e(TAG, e.getMessage(), e);

                                defaultHandler.uncaughtException(thread, throwable);
                            }
                        }

                        @Override
                        public void onFailure(String errMsg, Throwable t) {
                            LogUtil.d(TAG, "send error message failed.");
                            LogUtil.e(TAG, errMsg, t);
                            // A failed error post skips the file upload and chains immediately.
                            defaultHandler.uncaughtException(thread, throwable);
                        }
                    }
            );
        } catch (Exception e) {
            // Failures while building or posting the request are only logged; control still
            // reaches the wait and the final chaining below.
            LogUtil.e(TAG, "post error is " + e.getMessage(), e);
        }

        try {
            // Keeps the crashing thread alive for 60 s before chaining; an interrupt ends the wait
            // early.
            Thread.sleep(60000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Every path that did not return at the duplicate check ends here.
        defaultHandler.uncaughtException(thread, throwable);
    }
}
