/*
 * Binds an email address in two steps: first a captcha is requested for the address, then the
 * captcha is submitted together with that same address. Each step builds its session inside the
 * request listener and stores it in a field, and onHttpResult tells the replies apart by comparing
 * the returned session with those fields. The captcha input and the bind button stay hidden until
 * the send step returns code 1, so binding can only start after a captcha has been sent. A
 * successful bind goes back one page and reports the email to the host callback.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindEmailSendSessionAbroad;
import com.cyrorel.session.abroad.BindEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

/**
 * 邮箱绑定
 */
public class BindEmailPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private View buttonBack;
	private View buttonClose;
	private EditText inputEmail;
	private View button;
	private EditText inputCaptcha;
	private Button buttonCaptcha;
	private ButtonCountDown buttonCountDown;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_bind_email_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		inputEmail = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_email_input"));
		buttonCaptcha = (Button) findViewById(ResUtil.getViewId("cyrorel_bind_email_button_captcha"));
		buttonCaptcha.setOnClickListener(this);
		inputCaptcha = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_email_input_captcha"));

		button = findViewById(ResUtil.getViewId("cyrorel_bind_email_button"));
		button.setOnClickListener(this);

		// Hidden at start; onHttpResult shows both once a captcha send succeeds.
		inputCaptcha.setVisibility(View.GONE);
		button.setVisibility(View.GONE);

		// The countdown is tied to the captcha button and is started only after a successful send.
		buttonCountDown = new ButtonCountDown(buttonCaptcha);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(buttonCaptcha)) {
			// email is set only here, so the bind request later reuses the address that passed
			// this check.
			email = inputEmail.getText().toString();
			if (TextUtils.isEmpty(email)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_email_input"));
			} else if (!BillingStringUtil.isValidEmail(email)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_email"));
			} else {
				// Empty input and a bad format each show a dialog and send nothing.
				requestBindEmailSend();
			}
		} else if (v.equals(button)) {
			// The captcha is only checked for being non-empty; its correctness is left to the
			// server reply.
			captcha = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captcha)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
			} else {
				requestBindEmail();
			}
		}
	}

	private String email;
	private HttpSession bindEmailSendSession;

	private void requestBindEmailSend() {
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(),
				new BillingSessionHttpApp.RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						bindEmailSendSession = new BindEmailSendSessionAbroad(email);
						return bindEmailSendSession;
					}
				});
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}

	private String captcha;
	private HttpSession bindEmailSession;

	private void requestBindEmail() {
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(),
				new BillingSessionHttpApp.RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						bindEmailSession = new BindEmailSessionAbroad(email, captcha);
						return bindEmailSession;
					}
				});
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			if (httpSession.equals(bindEmailSendSession)) {
				String responseString = (String) httpSession.getResponseData();
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_bind_send_ok"), Toast.LENGTH_SHORT).show();
					// Locking the email input keeps the address on screen equal to the stored one
					// that the bind request will send.
					inputEmail.setEnabled(false);
					// Started with 60 each time a send succeeds.
					buttonCountDown.start(60);
					inputCaptcha.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
				} else {
					// Any code other than 1 shows the server message as a short toast, and the
					// captcha input stays hidden.
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(bindEmailSession)) {
				String responseString = (String) httpSession.getResponseData();
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					// The page goes back before the host is told, with action.bind.email and the
					// bound address as the only data item.
					getPageManager().backward();
					final String action = "action.bind.email";
					DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, new String[] { email });
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

}
