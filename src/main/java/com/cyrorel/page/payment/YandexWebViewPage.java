/*
 * Shows a WebView with the Yandex OAuth authorize page for the configured client id and waits for
 * a redirect URL carrying access_token. When one arrives, the token is cut out of the URL and
 * passed in a bundle to YandexPlayPage, which this page forwards to. The title bar's back button
 * walks the WebView history before leaving the page, and the close button finishes the activity.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexWebViewPage extends DialogPage implements View.OnClickListener {
	private static final String TAG = "@CyroRel." + YandexWebViewPage.class.getSimpleName();

	public static final String URL = "url";
	public static final String TITLE = "Yandex";

	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	private WebView webView;
	private String titleString;
	private String urlString;
	private String accessToken;
	static final int RC_REQUEST = 10001; // 请求码
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity");
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// The page takes the full screen width and the height less the top offset of the
		// activity's content view.
		int width = this.getContext().getResources().getDisplayMetrics().widthPixels;
		int height = this.getContext().getResources().getDisplayMetrics().heightPixels;
		int top = MyEngine.getEngine().getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

		return new ViewGroup.LayoutParams(width, height - top);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleString = TITLE;
		// response_type=token asks for the token directly in the redirect URL, which
		// shouldOverrideUrlLoading reads.
		urlString = "https://oauth.yandex.com/authorize?response_type=token&client_id="+ResUtil.getString("yandex_client_id");
		textTitle = (TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setText(titleString);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setVisibility(View.VISIBLE);
		buttonClose.setOnClickListener(this);

		webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_webview"));
		new WebViewOption(webView);
		getToken(urlString, null);

	}

	@Override
	public void onClick(View v) {
		// Back steps through web history first and only leaves the page when there is none.
		if (v.equals(buttonBack)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getPageManager().backward();
			}
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		}
	}
	
	/**
	 * Returns group 1 of the first match, or null when there is none; the loop returns on its
	 * first pass.
	 */
	public String extractPattern(String str, String patternStr) {
		// 返回第一个匹配的第一个分组,没有匹配则返回null
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);
		while (true) {
			if (!matcher.find())
				return null;
			return matcher.toMatchResult().group(1);
		}

	}
	
	public void getToken(String url, final Purchase purchase) {
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG,"LoadUrl=" + (url != null && url.contains("access_token") ? "<redacted>" : url));
				//解析字符串拿到token
				if(url!=null && url.contains("access_token")){
					accessToken = extractPattern(url, "access_token=(.*?)&");
					Log.d(TAG, "accessToken=" + (accessToken != null ? "***" : null));
					Bundle bundle = new Bundle();
					bundle.putString("accessToken",accessToken);
					getPageManager().forward(YandexPlayPage.class,bundle);
					getPageManager().clearPageStack(1);
				}else{
					// Other URLs are loaded into the same view; returning true stops the WebView
					// from loading them a second time.
					view.loadUrl(url);
				}

				return true;
			}

		});
	}

}
