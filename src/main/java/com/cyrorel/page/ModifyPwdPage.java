/*
 * Changes the password of the current account. The page shows the account name and checks the old
 * password and two new entries. It rejects a new password equal to the old one, then sends the
 * change through BillingSessionHttpApp. That app gets its session from a listener callback, not
 * from a session built up front. On success the stored account's password is updated and the page
 * goes back. The host's billing callback then receives the new password, either plain or as an MD5
 * digest depending on DataCache.billingLoginCallbackType, and a confirmation toast is shown.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ModifyPwdSessionAbroad;
import com.cyrorel.session.response.ModifyPwdResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ResUtil;

public class ModifyPwdPage extends AbstractDialogPage implements
		View.OnClickListener, OnHttpResultListener {
	/**
	 * Assigned inside the session listener, so it always holds the most recently built session;
	 * onHttpResult matches results against it.
	 */
	private HttpSession modifyPwdSession;
	private View buttonBack;
	private View buttonClose;
	private TextView textAccount;
	private EditText inputOldPwd;
	private EditText inputNewPwd1;
	private EditText inputNewPwd2;
	private View button;
	/**
	 * oldPwd and pwdString are stored on click so the deferred session factory and the result
	 * handler both see the same values.
	 */
	private String oldPwd;
	private String pwdString;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_modify_pwd_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil
				.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		textAccount = (TextView) findViewById(ResUtil
				.getViewId("cyrorel_modify_pwd_text_account"));
		inputOldPwd = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_modify_pwd_input_old_pwd"));
		inputNewPwd1 = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_modify_pwd_input_new_pwd1"));
		inputNewPwd2 = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_modify_pwd_input_new_pwd2"));
		button = findViewById(ResUtil
				.getViewId("cyrorel_modify_pwd_button"));
		button.setOnClickListener(this);

		// A current account must exist when the page opens, because it is dereferenced here
		// without a check.
		Account account = AccountManager.getCurrentAccount();
		textAccount.setText(account.getAccount());
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			// Close finishes the whole hosting activity, while back pops only this page.
			getActivity().finish();
		} else if (v.equals(button)) {
			// Empty checks run in order: old password, new password, repeat. The first empty field
			// shows its own prompt and returns.
			oldPwd = inputOldPwd.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				MyAlertDialog
						.show(getContext(),
								ResUtil.getString("cyrorel_modify_pwd_input_old_pwd"));
				return;
			}
			pwdString = inputNewPwd1.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog
						.show(getContext(),
								ResUtil.getString("cyrorel_modify_pwd_input_new_pwd1"));
				return;
			}
			String pwdString2 = inputNewPwd2.getText().toString();
			if (TextUtils.isEmpty(pwdString2)) {
				MyAlertDialog
						.show(getContext(),
								ResUtil.getString("cyrorel_modify_pwd_input_new_pwd2"));
				return;
			}
			if (AccountCheck.isValidPwd(getContext(),
					AccountManager.getCurrentAccount().getAccount(), pwdString,
					pwdString2)) {
				// This runs only after isValidPwd passes. For example, old "abc123" with "abc123"
				// entered twice gets past validation (if valid) and then stops here with the
				// same-as-old prompt.
				if (pwdString.equals(oldPwd)) {
					MyAlertDialog.show(getContext(),
							ResUtil.getString("cyrorel_pwd_invalid_same_old"));
					return;
				}
				requestModifyPwd();
			}
		}
	}

	private void requestModifyPwd() {
		// The session is created inside getRequestHttpSesssion. Each call builds a new
		// ModifyPwdSessionAbroad from oldPwd and pwdString and overwrites modifyPwdSession.
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(
				getContext(),
				new BillingSessionHttpApp.RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						modifyPwdSession = new ModifyPwdSessionAbroad(oldPwd,
								pwdString);
						return modifyPwdSession;
					}
				});
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(modifyPwdSession)) {
				ModifyPwdResponse reponse = new ModifyPwdResponse(
						responseString);
				if (reponse.getCode() == 1) {
					// The current Account object gets the new password and is saved back, so the
					// stored credentials match the server.
					Account account = AccountManager.getCurrentAccount();
					account.setPwd(pwdString);
					AccountManager.setAccount(account);
					getPageManager().backward();

					String action = "action.modify.pwd";
					// NORMAL passes the plain new password and PWD_MD5 passes BillingEncode.MD5 of
					// it, both with code 1 and "action.modify.pwd"; any other type sends no
					// callback.
					if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
						DataCache.getInstance().userCenterParams.billingCallback
								.onCallback(1, action,
										new String[] { pwdString });
					} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
						DataCache.getInstance().userCenterParams.billingCallback
								.onCallback(
										1,
										action,
										new String[] { BillingEncode
												.MD5(pwdString) });
					}

					Toast.makeText(getContext(),
							ResUtil.getString("cyrorel_modify_pwd_ok"),
							Toast.LENGTH_SHORT).show();
				} else {
					// getErrorMsg is preferred when it is non-empty; otherwise getMessage is
					// shown.
					if (!TextUtils.isEmpty(reponse.getErrorMsg())) {
						Toast.makeText(getContext(), reponse.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), reponse.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
