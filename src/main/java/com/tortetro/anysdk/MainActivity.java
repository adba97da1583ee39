/*
 * Acts as the Android side of a Unity game: a UnityPlayerActivity whose public static methods
 * Unity calls by name, and which forwards them to platform SDK code, data collection, registration
 * web calls, device queries, local notifications, WeChat and Facebook. onCreate must run first,
 * because it builds the shared PlatformHandler on the Unity activity's main looper, probes for the
 * SnailAnySDKMain class to set IS_ANYSDK, and creates the Facebook callback manager. Most bridge
 * methods wrap their work in a Runnable posted to that handler, catch and log any exception, and
 * answer Unity, when they answer at all, through UnitySendMessage to the object named in
 * GAME_OBJECT or through HttpListener. SDK requests such as login or pay are packed into a Message
 * with a Bundle and passed straight to handler.handleMessage inside the posted Runnable. The
 * Activity lifecycle callbacks are relayed to SnailAnySDKUser while IS_ANYSDK is true.
 */
package com.tortetro.anysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.taldelor.api.TaldelorAPI;
import com.snail.SnailApp;
import com.snail.pushservice.SnailPush;
import com.snail.pushservice.TimerNotification;
import com.snail.statistic.log.SnailLog;
import com.snail.statistic.register.RegWebServiceNewClient;
import com.snail.statistic.register.UserDefHttpUtil;
import com.snail.util.CatcherInfo;
import com.snail.util.FileUtil;
import com.snail.util.HttpUtil;
import com.snail.util.PhoneUtil;
import com.snail.util.SnailUtil;
import com.tortetro.joinutil.SnailAnySDKUser;
import com.pelverel.googlebreakpad.GoogleBreadpad;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import snail.fb.share.SnailFBShare;

/**
 * All state here is static, so if a second instance of this activity runs onCreate it overwrites
 * handler, mCurrentActivity, IS_ANYSDK and callManager for every bridge method.
 */
public class MainActivity extends UnityPlayerActivity {
  private final static String TAG = "AnySdk";
  /**
   * Set by init and read later by init and setDebugModel: the value 1 routes initialisation
   * through PlatformHandler (REQ_INIT, then SECOND_INIT), and any other value makes init report
   * InitFinished at once.
   */
  public static int SDK_TYPE = 0;
  /**
   * Starts as true and is only settled in onCreate by the class probe, so any guard or lifecycle
   * forward that runs before onCreate sees true.
   */
  public static boolean IS_ANYSDK = true;
  /**
   * Null until onCreate assigns it; a bridge call that posts to it earlier throws
   * NullPointerException on the caller's thread, and only init and installFreeStore wrap the post
   * in a try that catches this.
   */
  public static PlatformHandler handler = null;
  /**
   * The activity handed to SDK and utility calls, normally UnityPlayer.currentActivity and
   * replaced by this activity if building the handler fails. Posted Runnables read it when they
   * run, not when they are posted.
   */
  static Activity mCurrentActivity = null;
  /**
   * WeChat API object created by RegisterWechat; CheckWechat treats null as not installed, while a
   * timeline share posted before registration throws inside its try and is only logged.
   */
  private static IWXAPI api;
  /**
   * Facebook callback manager, created in onCreate only when IS_ANYSDK is true; onActivityResult
   * feeds activity results to it so share and invite dialogs can deliver their callbacks.
   */
  private static CallbackManager callManager = null;
  /**
   * One client shared by every registration call below; initRegisterServerAddress and
   * setDebugModel configure this same instance, and because all of them post to the one handler
   * queue, calls made in order from one thread reach it in that order.
   */
  static RegWebServiceNewClient regwebservice = new RegWebServiceNewClient();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Android requires the superclass onCreate; it also runs before UnityPlayer.currentActivity is
    // read on the next lines.
    super.onCreate(savedInstanceState);
    Log.d(TAG, "======================================   before onCreate  =========================================");
    // Normally the Unity activity; it can be null, and the checks below only log that case.
    mCurrentActivity = UnityPlayer.currentActivity;
    try {
      // Keeps the screen from turning off while this window is visible.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // These checks only log. If mCurrentActivity is null, the dereference when building the
      // handler throws, which sends control into the catch where this activity and its own main
      // looper are used instead.
      if (null == mCurrentActivity) {
        Log.d(TAG, "currentActivity is null");
      } else if (null == mCurrentActivity.getMainLooper()) {
        Log.d(TAG, "currentActivity MainLooper is null");
      }
      // Posted work runs on the activity's main looper, the UI thread, so the SDK, view and dialog
      // calls queued by the bridge methods all run there in posting order.
      handler = new PlatformHandler(mCurrentActivity, mCurrentActivity.getMainLooper());
    } catch (Exception e) {
      Log.e(TAG, "onCreate error ", e);
      // Fallback path: this activity stands in for the Unity one so that later posted Runnables
      // have a non-null activity to pass on.
      mCurrentActivity = this;
      handler = new PlatformHandler(mCurrentActivity, getMainLooper());
    }
    try {
      // Initialises the TaldelorAPI instance with this activity; a failure is only logged so
      // start-up goes on.
      TaldelorAPI.getInstance(this);
    } catch (Exception e) {
      Log.e(TAG, "voice error ", e);
    }
    // 尝试是否存在了anysdk
    try {
      // Class.forName loads the class by name; if it is not in the build the exception is caught
      // and IS_ANYSDK becomes false, which switches off every IS_ANYSDK-guarded forward in this
      // class.
      Class.forName("com.tortetro.joinutil.SnailAnySDKMain");
      IS_ANYSDK = true;
    } catch (Exception e) {
      Log.d(TAG, "com.tortetro.joinutil.SnailAnySDKMain not found");
      IS_ANYSDK = false;
    }

