package com.snail.pushservice;

import android.content.Context;

/**
 * 本地定时通知
 */
public class TimerNotification {

    private static TimerNotification instance = null;

    public static synchronized TimerNotification getInstance(Context context) {
        if (instance == null) {
            instance = new TimerNotification();
        }
        return instance;
    }

    public void setNotification(int smallIcon, String title, String message) {
    }

    public void setNotification(int smallIcon, int largeIcon, String title, String message) {
    }

    public void notifyAt(int hour, int minute) {
    }

    public void notifyAfterMinutes(int minutes) {
    }

    public void notifyEverydayAt(int hour, int minute) {
    }

    public void notifyWeeklyAt(int week, int hour, int minute) {
    }

    public void cancelNotification() {
    }
}
