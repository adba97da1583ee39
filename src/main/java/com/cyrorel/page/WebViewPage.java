/*
 * Displays a full-screen web page whose title and address come from the TITLE and URL page
 * arguments, as RegisterPage passes them. The back button steps through the WebView's history
 * first and leaves the page only when there is nothing to go back to. The close button always
 * leaves.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

public class WebViewPage extends DialogPage implements View.OnClickListener {

	/**
	 * 标题
	 */
	public static final String TITLE = "title";
	
	/**
	 * 网址
	 */
	public static final String URL = "url";
	
	private View buttonBack;
	
	private View buttonClose;
	
	private TextView textTitle;
	
	private WebView webView;
	
	private String titleString;
	
	private String urlString;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity");
	}
	
	/**
	 * Width is the display width. Height is the display height minus the top offset of the
	 * activity's content view, e.g. a 1920 px display with content starting at 72 px gives 1848.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int screenTop = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop();
		return new ViewGroup.LayoutParams(screenWidth, screenHeight - screenTop);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both arguments are expected. Bundle.getString returns null for a missing key, and that
		// null then reaches setText and loadUrl.
		titleString = getPageArgs().getString(TITLE);
		urlString = getPageArgs().getString(URL);
		
		textTitle = (TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setText(titleString);
		
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setVisibility(View.VISIBLE);
		buttonClose.setOnClickListener(this);
		
		webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_webview"));
		new WebViewOption(webView);
		webView.loadUrl(urlString);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getPageManager().backward();
			}
		} else if (v.equals(buttonClose)) {
			// Unlike back, close leaves the page at once regardless of the web history.
			getPageManager().backward();
		}
	}

}
