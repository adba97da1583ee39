/*
 * Runs a Naver app store in-app purchase for the order held in DataCache. Once the helper
 * initializes, it fetches unconsumed purchases: each one found is saved to the server, and if none
 * are found a new payment is requested. A new payment's signature is first checked against the
 * configured public key. When the server answers code 1 the purchase is consumed with the store,
 * and that consumption is then reported back to the server. A final code 1 shows the success
 * toast, finishes the activity and calls the billing callback. Non-cancel HTTP failures retry up
 * to MAX_RETRY attempts, and other failures show a message and finish.
 */
package com.cyrorel.page.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.NaverConsumeSession;
import com.cyrorel.session.abroad.payment.NaverSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class NaverStorePage extends AbstractEmptyDialogPage {

	private static final String TAG = "@CyroRel." + NaverStorePage.class.getSimpleName();
	/**
	 * Total attempts per server save or consume request, counting the first; with 3, a chain sends
	 * at times 3, 2 and 1 at most.
	 */
	private static final int MAX_RETRY = 3;
	
	/**
	 * Request code handed to requestPayment; the helper's handleActivityResult is expected to
	 * recognise results carrying it.
	 */
	private static final int REQUEST_CODE = 888;
	private HttpApp httpApp;
	/**
	 * Started by initialize in onCreate or onRestart. Success moves on to checking for unconsumed
	 * purchases, while a missing or outdated store app starts the install or update flow and
	 * leaves the page open.
	 */
	private NIAPHelper.OnInitializeFinishedListener myOnInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
		@Override
		public void onSuccess() {
			if(niapHelper != null) {
				niapHelper.getPurchasesAsync(myGetPurchasesListener);
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
				niapHelper.updateOrInstallAppstore(getActivity());
			} else {
				complain("NIAPHelper initialize failed", errorType);
			}
		}
	};
	
	/**
	 * Decides between resuming unconsumed purchases and starting a new payment.
	 */
	private NIAPHelper.GetPurchasesListener myGetPurchasesListener = new NIAPHelper.GetPurchasesListener() {
		@Override
		public void onSuccess(List<Purchase> purchases) {
			if(niapHelper != null) {
				// 미소비한 아이템이 있는 경우 소비 프로세스를 진행합니다.
				if (purchases.size() > 0) {
					Log.d(TAG, "purchases.size() > 0");
					Purchase purchase = null;
					for (Purchase p : purchases) {
						purchase = p;
						// Each pending purchase starts its own save chain with a full retry
						// budget; purchases from this list skip the local isValidSignature check
						// applied to new payments.
						save(purchase, MAX_RETRY);
					}
				}
				// 미소비한 아이템이 없는 경우 결제를 진행합니다.
				else {
					// The product id and order come from the shared DataCache import params; the
					// outcome comes back through onActivityResult into myRequestPaymentListener.
					niapHelper.requestPayment(getActivity(), DataCache.getInstance().importParams.productId, DataCache.getInstance().importParams.order, REQUEST_CODE, myRequestPaymentListener);
				}
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				complain("Purchase signature verification has been failed", errorType);
			} else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
				complain("getPurchasesListener - Please login NAVER APPSTORE.", errorType);
			} else {
				complain("getPurchasesAsync failed", errorType);
			}
			
			getActivity().finish();
		}
	};
	
	private NIAPHelper.RequestPaymentListener myRequestPaymentListener = new NIAPHelper.RequestPaymentListener() {
		@Override
		public void onSuccess(Purchase purchase) {
			if(niapHelper != null) {
				// New payments are verified locally before anything reaches the server; a failed
				// check shows an alert and leaves the page open without saving.
				boolean isSignatureVerified = isValidSignature(purchase);
				if (!isSignatureVerified) {
					complain("Error has occurred while purchasing. Signature verification failed.");
				} else {
					save(purchase, MAX_RETRY);
				}
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			
			if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				complain("Purchase signature verification has been failed", errorType);
			} else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
				complain("There is some problem on NAVER APPSTORE.", errorType);
			} else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
				// 결제 실패는 오류 메시지를 출력합니다.
				complain("There is some network problem on purchasing. Please retry.", errorType);
			} else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
				complain("You already owned same product.", errorType);
			} else {
				complain("requestPayment fail", errorType);
			}
			
			getActivity().finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getContext(), "Purchase has been canceled.", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	};

	/**
	 * Runs after the store marks the purchase consumed; the server is then told through consume,
	 * which owns the final success path.
	 */
	private NIAPHelper.ConsumeListener myConsumeListener = new NIAPHelper.ConsumeListener() {
		@Override
		public void onSuccess(Purchase purchase) {
			consume(purchase, MAX_RETRY);
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
				complain("You don't have product.", errorType);
			} else {
				complain("consumeAsync failed", errorType);
			}
			
			getActivity().finish();
		}
	};
	
	/**
	 * Null before onCreate and after onDestroy; the callbacks check it so that store responses
	 * arriving after teardown do nothing.
	 */
	private NIAPHelper niapHelper;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        httpApp = new HttpApp(getContext());
        
		// The same key resource is read again by isValidSignature, so the helper and the local
		// check verify against one key.
		niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
		niapHelper.initialize(myOnInitializeFinishedListener);
        
    }
    
    /**
     * Re-creates or re-initializes the helper on return to the page; a fresh initialize restarts
     * the whole purchase check through myOnInitializeFinishedListener.
     */
    @Override
    public void onRestart() {
    	super.onRestart();
    	
    	if (niapHelper == null) {
    		
    		niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
    		
    	}
    	
    	if (!niapHelper.isInitialized()) {
    		
    		niapHelper.initialize(myOnInitializeFinishedListener);
    		
    	}
    	
    }
	
	@Override
	public void onDestroy() {

		super.onDestroy();

		if (niapHelper != null) {
			// Nulling the field after terminate makes the callbacks and onActivityResult skip any
			// late events.
			niapHelper.terminate();
			niapHelper = null;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (niapHelper == null)	return;

		// The helper claims results for its own payment request; results it does not claim are
		// handed to super once more.
		if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {

			super.onActivityResult(requestCode, resultCode, data);

		}
		
	}
	
	/**
	 * Sends the purchase to the server through NaverSaveSession; times is the number of attempts
	 * left, including this one. Setting the listener replaces httpApp's single listener, so the
	 * latest request's handler is the one called.
	 */
	private void save(final Purchase purchase, final int times) {
		Log.d(TAG, "save:" + times);
		
		NaverSaveSession naverSaveSession = new NaverSaveSession(purchase);
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				
				if (httpResult.isSuccess()) {
					
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					// Code 1 is the server's success value. Only then is the purchase consumed
					// with the store, so a rejected purchase stays unconsumed and will show up
					// again in the next getPurchasesAsync.
					if (response.getCode() == 1) {
						niapHelper.consumeAsync(purchase, myConsumeListener);
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
					
				} else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
					getActivity().finish();
				} else {
					// Non-cancel failures retry: save(p, 3) failing every time sends at times 3, 2
					// and 1 and then finishes the activity. A cancel ends at once without retry.
					if (times > 1) {
						save(purchase, times - 1);
					} else {
						getActivity().finish();
					}
				}
				
			}
			
		});
		httpApp.request(naverSaveSession);
		
	}
	
	/**
	 * Reports the consumed purchase to the server through NaverConsumeSession, with the same retry
	 * and cancel rules as save.
	 */
	private void consume(final Purchase purchase, final int times) {
		Log.d(TAG, "consume:" + times);
		
		NaverConsumeSession naverConsumeSession = new NaverConsumeSession(purchase);
		
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				
				if (httpResult.isSuccess()) {
					
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					if (response.getCode() == 1) {
						
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						// Activity.finish only schedules teardown, so the billing callback below
						// still runs.
						getActivity().finish();
						
						String action = "action.payment";
						// Reports status 1 with "action.payment" and the order id, so the caller
						// learns which order completed.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {DataCache.getInstance().importParams.order});
						
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
					
				} else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
					getActivity().finish();
				} else {
					if (times > 1) {
						consume(purchase, times - 1);
					} else {
						getActivity().finish();
					}
				}
				
			}
			
		});
		
		httpApp.request(naverConsumeSession);
		
	}
	
	/**
	 * Used for locally detected errors, which carry no store error code; the dialog text is
	 * prefixed with "Error: ".
	 */
	private void complain(String message) {
		String messageDetails = message + " error has occurred";
		Log.e(TAG, messageDetails);
		alert("Error: " + messageDetails);
	}

	/**
	 * Adds the store's error code and details to the message for both the log and the dialog.
	 */
	private void complain(String message, NIAPHelperErrorType errorType) {
		String messageDetails = message + " error has occurred \n" + "code : " + errorType.getErrorCode() + ", details : " + errorType.getErrorDetails();
		Log.e(TAG, messageDetails);
		alert(messageDetails);
	}
	
	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
		bld.setMessage(message);
		// A null listener makes OK simply dismiss the dialog.
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Verifies the purchase's Base64 signature over its original JSON text with SHA1withRSA and
	 * the configured key. Any exception, such as a bad key or a bad signature encoding, yields
	 * false.
	 */
	private boolean isValidSignature(Purchase purchase) {
		boolean ret = false;
		try {
			String signatureStr = purchase.getSignature();
			String signedDataStr = purchase.getOriginalPurchaseAsJsonText();
			PublicKey publicKey = generatePublicKey(ResUtil.getString("naver_public_key"));

			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(signedDataStr.getBytes());

			byte[] signatureBytes = Base64.decode(signatureStr, Base64.DEFAULT);

			ret = signature.verify(signatureBytes);
			Log.d(TAG, "Signature Veryfied - " + ret);
		
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Decodes a Base64 X.509 key spec into an RSA public key. Security errors are wrapped with a
	 * message, and any exception reaches isValidSignature's catch-all.
	 */
	private PublicKey generatePublicKey(String encodedPublicKeyString) throws Exception {
		byte[] decodedKey = Base64.decode(encodedPublicKeyString, Base64.DEFAULT);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);

		} catch (GeneralSecurityException e) {
			throw new Exception("Fail to create public RSA key.", e);
		}
		
	}

}
