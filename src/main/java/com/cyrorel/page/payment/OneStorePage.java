/*
 * Runs a ONE store in-app purchase for the order in DataCache, with IapPlugin in development or
 * release mode depending on the sandbox flag. onCreate sends the payment request straight away. A
 * response with code "0000" stores the transaction id and receipt in fields and posts WHAT_SAVE to
 * the main-thread handler. save sends them to the server; on code 1 the plugin is asked to use up
 * the product, and its reply posts WHAT_CONSUME. consume then reports to the server and ends with
 * a success toast and the billing callback. Plugin callbacks only post messages, and errors post
 * WHAT_TOAST, which shows the text and finishes the activity.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.onestore.helper.CommandBuilder;
import com.cyrorel.onestore.helper.JsonConverter;
import com.cyrorel.onestore.helper.ParamsBuilder;
import com.cyrorel.onestore.helper.Response;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.OneStoreConsumeSession;
import com.cyrorel.session.abroad.payment.OneStoreSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

public class OneStorePage extends AbstractEmptyDialogPage {
	
	private final static String TAG = "@CyroRel." + OneStorePage.class.getSimpleName();
	/**
	 * Total attempts per server request, counting the first.
	 */
	private final static int MAX_RETRY = 3;
	
	/**
	 * Message codes for mUiHandler. For WHAT_TOAST obj is the text to show; WHAT_SAVE and
	 * WHAT_CONSUME act on the txid and signdata fields, not on obj.
	 */
	private final static int WHAT_TOAST = 1;
	private final static int WHAT_SAVE = 100;
	private final static int WHAT_CONSUME = 101;

	private String appId;
	private HttpApp httpApp;
	private IapPlugin mPlugin;
	
	/**
	 * Set by a successful payment response before WHAT_SAVE is posted; save and consume both read
	 * them, so they must be filled before either runs.
	 */
	private String txid;
	private String signdata;
	
	/**
	 * Bound to the main looper so that plugin callbacks reach the toast, finish and httpApp on the
	 * main thread.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == WHAT_TOAST) {
				
				Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				getActivity().finish();
				
			} else if (msg.what == WHAT_SAVE) {
				save(MAX_RETRY);
			} else if (msg.what == WHAT_CONSUME) {
				consume(MAX_RETRY);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		appId = ResUtil.getString("one_store_app_id");

		Log.d(TAG, "appId=" + appId);
		
		String planId = DataCache.getInstance().isSandbox ? "development" : "release";
		
		mPlugin = IapPlugin.getPlugin(getContext(), planId);
		
		httpApp = new HttpApp(getContext());
		
		requestPayment();
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();

		// mPlugin is assigned only in onCreate, so this assumes onCreate has run.
		mPlugin.exit();
	}
	
	/**
	 * Builds the payment parameter string: app id, order as tid, product id, product name (empty
	 * when null or empty) and bpinfo.
	 */
	private String makeRequest() {

		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", appId);
		pb.put("tid", DataCache.getInstance().importParams.order);
		pb.put("product_id", DataCache.getInstance().importParams.productId);
		
		String productName = DataCache.getInstance().importParams.productName;
		if (!TextUtils.isEmpty(productName)) {
			pb.put("product_name", productName);
		} else {
			pb.put("product_name", "");
		}

		// bpinfo is the 16 characters at indexes 10 through 25 of the MD5 of appId plus the order
		// id; substring needs BillingEncode.MD5 to return at least 26 characters.
		String bpInfo = BillingEncode.MD5(appId + DataCache.getInstance().importParams.order).substring(10, 26);		
		pb.put("bpinfo", bpInfo);			

		return pb.build();
	}
	
	/**
	 * Returns true only when the plugin gives back a Bundle with a non-empty req.id; onCreate
	 * ignores this, and the outcome arrives through the callback.
	 */
	private boolean requestPayment() {
		boolean bSuccess = false;

		String parameter = makeRequest();
		
		Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {
			
			@Override
			public void onResponse(IapResponse data) {
				if (data != null && data.getContentLength() > 0) {
					
					JsonConverter jconv = new JsonConverter();
					
					Response response = jconv.fromJson(data.getContentToString());
					if (response == null) {
						mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() invalid response data").sendToTarget();
						
					} else if (!response.result.code.equals("0000")) {
						mUiHandler.obtainMessage(WHAT_TOAST, "Failed to request to purchase a item").sendToTarget();
						
					} else {
						// 결제 성공: 영수증을 보관하고 서버에 저장합니다.
						txid = response.result.txid;
						signdata = response.result.receipt;
						// The response rides as obj, but the handler does not read it; save works
						// from txid and signdata.
						mUiHandler.obtainMessage(WHAT_SAVE, response).sendToTarget();
						
					}

				} else {

					mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
				}
			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				mUiHandler.obtainMessage(WHAT_TOAST, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
			}
		});
		
		if (req != null) {
			String mRequestId = req.getString("req.id");
			
			if (mRequestId != null && mRequestId.length() != 0) {
				bSuccess = true;
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Saves the receipt on the server; times is the number of attempts left, including this one.
	 */
	private void save(final int times) {
		
		OneStoreSaveSession saveSession = new OneStoreSaveSession(appId, txid, signdata);
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				
				if (httpResult.isSuccess()) {
					
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					if (response.getCode() == 1) {
						
						CommandBuilder commandBuilder = new CommandBuilder();
						// After the server accepts, the itemUse command for the product id is sent
						// to the plugin, and its reply drives the consume step through the
						// handler.
						String params = commandBuilder.itemUse(appId, new String[]{DataCache.getInstance().importParams.productId});

						requestCommand(params);
						
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
					
				} else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
					getActivity().finish();
				} else {
					// save(3) failing every time sends at times 3, 2 and 1 and then finishes the
					// activity; a cancel ends at once.
					if (times > 1) {
						save(times - 1);
					} else {
						getActivity().finish();
					}
				}
				
			}
			
		});
		httpApp.request(saveSession);
	}
	
	/**
	 * Uses the same req.id acceptance rule as requestPayment; save ignores the return value.
	 */
	private boolean requestCommand(String parameter) {
		
		boolean bSuccess = false;

		Bundle req = mPlugin.sendCommandRequest(parameter, new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse data) {

				if (data != null && data.getContentLength() != 0) {

					// Any non-empty reply moves on to the server consume step; its text rides as
					// obj, which the handler does not read.
					mUiHandler.obtainMessage(WHAT_CONSUME, data.getContentToString()).sendToTarget();

				} else {

					mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
				}

			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				mUiHandler.obtainMessage(WHAT_TOAST, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
			}

		});

		if (req != null) {
			
			String id = req.getString("req.id");
			
			if (id != null && id.length() != 0) {
				
				bSuccess = true;
				
			}
			
		}

		return bSuccess;
	}
	
	/**
	 * Reports the used item to the server with the app id, order id, txid and receipt, using the
	 * same retry rules as save.
	 */
	private void consume(final int times) {
		
		OneStoreConsumeSession consumeSession = new OneStoreConsumeSession(appId, DataCache.getInstance().importParams.order, txid, signdata);
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				
				if (httpResult.isSuccess()) {
					
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					if (response.getCode() == 1) {
						
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						// Activity.finish only schedules teardown, so the billing callback with
						// status 1 and the order id still runs.
						getActivity().finish();
						
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {DataCache.getInstance().importParams.order});
						
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
					
				} else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
					getActivity().finish();
				} else {
					if (times > 1) {
						consume(times - 1);
					} else {
						getActivity().finish();
					}
				}
				
			}
			
		});
		
		httpApp.request(consumeSession);
		
	}
	
}
