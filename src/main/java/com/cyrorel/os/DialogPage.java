package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面基类，由DialogPageActivity承载
 */
public class DialogPage {

	private Bundle pageArgs;
	private Activity activity;

	public void setPageArgs(Bundle pageArgs) {
		this.pageArgs = pageArgs;
	}

	public Bundle getPageArgs() {
		return pageArgs;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The hosting Activity serves as the Context; it is null until setActivity is called.
	 */
	public Context getContext() {
		return activity;
	}

	/**
	 * The hosting Activity must implement IPageManager, or this cast throws ClassCastException.
	 */
	public IPageManager getPageManager() {
		return (IPageManager) activity;
	}

	/**
	 * Subclasses that keep the default onCreateView must override this; the base 0 names no
	 * layout.
	 */
	public int createLayoutId() {
		return 0;
	}

	public View onCreateView() {
		return LayoutInflater.from(getContext()).inflate(createLayoutId(), null);
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Searches the whole Activity view tree, not only this page's view.
	 */
	public View findViewById(int id) {
		return activity.findViewById(id);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration config) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * By default, back is handed to the page manager.
	 */
	public void onBackPressed() {
		getPageManager().backward();
	}
}
