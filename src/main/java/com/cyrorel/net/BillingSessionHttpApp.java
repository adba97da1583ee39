/*
 * Runs a caller-supplied request behind a login step, keeping one session id in a static field
 * shared by all instances. request sends a login first when no id is known; a successful login
 * stores the id and then fetches the real request from the listener. A request reply with code
 * 211002 or 211003 triggers a new login, after which the request is sent again. Only the final
 * reply reaches onHttpResultListener, and the loading dialog stays open across the chained calls.
 */
package com.cyrorel.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.session.response.BillingLoginResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingSessionHttpApp implements OnHttpResultListener{

	private HttpSession loginSession;
	private HttpSession requestSession;
	private Context context;
	private HttpApp httpApp;
	private boolean isDialogUseful = true;
	private RequestHttpSesssionListener requestHttpSesssionListener;
	private OnHttpResultListener onHttpResultListener;
	/**
	 * Static, so every instance and every later request reuse it; null means a login comes first.
	 * Each request reply overwrites it, possibly with null.
	 */
	public static String sessionId;
	
	public BillingSessionHttpApp(Context context, RequestHttpSesssionListener requestHttpSesssionListener) {
		super();
		this.context = context;
		this.requestHttpSesssionListener = requestHttpSesssionListener;
	}

	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	private Context getContext() {
		return context;
	}
	
	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}

	/**
	 * The HttpApp is created once and reused, so setDialogUseful only takes effect if called
	 * before the first request.
	 */
	public void request() {
		if(httpApp == null) {
			httpApp = new HttpApp(context);
			httpApp.setDialogUseful(isDialogUseful);
			httpApp.setOnHttpResultListener(this);
		}
		if(sessionId == null) {
			createLoginSession();
			// HttpApp resets auto-dismiss to true after every result, so it is turned off before
			// each chained send to keep the dialog up; the end of the chain dismisses it
			// explicitly.
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(loginSession);
		} else {
			// The listener is asked for the session on every send, including the resend after a
			// re-login.
			requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(requestSession);
		}
	}

	/**
	 * Replaces loginSession each time, and onHttpResult compares replies against this newest one.
	 */
	private void createLoginSession() {
		Account currentAccount = AccountManager.getCurrentAccount();
		String accountString = currentAccount.getAccount();
		String pwdString = currentAccount.getPwd();
		
		loginSession = new BillingLoginSessionAbroad(accountString, pwdString);
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if(httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if(httpSession.equals(loginSession)) {
				BillingLoginResponse response = new BillingLoginResponse(responseString);
				// Code 1 marks login success; an empty session id is still treated as a failure
				// and shown as a login-fail toast.
				if(response.getCode() == 1) {
					if(!TextUtils.isEmpty(response.getSessionId())) {
						sessionId = response.getSessionId();
						requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
						httpApp.setDialogAutoDismiss(false);
						httpApp.request(requestSession);
					} else {
						httpApp.dialogDismiss();
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_login_fail"), Toast.LENGTH_SHORT).show();
					}
				} else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if(httpSession.equals(requestSession)){
				BaseSessionResponse response = new BaseSessionResponse(responseString);
				// Taken from every request reply before the code is checked, so a reply without
				// sessionId sets the shared id to null and forces a login on the next request.
				sessionId = response.getSessionId();
				boolean needLogin = false;
				// Either code starts a new login; once it succeeds the request is sent again, and
				// the caller's listener sees only that later reply.
				if(response.getCode() == 211002) {
					needLogin = true;
				} else if(response.getCode() == 211003) {
					needLogin = true;
				}
				if(needLogin) {
					createLoginSession();
					httpApp.setDialogAutoDismiss(false);
					httpApp.request(loginSession);
				} else {
					httpApp.dialogDismiss();
					if(onHttpResultListener != null) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			}
		}
	}

	public interface RequestHttpSesssionListener {
		public HttpSession getRequestHttpSesssion();
	}
	
	/**
	 * Reads the common fields through AbstractBaseResponse and picks up an optional sessionId;
	 * malformed JSON is logged and leaves sessionId null.
	 */
	private class BaseSessionResponse extends AbstractBaseResponse {
		private String sessionId;

		public BaseSessionResponse(String jsonString) {
			super();
			setResponseJson(jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				if(json.has("sessionId")) {
					sessionId = json.getString("sessionId");					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getSessionId() {
			return sessionId;
		}
		
	}
}
