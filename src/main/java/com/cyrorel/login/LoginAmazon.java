/*
 * Singleton that runs the Amazon login in three asynchronous stages chained through listeners. It
 * authorizes the profile and postal_code scopes, fetches the profile for email and user id, then
 * fetches an access token. The profile results wait in the userName and userId fields until the
 * token stage combines them into a BlackDialogAccount in DataCache and opens BlackDialogPage. init
 * must run before login because it supplies the context, the loading dialog and the main-thread
 * handler. That context must also implement IPageManager for the final navigation.
 */
package com.cyrorel.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.DialogUtil;

public class LoginAmazon {

	private static final String TAG = "@CyroRel." + LoginAmazon.class.getSimpleName();

	private static final String[] APP_SCOPE = {
		"profile",
		"postal_code",
	};

	private static LoginAmazon instance;

	private Context context;
	private Dialog dialog;
	/**
	 * Bound to the main looper so that dialog show and dismiss requested from listener callbacks
	 * run on the UI thread.
	 */
	private Handler handler;
	private AmazonAuthorizationManager mAuthManager;

	/**
	 * Every caller shares one instance, so the context from the most recent init call is the one
	 * used.
	 */
	public static LoginAmazon getInstance() {
		if (instance == null) {
			instance = new LoginAmazon();
		}

		return instance;
	}

	private LoginAmazon() {

	}

	public void init(Context context) {
		this.context = context;

		// init dialog
		dialog = DialogUtil.createLoadDialog(getContext());
		// The loading dialog cannot be cancelled by the user and stays up until a profile or token
		// callback dismisses it.
		dialog.setCancelable(false);

		// init handler
		handler = new Handler(Looper.getMainLooper());
	}

	private void showDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	private void dismissDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	private Context getContext() {
		return this.context;
	}

	/**
	 * Builds a new AmazonAuthorizationManager on each call. An IllegalArgumentException is
	 * reported only by toast and log, with no navigation.
	 */
	public void login() {
		try {
			Log.d(TAG, "login amazon start");

			mAuthManager = new AmazonAuthorizationManager(getContext(), Bundle.EMPTY);

			mAuthManager.authorize(APP_SCOPE, Bundle.EMPTY, new AuthorizationListenerImp());
		} catch (IllegalArgumentException e) {
			Toast.makeText(getContext(), "APIKey is incorrect or does not exist.", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.", e);
		}
	}

	/**
	 * The stored account carries only its type. The user details travel alongside it in the
	 * BlackDialogAccount, and the token is logged only as present or absent.
	 */
	private void loginSuccess(String userName, String userId, String token) {
		Log.d(TAG, "amazon userName=" + userName);
		Log.d(TAG, "amazon userId=" + userId);
		Log.d(TAG, "amazon token received=" + (token != null));

		// account
		Account account = new Account();
		account.setType("type.amazon");

		// account manager
		AccountManager.setCurrentAccount(account);

		// init data
		BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
		blackDialogAccount.account = account;
		blackDialogAccount.userName = userName;
		blackDialogAccount.userId = userId;
		blackDialogAccount.token = token;
		DataCache.getInstance().blackDialogAccount = blackDialogAccount;

		// forward
		((IPageManager) getContext()).forward(BlackDialogPage.class);

		// clear all page stack
		((IPageManager) getContext()).clearAllPageStack();
	}

	private class AuthorizationListenerImp implements AuthorizationListener {

		@Override
		public void onSuccess(Bundle response) {
			Log.d(TAG, "login amazon success");

			// show dialog
			showDialog();

			// get profile
			mAuthManager.getProfile(new ProfileListener());
		}

		@Override
		public void onCancel(Bundle cause) {
			Log.d(TAG, "login amazon cancel");
		}

		@Override
		public void onError(AuthError ae) {
			Log.d(TAG, "login amazon error");
		}

	}

	private class ProfileListener implements APIListener {

		@Override
		public void onSuccess(Bundle response) {
			Bundle profileBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
			// A missing profile bundle ends the flow: the dialog is dismissed and no token is
			// requested.
			if (profileBundle != null) {
				Log.d(TAG, "amazon get profile success");

				// The email, not a display name, becomes userName.
				userName = profileBundle.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);
				userId = profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);

				mAuthManager.getToken(APP_SCOPE, new TokenListener());
			} else {
				// dismiss dialog
				dismissDialog();

				Log.d(TAG, "amazon get profile retrieving");
			}
		}

		@Override
		public void onError(AuthError ae) {
			Log.d(TAG, "amazon get profile error");

			// dismiss dialog
			dismissDialog();
		}
	}

	private class TokenListener implements APIListener {

		@Override
		public void onSuccess(Bundle response) {
			Log.d(TAG, "amazon get token success");

			token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);

			// dismiss dialog
			dismissDialog();

			// Combines this token with the userName and userId stored by ProfileListener.
			loginSuccess(userName, userId, token);
		}

		@Override
		public void onError(AuthError ae) {
			// dismiss dialog
			dismissDialog();

			Log.d(TAG, "amazon get token error");
		}

	}

	/**
	 * Written by the listeners, so these hold values from the most recent attempt.
	 */
	private String userName;

	private String userId;

	private String token;

}
