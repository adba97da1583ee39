/*
 * Acts as an invisible routing page: it reads the requested mode from the page arguments,
 * initialises each login provider that BillingFunction enables, then asks for external-storage
 * read permission. When the permission callback reports a grant, it either resumes the saved
 * account through login() or opens an account-switch screen through loginChange(); a denial goes
 * back instead. Lifecycle, activity-result and permission callbacks are relayed to the provider
 * singletons and to PermissionRequest, so providers initialised here receive results from the
 * screens they launch.
 */
package com.cyrorel.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingFunction;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.util.PermissionRequest;

public class LoginAdapterPage extends AbstractEmptyDialogPage {
	
	private static final String TAG = "@CyroRel." + LoginAdapterPage.class.getSimpleName();
	
	private PermissionRequest permissionRequest;
	
	public static final String STATE = "state";
	
	public static final byte STATE_LOGIN = 1;
	
	public static final byte STATE_LOGIN_CHANGE = 2;
	
	/**
	 * Stays 0 when the arguments lack STATE; the granted-permission callback then matches neither
	 * mode and opens nothing.
	 */
	private int state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getPageArgs() != null && getPageArgs().containsKey(STATE)) {
			state = getPageArgs().getInt(STATE);
		}
		
		// google init
		if (BillingFunction.isLoginGoogle()) {
			LoginGoogle.getInstance().init(getContext());
		}
		
		// facebook init
		if (BillingFunction.isLoginFacebook()) {
			LoginFacebook.getInstance().init(getContext());
		}
		
		// amazon init
		if (BillingFunction.isLoginAmazon()) {
			LoginAmazon.getInstance().init(getContext());
		}
		
		// vk init
		if (BillingFunction.isLoginVK()) {
			LoginVK.getInstance().init(getContext());
		}
		
		
		permissionRequest = new PermissionRequest(getActivity());
		// The system's answer reaches this callback only because onRequestPermissionsResult
		// forwards it to the same PermissionRequest instance.
		permissionRequest.startRequest(Manifest.permission.READ_EXTERNAL_STORAGE
				, 10000, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean isAllowed) {
				if (isAllowed) {
					if (state == STATE_LOGIN) {
						login();
					} else if (state == STATE_LOGIN_CHANGE) {
						loginChange();
					}
				} else {
					// A denial leaves both login flows unstarted and pops this page.
					getPageManager().backward();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// vk
		if (BillingFunction.isLoginVK()) {
			LoginVK.getInstance().onResume();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// vk
		if (BillingFunction.isLoginVK()) {
			LoginVK.getInstance().onDestroy();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
		
		// google
		if (BillingFunction.isLoginGoogle()) {
			// Every result goes to each enabled provider unfiltered, so matching requestCode is
			// left to the providers.
			LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
		// facebook
		if (BillingFunction.isLoginFacebook()) {
			LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
		// vk
		if (BillingFunction.isLoginVK()) {
			LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionRequest.onResponse(requestCode, permissions, grantResults);
	}
	
	/**
	 * Resumes the stored account by its type string: no account opens LoginMainPage, and
	 * "type.facebook", "type.google" and "type.vk" run that provider's autoLogin. "type.amazon"
	 * restarts the full LoginAmazon.login flow. Any other type, for example "type.common", goes
	 * straight to BlackDialogPage with the account placed in DataCache.
	 */
	private void login() {
		// The manager is initialised first because getCurrentAccount reads from it.
		AccountManager.initAccountManager(getContext());
		Account account = AccountManager.getCurrentAccount();
		
		if (account == null) {
			Log.d(TAG, "current account is null");
			getPageManager().forward(LoginMainPage.class, false);
		} else if (account.getType().equals("type.facebook")) {
			Log.d(TAG, "current account is facebook");
			LoginFacebook.getInstance().autoLogin();
		} else if (account.getType().equals("type.google")) {
			Log.d(TAG, "current account is google");
			LoginGoogle.getInstance().autoLogin();
		} else if (AccountManager.getCurrentAccount().getType().equals("type.amazon")) {
			Log.d(TAG, "current account is amazon");
			LoginAmazon.getInstance().login();
		} else if (account.getType().equals("type.vk")) {
			Log.d(TAG, "current account is vk");
			LoginVK.getInstance().autoLogin();
		} else {
			// init data
			DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
			DataCache.getInstance().blackDialogAccount.account = account;
			
			// forward
			getPageManager().forward(BlackDialogPage.class);
			
			// clear all page stack
			getPageManager().clearAllPageStack();
		}
	}
	
	/**
	 * Picks the switch screen from DataCache.billingVersion: the three BUTTERFLY_ values listed
	 * open LoginChangePage, and every other value opens LoginMainPage. A null billingVersion
	 * throws NullPointerException in the enum switch.
	 */
	private void loginChange() {
		AccountManager.initAccountManager(getContext());
		
		BillingVersion version = DataCache.getInstance().billingVersion;
		switch (version) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			getPageManager().forward(LoginChangePage.class, false);
			return ;
		default:
			getPageManager().forward(LoginMainPage.class, false);
			return ;
		}
	}
	
}
