package com.cyrorel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrorel.data.DataCache;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 在后台取得Google广告ID，存入importParams.adData后回调
 */
public class GoogleAdId {
    private static final String TAG = "@CyroRel." + GoogleAdId.class.getSimpleName();

    public interface OnCompleteListener {
        void onComplete();
    }

    public GoogleAdId(final Context context, final OnCompleteListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The advertising id lookup blocks and must not run on the main thread.
        new Thread() {
            @Override
            public void run() {
                String adId = null;
                try {
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
                final String adData = adId;
                // Posted to the main thread, so DataCache is written and the listener is called
                // there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no importParams the id is dropped, but completion is still
                        // reported.
                        if (DataCache.getInstance().importParams != null) {
                            DataCache.getInstance().importParams.adData = adData;
                        }
                        listener.onComplete();
                    }
                });
            }
        }.start();
    }
}
