/*
 * Runs the first step of password recovery. The user enters an account, and a query request checks
 * whether that account has a bound email. If it has one, the email is shown, the account field is
 * locked and the hidden layout is revealed so a send request can be made. A successful send
 * forwards to ForgetPwdPage2 with the account. accountString is captured when the query is issued
 * and reused by the send step. The session fields let onHttpResult tell which request a result
 * belongs to.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ForgetPwdQueryEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.ForgetPwdQueryEmailResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

public class ForgetPwdPage extends AbstractDialogPage implements
		View.OnClickListener, OnHttpResultListener {
	/**
	 * A single HttpApp serves both requests; its results come back through onHttpResult, because
	 * this page is registered as its listener in onCreate.
	 */
	private HttpApp httpApp;
	/**
	 * Each click replaces this field, so onHttpResult only matches the most recent query session.
	 */
	private HttpSession forgetPwdQueryEmailSession;
	private HttpSession forgetPwdSendEmailSession;
	private View buttonBack;
	private EditText inputAccount;
	private View buttonCaptcha;
	private View layout;
	private TextView textEmail;
	private View button;
	/**
	 * Taken from the input when the query is sent, not when the send button is pressed.
	 */
	private String accountString;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_forget_pwd_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		inputAccount = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_input_account"));
		buttonCaptcha = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_button_captcha"));
		layout = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_layout"));
		textEmail = (TextView) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_text_email"));
		button = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_button"));
		buttonCaptcha.setOnClickListener(this);
		button.setOnClickListener(this);

		// Kept hidden until a query reports that the account has a bound email.
		layout.setVisibility(View.INVISIBLE);
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonCaptcha)) {
			// Empty input stops here with a prompt, and no request is sent.
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(),
						ResUtil.getString("cyrorel_forget_pwd_input_account"));
			} else {
				forgetPwdQueryEmailSession = new ForgetPwdQueryEmailSessionAbroad(
						accountString);
				httpApp.request(forgetPwdQueryEmailSession);
			}
		} else if (v.equals(button)) {
			// Uses the account captured by the last query click, not the current text of the
			// input.
			forgetPwdSendEmailSession = new ForgetPwdSendEmailSessionAbroad(
					accountString);
			httpApp.request(forgetPwdSendEmailSession);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// When isSuccess() is false, nothing is shown to the user.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			// The response data is cast to String before it is parsed.
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdQueryEmailSession)) {
				ForgetPwdQueryEmailResponse response = new ForgetPwdQueryEmailResponse(
						responseString);
				// Code 1 is the success path; any other code shows the server's message as a
				// toast.
				if (response.getCode() == 1) {
					// A successful query for an account with no bound email keeps the page in its
					// first state and only shows a toast.
					if (response.isBind() == false) {
						Toast.makeText(
								getContext(),
								ResUtil.getString("cyrorel_forget_pwd_error_can_not_use"),
								Toast.LENGTH_SHORT).show();
					} else {
						textEmail.setText(BillingStringUtil
								.showEmail(response.getEmail()));
						// Disabling the input keeps the displayed account consistent with
						// accountString, which the send step uses.
						inputAccount.setEnabled(false);
						buttonCaptcha.setVisibility(View.INVISIBLE);
						layout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdSendEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					Toast.makeText(getContext(),
							ResUtil.getString("cyrorel_forget_pwd_send_ok"), Toast.LENGTH_SHORT).show();
					Bundle args = new Bundle();
					// ForgetPwdPage2 reads this value back under the same "account" key.
					args.putString("account", accountString);
					getPageManager().forward(ForgetPwdPage2.class, args);
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
