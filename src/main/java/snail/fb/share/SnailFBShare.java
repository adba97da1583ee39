package snail.fb.share;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

/**
 * Facebook 分享与邀请
 */
public class SnailFBShare {
    private static final String TAG = "SnailFBShare";

    /**
     * Only initializes the Facebook SDK with the application context; callbackManager and callback
     * are not used here.
     */
    public static void initFB(Activity activity, CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    /**
     * 邀请好友：显示 Facebook 的应用邀请对话框，结果回调 callback
     */
    public static void facebookInvlte(Activity activity, String appLinkUrl, String previewImageUrl,
                                      CallbackManager callbackManager, FacebookCallback<AppInviteDialog.Result> callback) {
        Log.d(TAG, "facebookInvlte " + appLinkUrl);
        AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl)
                .setPreviewImageUrl(previewImageUrl).build();
        AppInviteDialog dialog = new AppInviteDialog(activity);
        // Results arrive only if the activity passes onActivityResult on to callbackManager.
        dialog.registerCallback(callbackManager, callback);
        dialog.show(content);
    }
}
