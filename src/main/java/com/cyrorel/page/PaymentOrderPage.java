/*
 * Shows an order (number, product and price from the cached import parameters) and pays for it
 * from a coin balance through a chain of HTTP sessions. On creation it sends a silent balance
 * query. Tapping pay compares the balance with the price and then checks whether a payment
 * password exists. If one does, a password dialog opens; its confirm button creates a transaction,
 * and once the txid arrives the payment is submitted with the entered password. All replies arrive
 * in onHttpResult, which tells them apart by comparing the returned session with the session
 * fields, so each field must be assigned before its request is sent. The shortfall,
 * missing-password and forgotten-password branches first fetch a billing token and then open the
 * web page with a state stored in args.
 */
package com.cyrorel.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.PwdEditText;
import com.cyrorel.session.abroad.BillingLoginGetTokenSessionAbroad;
import com.cyrorel.session.abroad.payment.SnailCoinCheckPwdSession;
import com.cyrorel.session.abroad.payment.SnailCoinCreateSession;
import com.cyrorel.session.abroad.payment.SnailCoinPaymentSession;
import com.cyrorel.session.abroad.payment.SnailCoinQuerySession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.math.BigDecimal;

public class PaymentOrderPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
	
	private View buttonClose; 
	
	private TextView textNumber; 
	
	private TextView textProduct; 
	
	private TextView textPlatform; 
	
	private TextView textPrice; 
	
	private TextView textRemain; 
	
	private View button; 
	
	private HttpApp httpApp; 

	/**
	 * Each session field holds the latest request of its kind. onHttpResult routes replies with
	 * equals on these references, so if a field is reassigned before its reply arrives, the
	 * earlier reply matches nothing.
	 */
	private HttpSession querySession; 
	
	private HttpSession checkPwdSession; 
	
	private HttpSession createSession; 
	
	private HttpSession paymentSession; 
	
	private HttpSession getTokenSession; 
	
	/**
	 * The order price is a BigDecimal so that compareTo against the balance is exact.
	 */
	private BigDecimal price; 
	
	/**
	 * Holds the balance from the query reply. It stays null until that reply arrives, and until
	 * then the pay button does nothing.
	 */
	private BigDecimal remain; 
	
	/**
	 * Holds the password from the dialog's input-finish callback. It is reset to null each time
	 * the dialog opens, so an earlier entry is not reused.
	 */
	private String pwd; 
	
	/**
	 * Bundle handed to the web page. A dialog handler puts STATE into it before the token request,
	 * and the token reply adds TOKEN and forwards it.
	 */
	private Bundle args; 
	
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_order_activity"); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = this.findViewById(ResUtil.getViewId("cyrorel_title_button_close")); 
		buttonClose.setOnClickListener(this); 
		
		textNumber = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_payment_order_text_number")); 
		textProduct = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_payment_order_text_product")); 
		textPlatform = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_payment_order_text_state")); 
		textPrice = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_payment_order_text_money")); 
		textRemain = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_payment_order_text_remain")); 
		
		button = this.findViewById(ResUtil.getViewId("cyrorel_payment_order_button")); 
		button.setOnClickListener(this); 
		
		textNumber.setText(ResUtil.getString("cyrorel_payment_order_number") + DataCache.getInstance().importParams.order); 
		textProduct.setText(ResUtil.getString("cyrorel_payment_order_product") + DataCache.getInstance().importParams.productName); 
		textPlatform.setText(ResUtil.getString("cyrorel_payment_order_state") + 
				ResUtil.getString("cyrorel_payment_order_currency")); 
		textRemain.setText(ResUtil.getString("cyrorel_payment_order_remain")); 
		
		// new BigDecimal(String) throws NumberFormatException if productPrice is not a decimal
		// string. For example, "6.00" keeps its scale and is shown as 6.00.
		price = new BigDecimal(DataCache.getInstance().importParams.productPrice); 
		textPrice.setText(ResUtil.getString("cyrorel_payment_order_price") + price); 
		
		// This instance serves the password-check, creation, payment and token requests with its
		// default settings; the balance query uses a separate instance.
		httpApp = new HttpApp(this.getContext()); 
		httpApp.setOnHttpResultListener(this); 
		
		requestQuery(); 
		
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog(); 
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)) {
			showExitDialog(); 
		}
		else if(v.equals(button)) {
			// Ignores the tap until the balance query has answered.
			if(remain == null) 
				return; 
			// Example: a balance of 5.00 against a price of 6.00 gives -1, so the shortfall dialog
			// is shown instead of starting the password check.
			if(remain.compareTo(price) < 0) {
				showNoMoneyDialog(); 
				return; 
			}
			checkPwdSession = new SnailCoinCheckPwdSession(); 
			httpApp.request(checkPwdSession); 
		}
	}
	
	private void requestQuery() {
		querySession = new SnailCoinQuerySession(); 
		// A separate HttpApp, with its dialog and error toast switched off, loads the balance
		// quietly. If the query fails, remain stays null.
		HttpApp httpApp = new HttpApp(getContext());
		httpApp.setDialogUseful(false); 
		httpApp.setShowErrorToast(false); 
		httpApp.setOnHttpResultListener(this);
		httpApp.request(querySession);
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// This method takes no action on a failed result.
		if(httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession(); 
			String responseString = (String) httpSession.getResponseData(); 
			
			if(httpSession.equals(querySession)) {
				SnailCoinQuerySession.Response res = new SnailCoinQuerySession.Response(responseString); 
				// getPoints must be a decimal string, or the BigDecimal constructor throws.
				remain = new BigDecimal(res.getPoints()); 
				textRemain.setText(ResUtil.getString("cyrorel_payment_order_remain") + remain); 
			}
			else if(httpSession.equals(checkPwdSession)) {
				SnailCoinCheckPwdSession.Response res = new SnailCoinCheckPwdSession.Response(responseString); 
				// Only code 1 goes on to the password decision; any other code shows the server
				// message.
				if(res.getCode() == 1) {
					if(!res.isHadPwd()) {
						// 未设置密码 
						showNoPasswordDialog(); 
					}
					else {
						// 弹出支付对话框 
						showPaymentDialog(); 
					}
				}
				else {
					Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show(); 
				}
			}
			else if(httpSession.equals(createSession)) {
				SnailCoinCreateSession.Response res = new SnailCoinCreateSession.Response(responseString); 
				if(res.getCode() == 1) {
					// The payment needs both the txid from the creation reply and the password
					// captured in the dialog, so creation must finish before this request is sent.
					paymentSession = new SnailCoinPaymentSession(res.getTxid(), pwd); 
					httpApp.request(paymentSession); 
				}
				else {
					Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show(); 
				}
			}
			else if(httpSession.equals(paymentSession)) {
				BaseJsonResponse res = new BaseJsonResponse(responseString); 
				// Codes 1 and 2200 both forward with no args, which the result page shows as
				// success. Any other code passes SUCCESS set to false.
				if(res.getCode() == 1 || res.getCode() == 2200) {
					getPageManager().forward(PaymentResultPage.class); 
				}
				else {
					Bundle args = new Bundle(); 
					args.putBoolean(PaymentResultPage.SUCCESS, false); 
					getPageManager().forward(PaymentResultPage.class, args); 
				}
			}
			else if(httpSession.equals(getTokenSession)) {
				BillingLoginGetTokenSessionAbroad.Response res = new BillingLoginGetTokenSessionAbroad.Response(responseString);
				if(res.getCode() == 1) {
					// args already holds the STATE stored by whichever dialog started the token
					// request. Adding the token completes what the web page reads in onCreate.
					args.putString(PaymentWebViewPage.TOKEN, res.getToken()); 
					getPageManager().forward(PaymentWebViewPage.class, args); 
				}
				else {
					Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show(); 
				}
			}
		}
	}
	
	/**
	 * Builds a custom dialog with no title that cannot be cancelled. It closes only through its
	 * close button, the forgotten-password link or the confirm button, and each of these dismisses
	 * it first.
	 */
	private void showPaymentDialog() {
		pwd = null; 
		final Dialog dialog = new Dialog(getContext()); 
		// requestFeature has to be called before setContentView, or the window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		dialog.setCancelable(false); 
		dialog.setCanceledOnTouchOutside(false); 
		int dialogId = ResUtil.getLayoutId("cyrorel_payment_pwd_dialog"); 
		View dialogView = LayoutInflater.from(getContext()).inflate(dialogId, null); 
		// The dialog width comes from getDialogLayoutParams, so it depends on the screen
		// orientation.
		dialog.setContentView(dialogView, getDialogLayoutParams()); 
		
		View buttonClose = dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_button_close")); 
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
			}
			
		}); 
		
		PwdEditText input = (PwdEditText) dialog.findViewById(
				ResUtil.getViewId("cyrorel_payment_dialog_input")); 
		input.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {

			@Override
			public void onInputFinish(String content) {
				// pwd stays null until the input reports a finished entry. The confirm button
				// treats a null pwd as a malformed password.
				pwd = content; 
			}
			
		}); 
		
		TextView textView = (TextView) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_text")); 
		String text = textView.getText().toString(); 
		// Wraps the layout's own text in an underline tag so it reads as a link. Html.fromHtml
		// also interprets any markup already present in that text.
		textView.setText(Html.fromHtml("<u>" + text + "</u>")); 
		
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
				
				// Starts the password-recovery flow. STATE_CHANGE is stored first so that the
				// token reply can forward with it.
				args = new Bundle(); 
				args.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_CHANGE); 
				getTokenSession = new BillingLoginGetTokenSessionAbroad(); 
				httpApp.request(getTokenSession); 
			}
			
		}); 
		
		
		Button button = (Button) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_button"));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
				
				if(pwd == null) {
					// 密码格式错误 
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_payment_dialog_text_pwd_error")); 
				}
				else {
					// The creation reply's txid drives the payment request in onHttpResult, and
					// pwd must still hold the entry when that happens.
					createSession = new SnailCoinCreateSession(); 
					httpApp.request(createSession); 
				}
			}
			
		}); 
		
		dialog.show(); 
	}
	
	/**
	 * Example: a screen 1080 px wide gives 972 px in portrait and 540 px in landscape. Any other
	 * orientation keeps WRAP_CONTENT. The height always wraps its content.
	 */
	private ViewGroup.LayoutParams getDialogLayoutParams() {
		int orientation = this.getContext().getResources().getConfiguration().orientation; 
		int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels; 
		int width = ViewGroup.LayoutParams.WRAP_CONTENT; 
		int height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (screenWidth * 0.9); 
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (screenWidth * 0.5); 
		}
		return new ViewGroup.LayoutParams(width, height); 
	}
	
	/**
	 * Confirming fetches a token and then opens the web page in STATE_INQUIRY. The negative button
	 * has no listener.
	 */
	private void showNoMoneyDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this.getContext()); 
		dialog.setMessage(ResUtil.getString("cyrorel_payment_dialog_msg_no_money")); 
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_dialog_no"), null); 
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_dialog_yes"), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						args = new Bundle(); 
						args.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_INQUIRY); 
						getTokenSession = new BillingLoginGetTokenSessionAbroad(); 
						httpApp.request(getTokenSession); 
						
					}
					
		}); 
		
		dialog.show(); 
	}
	
	/**
	 * Confirming fetches a token and then opens the web page in STATE_SETTING so a password can be
	 * created.
	 */
	private void showNoPasswordDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this.getContext()); 
		dialog.setMessage(ResUtil.getString("cyrorel_payment_dialog_msg_no_pwd")); 
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_dialog_no"), null); 
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_dialog_yes"), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						args = new Bundle(); 
						args.putInt(PaymentWebViewPage.STATE, PaymentWebViewPage.STATE_SETTING); 
						getTokenSession = new BillingLoginGetTokenSessionAbroad(); 
						httpApp.request(getTokenSession); 
						
					}
					
		}); 
		
		dialog.show(); 
	}
	
	/**
	 * Confirming finishes the hosting activity without paying.
	 */
	private void showExitDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this.getContext()); 
		dialog.setMessage(ResUtil.getString("cyrorel_payment_dialog_msg_exit")); 
		dialog.setNegativeButton(ResUtil.getString("cyrorel_payment_dialog_no"), null); 
		dialog.setPositiveButton(ResUtil.getString("cyrorel_payment_dialog_yes"), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish(); 
					}
			
		}); 
		
		dialog.show(); 
	}
	
}
