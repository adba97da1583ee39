/*
 * Buys the DataCache product through IabHelper, then records the purchase with the backend before
 * it is consumed. payment starts helper setup; on success the inventory is queried, and an already
 * owned purchase of the product goes straight to saving, while otherwise the purchase flow is
 * launched. save posts the purchase to the server and, once accepted, consumes it with the helper;
 * consume then reports that consumption to the server and, on success, fires the billing callback.
 * Network failures retry up to MAX_RETRY attempts and then fall back to a dialog that retries or
 * composes a support email, with the purchase and type fields carrying what that dialog and
 * onActivityResult need.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.google.util.IabResult;
import com.cyrorel.google.util.Inventory;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.payment.GooglePlayConsumeSession;
import com.cyrorel.session.abroad.payment.GooglePlaySaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.LogInfo;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GooglePlayPage extends AbstractEmptyDialogPage {
	private static final String TAG = "@CyroRel." + GooglePlayPage.class.getSimpleName();
	/**
	 * Passed to launchPurchaseFlow; results with this code are those the helper claims in
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * Request code for the support-mail intent, checked in onActivityResult once the helper
	 * declines the result.
	 */
	private static final int REQUEST_CODE = 888;
	/**
	 * Counts total attempts: save or consume starts with 3, retries with 2 and then 1, and after
	 * the third failure shows the dialog.
	 */
	private static final int MAX_RETRY = 3;
	private IabHelper mHelper;
	/**
	 * One instance serves both save and consume; each sets its own result listener just before
	 * making its request.
	 */
	private HttpApp httpApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		httpApp = new HttpApp(getContext());

		payment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult()");
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so handle the mail result ourselves
			super.onActivityResult(requestCode, resultCode, data);
			// Reached only when the helper did not claim the result; a mail result of RESULT_OK
			// closes the page, and any other result reopens the dialog for the stored purchase and
			// step.
			if (requestCode == REQUEST_CODE) {
				if (resultCode == Activity.RESULT_OK) {
					getActivity().finish();
				} else {
					alertMailDialog(purchase, type);
				}
			}
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	private class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
		@Override
		public void onIabSetupFinished(IabResult result) {
			LogInfo.d(TAG, "SetupFinished#" + result);
			// Any setup failure closes the page; only the billing-unavailable code shows the
			// no-account message first.
			if (result.isFailure()) {
				int code = result.getResponse();
				if (code == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_no_google_account"), Toast.LENGTH_SHORT).show();
				}
				getActivity().finish();
			} else {
				// Setup succeeded, so owned purchases are checked before a new purchase is
				// started.
				mHelper.queryInventoryAsync(false, new MyQueryInventoryFinishedListener());
			}

		}
	}

	private class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogInfo.d(TAG, "QueryFinished#" + result);
			if (result.isFailure()) {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else {
				Purchase purchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
				// An owned purchase of this product is saved and consumed instead of being bought
				// again.
				if (purchase != null) {
					LogInfo.d(TAG, "Purchase#" + purchase);
					save(purchase, MAX_RETRY);
				} else {
					// The order id goes in as the developer payload, which the support email later
					// reads back with getDeveloperPayload.
					mHelper.launchPurchaseFlow(getActivity(), DataCache.getInstance().importParams.productId, RC_REQUEST,
							new MyOnIabPurchaseFinishedListener(), DataCache.getInstance().importParams.order);
				}
			}
		}

	}

	private class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogInfo.d(TAG, "PurchaseFinished#" + result);
			if (result.isFailure()) {
				// A user cancel closes the page with no message; other failures show an error
				// first.
				if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
				}
				getActivity().finish();
			} else {
				LogInfo.d(TAG, "Purchase#:" + purchase);
				save(purchase, MAX_RETRY);

			}
		}
	}

	/**
	 * Called once the helper has consumed the purchase; success moves on to telling the server
	 * through consume.
	 */
	private class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogInfo.d(TAG, "Consumption finished. Purchase: " + purchase + ",result: " + result);
			if (result.isFailure()) {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else {
				// The server step gets its own full retry budget.
				consume(purchase, MAX_RETRY);
			}
		}

	}

	public void payment() {
		String key = ResUtil.getString("google_public_key");
		LogInfo.d(TAG, "google_public_key#");
		// These lookups only feed logging; the empty catch blocks keep a missing resource from
		// stopping setup.
		try {
			Log.d(TAG, "google_game_id#" + ResUtil.getString("google_game_id"));
		} catch (Exception e) {
		}
		try {
			Log.d(TAG, "google_game_app_id#" + ResUtil.getString("google_game_app_id"));
		} catch (Exception e) {
		}
		Log.d(TAG, "google_public_key#" + key);
		// The helper is built from the public key resource; setup runs asynchronously and
		// continues in MyOnIabSetupFinishedListener.
		mHelper = new IabHelper(getContext(), key);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new MyOnIabSetupFinishedListener());

	}

	/**
	 * Last purchase and step given to alertMailDialog, kept so onActivityResult can reopen the
	 * dialog after the mail screen returns.
	 */
	private Purchase purchase;
	private int type;

	/**
	 * First server step: records the purchase; times is the number of attempts left, counting this
	 * one.
	 */
	private void save(final Purchase purchase, final int times) {
		LogInfo.d(TAG, "save:" + times);
		GooglePlaySaveSession saveSession = new GooglePlaySaveSession(purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession session = httpResult.getHttpSession();
					String string = (String) session.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(string);
					LogInfo.d(TAG, "save:" + response.getCode() + ";" + response.getMessage());
					// Codes 1 and 7003 both go on to consumption; any other code shows the server
					// message and closes the page.
					if (response.getCode() == 1) {
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else if (response.getCode() == 7003) {
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					// A cancelled request skips the retries and goes straight to the dialog; other
					// errors retry while more than one attempt is left.
					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						alertMailDialog(purchase, 1);
					} else {
						if (times > 1) {
							save(purchase, times - 1);
						} else {
							alertMailDialog(purchase, 1);
						}
					}
				}
			}
		});
		httpApp.request(saveSession);
	}

	/**
	 * Final server step after the helper consume; times counts attempts left as in save.
	 */
	private void consume(final Purchase purchase, final int times) {
		LogInfo.d(TAG, "consume:" + times);
		GooglePlayConsumeSession consumeSession = new GooglePlayConsumeSession(purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession session = httpResult.getHttpSession();
					String string = (String) session.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(string);
					LogInfo.d(TAG, "consume:" + response.getCode() + ";" + response.getMessage());
					// Code 1 ends the payment: success toast, close, and the billing callback with
					// code 1, "action.payment" and the order id.
					if (response.getCode() == 1) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						getActivity().finish();
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {

					// Same retry rule as save, but the dialog gets type 2 so it retries this step.
					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						alertMailDialog(purchase, 2);
					} else {
						if (times > 1) {
							consume(purchase, times - 1);
						} else {
							alertMailDialog(purchase, 2);
						}
					}
				}
			}
		});
		httpApp.request(consumeSession);
	}

	/**
	 * type 1 means the save step and 2 the consume step; the dialog is not cancelable, so the user
	 * must choose retry or mail.
	 */
	private void alertMailDialog(final Purchase purchase, final int type) {
		this.purchase = purchase;
		this.type = type;
		MyAlertDialog alertDialog = new MyAlertDialog(getContext());
		alertDialog.setCancelable(false);
		alertDialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
		alertDialog.setPositiveButton(ResUtil.getString("cyrorel_payment_alert_try"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A retry restarts that step with the full MAX_RETRY budget.
				if (type == 1) {
					save(purchase, MAX_RETRY);
				} else if (type == 2) {
					consume(purchase, MAX_RETRY);
				}
			}
		});
		alertDialog.setNegativeButton(ResUtil.getString("cyrorel_payment_alert_service"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuilder text = new StringBuilder();

				// The mail body lists the helper order id, the developer payload, the account aid,
				// the server id and the purchase time, so support can match the payment.
				text.append(ResUtil.getString("cyrorel_payment_alert_service_text_google")).append(purchase.getOrderId()).append("\n");
				text.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail")).append(purchase.getDeveloperPayload()).append("\n");
				text.append(ResUtil.getString("cyrorel_payment_alert_service_text_account")).append(AccountManager.getCurrentAccount().getAid()).append("\n");
				text.append(ResUtil.getString("cyrorel_payment_alert_service_text_server")).append(DataCache.getInstance().serverId).append("\n");
				text.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
				// getPurchaseTime is in milliseconds since the epoch; it is shown in the device's
				// default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				String format = sdf.format(new Date(purchase.getPurchaseTime()));
				text.append(format).append("\n");

				String subject = ResUtil.getString("cyrorel_payment_alert_service_title");
				text.append(ResUtil.getString("cyrorel_payment_alert_service_text"));

				try {
					Intent it = new Intent(Intent.ACTION_SEND);
					String service = ResUtil.getString("cyrorel_config_service");
					it.putExtra(Intent.EXTRA_EMAIL, new String[] { service });
					it.putExtra(Intent.EXTRA_SUBJECT, subject);
					it.putExtra(Intent.EXTRA_TEXT, text.toString());
					it.setType("text/plain");
					// Started for result with REQUEST_CODE so the return reaches onActivityResult;
					// if no app can handle the intent, the catch shows the email-error toast.
					getActivity().startActivityForResult(it, REQUEST_CODE);
					LogInfo.d(TAG, "alertGooglePlay:Mail:" + text.toString());
				} catch (Exception e) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_service_text_email_error"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDialog.show();
	}

}
