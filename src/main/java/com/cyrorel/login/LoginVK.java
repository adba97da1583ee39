/*
 * Wraps VK SDK login in a single shared instance tied to the activity passed to init. That context
 * is cast to both Activity and IPageManager, and the activity must forward onResume, onDestroy and
 * onActivityResult. login starts authorization, and the SDK listener's onReceiveNewToken stores
 * the token and calls requestVK. autoLogin reuses a saved token or falls back to LoginMainPage.
 * requestVK fetches the user's name, and loginSuccess places a vk-type account and its token data
 * in DataCache before opening BlackDialogPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import org.json.JSONException;

public class LoginVK {
    private static final String TAG = "@CyroRel." + LoginVK.class.getSimpleName();
	private static LoginVK instance;
	/**
	 * Creates the instance on first call, with no locking.
	 */
	public static LoginVK getInstance() {
		if (instance == null) {
			instance = new LoginVK();
		}
		return instance;
	}
    private static final String[] sMyScope = new String[]{
            "friends",
            "wall",
            "photos",
            "nohttps",
    };

	private LoginVK() {}
    
    private Context context;
    protected Context getContext() {
    	return context;
    }
    protected Activity getActivity() {
    	return (Activity) context;
    }
	/**
	 * Must run before any other method, since context stays null until here. The app id is read
	 * from string resources, and only the first certificate fingerprint is logged.
	 */
	public void init(Context context) {
    	String vk_app_id = ResUtil.getString("vk_app_id");
    	Log.d(TAG, "vk_app_id=" + vk_app_id);
    	this.context = context;
        VKUIHelper.onCreate(getActivity());
        VKSdk.initialize(sdkListener, vk_app_id);
        String[] fingerprints = VKUtil.getCertificateFingerprint(getContext(), getContext().getPackageName());
        Log.d(TAG, "Fingerprint=" + fingerprints[0]);
	}
	
    public void onResume() {
    	VKUIHelper.onResume(getActivity());
    }
    
    public void onDestroy() {
    	VKUIHelper.onDestroy(getActivity());
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult(requestCode="+requestCode+",resultCode="+resultCode+");");
        VKUIHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
    
    /**
     * 登录
     */
    public void login() {
    	// The outcome comes back through sdkListener, and onReceiveNewToken continues the flow.
    	VKSdk.authorize(sMyScope, true, false);
    }
    
    /**
     * 自动登录
     */
    public void autoLogin() {
    	// With a stored token, it skips authorization and goes straight to the profile request;
    	// with none, it goes to LoginMainPage.
    	if (VKSdk.getAccessToken()!=null) {
    		requestVK(VKSdk.getAccessToken());
    	} else {
    		autoLoginFail();
    	}
    }

    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
        	Log.d(TAG, "onCaptchaError():" + captchaError.toString());
            new VKCaptchaDialog(captchaError).show(getContext());
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
        	Log.d(TAG, "onTokenExpired():" + expiredToken.toString());
            // An expired token starts a new authorization with the same scope, which again ends in
            // onReceiveNewToken.
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
        	// A denial is only logged, so the current page stays as it is.
        	Log.d(TAG, "onAccessDenied():" + authorizationError.toString());
        }

        @Override
		public void onReceiveNewToken(VKAccessToken newToken) {
        	Log.d(TAG, "login vk success");
            // Stores the new token in the SDK before the profile request that completes the login.
            VKSdk.setAccessToken(newToken, true);
            requestVK(newToken);
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
        	Log.d(TAG, "onAcceptUserToken():" + token.toString());
        }
    };
    
    // Fetches the user's name, then continues the login with the token data
    private void requestVK(final VKAccessToken accessToken) {
    	Dialog dialog = DialogUtil.createLoadDialog(getContext());
    	dialog.show();
		// Asks for the signed-in user's id, first name, last name and sex.
		VKRequest request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,sex"));
        request.secure = true;
		request.useSystemLanguage = false;
		long id = request.registerObject();
		request = VKRequest.getRegisteredRequest(id);
		request.unregisterObject();
		request.executeWithListener(new VKRequest.VKRequestListener(){
			@Override
			public void onComplete(VKResponse response) {
				dialog.dismiss();
				String name = "";
				try {
					String first_name = response.json.getJSONArray("response").getJSONObject(0).getString("first_name");
					String last_name = response.json.getJSONArray("response").getJSONObject(0).getString("last_name");
					// Joins the last name and first name with no separator, so last "B" and first
					// "A" give "BA". If parsing fails, the name stays empty and login still goes
					// on.
					name = last_name + first_name;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String userId = accessToken.userId;
				String token = accessToken.accessToken;
				String secret = accessToken.secret;
				loginSuccess(name, userId, token, secret);
			}
			@Override
			public void onError(VKError error) {
				dialog.dismiss();
				// Any request error sends the user to LoginMainPage, even right after a fresh
				// authorization.
				autoLoginFail();
			}
			public void onProgress(VKRequest.VKProgressType progressType,long bytesLoaded,long bytesTotal) {

			}
			@Override
			public void attemptFailed(VKRequest request,int attemptNumber,int totalAttempts) {
				// The loading dialog is closed only after the final retry fails.
				if (attemptNumber >= totalAttempts) {
					dialog.dismiss();
				}
			}
		});
    }
    
    /**
     * The Account carries only its type. The name, user id, token and secret travel in the
     * BlackDialogAccount that BlackDialogPage reads from DataCache, and the page stack is cleared
     * after moving on.
     */
    private void loginSuccess(String userName, String userId, String token, String secret) {
		Log.d(TAG, "vk userName=" + userName);
		Log.d(TAG, "vk userId=" + userId);
		
		Account account = new Account();
		account.setType("type.vk");
		AccountManager.setCurrentAccount(account);
		
		BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
		blackDialogAccount.account = account;
		blackDialogAccount.userName = userName;
		blackDialogAccount.userId = userId;
		blackDialogAccount.token = token;
		blackDialogAccount.secret = secret;
		DataCache.getInstance().blackDialogAccount = blackDialogAccount;
		((IPageManager)getContext()).forward(BlackDialogPage.class);
		((IPageManager)getContext()).clearAllPageStack();
    }
    
    /**
     * Opens the main login page and clears the stack, so back does not return to the loading
     * state.
     */
    private void autoLoginFail() {
    	((IPageManager)getContext()).forward(LoginMainPage.class);
    	((IPageManager)getContext()).clearAllPageStack();    	
    }
}
