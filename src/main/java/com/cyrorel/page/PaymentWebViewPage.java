/*
 * Opens the payment website in a WebView, first logging in with a posted account id and billing
 * token, then loading the page chosen by the STATE arg. Login posts to /login/check. When that
 * page finishes, its cookies are saved, isLogin is set, and the target page (index, password setup
 * or password recovery) is loaded with a lang parameter. The next onPageStarted copies the saved
 * cookies onto the new URL once. The WebView becomes visible only when a page finishes after
 * login. A 401 response sets isLoginFail, which keeps onPageFinished from loading the target page.
 */
package com.cyrorel.page;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.net.URLEncoder;

public class PaymentWebViewPage extends DialogPage implements View.OnClickListener {
	
	/**
	 * Values of the STATE arg: STATE_INQUIRY loads index.html, STATE_SETTING loads pwd-input.html
	 * and STATE_CHANGE loads pwd-find.html.
	 */
	public static final String STATE = "state"; 
	
	public static final String TOKEN = "token"; 
	
	public static final int STATE_SETTING = 1; 
	
	public static final int STATE_CHANGE = 2; 
	
	public static final int STATE_INQUIRY = 0; 
	
	private int state; 
	
	private String token; 
	
	/**
	 * Set once the login page finishes. From then on, a finished page makes the WebView visible
	 * instead of starting another load.
	 */
	private boolean isLogin; 
	
	private boolean isLoginFail; 
	
	/**
	 * Cookies read after login. They are applied once in onPageStarted and then cleared.
	 */
	private String cookies; 
	
	private TextView textTitle; 
	
	private View buttonBack; 
	
	private View buttonClose; 
	
	private WebView webView; 
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity"); 
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// The height excludes the top offset of the activity's content view. For example, a 1920
		// px screen with the content top at 72 gives 1848 px.
		int width = this.getContext().getResources().getDisplayMetrics().widthPixels; 
		int height = this.getContext().getResources().getDisplayMetrics().heightPixels; 
		int top = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop(); 
		return new ViewGroup.LayoutParams(width, height - top); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getInt returns 0, which is STATE_INQUIRY, when the STATE key is missing.
		state = this.getPageArgs().getInt(STATE); 
		token = this.getPageArgs().getString(TOKEN); 
		
		textTitle = (TextView) this.findViewById(ResUtil.getViewId("cyrorel_title_text")); 
		textTitle.setVisibility(View.INVISIBLE); 
		buttonBack = this.findViewById(ResUtil.getViewId("cyrorel_title_button_back")); 
		buttonBack.setVisibility(View.INVISIBLE); 
		buttonClose = this.findViewById(ResUtil.getViewId("cyrorel_title_button_close")); 
		buttonClose.setVisibility(View.VISIBLE); 
		buttonClose.setOnClickListener(this); 
		
		webView = (WebView) this.findViewById(ResUtil.getViewId("cyrorel_webview")); 
		// Stays hidden during login so that only the target page is ever shown.
		webView.setVisibility(View.INVISIBLE); 
		new WebViewOption(webView); 
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrlLoading", url); 
				// Every link is loaded inside this WebView rather than handed to another app.
				view.loadUrl(url); 
				return true; 
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error); 
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("onPageStarted", url); 
				if(isLogin && cookies != null) {
					CookieManager manager = CookieManager.getInstance(); 
					// Copies the login cookies onto the first URL started after login, then clears
					// them so later pages are not touched.
					manager.setCookie(url, cookies); 
					cookies = null; 
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished", url); 
				if(!isLogin) {
					if(!isLoginFail) {
						// 记录系统返回的cookies, 并loadUrl加载充值页面, 并设置isLogin为true 
						cookies = CookieManager.getInstance().getCookie(url); 
						isLogin = true; 
						
						String ip;
						// The host comes from a string resource, and the literal host is used if
						// reading it throws.
						try {
							ip = ResUtil.getString("cyrorel_payment_web_host");
						} catch (Exception e) {
							ip = "10.202.20.10"; 
						}
						
						String pUrl = String.format("https://%s/www/index.html", ip); 
						if(state == STATE_SETTING) 
							pUrl = String.format("https://%s/www/pwd-input.html", ip); 
						else if(state == STATE_CHANGE) {
							pUrl = String.format("https://%s/www/pwd-find.html", ip); 
						}
						
						DataCache cache = DataCache.getInstance(); 
						if(cache.locale != null) {
							// lang carries the full locale for Chinese, such as zh_CN, and only
							// the language code otherwise, such as en. Without a cached locale, no
							// query string is added.
							pUrl += "?lang="; 
							if(cache.locale.getLanguage().equalsIgnoreCase("zh")) {
								// 中文简体和繁体或有区别 
								pUrl += cache.locale.toString(); 
							}
							else {
								pUrl += cache.locale.getLanguage(); 
							}
						}
						Log.d("loadUrl", pUrl); 
						webView.loadUrl(pUrl); 
					}
				}
				else {
					// 设置加载充值web页面的显示可见性 
					webView.setVisibility(View.VISIBLE); 
				}
			}
			
			/**
			 * 当http状态码大于等于400时执行此方法 
			 */
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				Log.d("onReceivedHttpError", String.valueOf(errorResponse.getStatusCode())); 
				// Only status 401 is acted on; any other error code is only logged.
				if(errorResponse.getStatusCode() == 401) {
					// token认证失败 
					isLoginFail = true; 
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_login_fail"), Toast.LENGTH_SHORT).show(); 
				}
			}
			
		}); 
		
		login(); 
		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)) {
			// 点击右上角的关闭按钮 
			getActivity().finish(); 
		}
	}
	
	/**
	 * Builds an aid/token form body URL-encoded in UTF-8 and clears all cookies, so the cookies
	 * read in onPageFinished come from this login. It then posts the body; onPageFinished carries
	 * the flow on from there.
	 */
	public void login() {
		String authDomain;
		try {
			authDomain = ResUtil.getString("cyrorel_payment_web_host");
		} catch (Exception e) {
			authDomain = "10.202.20.10"; 
		}
		
		String pUrl = String.format("https://%s/login/check", authDomain); 
		StringBuilder sBuilder = new StringBuilder(); 
		try {
			sBuilder.append("aid").append("=").append(URLEncoder.encode(AccountManager.getCurrentAccount().getAid(), "utf-8")); 
			sBuilder.append("&"); 
			sBuilder.append("token").append("=").append(URLEncoder.encode(token, "utf-8")); 
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		// After URL encoding, every character in the body is ASCII, so the byte form does not
		// depend on the default charset.
		byte[] postData = sBuilder.toString().getBytes(); 
		
		cookies = null; 
		CookieManager.getInstance().removeAllCookies(null); 
		webView.postUrl(pUrl, postData); 
	}
	
}
