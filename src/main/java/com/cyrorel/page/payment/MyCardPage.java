/*
 * Pays through the MyCard SDK with one server step before and one after the SDK screen.
 * prePurchase asks the backend for an auth code and, when the reply code is 1, opens the SDK pay
 * activity with it, in sandbox mode if DataCache says so. Results under request code 9999 are read
 * in onActivityResult, and only returnCode "1" together with payResult "3" goes on to consume,
 * which confirms with the backend and fires the billing callback. Every other outcome closes the
 * activity, some after a toast of the server message.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.MyCardConsumeSession;
import com.cyrorel.session.abroad.payment.MyCardPrePurchaseSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPage extends AbstractEmptyDialogPage {
	private static final String TAG = "@CyroRel." + MyCardPage.class.getSimpleName();
	/**
	 * Shared by both server steps; each step sets its listener just before requesting.
	 */
	private HttpApp httpApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpApp = new HttpApp(getContext());
		prePurchase();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode=" + requestCode + ";resultCode=" + resultCode);
		switch (requestCode) {
		// Only this request code is handled; other results get only the superclass call.
		case 9999:
			if (Activity.RESULT_OK == resultCode) {
				JSONObject js;
				try {
					// The SDK outcome is a JSON string stored under Config.PaySDK_Result in the
					// returned intent.
					js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					if (js.optString("returnCode").equals("1")) {
						// Example: returnCode "1" with payResult "3" calls consume, while
						// returnCode "1" with any other payResult, or any other returnCode, closes
						// without consuming.
						if (js.optString("payResult").equals("3")) {
							consume();
						} else{
							getActivity().finish();
						}
					} else {
						getActivity().finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getActivity().finish();
			}
			break;
		}
	}

	/**
	 * Starts the flow from onCreate; a network failure or a reply code other than 1 closes the
	 * page.
	 */
	public void prePurchase() {
		Log.d(TAG, "prePurchase()");

		MyCardPrePurchaseSession session = new MyCardPrePurchaseSession();
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession session = httpResult.getHttpSession();
					String string = (String) session.getResponseData();
					MyCardPrePurchaseSession.Response response = new MyCardPrePurchaseSession.Response(string);

					if (response.getCode() == 1) {
						String authCode = response.getAuthCode();
						Log.d(TAG, "authCode=" + authCode);
						MyCardSDK myCard = new MyCardSDK(getActivity());
						// The first argument picks sandbox mode from DataCache; the auth code from
						// the server is the only array entry.
						myCard.StartPayActivityForResult(DataCache.getInstance().isSandbox, new String[] { authCode });

					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					getActivity().finish();
				}
			}

		});
		httpApp.request(session);
	}

	/**
	 * Confirms the payment after the SDK reports success; code 1 shows success and sends the
	 * billing callback with code 1, "action.payment" and the order id before closing.
	 */
	public void consume() {
		Log.d(TAG, "consume()");
		MyCardConsumeSession session = new MyCardConsumeSession();
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession session = httpResult.getHttpSession();
					String string = (String) session.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(string);
					if (response.getCode() == 1) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });
						getActivity().finish();
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					getActivity().finish();
				}
			}
		});
		httpApp.request(session);
	}
}
