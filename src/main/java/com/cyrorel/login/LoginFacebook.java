/*
 * Signs a user in through the Facebook SDK and turns the result into the app's current account.
 * init must run first: it stores the hosting context, initializes the SDK and registers one
 * callback on a new CallbackManager, which the host feeds through onActivityResult. Both login and
 * autoLogin end in requestGraph, which fetches the "me" profile asynchronously behind a
 * non-cancelable loading dialog. Its response leads either to loginSuccess, which stores a
 * BlackDialogAccount in DataCache and moves to BlackDialogPage, or to autoLoginFail, which returns
 * to LoginMainPage. The stored context is cast to Activity and IPageManager, so it must implement
 * both.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFacebook {
    private static LoginFacebook instance;

    private static final String TAG = "@CyroRel." + LoginFacebook.class.getSimpleName();

    private Context context;
    /**
     * Created in init; onActivityResult dereferences it, so a result delivered before init throws
     * a NullPointerException.
     */
    private CallbackManager callbackManager;

    /**
     * Registered with LoginManager in init; only a success continues the flow, while cancel and
     * error are just logged and leave the user on the current page.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "login facebook success");
            AccessToken accessToken = loginResult.getAccessToken();
            requestGraph(accessToken);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "login facebook cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "login facebook error");
            Log.w(TAG, error);
        }
    };

    public static LoginFacebook getInstance() {
        if (instance == null) {
            instance = new LoginFacebook();
        }
        return instance;
    }

    private LoginFacebook() {
    }

    private Context getContext() {
        return context;
    }

    /**
     * The app id is read only for the log; the SDK gets the application context, while the raw
     * context is kept for the loading dialog, the Activity cast in login and page navigation.
     */
    public void init(Context context) {
        String appId = ResUtil.getString("facebook_app_id");
        Log.d(TAG, "facebook_app_id=" + appId);

        this.context = context;

        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + resultCode + ");");
        // Every result is passed on; the CallbackManager itself decides whether the request code
        // belongs to the Facebook login before invoking callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The app account and the SDK's current token are dropped first, so the result always comes
     * from this new login request; only public_profile is requested.
     */
    public void login() {
        AccountManager.clearCurrentAccount();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), Arrays.asList("public_profile"));
    }

    /**
     * With a stored token the profile is fetched at once; otherwise a tracker waits for the first
     * token change, then either fetches the profile or falls back to the login page, and stops
     * after that one event.
     */
    public void autoLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            requestGraph(accessToken);
        } else {
            new AccessTokenTracker() {

                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        requestGraph(accessToken);
                    } else {
                        autoLoginFail();
                    }
                    stopTracking();
                }
            };
        }
    }

    private void requestGraph(final AccessToken accessToken) {
        // Non-cancelable so the user cannot leave before onCompleted runs; onCompleted dismisses
        // it first on every outcome.
        final Dialog dialog = DialogUtil.createLoadDialog(context);
        dialog.setCancelable(false);
        dialog.show();

        Bundle params = new Bundle();
        // Only id, name and token_for_business are asked for; name and business token are read
        // from the JSON, while the user id comes from the access token.
        params.putString("fields", "id,name,token_for_business");

        GraphRequest.Callback callback = new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse graphResponse) {
                dialog.dismiss();

                JSONObject jsonObject = graphResponse.getJSONObject();
                if (jsonObject == null) {
                    // the request failed (no network, a token no longer valid): back to the login screen
                    autoLoginFail();
                    return;
                }
                Log.d(TAG, jsonObject.toString());

                // Empty defaults: getString throws on a missing field and the catch keeps whatever
                // was read before, e.g. a response without token_for_business yields the name and
                // an empty tokenBusiness.
                String userName = "";
                String tokenBusiness = "";

                try {
                    userName = jsonObject.getString("name");
                    tokenBusiness = jsonObject.getString("token_for_business");
                } catch (Exception e) {
                }

                String userId = accessToken.getUserId();
                String token = accessToken.getToken();

                loginSuccess(userName, userId, token, tokenBusiness);
            }
        };

        // Graph path "me" with a null HTTP method, so the SDK uses its default GET; the callback
        // runs when the request completes.
        GraphRequest request = new GraphRequest(accessToken, "me", params, null, callback);
        request.executeAsync();
    }

    private void loginSuccess(String userName, String userId, String token, String tokenBusiness) {
        Log.d(TAG, "facebook userName=" + userName);
        Log.d(TAG, "facebook userId=" + userId);
        Log.d(TAG, "facebook token received");
        Log.d(TAG, "facebook tokenBusiness=" + tokenBusiness);

        // The Account carries only its type; the user data travel separately in the
        // BlackDialogAccount stored on DataCache.
        Account account = new Account();
        account.setType("type.facebook");
        AccountManager.setCurrentAccount(account);

        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        blackDialogAccount.tokenBusiness = tokenBusiness;
        DataCache.getInstance().blackDialogAccount = blackDialogAccount;

        ((IPageManager) getContext()).forward(BlackDialogPage.class);
        ((IPageManager) getContext()).clearAllPageStack();
    }

    /**
     * Also reached when the graph request returns no JSON, so a failed fetch lands on
     * LoginMainPage with the page stack cleared.
     */
    private void autoLoginFail() {
        ((IPageManager) getContext()).forward(LoginMainPage.class);
        ((IPageManager) getContext()).clearAllPageStack();
    }

}
