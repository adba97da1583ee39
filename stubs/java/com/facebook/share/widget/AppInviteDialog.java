/*
 * Stand-in for the Facebook Android SDK's com.facebook.share.widget.AppInviteDialog (a sign-in service's
 * dialog, not rebuilt): with no Facebook user signed in (AccessToken) it answers an error; otherwise it shows
 * the invitation and the player sends it or cancels.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private final Activity activity;
    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Kept directly; the SDK delivers results through the CallbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final AppInviteContent content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnUiThread(content);
            }
        });
    }

    private void showOnUiThread(final AppInviteContent content) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("no Facebook user is signed in"));
            return;
        }
        new AlertDialog.Builder(activity).setTitle("Invite your friends").setMessage(content.getApplinkUrl())
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle data = new Bundle();
                        data.putString("applink_url", content.getApplinkUrl());
                        callback.onSuccess(new Result(data));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setCancelable(false).show();
    }

    public static class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
