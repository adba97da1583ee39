/*
 * Static logging front that sends each message to Android's Log, to the encrypted SDK journal, or
 * to both, depending on LEVEL. For v, d and i, a message at or above LEVEL goes to logcat only,
 * and one below it goes to the journal only. w and e always reach the journal and also reach
 * logcat when enabled. saveToFile formats one record as "package date method tag message", with
 * the stack trace appended, and adds it through LogDiskLruCache when external storage is mounted.
 * logToSDCard is a separate plain-text append, active only at DEBUG or lower.
 */
package com.snail.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.snail.SnailApp;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * LOG日志的工具类
 */
public class LogUtil {

    /**
     * verbose
     */
    public static final int VERBOSE = 1;

    /**
     * debug
     */
    public static final int DEBUG = 2;

    /**
     * info
     */
    public static final int INFO = 3;

    /**
     * warn
     */
    public static final int WARN = 4;

    /**
     * error
     */
    public static final int ERROR = 5;
    
    /**
     * nothing
     */
    public static final int NOTHING = 6;

    /**
     * 对应log等级
     */
    public static int LEVEL = WARN;

    /**
     * verbose
     * @param tag tag
     * @param msg message
     */
    public static void v(final String tag, final String msg) {
        // With the default LEVEL WARN (4), 4 <= 1 is false, so verbose messages go only to the
        // journal.
        if (LEVEL <= VERBOSE) {
            Log.v(tag, msg);
        } else {
            LogUtil.saveToFile("verbose",tag,msg, null);
        }
    }

    /**
     * verbose
     */
    public static void v(final String tag, final String msg, final Throwable tr) {
        if (LEVEL <= VERBOSE) {
            Log.v(tag, msg, tr);
        } else {
            LogUtil.saveToFile("verbose",tag,msg, tr);
        }
    }

    /**
     * debug
     * @param tag tag
     * @param msg msg
     */
    public static void d(final String tag, final String msg) {
        // At LEVEL DEBUG (2), 2 <= 2 holds, so the message goes to logcat and is not stored.
        if (LEVEL <= DEBUG) {
            Log.d(tag, msg);
        } else {
            LogUtil.saveToFile("debug",tag,msg, null);
        }
    }

    /**
     * debug
     * @param tag
     * @param msg
     * @param tr
     */
    public static void d(final String tag, final String msg, final Throwable tr) {
        if (LEVEL <= DEBUG) {
            Log.d(tag, msg, tr);
        } else {
            LogUtil.saveToFile("debug",tag,msg, tr);
        }
    }

    /**
     * info
     * @param tag
     * @param msg
     */
    public static void i(final String tag, final String msg) {
        if (LEVEL <= INFO) {
            Log.i(tag, msg);
        } else {
        	LogUtil.saveToFile("info",tag,msg, null);
        }
    }

    /**
     * info
     * @param tag tag
     * @param msg msg
     * @param tr tr
     */
    public static void i(final String tag, final String msg, final Throwable tr) {
        if (LEVEL <= INFO) {
            Log.i(tag, msg, tr);
        } else {
            LogUtil.saveToFile("info",tag,msg,tr);
        }
    }

    /**
     * warn
     * @param tag tag
     * @param msg msg
     */
    public static void w(final String tag, final String msg) {
        if (LEVEL <= WARN) {
            Log.w(tag, msg);
            // Unlike v, d and i, warnings are stored in the journal in both branches.
            LogUtil.saveToFile("warn",tag,msg,null);
        } else {
        	LogUtil.saveToFile("warn",tag,msg, null);
        }
    }

    /**
     * warn
     * @param tag tag
     * @param tr tr
     */
    public static void w(final String tag, final Throwable tr) {
        if (LEVEL <= WARN) {
            Log.w(tag, tr);
            LogUtil.saveToFile("warn",tag,"",tr);
        } else {
        	LogUtil.saveToFile("warn",tag,"", tr);
        }
    }

    
    public static void e(final String tag, final String msg) {
        // At LEVEL NOTHING (6), 6 <= 5 fails, so errors skip logcat but are still stored.
        if (LEVEL <= ERROR){
        	Log.e(tag, msg);
        	LogUtil.saveToFile("error",tag,msg,null);
        } else {
        	LogUtil.saveToFile("error",tag,msg, null);
        }
    }

    /**
     * error
     * @param tag
     * @param msg
     * @param tr
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        if (LEVEL <= ERROR) {
            Log.e(tag, msg, tr);
            LogUtil.saveToFile("error",tag,msg,tr);
        } else {
        	LogUtil.saveToFile("error",tag,msg,tr);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static void logToSDCard(String log) {
        // Outside DEBUG or VERBOSE this method does nothing.
        if(LEVEL <= DEBUG) {

        // Appends unencrypted text to a file at the external storage root, separate from the SDK
        // journal.
        final File logFile = new File(Environment.getExternalStorageDirectory() + "/snail.log");
        BufferedWriter writer = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");
            String date = sdf.format(new java.util.Date());
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(date + "  " + log + "\n");
            writer.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        }
    }
 
    /**
     * 存入文件  
     */
    public static void saveToFile(String method,String tag, String errorString, Throwable tr) {

        StringBuilder errStrings = new StringBuilder();
        String packageName = null;
        try {
        	// The package prefix is optional; if lookup throws or returns null, the record starts
        	// with the date.
        	packageName = SnailUtil.getAppPackage();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (packageName != null) errStrings.append(packageName).append(" ");

        // Locale.US keeps the "yyyy-MM-dd HH:mm:ss" output in ASCII digits whatever the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        String currentDate = sdf.format(new java.util.Date());
        errStrings.append(currentDate);

        errStrings.append(" ").append(method).append(" ").append(tag).append(" ");

        if(tr != null) {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	PrintStream ps = new PrintStream(baos);
        	tr.printStackTrace(ps);
        	// The stack trace follows the message after a newline, so one record can span several
        	// text lines before encryption.
        	errorString = errorString + "\n" + new String(baos.toByteArray());
        	errStrings.append(errorString);
        } else {
        	errStrings.append(errorString);
        }
         
        saveToFile(errStrings.toString());
    }

    public static void saveToFile(String errorString) {
        // If external storage is not mounted, the record is discarded.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // open returns the shared instance, so this path matters only on the first call or
                // after close. Any exception is swallowed, so logging never throws to the caller.
                LogDiskLruCache mLogDiskLruCache = LogDiskLruCache.open(new File(SnailApp.getContext().getExternalFilesDir(null) + "/snail/mobilesdk/"));
                if(mLogDiskLruCache!=null) {
                    mLogDiskLruCache.addOneLog(errorString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
