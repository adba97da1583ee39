package com.snail.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定时通知到时，显示通知
 */
public class TimerNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras are the ones put by schedule(). Missing icons default to 0.
        TimerNotification.show(context, intent.getIntExtra("smallIcon", 0), intent.getIntExtra("largeIcon", 0),
                intent.getStringExtra("title"), intent.getStringExtra("message"));
    }
}
