package com.android.gl2jni;

import android.util.Log;

import com.pelverel.uicollector.UICollectorBridge;

public class QualityTesting {

    // control api
    public static String getText(String id) {
        String text = UICollectorBridge.getText(id);
        return text;
    }

    public static String getShowText(String id) {
        String text = UICollectorBridge.getShowText(id);
        return text;
    }

    public static String getName(String id) {
        String text = UICollectorBridge.getName(id);
        return text;
    }

    public static int getWidth(String id) {
        int width = UICollectorBridge.getWidth(id);
        return width;
    }

    public static int getHeight(String id) {
        int height = UICollectorBridge.getHeight(id);
        return height;
    }

    public static int getAbsLeft(String id) {
        int left = UICollectorBridge.getAbsLeft(id);
        return left;
    }

    public static int getAbsTop(String id) {
        int top = UICollectorBridge.getAbsTop(id);
        return top;
    }

    public static float getFPS() {
        float fps = UICollectorBridge.getFPS();
        return fps;
    }

    public static float getScaleRatio() {
        float ratio = UICollectorBridge.getScaleRatio();
        return ratio;
    }

    public static void getUIList(String[] output) {
        UICollectorBridge.getUIList(output);
    }


    public static QualityBroadcastManager _qualityBroadcastManager = null;

    private QualityTesting() {
        throw new AssertionError();
    }

    private static void layzInit() {
        if (_qualityBroadcastManager == null) {
            _qualityBroadcastManager = new QualityBroadcastManager(UICollectorBridge.activity);
        }
    }

    public static void setControlIdArray(String[] idArray) {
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
