package snail.fb.share;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;

/**
 * Facebook 分享与邀请
 */
public class SnailFBShare {

    public static void initFB(Activity activity, CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static void facebookInvlte(Activity activity, String appLinkUrl, String previewImageUrl,
                                      CallbackManager callbackManager, FacebookCallback<AppInviteDialog.Result> callback) {
    }
}
