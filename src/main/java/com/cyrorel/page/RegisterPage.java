/*
 * Builds the registration dialog page: account and password fields, a terms line with tappable
 * spans that open WebViewPage, and a register button. For the BUTTERFLY billing versions it asks
 * the server for a suggested account name and fills the account field with it, keeping that name
 * in the static userName. On register it checks the input according to the billing version, waits
 * for GoogleAdId to complete, then sends RegisterCommonSessionAbroad. onHttpResult tells the two
 * requests apart by comparing the returned session with the stored fields. A successful
 * registration saves the account through AccountManager, hands it to BlackDialogPage via
 * DataCache, and clears the page stack.
 */
package com.cyrorel.page;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.RegisterCommonSessionAbroad;
import com.cyrorel.session.abroad.RegisterSquenceSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.RegisterSquenceResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

/**
 * 注册页
 */
public class RegisterPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	/**
	 * Static, so the server-suggested name outlives this page instance. onCreate requests a new
	 * one only while it is null, and a successful registration under that name resets it to null.
	 */
	private static String userName;
	
	private View buttonBack;
	
	private View buttonClose;
	
	private EditText inputUsernameAccount;
	
	private EditText inputUsernamePwd;
	
	private View buttonDelete;
	
	private TextView buttonProtocol;
	
	private View buttonRegister;
	
	private HttpApp httpApp;
	
	private HttpSession registerSquenceSession;
	
	private HttpSession registerCommonSession;
	
	/**
	 * Both are captured when register is tapped and read again in onHttpResult, so the saved
	 * account matches what was submitted even if the fields are edited in between.
	 */
	private String accountString;
	private String pwdString;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_register_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonBack.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
		
		inputUsernameAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_account"));
		inputUsernamePwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_pwd"));
		inputUsernamePwd.setTypeface(Typeface.SANS_SERIF);
		buttonDelete = findViewById(ResUtil.getViewId("cyrorel_register_input_button_delete"));
		buttonDelete.setOnClickListener(this);
		
		buttonProtocol = (TextView) findViewById(ResUtil.getViewId("cyrorel_register_button_protocol"));
		// Cleared first because the protocol line is built by appending pieces: plain text, a
		// clickable span, and for some billing versions a second text and span pair.
		buttonProtocol.setText("");
		buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));
		
		TextViewSpan textViewSpan = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
		textViewSpan.setColor(0xFF048FFB);
		textViewSpan.setOnClick(new TextViewSpan.OnClick() {
			@Override
			public void onTextViewSpanClick() {
				Bundle args = new Bundle();
				args.putString(WebViewPage.TITLE, ResUtil.getString("cyrorel_register_protocol_text2"));
				args.putString(WebViewPage.URL, ResUtil.getString("cyrorel_config_register_protocol"));
				getPageManager().forward(WebViewPage.class, args);
			}
		});
		buttonProtocol.append(textViewSpan.getSpan());
		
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
					args.putString(WebViewPage.TITLE, ResUtil.getString("cyrorel_register_protocol_text4"));
					args.putString(WebViewPage.URL, ResUtil.getString("cyrorel_config_register_protocol2"));
					getPageManager().forward(WebViewPage.class, args);
				}
			});
			buttonProtocol.append(textViewSpan2.getSpan());
			break;
		default:
			break;
		}
		// Clickable spans in a TextView only receive taps once a LinkMovementMethod is set, so the
		// spans appended above can react.
		buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		
		buttonRegister = findViewById(ResUtil.getViewId("cyrorel_register_button_register"));
		buttonRegister.setOnClickListener(this);
		
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
		
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			// The suggestion is requested only while nothing is cached. If the request fails,
			// userName stays null and the next creation of this page tries again.
			if (userName == null) {
				registerSquenceSession = new RegisterSquenceSessionAbroad();
				httpApp.request(registerSquenceSession);
			} else {
				inputUsernameAccount.setText(userName);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// After finishing the activity, closing reports code 0 with "action.login" to the host's
		// billing callback.
		if (v.equals(buttonClose)) {
			getActivity().finish();
			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(0,
					action, null);
		} else if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonDelete)) {
			inputUsernameAccount.setText("");
		} else if (v.equals(buttonRegister)) {
			accountString = inputUsernameAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_register_input_account"));
			} else {
				pwdString = inputUsernamePwd.getText().toString();
				if (TextUtils.isEmpty(pwdString)) {
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_register_input_pwd"));
				} else {
					
					// For SNAIL and BUTTERFLY versions, the unchanged server-suggested name skips
					// AccountCheck.isValidAccount, and any other input must pass it or the click
					// ends silently here. Other versions require an email-shaped account of 6 to
					// 50 chars inclusive, so a 51-char address is rejected with the length
					// message.
					switch (DataCache.getInstance().billingVersion) {
					case SNAIL:
					case BUTTERFLY_GOOGLE:
					case BUTTERFLY_GOOGLE_JAPAN:
					case BUTTERFLY_MORE_PAYMENT:
						if (!accountString.equals(userName) && !AccountCheck.isValidAccount(getContext(), accountString))
							return;
						break;
					default:
						if (!BillingStringUtil.isValidEmail(accountString)) {
							MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_email"));
							return;
						} else if (accountString.length() < 6 || accountString.length() > 50) {
							MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_account_invalid_length"));
							return;
						}
						break;
					}
					
					// The single password field is passed as both password and confirmation, since
					// this form has no repeat field.
					if (AccountCheck.isValidPwd(getContext(), accountString, pwdString, pwdString)) {
						
						// The request is built only in the completion callback, after GoogleAdId
						// finishes. The third argument flags whether the account is the
						// server-suggested name, compared ignoring case.
						new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
							@Override
							public void onComplete() {
								registerCommonSession = new RegisterCommonSessionAbroad(accountString, pwdString, accountString.equalsIgnoreCase(userName));
								httpApp.request(registerCommonSession);
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			// Results are matched by equals against the stored sessions, so a result from a
			// session no longer held in these fields is ignored.
			if (httpSession.equals(registerSquenceSession)) {
				RegisterSquenceResponse response = new RegisterSquenceResponse(responseString);
				if (response.getCode() == 1) {
					userName = response.getAccount();
					inputUsernameAccount.setText(userName);
				}
			} else if (httpSession.equals(registerCommonSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					// Drops the cached suggestion once it has been registered, so the next opening
					// of this page asks for a fresh one.
					if (accountString.equals(userName)) {
						userName = null;
					}
					// Stored with type "type.common", the type for which UserCenterPage offers
					// email binding and password change.
					Account currentAccount = new Account();
					currentAccount.setAccount(accountString);
					currentAccount.setPwd(pwdString);
					currentAccount.setType("type.common");
					AccountManager.setAccount(currentAccount);
					
					// BlackDialogPage, opened next, reads this record; isRegister "1" marks that
					// it comes from registration.
					DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account = currentAccount;
					DataCache.getInstance().blackDialogAccount.isRegister = "1";
					
					getPageManager().forward(BlackDialogPage.class);
					getPageManager().clearAllPageStack();
				} else {
					// A reply with a code other than 1 shows the server's message. A failed HTTP
					// result reaches no branch and shows nothing.
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
