/*
 * Dialog page that binds an account name and password to the current account. onCreate wires the
 * close and confirm buttons and builds the protocol text with clickable links that open
 * WebViewPage. onClick checks the input according to DataCache's billingVersion and sends a
 * BindAccountSessionAbroad request. onHttpResult matches the reply to that session, updates the
 * stored account, reports the old and new credentials through the billing callback, and moves on
 * to BlackDialogPage.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class BindAccountPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private EditText inputAccount;
	private EditText inputPwd;
	private TextView buttonProtocol;
	private View buttonClose;
	// 确定
	private View button;
	/**
	 * Captured on each confirm click and read again in onHttpResult, so the reply uses the values
	 * from the most recent click.
	 */
	private String accountString;
	private String pwdString;

	/**
	 * Set only when the request builds its session, so onHttpResult can tell this reply apart from
	 * others sent to the same listener.
	 */
	private HttpSession bindAccountSession;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_bind_account_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		// 账号 密码
		inputAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_account_input_account"));
		inputPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_account_input_pwd"));

		buttonProtocol = (TextView) findViewById(ResUtil.getViewId("cyrorel_bind_button_protocol"));
		// Cleared before appending, so the text holds only the parts built here.
		buttonProtocol.setText("");
		buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));

		TextViewSpan textViewSpan = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
		textViewSpan.setColor(0xFF048FFB);
		textViewSpan.setOnClick(new TextViewSpan.OnClick() {
			@Override
			public void onTextViewSpanClick() {
				Bundle args = new Bundle();
				args.putString("title", ResUtil.getString("cyrorel_register_protocol_text2"));
				args.putString("url", ResUtil.getString("cyrorel_config_register_protocol"));
				// The default forward saves this page on the stack, so going back from the web
				// page returns here.
				getPageManager().forward(WebViewPage.class, args);
			}
		});
		buttonProtocol.append(textViewSpan.getSpan());

		// Only these billing versions get a second link; the other versions show only the first
		// one.
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text3"));

			TextViewSpan textViewSpan2 = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text4"));
			textViewSpan2.setColor(0xFF048FFB);
			textViewSpan2.setOnClick(new TextViewSpan.OnClick() {
				@Override
				public void onTextViewSpanClick() {
					Bundle args = new Bundle();
					args.putString("title", ResUtil.getString("cyrorel_register_protocol_text4"));
					args.putString("url", ResUtil.getString("cyrorel_config_register_protocol2"));
					getPageManager().forward(WebViewPage.class, args);
				}
			});
			buttonProtocol.append(textViewSpan2.getSpan());
			break;
		}
		// Without LinkMovementMethod the spans would display but not react to taps.
		buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		button = findViewById(ResUtil.getViewId("cyrorel_bind_account_button"));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Close finishes the host activity, and that also empties the page stack.
		if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(button)) {
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_account"));
				return;
			}
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_pwd"));
				return;
			}

			// These versions hand the account check to AccountCheck. Every other version requires
			// a valid email of 6 to 50 characters inclusive, so a 5-character address fails the
			// length check and a 7-character one passes it.
			switch (DataCache.getInstance().billingVersion) {
			case SNAIL:
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
				if (AccountCheck.isValidAccount(getContext(), accountString)) {
				} else {
					return;
				}
				break;
			default:
				// email
				if (!BillingStringUtil.isValidEmail(accountString)) {
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_email"));
					return;
				}
				// length
				if (accountString.length() >= 6 && accountString.length() <= 50) {
				} else {
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_length"));
					return;
				}
				break;
			}
			// The same password is passed for both password arguments, so the check runs on a
			// single entry.
			if (AccountCheck.isValidPwd(getContext(), accountString, pwdString, pwdString)) {
				BillingSessionHttpApp httpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						// The session is created only when the request asks for it, and it is kept
						// in the field for matching.
						bindAccountSession = new BindAccountSessionAbroad(accountString, pwdString);
						return bindAccountSession;
					}
				});
				httpApp.setOnHttpResultListener(this);
				httpApp.request();
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// A failed request, or a reply for another session, leaves the page unchanged.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(bindAccountSession)) {// 绑定
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// Code 1 marks success; any other code shows the server's message in a toast.
				if (response.getCode() == 1) {// 返回码
					
					Account currentAccount = AccountManager.getCurrentAccount();
					// The old values are read before setAccount and setPwd overwrite the same
					// object, because the callback reports both.
					String oldAccountString = currentAccount.getAccount();
					String oldPwdString = currentAccount.getPwd();
					
					
					currentAccount.setAccount(accountString);
					currentAccount.setPwd(pwdString);
					AccountManager.setBindAccount(currentAccount);// 绑定成功

					// 绑定回调
					String action = "action.bind.account";
					// NORMAL sends the passwords as typed and PWD_MD5 sends their MD5 hashes; any
					// other type sends no callback.
					if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
						DataCache.getInstance().importParams.billingCallback.onCallback(
								1, action,
								new String[] { accountString, pwdString,
										oldAccountString, oldPwdString });
					} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
						DataCache.getInstance().importParams.billingCallback.onCallback(
								1, action,
								new String[] { accountString, BillingEncode.MD5(pwdString),
										oldAccountString, BillingEncode.MD5(oldPwdString) });
					}
					// 跳转页面
					DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account = currentAccount;
					// forward saves this page on the stack, and clearing right after removes it
					// along with any earlier pages, so going back from BlackDialogPage does not
					// return here.
					getPageManager().forward(BlackDialogPage.class);
					getPageManager().clearAllPageStack();
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
