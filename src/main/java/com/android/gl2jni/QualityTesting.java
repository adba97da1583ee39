/*
 * Exposes static queries on UI controls, looked up by string id, that return text, name, size,
 * absolute position, frame rate, scale ratio and the control list, each forwarded as is to
 * UICollectorBridge. Two notifications, the control id array and form opening, go instead to one
 * shared QualityBroadcastManager that is built on first use.
 */
package com.android.gl2jni;

import android.util.Log;

import com.pelverel.uicollector.UICollectorBridge;

public class QualityTesting {

    // control api
    public static String getText(String id) {
        return UICollectorBridge.getText(id);
    }

    public static String getShowText(String id) {
        return UICollectorBridge.getShowText(id);
    }

    public static String getName(String id) {
        return UICollectorBridge.getName(id);
    }

    public static int getWidth(String id) {
        return UICollectorBridge.getWidth(id);
    }

    public static int getHeight(String id) {
        return UICollectorBridge.getHeight(id);
    }

    public static int getAbsLeft(String id) {
        return UICollectorBridge.getAbsLeft(id);
    }

    public static int getAbsTop(String id) {
        return UICollectorBridge.getAbsTop(id);
    }

    public static float getFPS() {
        return UICollectorBridge.getFPS();
    }

    public static float getScaleRatio() {
        return UICollectorBridge.getScaleRatio();
    }

    /**
     * The result comes back through the caller's array, not a return value.
     */
    public static void getUIList(String[] output) {
        UICollectorBridge.getUIList(output);
    }


    public static QualityBroadcastManager _qualityBroadcastManager = null;

    /**
     * Throwing here blocks instances even through reflection, so the class is only a holder of
     * static methods.
     */
    private QualityTesting() {
        throw new AssertionError();
    }

    /**
     * Builds the manager only when none exists, and later calls reuse it.
     * UICollectorBridge.activity is read only at that first build, so later changes to it are not
     * picked up.
     */
    private static void layzInit() {
        if (_qualityBroadcastManager == null) {
            _qualityBroadcastManager = new QualityBroadcastManager(UICollectorBridge.activity);
        }
    }

    public static void setControlIdArray(String[] idArray) {
        // A null array throws here, before the manager is created.
        Log.d(TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> idArray size: " + idArray.length);
        layzInit();
        _qualityBroadcastManager.onPutGameUIList(idArray);
    }

    public static void onOpenForm() {
        layzInit();
        _qualityBroadcastManager.onOpenForm();
    }
    public static final String TAG = "QualityTesting";
}
