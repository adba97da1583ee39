/*
 * Static entry points that a Unity3D game calls to drive the voice channel API. Every static
 * method except setDebugLog and getCurrentVoiceTrafficSend posts a Runnable to a main-looper
 * Handler, which calls the matching VoiChannelAPI method between enter and exit log lines. Because
 * the work is posted, calls return at once and run later on the main thread, in the order they
 * were posted. Events go back to Unity through one shared UnityCallbackBridge, which the first
 * addCallback creates and registers with the API.
 */
package com.taldelor.voicechannel.unity3d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.LoginInfo;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPI;
import com.taldelor.voicechannel.unity3d.bridge.UnityCallbackBridge;
import com.taldelor.voicechannel.unity3d.util.DebugLog;

public class VoiceChannelPlugin {
    /**
     * Receives the Unity object names passed to addCallback; it is created lazily and shared by
     * all callers.
     */
    private static UnityCallbackBridge listener = null;
    /**
     * Bound to the main looper, so every posted Runnable runs on the Android main thread,
     * whichever thread Unity calls from.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public VoiceChannelPlugin() {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Clears static state shared by all callers, not only by this instance: it removes every
        // API listener and nulls both the bridge and the handler, so later calls that post find no
        // handler.
        VoiChannelAPI.getInstance().removeAllListeners();
        listener = null;
        handler = null;
    }

    public static void setDebugLog(boolean enabled) {
        // Runs directly without posting, so logging switches before any work that is still queued.
        DebugLog.setEnabled(enabled);
    }

    public static void addCallback(final String unity3dObj) {
        // The caller gets no result or error back from this work, because it runs after this
        // method has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "addCallback";
                DebugLog.logEnter(funcName + ": " + unity3dObj);
                // The bridge is created and registered once; each later call only adds another
                // object name to it.
                if(listener == null) {
                    listener = new UnityCallbackBridge();
                    // 添加监听
                    VoiChannelAPI.getInstance().addListener(listener);
                }
                listener.addCallbackObject(unity3dObj);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void removeCallback(final String unity3dObj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "removeCallback";
                DebugLog.logEnter(funcName + ": " + unity3dObj);
                // Runnables run in posting order, so a removeCallback issued after an addCallback
                // always finds the bridge. Only calls issued before the first addCallback take
                // this branch.
                if(listener == null) {
                    DebugLog.logDebug("VoiceChannel-Unity3D", "listener is null");
                    DebugLog.logExit(funcName);
                    return;
                }
                listener.removeCallbackObject(unity3dObj);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void removeAllCallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "removeAllCallback";
                DebugLog.logEnter(funcName);
                if(listener == null) {
                    DebugLog.logDebug("VoiceChannel-Unity3D", "listener is null");
                    DebugLog.logExit(funcName);
                    return;
                }
                listener.clearCallbackObjects();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void init(final Context context, final String appkey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "init";
                DebugLog.logEnter(funcName + ": " + appkey);
                // The captured context and app key go through unchanged, after any calls posted
                // earlier.
                VoiChannelAPI.getInstance().init(context, appkey);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void setLoginInfo(final String userID, final String nickname, final String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "setLoginInfo";
                // The password is kept out of the log line.
                DebugLog.logEnter(funcName + " userID: " + userID + " nickname: " + nickname);
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setUserId(userID);
                // A null or empty nickname falls back to the user ID: userID "u1" with nickname ""
                // is sent with nickname "u1".
                loginInfo.setNickname(TextUtils.isEmpty(nickname) ? userID : nickname);
                loginInfo.setPassword(password);
                // 设置登录信息
                VoiChannelAPI.getInstance().setLoginInfo(loginInfo);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void exit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Logged under the label logout, so search the logs for that rather than exit.
                String funcName = "logout";
                DebugLog.logEnter(funcName);
                VoiChannelAPI.getInstance().exit();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void joinChannel(final String channelToken, final String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "joinChannel";
                DebugLog.logEnter(funcName + ": " + channelToken);
                // Token and password reach the API wrapped together in one ChannelInfo.
                ChannelInfo channelInfo = new ChannelInfo(channelToken, password);
                VoiChannelAPI.getInstance().joinChannel(channelInfo);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void exitChannel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "exitChannel";
                DebugLog.logEnter(funcName);
                VoiChannelAPI.getInstance().exitChannel();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void kickMember(final String userID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "kickMember";
                DebugLog.logEnter(funcName + ": " + userID);
                VoiChannelAPI.getInstance().kickMember(userID);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void startTalking() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "startTalking";
                DebugLog.logEnter(funcName);
                VoiChannelAPI.getInstance().startTalking();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void stopTalking() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "stopTalking";
                DebugLog.logEnter(funcName);
                VoiChannelAPI.getInstance().stopTalking();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void unsilence(final String userid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "unsilence";
                DebugLog.logEnter(funcName + ": " + userid);
                VoiChannelAPI.getInstance().unsilence(userid);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void silence(final String userid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "silence";
                DebugLog.logEnter(funcName + ": " + userid);
                VoiChannelAPI.getInstance().silence(userid);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void mute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "mute";
                DebugLog.logEnter(funcName);
                VoiChannelAPI.getInstance().mute();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void restore() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "restore";
                DebugLog.logEnter(funcName);
                VoiChannelAPI.getInstance().restore();
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void elevate(final String userid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "elevate";
                DebugLog.logEnter(funcName + ": " + userid);
                VoiChannelAPI.getInstance().elevate(userid);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void demote(final String userid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "demote";
                DebugLog.logEnter(funcName + ": " + userid);
                VoiChannelAPI.getInstance().demote(userid);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void setChannelTalkMode(final int talkmode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "setChannelTalkMode";
                // talkmode is a zero-based index into TalkMode's declaration order. An index
                // outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException on the
                // main thread, before the enter line is logged, and the caller never sees it.
                TalkMode mode = TalkMode.values()[talkmode];
                DebugLog.logEnter(funcName + ": " + mode);
                VoiChannelAPI.getInstance().setChannelTalkMode(mode);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void requestUserNickname(final String[] userids) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "requestUserNickname";
                // Concatenating the array logs its type and identity hash rather than the user
                // IDs.
                DebugLog.logEnter(funcName + ": " + userids);
                // The runnable holds the caller's array reference, so changes the caller makes to
                // it before this runs are what the API receives.
                VoiChannelAPI.getInstance().requestUserNickname(userids);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static void requestChannelDetail(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String funcName = "requestChannelDetail";
                DebugLog.logEnter(funcName + ": " + token);
                VoiChannelAPI.getInstance().requestChannelDetail(token);
                DebugLog.logExit(funcName);
            }
        });
    }

    public static long getCurrentVoiceTrafficSend() {
        // Runs synchronously on the caller's thread, because it must return a value. Both log
        // lines are written after the value is read, and the enter line carries the result.
        String funcName = "getCurrentVoiceTrafficSend";
        long traffic = VoiChannelAPI.getInstance().getCurrentVoiceTrafficSend();
        DebugLog.logEnter(funcName + ": " + traffic);
        DebugLog.logExit(funcName);
        return traffic;
    }
}
