/*
 * Wraps the native googlebreakpad library behind static methods. Until the library has loaded,
 * setUploadTraceLogCallback and addUploadParameter only record their arguments in static fields.
 * initGoogleBreakpad loads the library and calls the native init, then replays the recorded
 * callback address and parameters and clears the map. Once loading succeeds, those two setters
 * call the native methods directly.
 */
package com.pelverel.googlebreakpad;

import com.snail.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @file GoogleBreadpad.java
 * @brief google breakpad 包装类，提供JNI接口和导出接口。
 */
public class GoogleBreadpad {

    /**
     * Callback address held until the library loads; it stays 0 if never set and is still passed
     * to native code at init.
     */
    private static int functionAddress = 0;
    /**
     * Parameters queued before loading; a repeated key keeps only its last value, and replay order
     * follows HashMap iteration.
     */
    private static Map<String, String> paramMap = new HashMap<String, String>();
    private static boolean libraryLoadSucceed = false;

    public static boolean enable = true;

    /**
     * Throws, so the class cannot be instantiated, even through reflection.
     */
    private GoogleBreadpad() {
        throw new AssertionError();
    }

    public static void setUploadTraceLogCallback(int fun) {
        if (libraryLoadSucceed) {
            nativeSetUploadTraceLogCallback(fun);
        } else {
            functionAddress = fun;
        }
    }

    public static void addUploadParameter(String key, String value) {
        if (libraryLoadSucceed) {
            nativeAddUploadParameter(key, value);
        } else {
            paramMap.put(key, value);
        }
    }

    public static boolean initGoogleBreakpad(String applicationName,
                                             String applicationVersion, String applicationId,
                                             String reportServerAddress, String clientId,
                                             String dumpPath, String lifeSpan) {
        boolean bInitSucceed = false;

        // When enable is false, nothing is loaded and false is returned.
        if (enable) {

            if (loadLibrary()) {

                bInitSucceed = nativeInitGoogleBreakpad(applicationName, applicationVersion, applicationId,
                        reportServerAddress, clientId, dumpPath, lifeSpan);

                // The replay runs even when nativeInitGoogleBreakpad returned false, because the
                // library has already loaded.
                nativeSetUploadTraceLogCallback(functionAddress);

                if (paramMap != null && !paramMap.isEmpty()) {
                    Set<String> keys = paramMap.keySet();
                    for (String key : keys) {
                        String value = paramMap.get(key);
                        nativeAddUploadParameter(key, value);
                    }
                    paramMap.clear();
                }
            }
        }

        return bInitSucceed;
    }

    public static void testCrash() {
        nativeTestCrash();
    }


    public static boolean loadLibrary() {
        boolean bLoadOK = true;
        try {
            System.loadLibrary("googlebreakpad");
            // Set only on success; a failed load is logged and returns false, so later setter
            // calls keep queuing into the static fields.
            libraryLoadSucceed = true;
        } catch (UnsatisfiedLinkError e) {
            LogUtil.e("GoogleBreadpad", e.getMessage(), e);
            bLoadOK = false;
        }
        return bLoadOK;
    }


    // JNI
    public native static boolean nativeInitGoogleBreakpad(
            String applicationName, String applicationVersion, String applicationId,
            String reportServerAddress, String clientId, String dumpPath, String lifeSpan);

    public native static void nativeAddUploadParameter(String key, String value);

    public native static void nativeTestCrash();

    public native static void nativeSetUploadTraceLogCallback(int fun);
}
