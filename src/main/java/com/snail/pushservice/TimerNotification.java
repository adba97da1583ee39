package com.snail.pushservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import com.snail.util.ShareUtil;

import java.util.Calendar;

/**
 * 本地定时通知：用 AlarmManager 定时，到时由 TimerNotificationReceiver 显示通知
 */
public class TimerNotification {
    private static final String CHANNEL_ID = "snail_notification";
    /**
     * Preference key counting scheduled alarms. Each schedule uses the current count as its
     * request code, so the codes run 0 to count-1, which cancelNotification walks.
     */
    private static final String COUNT = "timer_notification_count";

    private static TimerNotification instance = null;
    /**
     * Notification ids held in memory. They restart at 0 in a new process, so a reused id replaces
     * a notification still showing.
     */
    private static int nextId = 0;

    private final Context context;
    private int smallIcon;
    private int largeIcon;
    private String title;
    private String message;

    private TimerNotification(Context context) {
        // Keeps the application context, so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used.
     */
    public static synchronized TimerNotification getInstance(Context context) {
        if (instance == null) {
            instance = new TimerNotification(context);
        }
        return instance;
    }

    public void setNotification(int smallIcon, String title, String message) {
        setNotification(smallIcon, 0, title, message);
    }

    /**
     * A largeIcon of 0 means no large icon.
     */
    public void setNotification(int smallIcon, int largeIcon, String title, String message) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.title = title;
        this.message = message;
    }

    /** 下一个 hour:minute 通知一次 */
    public void notifyAt(int hour, int minute) {
        // The time must be strictly after now, so notifyAt(14, 0) called at exactly 14:00 fires
        // tomorrow.
        schedule(next(-1, hour, minute), 0);
    }

    public void notifyAfterMinutes(int minutes) {
        // Multiplying by a long avoids int overflow. 90 minutes gives 5,400,000 ms.
        schedule(minutes * 60000L, 0);
    }

    public void notifyEverydayAt(int hour, int minute) {
        schedule(next(-1, hour, minute), AlarmManager.INTERVAL_DAY);
    }

    /** week: 1 周一 … 7 周日 */
    public void notifyWeeklyAt(int week, int hour, int minute) {
        // Maps Monday=1 to Sunday=7 onto Calendar's Sunday=1 to Saturday=7. Week 1 becomes 2
        // (MONDAY) and week 7 becomes 1 (SUNDAY).
        schedule(next(week % 7 + 1, hour, minute), AlarmManager.INTERVAL_DAY * 7);
    }

    /** 取消所有定时通知和已显示的通知 */
    public void cancelNotification() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int count = ShareUtil.read(COUNT, 0);
        for (int i = 0; i < count; i++) {
            // Alarms match on request code and component, not on extras, so an intent without
            // extras finds each one.
            alarmManager.cancel(PendingIntent.getBroadcast(context, i, new Intent(context, TimerNotificationReceiver.class), 0));
        }
        // Resetting the count makes request codes restart at 0.
        ShareUtil.save(COUNT, 0);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** 到下一个（星期 dayOfWeek，-1 为任意一天）hour:minute 的毫秒数 */
    private static long next(int dayOfWeek, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Steps forward a day at a time until the time is in the future and on the right weekday.
        // From Wednesday 10:00, Monday 9:00 is 5 days ahead.
        while (!at.after(now) || (dayOfWeek > 0 && at.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Returns a delay rather than a date, because the alarm runs on the elapsed-realtime
        // clock.
        return at.getTimeInMillis() - now.getTimeInMillis();
    }

    private void schedule(long delay, long interval) {
        int id = ShareUtil.read(COUNT, 0);
        ShareUtil.save(COUNT, id + 1);
        Intent intent = new Intent(context, TimerNotificationReceiver.class);
        intent.putExtra("smallIcon", smallIcon);
        intent.putExtra("largeIcon", largeIcon);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // A distinct request code per call keeps alarms from replacing one another.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Counted from boot, so changing the wall clock does not move the alarm.
        long at = SystemClock.elapsedRealtime() + delay;
        if (interval > 0) {
            // From API 19, repeating alarms are inexact, so delivery may drift from the set time.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, interval, operation);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
        }
    }

    /** 显示一条通知，title 为空时用应用名 */
    static void show(Context context, int smallIcon, int largeIcon, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels are required from API 26. Creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, 0));
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        // nextId is shared between the alarm receiver on the main thread and the push listener on
        // a Smack thread.
        synchronized (TimerNotification.class) {
            manager.notify(nextId++, builder.build());
        }
    }
}
