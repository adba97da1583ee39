/*
 * Runs an in-app purchase for the imported product through OpenIAB set up for the Yandex store,
 * then reports it to the game server in two steps. onCreate reads the access token and calls
 * payment, which builds the helper and starts setup. From there the listener classes chain the
 * flow: setup, then an inventory query, then either a new purchase flow or straight to save. save
 * posts the purchase to the server; once accepted, the purchase is consumed in the store, and
 * consume then posts it again with the access token and notifies the game's billing callback.
 * Network failures retry from MAX_RETRY down and end in alertMailDialog. That dialog keeps the
 * purchase and step in fields so it can be shown again when the mail app returns.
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
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.payment.YandexConsumeSession;
import com.cyrorel.session.abroad.payment.YandexSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexPlayPage extends AbstractEmptyDialogPage {
	private static final String TAG = "@CyroRel." + YandexPlayPage.class.getSimpleName();
	
	/**
	 * Starting value of the times argument for every save or consume chain, so 3 means one request
	 * plus up to two retries.
	 */
	private static final int MAX_RETRY = 3;
	/**
	 * Request code handed to launchPurchaseFlow; the helper recognises its own result in
	 * handleActivityResult.
	 */
	private static final int RC_REQUEST = 10001; // 请求码

	/**
	 * Request code for the mail activity started from alertMailDialog; checked only when the
	 * billing helper did not claim the result.
	 */
	private static final int REQUEST_CODE = 888;// 回调请求码
	
	/**
	 * One HttpApp for the page; save and consume each set its result listener before issuing their
	 * request.
	 */
	private HttpApp httpApp;
	private OpenIabHelper mHelper;
	/**
	 * Purchase and step (1 = save, 2 = consume) last shown in the mail dialog, kept so the dialog
	 * can be rebuilt when the mail activity returns.
	 */
	private Purchase purchase;
	private int type;
	/**
	 * OAuth token from YandexWebViewPage; sent only with the consume request.
	 */
	private String accessToken;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpApp = new HttpApp(this.getContext());
		// Key "accessToken" matches the bundle built by YandexWebViewPage.
		accessToken= this.getPageArgs().getString("accessToken");
		Log.d(TAG,"accessToken=" + (accessToken != null ? "***" : null));
		// Billing starts at once; everything after this is driven by the listener callbacks below.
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
		Log.d(TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
			// Mail sent (RESULT_OK) closes the page; any other result shows the non-cancelable
			// alert again with the saved purchase and step.
			if (requestCode == REQUEST_CODE) {// 邮件返回结果
				if(resultCode ==Activity.RESULT_OK ){
					getActivity().finish();
				}else{
					alertMailDialog(purchase,type);
				}
			}
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");

		}
	}

	public void payment(){
		// public key is read from the resources
		 String base64EncodedPublicKey =ResUtil.getString("yandex_public_key");  
		Log.d(TAG,"yandex_public_key#");
		Map<String, String> STORE_KEYS_MAP = new HashMap<>();
		// The public key from resources is registered under the Yandex store name.
		STORE_KEYS_MAP.put(OpenIabHelper.NAME_YANDEX, base64EncodedPublicKey);
		
		try {
			ImportParams params = DataCache.getInstance().importParams;
			// Maps the product id to the same id for the Yandex store; any exception here is only
			// printed and setup continues.
			SkuManager.getInstance().mapSku(params.productId, OpenIabHelper.NAME_YANDEX, params.productId);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		
 
	    
	    // Build the store options
	    OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
	    builder.setStoreSearchStrategy(2);

	    builder.setVerifyMode(0);
	 
	    // Add your public key:
	    builder.addStoreKeys(STORE_KEYS_MAP);
	  
		
		
	    
	    
        mHelper = new OpenIabHelper(getContext(), builder.build());
        
		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous; MyOnIabSetupFinishedListener continues the flow.
		mHelper.startSetup(new MyOnIabSetupFinishedListener());
	}
	
	/**
	 * Sends the purchase to the game server; times counts the attempts left, including this one.
	 */
	private void save(final Purchase purchase, final int times) {
		Log.d(TAG, "save:" + times);
		
		YandexSaveSession yandexSessio = new YandexSaveSession(purchase);
		
		 
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onHttpResult(HttpResult result) {
				if (result.isSuccess()) {
					HttpSession httpSession = result.getHttpSession();
					final String responseData = (String) httpSession.getResponseData();
					final BaseJsonResponse response = new BaseJsonResponse(responseData);
					Log.d(TAG, "save:" + response.getCode()+";"+response.getMessage());
					// Codes 1 (success) and 7003 (duplicate) both mean the server has the
					// purchase, so either leads to store consumption; any other code shows the
					// server message and closes without retrying.
					if (response.getCode() ==1) {// 返回成功
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
						
					}else if(response.getCode() == 7003){//重复
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else {// 错误
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else {
					// 是否是取消
					if (result.getHttpError() == HttpResult.HttpError.CANCEL) {// 用户取消
						alertMailDialog(purchase, 1);
					} else if (times > 1) {// 还有重试次数
						save(purchase, times - 1);
					} else {// 错误弹出邮箱
						alertMailDialog(purchase, 1);
					}
				}
			}
		});
		httpApp.request(yandexSessio);
	}
	
	
	
	
	/**
	 * Second server step, reached after the store consumption succeeds; the purchase is sent
	 * together with the access token.
	 */
	private void consume(Purchase purchase, final int times) {
		Log.d(TAG, "consume:" + times);
		YandexConsumeSession session = new YandexConsumeSession(purchase,accessToken);
		
		 
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onHttpResult(HttpResult result) {
				if (result.isSuccess()) {
					HttpSession httpSession = result.getHttpSession();
					final String responseData = (String) httpSession.getResponseData();
					final BaseJsonResponse response = new BaseJsonResponse(responseData);
					Log.d(TAG, "consume:" + response.getCode()+";"+response.getMessage());
					// On code 1 the page closes, and then the game callback gets status 1,
					// "action.payment" and the order id. Unlike save, a non-1 code here also
					// retries.
					if (response.getCode() ==1) {// 返回成功
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						getActivity().finish();
						
						// 回调通知完成 
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
					} else {// 错误
						if(times>1){
							consume(purchase, times - 1); 
						}else{
							Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				} else {
					// 是否是取消
					if (result.getHttpError() == HttpResult.HttpError.CANCEL) {// 用户取消
						alertMailDialog(purchase, 2);
					} else if (times > 1) {// 还有重试次数
						consume(purchase, times - 1);
					} else {// 错误弹出邮箱
						alertMailDialog(purchase, 2);
					}
				}
			}
		});
		httpApp.request(session);
		
	}
	
	 
	/**
	 * Remembers purchase and step, then shows a dialog the user cannot dismiss. The positive
	 * button restarts the failed step with full retries. The negative button composes a support
	 * email.
	 */
	private void alertMailDialog(final Purchase purchase, final int type) {
		YandexPlayPage.this.purchase = purchase;
		YandexPlayPage.this.type = type;
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setCancelable(false);
		dialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_alert_try"), new DialogInterface.OnClickListener() {// 尝试
							
							@Override
							public void onClick(DialogInterface dialog, int witch) {
								if (type == 1) {
									save(purchase, MAX_RETRY);
								} else if (type == 2) {
									consume(purchase, MAX_RETRY);
								}
							}
						});
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_alert_service"), new DialogInterface.OnClickListener() {// 服务
							
							@Override
							public void onClick(DialogInterface dialog, int witch) {

								// The body lists the store order id, the developer payload (the
								// order passed to launchPurchaseFlow), the account id, the server
								// id and the purchase time in the default locale.
								StringBuilder sb = new StringBuilder();
								sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_google"));
								sb.append(purchase.getOrderId() + "\n");
								sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail"));
								sb.append(purchase.getDeveloperPayload() + "\n");
								sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_account"));
								sb.append(AccountManager.getCurrentAccount().getAid() + "\n");
								sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_server"));
								sb.append(DataCache.getInstance().serverId + "\n");
								sb.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
								String time = sdf.format(new Date(purchase.getPurchaseTime()));
								sb.append(time + "\n");
								String title = ResUtil.getString("cyrorel_payment_alert_service_title");
								sb.append(ResUtil.getString("cyrorel_payment_alert_service_text"));
								// 调用系统方法发送邮件
								try {
									Intent data = new Intent(Intent.ACTION_SEND); // 选择邮件发送方式

									data.putExtra(Intent.EXTRA_EMAIL, new String[] { ResUtil.getString("cyrorel_config_service") }); // 接受者
									data.putExtra(Intent.EXTRA_SUBJECT, title); // 主题
									data.putExtra(Intent.EXTRA_TEXT, sb.toString()); // 正文
									data.setType("text/plain"); // 纯文本格式
									// Started with REQUEST_CODE so onActivityResult can close the
									// page or re-show this dialog.
									getActivity().startActivityForResult(data, REQUEST_CODE);
									Log.d(TAG, "alertYandexPlay:Mail:" + sb.toString());
								} catch (Exception e) {
									// If starting the mail activity throws, only a toast is shown.
									Toast.makeText(getContext(), ResUtil.getString("cyrorel_service_text_email_error"), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
		
		dialog.show();
	}
	
	

	
	
	private class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result) {
			Log.d(TAG, "SetupFinished#" + result);
			if (result.isFailure()) {
				// Oh noes, there was a problem.
				Toast.makeText(getContext(), "Problem setting up in-app billing: " + result, Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return;
			}
			// Setup succeeded, so the inventory is queried next to find an existing purchase of
			// the product.
			mHelper.queryInventoryAsync(new MyQueryInventoryFinishedListener());

		}
	}
	
	
	private class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "QueryFinished#" + result);
			if (result.isFailure()) {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return;
			}

			// has the user already purchased ? If so, go ahead and save to server.
			Purchase purchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
			if (purchase != null) {
				Log.d(TAG, "Purchase#" + purchase);
				save(purchase, MAX_RETRY);
			} else {
				// not purchased, attempt to purchase
				mHelper.launchPurchaseFlow(getActivity(),  DataCache.getInstance().importParams.productId, RC_REQUEST, new MyOnIabPurchaseFinishedListener(), DataCache.getInstance().importParams.order);
			}
		}
	}
	
	
	private class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "PurchaseFinished#" + result);

			if (result.isFailure()) {
				// Response -1005 is the user cancelling, so the page closes without a toast; other
				// failures show an error first.
				if (result.getResponse() == -1005) {
					/*
					 * 当用户点击取消时，回调通知isFailure为true，
					 * 且result.getResponse()为Response:-1005 User pressed back or canceled a dialog 
					 */
				}else{
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();
				}
				getActivity().finish();
				return;
			}

			// go ahead and
			Log.d(TAG, "Purchase#:" + purchase);
			save(purchase, MAX_RETRY);
		}
	}
	
	
	private class MyOnConsumeFinishedListener implements  IabHelper.OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ",result: " + result);

			if (result.isFailure()) {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_error"), Toast.LENGTH_SHORT).show();;
				getActivity().finish();
				return;
			}
			// The store consumption succeeded, so the server is told through consume.
			consume(purchase, MAX_RETRY);
		}
			
	}
	
 
	
}
