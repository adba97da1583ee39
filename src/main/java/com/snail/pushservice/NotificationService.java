package com.snail.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务：保持与推送服务器的连接，收到的消息显示为通知
 */
public class NotificationService extends Service {
    public static final String API_KEY = "apiKey";
    public static final String HOST = "host";
    public static final String PORT = "port";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The old connection is dropped first, so a restart does not leave two connections
        // running.
        if (Constants.xmppManager != null) {
            Constants.xmppManager.disconnect();
        }
        // PORT must be a decimal string. Anything else throws NumberFormatException.
        Constants.xmppManager = new XmppManager(this, intent.getStringExtra(API_KEY), intent.getStringExtra(HOST),
                Integer.parseInt(intent.getStringExtra(PORT)));
        Constants.xmppManager.connect();
        // If the process is killed, the system restarts the service with the same intent, so the
        // extras are there again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (Constants.xmppManager != null) {
            Constants.xmppManager.disconnect();
            Constants.xmppManager = null;
        }
        super.onDestroy();
    }
}