    if (IS_ANYSDK) {
      // Forwards onCreate to the AnySDK layer first, then creates the callback manager that
      // onActivityResult later feeds and that SnailFBShare receives here.
      SnailAnySDKUser.getInstance().callOnCreateFunction(mCurrentActivity);
      callManager = CallbackManager.Factory.create();
      // These share callbacks only log their result; unlike facebookInviteFriend, nothing from
      // them is sent on to Unity.
      SnailFBShare.initFB(this, callManager, new FacebookCallback<Sharer.Result>() {
        @Override
        public void onError(FacebookException error) {
          Log.d("TAG", " onError " + error);
        }

        @Override
        public void onCancel() {
          Log.d("TAG", " onCancel ");
        }

        @Override
        public void onSuccess(Sharer.Result result) {
          Log.d("TAG", " onSuccess " + result);
        }
      });
    }
    Log.d(TAG, "======================================   end onCreate  =========================================");
  }

  /**
   * Runs on the caller's thread, not posted; passes the decor view of mCurrentActivity and the
   * coordinates to com.snail.test.MainActivity, so onCreate must already have set
   * mCurrentActivity.
   */
  public static void down(float x, float y) {
    Log.d(TAG, "======================================   before down  =========================================");
    com.snail.test.MainActivity.down(mCurrentActivity.getWindow().getDecorView(), x, y);
    Log.d(TAG, "======================================   after down  =========================================");
  }

  /**
   * Same pattern as down: caller's thread, decor view of mCurrentActivity, coordinates passed
   * through unchanged.
   */
  public static void move(float x, float y) {
    Log.d(TAG, "======================================   before move  =========================================");
    com.snail.test.MainActivity.move(mCurrentActivity.getWindow().getDecorView(), x, y);
    Log.d(TAG, "======================================   after move  =========================================");
  }

  /**
   * Same pattern as down and move, passing the coordinates to the up method.
   */
  public static void up(float x, float y) {
    Log.d(TAG, "======================================   before up  =========================================");
    com.snail.test.MainActivity.up(mCurrentActivity.getWindow().getDecorView(), x, y);
    Log.d(TAG, "======================================   after up  =========================================");
  }

  /**
   * Returning true without adding any items leaves the options menu empty.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  /**
   * Entry point Unity calls first; sets GAME_OBJECT and SDK_TYPE synchronously, then queues the
   * listener setup and, for SDK_TYPE 1, the platform init request on the handler thread.
   */
  public static void init(final String gameObject, final int screenOrientation, final boolean isDebug, final int sdkType) {
    // A null or empty gameObject keeps the previous GAME_OBJECT, which starts as "MessageName".
    if (null != gameObject && !"".equals(gameObject)) {
      MainActivity.GAME_OBJECT = gameObject;
    }
    SDK_TYPE = sdkType;
    Log.d("AnySdk", "======================================   before init  =========================================");
    try {
      // Registers HttpListener's "error" instance with SnailApp on the handler thread; it is
      // posted first, so with SDK_TYPE 1 it runs before the REQ_INIT Runnable below.
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            SnailApp.setCallListener(HttpListener.getInstance("error"));
          } catch (Exception e) {
            Log.e(TAG, "init error ", e);
          }
        }
      });
      // Only SDK_TYPE 1 goes through PlatformHandler: for example init("Obj", 1, true, 1) posts
      // REQ_INIT carrying orientation 1 and debugMode true, while sdkType 0 skips that and reports
      // success immediately.
      if (SDK_TYPE == 1) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              Message msg = Message.obtain();
              msg.what = PlatformHandler.REQ_INIT;
              Bundle b = new Bundle();
              b.putInt("orientation", screenOrientation);
              b.putBoolean("debugMode", isDebug);
              msg.setData(b);
              // handleMessage is called directly inside the posted Runnable instead of sending the
              // Message, so the request is handled synchronously on the handler's thread as part
              // of this Runnable.
              handler.handleMessage(msg);
            } catch (Exception e) {
              Log.e(TAG, "init error ", e);
            }
          }
        });
      } else {
        // Other SDK types send InitFinished with "successed" right away on the calling thread,
        // without waiting for the posted listener setup above to run.
        HttpListener.callback("InitFinished", new Object[]{"successed"});
      }
    } catch (Exception e) {
      Log.e(TAG, "init error ", e);
    }
    Log.d("AnySdk", "======================================   after init  =========================================");
  }

  /**
   * Same rule as init: null or empty names are ignored, so GAME_OBJECT cannot be cleared through
   * here.
   */
  public static void setGameObject(String gameObject) {
    if (null != gameObject && !"".equals(gameObject)) {
      MainActivity.GAME_OBJECT = gameObject;
    }
  }

  /**
   * Sends REQ_LOGIN with no data on the handler thread; this method returns before the request is
   * handled, so any login result has to reach Unity asynchronously.
   */
  public static void login() {
    Log.d("AnySdk", "======================================   before login  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Message msg = Message.obtain();
          msg.what = PlatformHandler.REQ_LOGIN;
          handler.handleMessage(msg);
        } catch (Exception e) {
          Log.e(TAG, "login error ", e);
        }
      }
    });
    Log.d("AnySdk", "======================================   after login  =========================================");
  }

  /**
   * Sends REQ_LOGOUT with no data, with the same asynchronous behaviour as login.
   */
  public static void logout() {
    Log.d("AnySdk", "======================================   before logout  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Message msg = Message.obtain();
          msg.what = PlatformHandler.REQ_LOGOUT;
          handler.handleMessage(msg);
        } catch (Exception e) {
          Log.e(TAG, "logout error ", e);
        }
      }
    });
    Log.d("AnySdk", "======================================   after logout  =========================================");
  }

  /**
   * Packs all twelve arguments into the Bundle under their parameter names and hands
   * REQ_PAYPRODUCT to the handler on its thread; the code handling REQ_PAYPRODUCT must read these
   * exact key strings.
   */
  public static void pay(final String serial, final String productId, final int amount, final int price, final String productName,
                         final String desc, final String userId, final String fontURL, final String backURL, final String token,
                         final String channelOrder, final String signature) {
    Log.d("AnySdk", "======================================   before pay  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Message msg = Message.obtain();
          msg.what = PlatformHandler.REQ_PAYPRODUCT;
          Bundle b = new Bundle();
          b.putString("serial", serial);
          b.putString("productId", productId);
          // amount and price are stored with putInt, so a reader has to use getInt; the rest are
          // strings and may be null as passed.
          b.putInt("amount", amount);
          b.putInt("price", price);
          b.putString("productName", productName);
          b.putString("desc", desc);
          b.putString("userId", userId);
          b.putString("fontURL", fontURL);
          b.putString("backURL", backURL);
          b.putString("token", token);
          b.putString("channelOrder", channelOrder);
          b.putString("signature", signature);
          msg.setData(b);
          handler.handleMessage(msg);
        } catch (Exception e) {
          Log.e(TAG, "pay error ", e);
        }
      }
    });
    Log.d(TAG, "======================================   after pay  =========================================");
  }

  /**
   * Unlike login or pay, this goes straight to SnailAnySDKUser with the current activity instead
   * of through a PlatformHandler message.
   */
  public static void callExitGame() {
    Log.d(TAG, "======================================   before callExitGame  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          SnailAnySDKUser.getInstance().callExitGameFunction(mCurrentActivity);
        } catch (Exception e) {
          Log.e(TAG, "createOrder error ", e);
        }
      }
    });
    Log.d(TAG, "======================================   after callExitGame  =========================================");

  }

  /**
   * Sends REQ_ORDER with four string keys; note the key "strServrID" is spelled as the parameter
   * is, and the handler must use the same spelling.
   */
  public static void createOrder(final String strGameID, final String strServrID, final String strAccountID, final String extra) {
    Log.d(TAG, "======================================   before createOrder  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Message msg = Message.obtain();
          msg.what = PlatformHandler.REQ_ORDER;
          Bundle b = new Bundle();
          b.putString("strGameID", strGameID);
          b.putString("strServrID", strServrID);
          b.putString("strAccountID", strAccountID);
          b.putString("extra", extra);
          msg.setData(b);
          handler.handleMessage(msg);
        } catch (Exception e) {
          Log.e(TAG, "createOrder error ", e);
        }
      }
    });
    Log.d(TAG, "======================================   after createOrder  =========================================");
  }

  /**
   * 判断支持的渠道是否有切换账号功能
   * */
  public static void hasSwitchAccount() {
    // Sends REQ_HASSWITCHACCOUNT with no data; the method returns void, so any answer can only
    // come back from PlatformHandler asynchronously.
    Log.d(TAG, "======================================   before hasSwitchAccount  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Message msg = Message.obtain();
          msg.what = PlatformHandler.REQ_HASSWITCHACCOUNT;
          handler.handleMessage(msg);
        } catch (Exception e) {
          Log.e(TAG, "hasSwitchAccount error ", e);
        }
      }
    });
    Log.d(TAG, "======================================   after hasSwitchAccount  =========================================");
  }

  /**
   * 切换账号
   * */
  public static void switchAccount() {
    // Sends REQ_SWITCHACCOUNT with no data through the same direct handleMessage path as login.
    Log.d(TAG, "======================================   before switchAccount  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Message msg = Message.obtain();
          msg.what = PlatformHandler.REQ_SWITCHACCOUNT;
          handler.handleMessage(msg);
        } catch (Exception e) {
          Log.e(TAG, "switchAccount error ", e);
        }
      }
    });
    Log.d(TAG, "======================================   after switchAccount  =========================================");
  }

  /**
   * Uses runOnUiThread on mCurrentActivity rather than the shared handler to run
   * TestDialogRunnable.
   */
  public static void printLog() {
    Log.e("TAG", "Unity 测试打印Log");
    mCurrentActivity.runOnUiThread(new TestDialogRunnable());
    Log.e("TAG", "Unity Log end ");
  }

  /**
   * Name of the Unity GameObject that receives every UnitySendMessage reply in this class; reply
   * method names such as OngetDeviceIDCallback are looked up on this object.
   */
  public static String GAME_OBJECT = "MessageName";

  /**
   * Hands url to CheckUpdateRunnable and posts it; this method adds no try of its own around the
   * Runnable's work.
   */
  public static void checkUpdate(final String url) {
    Log.d(TAG, "======================================   before checkUpdate  =========================================");
    handler.post(new CheckUpdateRunnable(url));
    Log.d(TAG, "======================================   after checkUpdate  =========================================");
  }

  /**
   * Host and Port stay strings and are passed unchanged to SnailPush on the handler thread.
   */
  public static void StartPushService(final String ApiKey, final String Host, final String Port) {
    Log.d(TAG, "======================================   before StartPushService  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailPush.startPushService(ApiKey, Host, Port);
        } catch (Exception e) {
          Log.e("TAG", "StartPushService Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after StartPushService  =========================================");
  }

  /**
   * Stops the push service on the handler thread; any exception is only logged.
   */
  public static void StopPushService() {
    Log.d(TAG, "======================================   before StartPushService  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailPush.stopPushService();
        } catch (Exception e) {
          Log.e("TAG", "stopPushService Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after StartPushService  =========================================");
  }

  /**
   * The call below reorders the arguments: gameId comes ahead of channel and parmess goes last,
   * and the result returns through the "upNetWorkState" listener.
   */
  public static void upNetWorkState(final String url, final String parmess, final String channel, final String version, final String type,
                                    final String gameId) {
    Log.d(TAG, "======================================   before upNetWorkState  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          HttpUtil.upUpdateNetWorkState(mCurrentActivity, url, gameId, channel, version, type, parmess,
              HttpListener.getInstance("upNetWorkState"));
        } catch (Exception e) {
          Log.e("TAG", "upNetWorkState Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after upNetWorkState  =========================================");
  }

  /**
   * Uses a new thread instead of the handler, so the upload does not run on the UI thread. zipSize
   * is parsed there: a non-numeric value such as "12kb" throws NumberFormatException, which is
   * only logged, and no upload is attempted.
   */
  public static void sendFileToServer(final String fileName, final String id, final String zipSize, final String serverAddress) {
    Log.d(TAG, "======================================   before sendFileToServer  =========================================");
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          HttpUtil.sendFileToServer(fileName, id, Integer.parseInt(zipSize), serverAddress,
              HttpListener.getInstance("sendFileToServer"));
        } catch (Exception e) {
          Log.e("TAG", "sendFileToServer Exception " + e.getMessage());
        }
      }
    }).start();
    ;
    Log.d(TAG, "======================================   after sendFileToServer  =========================================");
  }

  /**
   * 初始化用户采集登录数据
   * */
  public static void dataCollectionInit(final int gameId, final int serverId, final String serverIp, final String account,
                                        final String roleName, final String channelId, final String url, final String resolution) {
    // Forwards gameId and serverId as ints and the other fields as strings to SnailLog on the
    // handler thread; the collect methods below post to the same queue, so when called from one
    // thread after this, they run after it.
    Log.d(TAG, "======================================   before dstaCollectionInit  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.dataCollectionInit(gameId, serverId, serverIp, account, roleName, channelId, url, resolution);
        } catch (Exception e) {
          Log.e("TAG", "dataCollectionInit Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after dstaCollectionInit  =========================================");
  }

  /**
   * 采集登录
   */
  public static void collectLogin(final boolean isSuccess, final int actTime) {
    // isSuccess and actTime are passed unchanged to SnailLog together with the current activity.
    Log.d(TAG, "======================================   before collectLogin  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectLogin(mCurrentActivity, isSuccess, actTime);
        } catch (Exception e) {
          Log.e("TAG", "collectLogin Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectLogin  =========================================");
  }

  public static void collectSubmitLogin(final int nRoleLevel, final String strRoleName, final String strRoleId, final String strServrID,
                                        final String strServrName, final String accountID, final boolean floatWindowState) {
    // IS_ANYSDK is read when the Runnable runs, so without the AnySDK layer this posts work that
    // does nothing; these values go to the SDK's submit-login call, not to SnailLog.
    Log.d(TAG, "======================================   before collectSubmitLogin  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          if (IS_ANYSDK) {
            SnailAnySDKUser.getInstance().callSubmitLoginFunction(nRoleLevel, strRoleName, strRoleId, strServrID, strServrName, accountID,
                floatWindowState);
          }
        } catch (Exception e) {
          Log.e("TAG", "collectSubmitLogin Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectSubmitLogin  =========================================");
  }

  /**
   * 采集创建人物
   * */
  public static void collectCreateRole(final int actTime) {
    // Passes actTime unchanged to SnailLog with the current activity.
    Log.d(TAG, "======================================   before collectCreateRole  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectCreateRole(mCurrentActivity, actTime);
        } catch (Exception e) {
          Log.e("TAG", "collectCreateRole Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectCreateRole  =========================================");
  }

  /**
   * 采集激活
   * */
  public static void collectActivation() {
    // Takes no arguments from Unity; SnailLog gets only the current activity.
    Log.d(TAG, "======================================   before collectActivation  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectActivation(mCurrentActivity);
        } catch (Exception e) {
          Log.e("TAG", "collectActivation Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectActivation  =========================================");
  }

  /**
   * 采集更新资源
   * */
  public static void collectLoadResource(final boolean isSuccess) {
    // Passes the success flag unchanged to SnailLog.
    Log.d(TAG, "======================================   before collectLoadResource  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectLoadResource(mCurrentActivity, isSuccess);
        } catch (Exception e) {
          Log.e("TAG", "collectLoadResource Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectLoadResource  =========================================");
  }

  /**
   * 采集重新登陆游戏
   * */
  public static void collectLoginAgain(final boolean isSuccess) {
    // Passes the success flag unchanged to SnailLog, same shape as collectLoadResource.
    Log.d(TAG, "======================================   before collectLoginAgain  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectLoginAgain(mCurrentActivity, isSuccess);
        } catch (Exception e) {
          Log.e("TAG", "collectLoginAgain Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectLoginAgain  =========================================");
  }

  /**
   * 采集 游戏启动
   * */
  public static void collectStart() {
    // Takes no arguments from Unity; SnailLog gets only the current activity.
    Log.d(TAG, "======================================   before collectStart  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectStart(mCurrentActivity);
        } catch (Exception e) {
          Log.e("TAG", "collectStart Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectStart  =========================================");
  }

  /**
   * 采集游戏下线
   * */
  public static void collectOffLine(final int actTime, final int putTime) {
    // Both times are ints passed as given; this method does no conversion or checking of them.
    Log.d(TAG, "======================================   before collectOffLine  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectOffLine(mCurrentActivity, actTime, putTime);
        } catch (Exception e) {
          Log.e("TAG", "collectOffLine Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectOffLine  =========================================");
  }

  /**
   * 采集登出
   * */
  public static void collectLogout(final int actTime, final int putTime) {
    // Same shape as collectOffLine: two int times passed as given to SnailLog.
    Log.d(TAG, "======================================   before collectLogout  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectLogout(mCurrentActivity, actTime, putTime);
        } catch (Exception e) {
          Log.e("TAG", "collectLogout Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after collectLogout  =========================================");
  }

  /**
   * <p>
   * 自定义事件采集
   * </p>
   * <p>
   * param[0]: 事件id
   * </p>
   * <p>
   * param[1]: 事件开始时间
   * </p>
   * <p>
   * param[2]: 特殊信息（事件自定义的信息)
   * </p>
   */
  public static void collectCustomEvent(final int eventID, final int actTime, final String content) {
    // content is passed through unchanged as the event's free-form information; eventID and
    // actTime are ints.
    Log.d(TAG, "======================================   before collectCustomEvent  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailLog.collectCustomEvent(mCurrentActivity, eventID, actTime, content);
        } catch (Exception e) {
          Log.e("TAG", "collectCustomEvent Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after collectCustomEvent  =========================================");
  }

  /**
   * 游戏恢复
   * */
  public static void resume(final String channelID, final String account, final String gameID, final String resolution) {
    // Goes to UserDefHttpUtil rather than SnailLog; all four values are strings passed as given.
    Log.d(TAG, "======================================   before resume  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          UserDefHttpUtil.resume(mCurrentActivity, channelID, account, gameID, resolution);
        } catch (Exception e) {
          Log.e("TAG", "resume Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after resume  =========================================");
  }

  /**
   * 游戏暂停
   * */
  public static void pause(final String channelID, final String account, final String gameID, final String resolution) {
    // Counterpart of resume, sending the same four string values to UserDefHttpUtil.pause.
    Log.d(TAG, "======================================   before pause  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          UserDefHttpUtil.pause(mCurrentActivity, channelID, account, gameID, resolution);
        } catch (Exception e) {
          Log.e("TAG", "pause Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after pause  =========================================");
  }

  /**
   * <p>
   * 自定义事件采集
   * </p>
   * <p>
   * param[0]: 事件id
   * </p>
   * <p>
   * param[1]: 渠道编号
   * </p>
   * <p>
   * param[2]: 登录账号
   * </p>
   * <p>
   * param[3]: 游戏的id
   * </p>
   * <p>
   * param[4]: 分辨率
   * </p>
   * <p>
   * param[5]: 是否越狱
   * </p>
   */
  public static void event(final String eventID, final String channelID, final String account, final String gameID, final String resolution,
                           final String isJailBreak) {
    // All six values, isJailBreak included, are strings passed as given to UserDefHttpUtil.event
    // along with the current activity.
    Log.d(TAG, "======================================   before event  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          UserDefHttpUtil.event(mCurrentActivity, eventID, channelID, account, gameID, resolution, isJailBreak);
        } catch (Exception e) {
          Log.e("TAG", "event Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after event  =========================================");
  }

  /**
   * 拨打客服电话
   */
  public static void callTheCustomService(final String tel) {
    // tel is passed unchanged to SnailUtil.ActionCall with the current activity; any exception is
    // only logged.
    Log.d(TAG, "======================================   before callTheCustomService  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailUtil.ActionCall(mCurrentActivity, tel);
        } catch (Exception e) {
          Log.e("TAG", "ActionCall Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after callTheCustomService  =========================================");
  }

  /**
   * 检测是否可连接网络，结果通过回调发给Unity
   */
  public static void callIsNetworkAvailable() {
    // Replies with the boolean as text, "true" or "false", to OncallIsNetworkAvailableCallback; if
    // the check throws, Unity gets no reply at all.
    Log.d(TAG, "======================================   before callIsNetworkAvailable  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          boolean result = SnailUtil.isNetworkAvailable();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OncallIsNetworkAvailableCallback", result + "");
        } catch (Exception e) {
          Log.e(TAG, "ActionCall Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after callIsNetworkAvailable  =========================================");
  }

  /**
   * 设置注册服务器地址
   * */
  public static void initRegisterServerAddress(final String address) {
    // Sets the address on the shared regwebservice; since it goes through the same queue, calling
    // it before the register methods makes it take effect before their requests run.
    Log.d(TAG, "======================================   before initRegisterServerAddress  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.initRegisterServerAddress(address);
        } catch (Exception e) {
          Log.e(TAG, "initRegisterServerAddress Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after initRegisterServerAddress  =========================================");
  }

  /**
   * 设置调试模式
   * */
  public static void setDebugModel(final boolean isDebug) {
    // Sets the debug flag on regwebservice and, only when SDK_TYPE is 1, also sends SECOND_INIT
    // with debugMode; SDK_TYPE is read when the Runnable runs, so init should already have set it.
    Log.d(TAG, "======================================   before setDebugModel  =========================================" + isDebug);
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.setDebugModel(isDebug);
          if (SDK_TYPE == 1) {
            Message msg = Message.obtain();
            msg.what = PlatformHandler.SECOND_INIT;
            Bundle b = new Bundle();
            b.putBoolean("debugMode", isDebug);
            msg.setData(b);
            handler.handleMessage(msg);
          }

        } catch (Exception e) {
          Log.e(TAG, "init error ", e);
        }
      }
    });
    Log.d(TAG, "======================================   after setDebugModel  =========================================");
  }

  /**
   * 一般注册
   */
  public static void commonRegister(final String mobile, final String password, final String accessID, final String accessPassword,
                                    final String accessType, final String accessSeed, final String gameId, final String channelId,
                                    final String mobileNo) {
    // Passes the nine strings with the current activity to regwebservice; the result comes back
    // through the HttpListener instance named "commonRegister".
    Log.d(TAG, "======================================   before commonRegister  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.commonRegister(mCurrentActivity, mobile, password, accessID, accessPassword, accessType, accessSeed, gameId, channelId,
              mobileNo, HttpListener.getInstance("commonRegister"));
        } catch (Exception e) {
          Log.e(TAG, "commonRegister Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after commonRegister  =========================================");
  }

  /**
   * 一般注册新版
   * */
  public static void commonRegisterNew(final String mobile, final String password, final String accessID, final String accessPassword,
                                       final String accessType, final String accessSeed, final String gameId, final String channelId,
                                       final String pid, final String mobileNo) {
    // Same as commonRegister with pid inserted before mobileNo, answering through the
    // "commonRegisterNew" listener.
    Log.d(TAG, "======================================   before commonRegisterNew  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.commonRegisterNew(mCurrentActivity, mobile, password, accessID, accessPassword, accessType, accessSeed, gameId,
              channelId, pid, mobileNo, HttpListener.getInstance("commonRegisterNew"));
        } catch (Exception e) {
          Log.e(TAG, "commonRegisterNew Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after commonRegisterNew  =========================================");
  }

  /**
   * 手机注册
   */
  public static void mobileRegister(final String mobile, final String password, final String smsCode, final String accessID,
                                    final String accessPassword, final String accessType, final String accessSeed, final String gameId,
                                    final String channelId) {
    // smsCode sits third, right after password; the result comes back through the "mobileRegister"
    // listener.
    Log.d(TAG, "======================================   before mobileRegister  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.mobileRegister(mCurrentActivity, mobile, password, smsCode, accessID, accessPassword, accessType, accessSeed, gameId,
              channelId, HttpListener.getInstance("mobileRegister"));
        } catch (Exception e) {
          Log.e(TAG, "mobileRegister Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after mobileRegister  =========================================");
  }

  /**
   * 帐号激活
   */
  public static void accountActive(final String accout, final String actKey, final String gameId, final String serverId) {
    // Unlike the other register calls this passes no activity, only the four strings and the
    // "accountActive" listener.
    Log.d(TAG, "======================================   before accountActive  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.accountActive(accout, actKey, gameId, serverId, HttpListener.getInstance("accountActive"));
        } catch (Exception e) {
          Log.e(TAG, "accountActive Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after accountActive  =========================================");
  }

  /**
   * 获取验证码
   */
  public static void sendSMS(final String mobile) {
    // Only the mobile number and the "sendSMS" listener are passed; no activity is needed for this
    // call.
    Log.d(TAG, "======================================   before sendSMS  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.sendSMS(mobile, HttpListener.getInstance("sendSMS"));
        } catch (Exception e) {
          Log.e(TAG, "sendSMS Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after sendSMS  =========================================");
  }

  public static void OneKeyRegisterServlet(final String channelid, final String accessId, final String accessPasswd, final String accessType,
                                           final String accessKey, final String gameId) {
    // Passes the six strings with the current activity; the result arrives through the
    // "OneKeyRegisterServlet" listener.
    Log.d(TAG, "======================================   before OneKeyRegisterServlet  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.OneKeyRegisterServlet(mCurrentActivity, channelid, accessId, accessPasswd, accessType, accessKey, gameId,
              HttpListener.getInstance("OneKeyRegisterServlet"));
        } catch (Exception e) {
          Log.e(TAG, "OneKeyRegisterServlet Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after OneKeyRegisterServlet  =========================================");
  }

  public static void OneKeyRegisterServletNew(final String channelid, final String accessId, final String accessPasswd, final String accessType,
                                              final String accessKey, final String gameId, final String pid) {
    // Same as OneKeyRegisterServlet with pid added at the end, answering through the
    // "OneKeyRegisterServletNew" listener.
    Log.d(TAG, "======================================   before OneKeyRegisterServletNew  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          regwebservice.OneKeyRegisterServletNew(mCurrentActivity, channelid, accessId, accessPasswd, accessType, accessKey, gameId, pid,
              HttpListener.getInstance("OneKeyRegisterServletNew"));
        } catch (Exception e) {
          Log.e(TAG, "OneKeyRegisterServletNew Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after OneKeyRegisterServletNew  =========================================");
  }

  /**
   * 获取包名和渠道名
   */
  public static void getPackageAndChannleName() {
    // Looks up this app's channel name in ChannelInfo.xml and always replies to
    // OngetChannelNameCallback unless an exception is thrown first.
    Log.d(TAG, "======================================   before getPackageAndChannleName  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          // The app package is the key that parseJSONWithXML matches against each AndroidProperty
          // entry.
          String packageName = SnailUtil.getAppPackage();
          // Reads ChannelInfo.xml from the APK's assets; if the asset is missing, open throws and
          // Unity gets no callback.
          InputStream inStream = mCurrentActivity.getAssets().open("ChannelInfo.xml");
          JSONObject jsonObject = parseJSONWithXML(inStream, mCurrentActivity, packageName); // 返回JsonObject
          inStream.close();
          // On a match Unity gets {"packageName":...,"channelName":...,"code":"1"}; with no match
          // it gets code "0" and the package name, without a channel name.
          if (null != jsonObject) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetChannelNameCallback", jsonObject.toString());
          } else {
            Log.e(TAG, "get package Name is null");
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("code", "0");
            hashMap.put("packageName", packageName);
            JSONObject error = new JSONObject(hashMap);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetChannelNameCallback", error.toString());
          }
        } catch (Exception e) {
          Log.e(TAG, "Exception " + e);
        }
      }
    });
    Log.d(TAG, "======================================   after getPackageAndChannleName  =========================================");
  }

  /**
   * 使用XMLPullParser提取数据
   */
  public static JSONObject parseJSONWithXML(final InputStream inStream, final Context context, final String applicationPackageName) {
    // Returns null when no entry matches or when parsing throws, because jsonObject is only
    // assigned on a match.
    JSONObject jsonObject = null;
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser xmlPullParser = factory.newPullParser();
      // 设置输入流 并指明编码方式
      xmlPullParser.setInput(inStream, "utf-8");
      // The parser starts at START_DOCUMENT; each loop pass handles the current event, then
      // advances with next().
      int eventType = xmlPullParser.getEventType();
      String packageName = "";
      String channelName = "";
      HashMap<String, String> hashMap = new HashMap<String, String>();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        // getName returns null for events that are not tags, which the equals test below safely
        // treats as no match.
        String nodeName = xmlPullParser.getName();
        switch (eventType) {
        case XmlPullParser.START_TAG:
          // Attributes are read by position, not by name: the first is taken as the package and
          // the second as the channel, so attribute order in the file matters. A tag with fewer
          // than two attributes throws, ending the parse with null.
          if ("AndroidProperty".equals(nodeName)) {
            packageName = xmlPullParser.getAttributeValue(0);
            channelName = xmlPullParser.getAttributeValue(1);
          }
          // This test runs on every start tag, but the two values only change on AndroidProperty
          // tags. Example: an entry with attributes "com.demo" then "ch7" and
          // applicationPackageName "com.demo" returns at once with code "1"; a non-matching entry
          // is passed over.
          if (!packageName.equals("") && !channelName.equals("")) {
            if (packageName.equals(applicationPackageName)) {
              hashMap.put("packageName", packageName);
              hashMap.put("channelName", channelName);
              hashMap.put("code", "1");
              jsonObject = new JSONObject(hashMap);
              // The first matching entry wins; later entries for the same package are never read.
              return jsonObject;
            }
          }
          break;
        }
        eventType = xmlPullParser.next();
      }
    } catch (Exception e) {
      // Errors are logged under the "appstore" tag and the method falls through to return whatever
      // jsonObject holds, which is null here.
      Log.e("appstore", "Exception" + e);
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Replies with PhoneUtil's device type string; a null result is logged and Unity gets no
   * callback.
   */
  public static void getDeviceType() {
    Log.d(TAG, "======================================   before getDeviceType  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String deviceType = PhoneUtil.getDeviceType();
          if (null != deviceType) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetDeviceTypeCallback", deviceType);
          } else
            Log.e(TAG, "get deviceType is null");
        } catch (Exception e) {
          Log.e(TAG, "deviceType Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getDeviceType  =========================================");
  }

  /**
   * 获取剩余内存大小
   * */
  public static void getFreeMemorySize() {
    // The long value is sent as decimal text, e.g. 123456 becomes "123456"; no unit conversion
    // happens here.
    Log.d(TAG, "======================================   before getFreeMemorySize  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          long freeMemorySize = SnailUtil.getFreeMemorySize();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetFreeMemorySizeCallback", freeMemorySize + "");
        } catch (Exception e) {
          Log.e(TAG, "getFreeMemorySize Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after getFreeMemorySize  =========================================");
  }

  /**
   * 获得全部的手机内存大小
   * */
  public static void getAllMemorySize() {
    // Sent as decimal text like getFreeMemorySize, but from SnailUtil.getTotalMemory.
    Log.d(TAG, "======================================   before getAllMemorySize  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          long allMemorySize = SnailUtil.getTotalMemory();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetAllMemorySizeCallback", allMemorySize + "");
        } catch (Exception e) {
          Log.e(TAG, "getAllMemorySize Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getAllMemorySize  =========================================");
  }

  /**
   * Builds one comma-separated key:value string for OngetCpuInfoCallback.
   */
  public static void getCpuInfo() {
    Log.d(TAG, "======================================   before getCpuInfo  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String curCpuFreq = SnailUtil.getCurCpuFreq();
          String maxCpuFreq = SnailUtil.getMaxCpuFreq();
          String minCpuFreq = SnailUtil.getMinCpuFreq();
          String cpuName = SnailUtil.getCpuName();
          StringBuffer buffer = new StringBuffer();
          // Example with 8 cores and no readable minimum:
          // "NumCores:8,CurCpuFreq:1800000,MaxCpuFreq:2000000,MinCpuFreq:,CpuName:X". Null values
          // become empty, so all five keys are present in every reply.
          buffer.append("NumCores:").append(SnailUtil.getNumCores()).append(",");
          buffer.append("CurCpuFreq:").append(curCpuFreq == null ? "" : curCpuFreq).append(",");
          buffer.append("MaxCpuFreq:").append(maxCpuFreq == null ? "" : maxCpuFreq).append(",");
          buffer.append("MinCpuFreq:").append(minCpuFreq == null ? "" : minCpuFreq).append(",");
          buffer.append("CpuName:").append(cpuName == null ? "" : cpuName);
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetCpuInfoCallback", buffer.toString());
          Log.d(TAG, "CPU info = " + buffer.toString());
        } catch (Exception e) {
          Log.e(TAG, "getCpuInfo Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getCpuInfo  =========================================");
  }

  /**
   * 应用版本号
   * */
  public static void getAppVersion() {
    // The version string is sent as returned, with no null check before UnitySendMessage.
    Log.d(TAG, "======================================   before getAppVersion  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String appVersion = SnailUtil.getAppVersion();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetAppVersionCallback", appVersion);
        } catch (Exception e) {
          Log.e(TAG, "getAppVersion Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getAppVersion  =========================================");
  }

  /**
   * 初始化增加闪退提示功能,参数一：错误上报地址；参数二：上传文件地址, 参数三：google breakpad 地址
   */
  public static void initExceptionCatcher(final String errorUrl, final String upLoadFileUrl, final String nativeErrorUrl,
                                          final String gameId, final String gameName, final String channelName, final String roleName,
                                          final String account, final boolean openSubmitPhoneNumber, final String channelID) {
    Log.d(TAG, "======================================   before initExceptionCatcher  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          GoogleBreadpad.enable = false;
          // All identity and address fields are set on the instance from getInstance before
          // SnailUtil.initExceptionCatcher receives it, so that call has to stay last.
          final CatcherInfo catcherInfo = CatcherInfo.getInstance();
          catcherInfo.setErrorUrl(errorUrl);
          catcherInfo.setUploadFileUrl(upLoadFileUrl);
          catcherInfo.setNativeErrorUrl(nativeErrorUrl);
          catcherInfo.setGameId(gameId);
          catcherInfo.setGameName(gameName);
          catcherInfo.setChannelName(channelName);
          catcherInfo.setChannelID(channelID);
          catcherInfo.setRoleName(roleName);
          catcherInfo.setAccount(account);
          SnailUtil.initExceptionCatcher(mCurrentActivity, catcherInfo, openSubmitPhoneNumber);
        } catch (Exception e) {
          Log.e(TAG, "initExceptionCatcher Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after initExceptionCatcher  =========================================");
  }

  /**
   * 获取MAC地址
   */
  public static void getMacAddress() {
    // A null MAC address means Unity gets no callback at all, not an empty string.
    Log.d(TAG, "======================================   before getMacAddress  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String macAddress = SnailUtil.getMacAddress();
          if (null != macAddress)
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetMacAddressCallback", macAddress);
        } catch (Exception e) {
          Log.e(TAG, "getMacAddress Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getMacAddress  =========================================");
  }

  /**
   * 获取设备ID
   */
  public static void getDeviceID() {
    // A null device ID is skipped the same way, so Unity gets no callback.
    Log.d(TAG, "======================================   before getDeviceID  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String deviceId = SnailUtil.getDeviceID();
          if (null != deviceId) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetDeviceIDCallback", deviceId);
          }
        } catch (Exception e) {
          Log.e(TAG, "getDeviceID Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getDeviceID  =========================================");
  }

  /**
   * The post sits in a try logged under "MainTAG", so a call before onCreate is caught; apkName
   * goes to InstallFreeStoreRunnable.
   */
  public static void installFreeStore(final String apkName) {
    Log.d("TAG", "====================================== installFreeStore called");
    try {
      handler.post(new InstallFreeStoreRunnable(apkName));
    } catch (Exception e) {
      Log.e("MainTAG", "" + e.getMessage());
    }
  }

  /**
   * The NullPointerException is thrown inside a posted Runnable with no catch, so it escapes
   * uncaught on the handler's thread, producing a Java-level crash.
   */
  public static void crash() {
    Log.d(TAG, "======================================   before crash  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        // 故意产生null point异常
        throw new NullPointerException();
      }
    });
    Log.d(TAG, "======================================   after crash  =========================================");
  }

  /**
   * 模拟Native崩溃
   */
  public static void crashForNative() {
    // Triggers GoogleBreadpad.nativeTestCrash on the handler thread with no try around it.
    Log.d(TAG, "======================================   before crashForNative  =========================================");
    handler.post(new Runnable() {
      @Override
      public void run() {
        GoogleBreadpad.nativeTestCrash();
      }
    });
    Log.d(TAG, "======================================   after crashForNative  =========================================");
  }

  /**
   * 本地推送
   * 
   * @param type
   *            推送类型（1，设置时间，2，设置时间段，3，选择每日的什么时间推送，4，什么周、具体时间每周推送一次）
   * @param hour 小时
   * @param minute 分钟
   *
   */
  public static void localNotification(final String title, final String message, final int type, final int week, final int hour,
                                       final int minute) {
    // Schedules a notification whose small icon is the drawable named "notification", found by
    // name at run time; getIdentifier returns 0 if the app has no such drawable.
    Log.d(TAG, "======================================   before localNotification  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          TimerNotification t = TimerNotification.getInstance(mCurrentActivity);
          t.setNotification(mCurrentActivity.getResources().getIdentifier("notification", "drawable", mCurrentActivity.getPackageName()),
              title, message);
          // Scheduling is chosen by type in sendNotification; an unknown type sets up the
          // notification text but schedules nothing.
          sendNotification(t, type, week, hour, minute);

        } catch (Exception e) {
          Log.e(TAG, "localNotification Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after localNotification  =========================================");
  }

  /**
   * 本地大图推送
   * 
   * @param type
   *            推送类型（1，设置时间，2，设置时间段，3，选择每日的什么时间推送，4，什么周、具体时间每周推送一次）
   * @param hour 小时
   * @param minute 分钟
   */
  public static void localLargeNotification(final String title, final String message, final int type, final int week, final int hour,
                                            final int minute) {
    // Like localNotification, plus a second drawable named "notification_large" looked up the same
    // way and passed before title and message.
    Log.d(TAG, "======================================   before localLargeNotification  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          TimerNotification t = TimerNotification.getInstance(mCurrentActivity);
          t.setNotification(
              mCurrentActivity.getResources().getIdentifier("notification", "drawable", mCurrentActivity.getPackageName()),
              mCurrentActivity.getResources().getIdentifier("notification_large", "drawable", mCurrentActivity.getPackageName()), title,
              message);
          sendNotification(t, type, week, hour, minute);
        } catch (Exception e) {
          Log.e(TAG, "localLargeNotification Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after localLargeNotification  =========================================");
  }

  /**
   * Maps the type code from Unity to one TimerNotification scheduling call; week is used only by
   * type 4.
   */
  private static void sendNotification(TimerNotification t, final int type, final int week, final int hour, final int minute) {
    // Type 1 with hour 21, minute 30 calls notifyAt(21, 30); type 2 ignores hour and week, so
    // minute 45 calls notifyAfterMinutes(45); type 3 repeats daily at hour:minute; type 4 adds
    // week; any other type, including 0, does nothing and reports nothing.
    switch (type) {
    case 1:
      t.notifyAt(hour, minute);
      break;
    case 2:
      t.notifyAfterMinutes(minute);
      break;
    case 3:
      t.notifyEverydayAt(hour, minute);
      break;
    case 4:
      t.notifyWeeklyAt(week, hour, minute);
      break;
    default:
      break;
    }
  }

  /**
   * 取消所有通知
   */
  public static void cancelNotification() {
    // Cancels through the same TimerNotification obtained with getInstance for the current
    // activity, as the scheduling methods use.
    Log.d(TAG, "======================================   before cancelNotification  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          TimerNotification t = TimerNotification.getInstance(mCurrentActivity);
          t.cancelNotification();
        } catch (Exception e) {
          Log.e(TAG, "cancelNotification Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after cancelNotification  =========================================");
  }

  /**
   * 获取设备生命周期函数ID
   */
  public static void getLifeCycleID() {
    // A null life-cycle ID means no callback is sent to Unity.
    Log.d(TAG, "======================================   before getLifeCycleID  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String lifeCycleId = SnailApp.getLifeCycleID();
          if (null != lifeCycleId) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetLifeCycleIDCallback", lifeCycleId);
          }
        } catch (Exception e) {
          Log.e(TAG, "getLifeCycleID Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getLifeCycleID  =========================================");
  }

  /**
   * 切换场景
   */
  public static void changeScene(final String sceneId) {
    // Runs on the caller's thread without posting, so it does not depend on handler; any exception
    // is only logged.
    Log.d(TAG, "======================================   before changeScene  =========================================");
    try {
      SnailUtil.setSceneID(sceneId);
    } catch (Exception e) {
      Log.e(TAG, "changeScene Exception " + e.getMessage());
    }
    Log.d(TAG, "======================================   after changeScene  =========================================");
  }

  /**
   * 获得当前的电量
   */
  public static void getBatteryLevel() {
    // The int battery level is sent as decimal text; on failure the log reads "getLifeCycleID",
    // the text used here.
    Log.d(TAG, "======================================   before getBatteryLevel  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          int batteryLevel = SnailUtil.getBatteryLevel();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetBatteryLevelCallback", batteryLevel + "");
        } catch (Exception e) {
          Log.e(TAG, "getLifeCycleID Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getBatteryLevel  =========================================");
  }

  /**
   * 保存数据到剪切板中
   */
  public static void setCopy(final String text) {
    // text is passed unchanged to FileUtil.setCopy with the current activity on the handler
    // thread.
    Log.d(TAG, "======================================   before setCopy  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          FileUtil.setCopy(mCurrentActivity, text);
        } catch (Exception e) {
          Log.e(TAG, "setCopy Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after setCopy  =========================================");
  }

  /**
   * 提取剪切板中数据
   */
  public static void getPaste() {
    // A null clipboard result sends nothing, while an empty string is still sent as an empty
    // reply.
    Log.d(TAG, "======================================   before getPaste  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String text = FileUtil.getPaste(mCurrentActivity);
          if (null != text) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetPasteCallback", text);
          }
        } catch (Exception e) {
          Log.e(TAG, "getPaste Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getPaste  =========================================");
  }

  /**
   * 隐藏软键盘
   */
  public static void hideKeyBoard() {
    // No activity is passed; SnailUtil.hideKeyBoard runs on the handler thread with no arguments.
    Log.d(TAG, "======================================   before hideKeyBoard  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailUtil.hideKeyBoard();
        } catch (Exception e) {
          Log.e(TAG, "hideKeyBoard Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after hideKeyBoard  =========================================");
  }

  /**
   * 是否是OBOX
   */
  public static boolean isObox() {
    // Synchronous, and returns its answer directly to the caller instead of through a callback.
    boolean result = false;
    final String model = Build.MODEL;
    if (!TextUtils.isEmpty(model)) {
      // Locale.ENGLISH keeps lower-casing independent of the device locale; for example, model
      // "OBOX-2" becomes "obox-2" and matches, and a null or empty model returns false.
      result = model.toLowerCase(Locale.ENGLISH).contains("obox");
    }
    return result;
  }

  /**
   * 获取是否超派
   */
  public static boolean isMuchPhone() {
    // Synchronous like isObox, returning the answer directly to the caller.
    boolean result = false;
    final String model = Build.MODEL;
    if (!TextUtils.isEmpty(model)) {
      final String mo = model.toLowerCase(Locale.ENGLISH);
      // Any of the three substrings is enough: model "W3D-Pro" lowers to "w3d-pro" and returns
      // true, "Pixel" returns false.
      if (mo.contains("much") || mo.contains("w3d") || mo.contains("w2m")) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Posted to the handler and passed to SnailAnySDKUser without an IS_ANYSDK test; any exception
   * is only logged.
   */
  public static void callCreateRoleFunction(final String strRoleName, final String strRoleId, final String strServrName, final String strServrID) {
    Log.d(TAG, "======================================   before callCreateRoleFunction  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailAnySDKUser.getInstance().callCreateRoleFunction(mCurrentActivity, strRoleName, strRoleId, strServrName, strServrID);
        } catch (Exception e) {
          Log.e(TAG, "callCreateRoleFunction Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after callCreateRoleFunction  =========================================");
  }

  /**
   * Same as callCreateRoleFunction: the level is an int, the server name and ID are strings passed
   * as given.
   */
  public static void callRoleLevelUpFunction(final int nRoleLevel, final String strServrName, final String strServrID) {
    Log.d(TAG, "======================================   before callRoleLevelUpFunction  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailAnySDKUser.getInstance().callRoleLevelUpFunction(mCurrentActivity, nRoleLevel, strServrName, strServrID);
        } catch (Exception e) {
          Log.e(TAG, "callRoleLevelUpFunction Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after callRoleLevelUpFunction  =========================================");
  }

  /**
   * Calls super first, then forwards to the SDK only when IS_ANYSDK is true, the pattern the
   * lifecycle overrides below follow.
   */
  protected void onStart() {
    super.onStart();
    Log.d(TAG, "======================================   onStart  =========================================");

    if (IS_ANYSDK) {
      SnailAnySDKUser.getInstance().callOnStartFunction();
    }
  }

  /**
   * Same forward as onStart, without a log line.
   */
  protected void onRestart() {
    super.onRestart();
    if (IS_ANYSDK) {
      SnailAnySDKUser.getInstance().callOnRestartFunction();
    }
  }

  /**
   * Forwards resume to the SDK when IS_ANYSDK is true; the second log line marks that the forward
   * happened.
   */
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "======================================   onResume  =========================================");
    if (IS_ANYSDK) {
      Log.d(TAG, "======================================   onResume in =========================================");
      SnailAnySDKUser.getInstance().callOnResumeFunction();
    }
  }

  /**
   * Counterpart of onResume, with the same guard and log pair.
   */
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "======================================   onPause  =========================================");
    if (IS_ANYSDK) {
      Log.d(TAG, "======================================   onPause in =========================================");
      SnailAnySDKUser.getInstance().callOnPauseFunction();
    }
  }

  /**
   * The SDK method is called as callOnDestoryFunction, spelled that way, after super.onDestroy.
   */
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "======================================   onDestroy  =========================================");
    if (IS_ANYSDK) {
      SnailAnySDKUser.getInstance().callOnDestoryFunction();
    }
  }

  /**
   * Default back handling runs first, then the log; nothing is forwarded to the SDK.
   */
  public void onBackPressed() {
    super.onBackPressed();
    Log.d(TAG, "======================================   onBackPressed  =========================================");
  }

  /**
   * Runs on the caller's thread without posting, and only when IS_ANYSDK is true.
   */
  public static void callUnlockAchievementsFunction(final String achivementId) {
    if (IS_ANYSDK) {
      SnailAnySDKUser.getInstance().callUnlockAchievementsFunction(achivementId);
    }
  }

  /**
   * Caller's thread, no post, and the current activity goes to the SDK so it can show the
   * achievements screen.
   */
  public static void callShowAchievementsFunction() {
    if (IS_ANYSDK) {
      SnailAnySDKUser.getInstance().callShowAchievementsFunction(mCurrentActivity);
    }
  }

  /**
   * Results go to the Facebook callback manager first, then to the SDK; both only under IS_ANYSDK,
   * the same condition under which onCreate created callManager.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult call");
    super.onActivityResult(requestCode, resultCode, data);
    if (IS_ANYSDK) {
      callManager.onActivityResult(requestCode, resultCode, data);
      SnailAnySDKUser.getInstance().callOnActivityResultFunction(requestCode, resultCode, data);
    }
  }

  protected void onStop() {
    super.onStop();
    Log.d(TAG, "======================================   onStop  =========================================");
    if (IS_ANYSDK) {
      Log.d(TAG, "======================================   onStop in  =========================================");
      SnailAnySDKUser.getInstance().callOnStopFunction();
    }
  }

  /**
   * Forwards the new intent to SnailAnySDKUser after super.onNewIntent; this forward has no
   * IS_ANYSDK test.
   */
  protected void onNewIntent(Intent intent) {
    Log.d(TAG, "onNewIntent call");
    super.onNewIntent(intent);
    SnailAnySDKUser.getInstance().callonNewIntentFunction(intent);
  }

  /**
   * Uses its own Handler on the process main looper rather than the shared handler, so it does not
   * need onCreate to have built handler; each call replaces the object held in api.
   */
  public static void RegisterWechat(final String appId) {
    Log.d(TAG, "======================================   before RegisterWechat  =========================================");
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {

      public void run() {
        try {
          api = WXAPIFactory.createWXAPI(mCurrentActivity, appId);
          api.registerApp(appId);
        } catch (Exception e) {
          Log.e(TAG, "RegisterWechat Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after RegisterWechat  =========================================");
  }

  /**
   * Replies "1" only when RegisterWechat has run and the app reports WeChat installed, otherwise
   * "0"; an exception is swallowed with no reply. Both post to the main looper's queue, so
   * register then check from one thread run in that order.
   */
  public static void CheckWechat() {
    Log.d(TAG, "======================================   before CheckWechat  =========================================");
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {

      public void run() {
        try {
          int isOK = api != null && api.isWXAppInstalled() ? 1 : 0;
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnWechatCheckCallback", "" + isOK);

        } catch (Exception e) {

        }
      }
    });

    Log.d(TAG, "======================================   after CheckWechat  =========================================");
  }

  /**
   * Makes a per-request ID from the type and the current time in milliseconds, e.g. "webpage" plus
   * 12345 gives "webpage12345"; a null type gives just the digits.
   */
  private static String buildTransaction(final String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  /**
   * Shares url as a web page to the WeChat timeline, with the app icon as thumbnail; title is set
   * on the message, while content and image are not passed into it.
   */
  public static void ShareWechatTimeline(final String title, final String content, final String image, final String url) {
    Log.d(TAG, "======================================   before ShareWechatTimeline  =========================================");
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {

      public void run() {
        try {

          WXWebpageObject webObj = new WXWebpageObject();
          webObj.webpageUrl = url;
          WXMediaMessage msg = new WXMediaMessage();
          msg.mediaObject = webObj;
          // The app icon is cast to BitmapDrawable; an icon of another drawable type throws
          // ClassCastException, caught below, and nothing is sent.
          Drawable drawable = mCurrentActivity.getPackageManager().getApplicationIcon(mCurrentActivity.getPackageName());
          BitmapDrawable bd = (BitmapDrawable) drawable;
          // The icon is scaled to 57 by 57 pixels with filtering before conversion to the byte
          // array used as the thumbnail.
          msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bd.getBitmap(), 57, 57, true), true);
          Log.d(TAG, "msg.thumbData Length = " + msg.thumbData.length);
          msg.title = title;
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = MainActivity.buildTransaction("webpage");
          req.message = msg;
          // WXSceneTimeline sends to the timeline rather than to a single chat.
          req.scene = SendMessageToWX.Req.WXSceneTimeline;
          api.sendReq(req);

        } catch (Exception e) {
          Log.e(TAG, "ShareWechatTimeline Exception " + e.getMessage());
        }
      }
    });

    Log.d(TAG, "======================================   after ShareWechatTimeline  =========================================");
  }

  /**
   * Hands both arrays unchanged to SnailUtil.startIllegalAppWatcher on the main looper; the
   * Runnable has no try, so an exception from it is not caught here.
   */
  public static void StartCheckAcc(final String[] cantInstalls, final String[] cantRuns) {
    Log.d(TAG, "======================================   after StartCheckAcc  =========================================");
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        SnailUtil.startIllegalAppWatcher(mCurrentActivity, cantInstalls, cantRuns);
      }
    });
    Log.d(TAG, "======================================   after StartCheckAcc  =========================================");
  }

  /**
   * Stops the watcher on the main looper, again with no try around the call.
   */
  public static void StopCheckAcc() {
    Log.d(TAG, "======================================   after StartCheckAcc  =========================================");
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        SnailUtil.stopIllegalAppWatcher();
      }
    });

    Log.d(TAG, "======================================   after StartCheckAcc  =========================================");
  }

  /**
   * 打开浏览器
   */
  public static void openBrowser(final String url) {
    // Reads UnityPlayer.currentActivity at run time instead of mCurrentActivity, so it uses
    // whichever activity Unity currently reports.
    Log.d(TAG, "======================================   before openBrowser  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          SnailUtil.openBrowser(UnityPlayer.currentActivity, url);
        } catch (Exception e) {
          Log.e(TAG, "callRoleLevelUpFunction Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after openBrowser  =========================================");
  }

  /**
   * 获取网络类型
   */
  public static void getNetWorkType() {
    // The network type int is sent as decimal text; as in openBrowser, the activity is
    // UnityPlayer.currentActivity.
    Log.d(TAG, "======================================   before getNetWorkType  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          int netWorkType = SnailUtil.getNetWorkType(UnityPlayer.currentActivity);
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetNetWorkTypeCallback", netWorkType + "");
        } catch (Exception e) {
          Log.e(TAG, "getNetWorkType Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getNetWorkType  =========================================");
  }

  /**
   * 获取操作系统名称
   */
  public static void getOSName() {
    // String.valueOf turns a null name into the text "null", so Unity always gets a reply unless
    // an exception is thrown.
    Log.d(TAG, "======================================   before getOSName  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String os = SnailUtil.getOSName();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetOSNameCallback", String.valueOf(os));
        } catch (Exception e) {
          Log.e(TAG, "getOSName Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getOSName  =========================================");
  }

  /**
   * 获取操作系统版本
   */
  public static void getOSVersion() {
    // Same as getOSName: a null version is sent as "null".
    Log.d(TAG, "======================================   before getOSVersion  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String osVersion = SnailUtil.getOSVersion();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetOSVersionCallback", String.valueOf(osVersion));
        } catch (Exception e) {
          Log.e(TAG, "getOSVersion Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getOSVersion  =========================================");
  }

  /**
   * 获取设备名称
   */
  public static void getDeviceName() {
    // Same as getOSName: a null device name is sent as "null".
    Log.d(TAG, "======================================   before getDeviceName  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          String deviceName = SnailUtil.getDeviceName();
          UnityPlayer.UnitySendMessage(GAME_OBJECT, "OngetDeviceNameCallback", String.valueOf(deviceName));
        } catch (Exception e) {
          Log.e(TAG, "getDeviceName Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after getDeviceName  =========================================");
  }

  /**
   * 发送卡顿参数
   */
  public static void sendkartunToServer(final String url) {
    // url is passed unchanged, and the result returns through the "sendkartunToServer" listener.
    Log.d(TAG, "======================================   before sendkartunToServer  =========================================");
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          Log.d(TAG, "======================================   before run  =========================================");
          HttpUtil.sendkartunToServer(url, HttpListener.getInstance("sendkartunToServer"));
          Log.d(TAG, "======================================   after run  =========================================");
        } catch (Exception e) {
          Log.e("TAG", "sendkartunToServer Exception " + e.getMessage());
        }
      }
    });
    Log.d(TAG, "======================================   after sendkartunToServer  =========================================");
  }

  /**
   * Runs on the caller's thread without posting and passes callManager as created in onCreate; the
   * result reaches Unity as a code on OnFaceBookShareCallback.
   */
  public static void facebookInviteFriend(final String appLinkUrl, final String previewImageUrl) {
    Log.w(TAG, "appLinkUrl:" + appLinkUrl + "previewImageUrl:" + previewImageUrl);
    SnailFBShare.facebookInvlte(UnityPlayer.currentActivity, appLinkUrl, previewImageUrl, callManager,
        new FacebookCallback<AppInviteDialog.Result>() {
          @Override
          public void onSuccess(AppInviteDialog.Result result) {
            Log.w(TAG, "facebookInviteFriend onSuccess:");
            Log.d(TAG, "UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJEC +OnFaceBookShareCallback:0");
            // Code "0" means the invite succeeded.
            UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT, "OnFaceBookShareCallback", "0");
          }

          @Override
          public void onCancel() {
            Log.w(TAG, "facebookInviteFriend onCancel:");
            Log.d(TAG, "UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJEC +OnFaceBookShareCallback:2");
            // Code "2" means the user cancelled; "1" below is used for errors.
            UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT, "OnFaceBookShareCallback", "2");
          }

          @Override
          public void onError(FacebookException error) {
            Log.w(TAG, "facebookInviteFriend error:" + error);
            Log.d(TAG, "UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJEC +OnFaceBookShareCallback:1");
            // Code "1" means the invite failed; the error itself is only logged.
            UnityPlayer.UnitySendMessage(MainActivity.GAME_OBJECT, "OnFaceBookShareCallback", "1");
          }

          ;
        });
  }

  public static void callShowWebViewFunction(final String url) {
    // IS_ANYSDK is checked at call time here, so without the AnySDK layer nothing is posted at
    // all.
    if (IS_ANYSDK) {
      handler.post(new Runnable() {

        @Override
        public void run() {
          Log.v("appstore", "showNotice|showWebPage");
          SnailAnySDKUser.getInstance().callOnShowWebView(mCurrentActivity, url);
        }
      });
    }
  }

  public static void callShowFBWebViewFunction(final String url) {
    // Same as callShowWebViewFunction but opens the page through callOnShowFBWebView.
    if (IS_ANYSDK) {
      handler.post(new Runnable() {

        @Override
        public void run() {
          Log.v(TAG, "showNotice|showWebPage");
          SnailAnySDKUser.getInstance().callOnShowFBWebView(mCurrentActivity, url);
        }
      });
    }
  }

  public static void showFloatMenu() {
    // Guarded and posted like the web view methods; shows the SDK's float window on the handler
    // thread.
    if (IS_ANYSDK) {
      handler.post(new Runnable() {

        @Override
        public void run() {
          Log.v(TAG, "showFloatMenu");
          SnailAnySDKUser.getInstance().callOnShowFloatWindow();
        }
      });
    }
  }

  public static void hideFloatMenu() {
    // Mirror of showFloatMenu calling callOnHideFloatWindow; its log line reads "showFloatMenu" as
    // well.
    if (IS_ANYSDK) {
      handler.post(new Runnable() {

        @Override
        public void run() {
          Log.v(TAG, "showFloatMenu");
          SnailAnySDKUser.getInstance().callOnHideFloatWindow();
        }
      });
    }
  }

}
