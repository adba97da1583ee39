/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: WeChat counts as installed
 * when its package is on the device; each request sent after registerApp is kept for a test to read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** The requests WeChat received, in order. */
    public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = id != null && id.equals(appId);
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!registered || !isWXAppInstalled()) {
                    return false;
                }
                sentRequests.add(req);
                return true;
            }
        };
    }
}
