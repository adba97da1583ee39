/*
 * Forwards the application's attach, create and terminate events to SnailAnySDKUser, but only
 * while the shared MainActivity.IS_ANYSDK flag is set. attachBaseContext sets that flag, and
 * Android runs it before onCreate.
 */
package com.tortetro.anysdk;

import android.content.Context;

import com.snail.SnailApp;
import com.tortetro.joinutil.SnailAnySDKUser;

public class SnailApplication extends SnailApp {

    /**
     * 应用初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (MainActivity.IS_ANYSDK) {
            SnailAnySDKUser.getInstance().callAppOnCreateFunction(this);
        }
    }

    @Override
    public void onTerminate() {
        if (MainActivity.IS_ANYSDK) {
            SnailAnySDKUser.getInstance().callAppOnTerminateFunction(this);
        }
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 通过类是否存在判断是否接入了渠道SDK
        try {
            // The flag becomes true only if this class loads; a ClassNotFoundException leaves it
            // false.
            Class.forName("com.tortetro.joinutil.SnailAnySDKMain");
            MainActivity.IS_ANYSDK = true;
        } catch (Exception e) {
            MainActivity.IS_ANYSDK = false;
        }
        if (MainActivity.IS_ANYSDK) {
            SnailAnySDKUser.getInstance().callAppAttachBaseContextFunction(this);
        }
    }
}
