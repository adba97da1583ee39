/*
 * Runs the second step of password recovery for the account passed in the page argument "account".
 * A code has already been sent by the previous page, so the send button's countdown starts at
 * once. The user can resend the code, which restarts the countdown only after the server confirms
 * it. The user can also submit the captcha with a new password entered twice. After a successful
 * reset, the account and new password are stored through AccountManager and the page stack is
 * unwound. Results are told apart by comparing the returned session with the two session fields.
 */
package com.cyrorel.page;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ForgetPwdResetEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

public class ForgetPwdPage2 extends AbstractDialogPage implements View.OnClickListener,
		OnHttpResultListener {
	/**
	 * One HttpApp carries both the resend and reset requests and reports back to onHttpResult.
	 */
	private HttpApp httpApp;
	private HttpSession forgetPwdSendEmailSession;
	private HttpSession forgetPwdResetEmailSession;
	private View buttonBack;
	private EditText inputCaptcha;
	private EditText inputPwd;
	private EditText inputPwd2;
	private Button buttonSend;
	private View button;
	/**
	 * Read once in onCreate; it is the account for both the resend and the reset requests.
	 */
	private String accountString;
	private String captchaString;
	private String pwdString;
	private ButtonCountDown buttonCountDown;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_forget_pwd2_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		// The key must match the one ForgetPwdPage puts into the args when forwarding.
		accountString = getPageArgs().getString("account");
		inputCaptcha = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_input_captcha"));
		inputPwd = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_input_pwd"));
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		inputPwd2 = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_input_pwd2"));
		inputPwd2.setTypeface(Typeface.SANS_SERIF);
		buttonSend = (Button) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_button_send"));
		button = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_button"));
		buttonSend.setOnClickListener(this);
		button.setOnClickListener(this);
		buttonCountDown = new ButtonCountDown(buttonSend);
		// Started straight away because the previous page's send step already delivered a code.
		buttonCountDown.start(60);
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonSend)) {
			// A fresh session replaces the field on every resend, so only the latest resend result
			// is matched.
			forgetPwdSendEmailSession = new ForgetPwdSendEmailSessionAbroad(
					accountString);
			httpApp.request(forgetPwdSendEmailSession);
		} else if (v.equals(button)) {
			// The fields are checked in a fixed order: password, repeat, then captcha. The first
			// empty one shows its own prompt and returns.
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog.show(getContext(),
						ResUtil.getString("cyrorel_forget_pwd_input_pwd"));
				return;
			}
			String pwd2 = inputPwd2.getText().toString();
			if (TextUtils.isEmpty(pwd2)) {
				MyAlertDialog.show(getContext(),
						ResUtil.getString("cyrorel_forget_pwd_input_pwd_repeat"));
				return;
			}
			captchaString = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captchaString)) {
				MyAlertDialog.show(getContext(),
						ResUtil.getString("cyrorel_forget_pwd_input_captcha"));
				return;
			}
			// The reset request goes out only when AccountCheck.isValidPwd returns true for the
			// account and both password entries.
			if (AccountCheck.isValidPwd(getContext(), accountString, pwdString,
					pwd2)) {
				forgetPwdResetEmailSession = new ForgetPwdResetEmailSessionAbroad(
						accountString, captchaString, pwdString);
				httpApp.request(forgetPwdResetEmailSession);
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdSendEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					Toast.makeText(getContext(),
							ResUtil.getString("cyrorel_forget_pwd_send_ok"),
							Toast.LENGTH_SHORT).show();
					// The countdown restarts only when the resend succeeds (code 1). A failed
					// resend leaves it unchanged and shows the server message.
					buttonCountDown.start(60);
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdResetEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					// A new Account is built from the recovered account and the new password, then
					// stored with setAccount.
					Account account = new Account();
					account.setAccount(accountString);
					account.setPwd(pwdString);
					AccountManager.setAccount(account);
					// The stack is trimmed with clearPageStack(1) first, and backward() then acts
					// on what remains.
					getPageManager().clearPageStack(1);
					getPageManager().backward();
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
