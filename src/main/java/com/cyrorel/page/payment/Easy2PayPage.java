/*
 * Runs a carrier-billing purchase through the Easy2Pay SDK for the order held in DataCache.
 * onCreate splits the network operator code into MCC and MNC, builds the SDK with the partner id
 * and secret key read from resources, registers this page as its listener and starts the purchase
 * at once; if no usable operator code exists it only closes the activity. SDK callbacks reach the
 * UI through a Handler: errors 301 to 306 show a message and close, events are only logged, and a
 * purchase result shows success, reports the order through the billing callback and closes.
 */
package com.cyrorel.page.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.easy2pay.Easy2Pay;
import com.android.easy2pay.Easy2PayListener;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.util.ResUtil;

public class Easy2PayPage extends AbstractEmptyDialogPage implements Easy2PayListener {
	private static final String TAG = "@CyroRel." + Easy2PayPage.class.getSimpleName();
	/**
	 * Assigned only in the onCreate branch that has an operator code; the pause and resume hooks
	 * forward to it.
	 */
	private Easy2Pay e2p;
	/**
	 * Lets the listener callbacks hand their Toast and finish work to the thread that created the
	 * page.
	 */
	private Handler handler;
	private String mcc;
	private String mnc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String partnerId = ResUtil.getString("new_e2p_partner_id");
		String secretKey = ResUtil.getString("new_e2p_secret_key");
		int maxPurchaseWaitingTime = 60;
		boolean isFullScreen = true;

		// A no-argument Handler binds to the looper of the creating thread, so anything posted to
		// it runs on the thread running onCreate.
		handler = new Handler();

		TelephonyManager tel = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();
		// operator is MCC (3 digits) followed by MNC; empty when not registered
		if (networkOperator != null && networkOperator.length() > 3) {
			// Example: operator "46001" gives substring(0, 3) = "460" and substring(3) = "01",
			// which parseInt turns into 1, so mcc is "460" and mnc is "1"; leading zeros are
			// dropped and non-digits throw NumberFormatException.
			mcc = new StringBuilder().append(Integer.parseInt(networkOperator.substring(0, 3))).toString();
			mnc = new StringBuilder().append(Integer.parseInt(networkOperator.substring(3))).toString();
			Log.d(TAG, "mcc=" + mcc + ";mnc=" + mnc);
			e2p = new Easy2Pay(getContext(), partnerId, secretKey, maxPurchaseWaitingTime, isFullScreen, mcc, mnc,
					Easy2Pay.Language.EN);
			e2p.setEasy2PayListener(this);
			// Starts at once, after the listener is set, so every callback of this purchase
			// reaches this page.
			purchase();
		} else {
			// With no registered operator the page closes and no purchase is made.
			getActivity().finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lets the SDK track the host activity's lifecycle.
		e2p.onActivityPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		e2p.onActivityResume();
	}

	/**
	 * Sends the DataCache order as the partner transaction id, the current account's aid as the
	 * user id and productPrice as the price id, so DataCache must be filled before this page
	 * starts.
	 */
	public void purchase() {
		DataCache dataCache = DataCache.getInstance();
		String ptxid = dataCache.importParams.order;
		String userId = AccountManager.getCurrentAccount().getAid();
		String priceId = dataCache.importParams.productPrice;
		Log.d(TAG, "Easy2Pay.purchase(ptxid=" + ptxid + ",userId=" + userId + ",priceId=" + priceId + ")");

		e2p.purchase(ptxid, userId, priceId);

	}

	@Override
	public void onError(String ptxId, String userId, String txId, int errCode, String description) {
		// Only codes 301 to 306 show a message and close the activity; any other code is ignored
		// and the page stays open.
		switch (errCode) {
		case 301:
			handler.post(new ErrorRunnable("ERROR_CANNOT_GET_PRICE_LIST\ndescription=" + description));
			break;
		case 302:
			handler.post(new ErrorRunnable("ERROR_CANNOT_GET_PINCODE\ndescription=" + description));
			break;
		case 303:
			handler.post(new ErrorRunnable("ERROR_SIMCARD_NOTFOUND\ndescription=" + description));
			break;
		case 304:
			handler.post(new ErrorRunnable("ERROR_PRICE_IS_INVALID\ndescription=" + description));
			break;
		case 305:
			handler.post(new ErrorRunnable("ERROR_CANNOT_SEND_SMS\ndescription=" + description));
			break;
		case 306:
			handler.post(new ErrorRunnable("ERROR_CANNOT_CHARGING\ndescription=" + description));
			break;
		}
	}

	@Override
	public void onEvent(String ptxId, String userId, String txId, int eventCode, String description) {
		// Events are only logged; none changes the UI or closes the page.
		switch (eventCode) {
		case 201:
			Log.d(TAG, "EVENT_USER_CANCEL_CHARGE\ndescription=" + description);
			break;
		case 202:
			Log.d(TAG, "EVENT_EASY2PAY_IS_CHARGING\ndescription=" + description);
			break;
		case 203:
			Log.d(TAG, "EVENT_EASY2PAY_IS_CHARGING_IN_BACKGROUND\ndescription=" + description);
			break;
		}
	}

	@Override
	public void onPurchaseResult(String ptxId, String userId, String txId, String priceId, int purchaseCode,
			String description) {
		Log.d(TAG, "purchaseCode=" + purchaseCode + "\ndescription=" + description);
		// purchaseCode is only logged; the toast, callback and finish below run for every result
		// that reaches this method.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
				String action = "action.payment";
				// Reports code 1, action "action.payment" and the order id, the same values the
				// other payment pages send.
				DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });
				getActivity().finish();
			}
		});
	}

	/**
	 * Shows its message and closes the activity, run through the handler.
	 */
	private class ErrorRunnable implements Runnable {
		private String message;

		private ErrorRunnable(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}
}
