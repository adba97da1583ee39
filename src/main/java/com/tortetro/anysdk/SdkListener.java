/*
 * Receives results from the channel SDK through the SnailAnySDKListener interface and relays each
 * one to Unity as a JSON message. Every callback method logs, then hands its own name and its
 * arguments to callback. callback joins the arguments with commas into one data string and sends
 * it to a method named On<name>Callback on MainActivity.GAME_OBJECT. callback and
 * unity3dSendMessage are static, so PlatformHandler also uses them for a result it produces
 * itself.
 */
package com.tortetro.anysdk;

import android.util.Log;

import com.tortetro.joinutil.SnailAnySDKListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class SdkListener implements SnailAnySDKListener {

    /**
     * 将回调参数以逗号拼接成json字符串发送给Unity
     *
     * @param methodName 方法名
     * @param arrMsg     回调参数
     */
    public static void callback(final String methodName, final Object[] arrMsg) {
        // Throwable is caught below, so a failed JSON build or Unity send is only logged and never
        // thrown back into the calling SDK code.
        try {
            JSONObject jobj = new JSONObject();
            if (null != arrMsg) {
                StringBuilder dataBuff = new StringBuilder();
                for (Object obj : arrMsg) {
                    // StringBuilder.append(Object) turns a null element into the text null, and a
                    // comma inside a value looks the same as a separator in the joined text.
                    dataBuff.append(obj).append(",");
                }
                // index drops the trailing comma: {0, "ok"} builds "0,ok," and keeps "0,ok"; an
                // empty array leaves index at 0 and sends an empty data string.
                int index = 0;
                if (dataBuff.length() > 0) {
                    index = dataBuff.length() - 1;
                }
                jobj.put("data", dataBuff.toString().substring(0, index));
            } else {
                // A null array sends the four-letter text null as the data value, not a JSON null.
                jobj.put("data", "null");
            }
            Log.d("AnySdk", " send message = " + jobj.toString());
            unity3dSendMessage(jobj.toString(), methodName);
        } catch (Throwable throwable) {

            Log.e("AnySdk", "SdkListener error ", throwable);
        }
    }

    public static void unity3dSendMessage(String message, String funcName) {
        // The receiving method name wraps whatever name is passed, so onPayCallback arrives in
        // Unity as OnonPayCallbackCallback.
        UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT, "On" + funcName + "Callback", message);
    }
    /**
     * 初始化回调
     *
     * @param status 0：初始化成功 其它：初始化失败
     */
    @Override
    public void onInitFinished(int status) {
        Log.d("AnySdk", "======================================   onInitFinished  =========================================");
        // With status 0, Unity receives {"data":"0"} on OnonInitFinishedCallback.
        callback("onInitFinished", new Object[]{status});

    }

    /**
     * 登录回调
     */
    @Override
    public void onLoginFinished(int code, String accountName, String openID, String overtimeDate) {
        Log.d("AnySdk", "======================================   onLoginFinished  =========================================");
        //替换掉json字符串里拆分字段的字符
        if (overtimeDate != null) {
            // The replacement string escapes each dollar sign so they come out literally: a,b
            // becomes a$$$b. A null date is sent as an empty field, so the joined data still has
            // four fields.
            overtimeDate = overtimeDate.replaceAll(",", "\\$\\$\\$");
        } else {
            overtimeDate = "";
        }
        callback("onLoginFinished", new Object[]{code, accountName, openID, overtimeDate});
    }

    /**
     * 注销回调
     *
     * @param code 0:注销成功
     */

    @Override
    public void onLogoutFinished(int code, String info) {
        Log.d("AnySdk", "======================================   onLogoutFinished  =========================================");
        callback("onLogoutFinished", new Object[]{code, info});
    }

    //支付回调
    @Override
    public void onPayCallback(int code, String msg) {
        Log.d("AnySdk", "======================================   onPayCallback  =========================================");
        callback("onPayCallback", new Object[]{code, msg});
    }

    /**
     * 创建第三方订单号回调
     *
     * @param prderID 订单号
     */
    @Override
    public void onPaymentCreateNoOrderCallback(String prderID) {
        Log.d("AnySdk", "======================================   onPaymentCreateNoOrderCallback  =========================================");
        // A null order number reaches Unity as the text null, because StringBuilder renders a null
        // element that way.
        callback("onPaymentCreateNoOrderCallback", new Object[]{prderID});
    }

    /**
     * 切换账号回调
     *
     * @param code 切换结果
     */
    @Override
    public void onSwitchAccountFinished(int code, String info) {
        Log.d("AnySdk", "======================================   onSwitchAccountFinished  =========================================");
        callback("onSwitchAccountFinished", new Object[]{code, info});
    }

    /**
     * 用户中心切换账号回调
     *
     * @param code 切换结果
     */
    @Override
    public void onUserCenterSwitchAccountFinished(int code, String info) {
        Log.d("AnySdk", "======================================   onUserCenterSwitchAccountFinished  =========================================");
        callback("onUserCenterSwitchAccountFinished", new Object[]{code, info});
    }

    /**
     * The bind callbacks share the code-plus-info shape of logout and switch account, each sent
     * under its own method name.
     */
    @Override
    public void onBindEmailCallback(int code, String info) {
        Log.d("AnySdk", "======================================   onBindEmailCallback  =========================================");
        callback("onBindEmailCallback", new Object[]{code, info});
    }

    @Override
    public void onBindAccountCallback(int code, String info) {
        Log.d("AnySdk", "======================================   onBindAccountCallback  =========================================");
        callback("onBindAccountCallback", new Object[]{code, info});
    }

    @Override
    public void onBindMobileCallback(int code, String info) {
        Log.d("AnySdk", "======================================   onBindMobileCallback  =========================================");
        callback("onBindMobileCallback", new Object[]{code, info});
    }
}
