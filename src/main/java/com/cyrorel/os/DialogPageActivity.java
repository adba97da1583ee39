/*
 * Hosts one DialogPage per activity instance. onCreate builds the page by reflection from the
 * class name and optional Bundle in the launch Intent, and lifecycle, result, permission,
 * configuration and back callbacks are then forwarded to it. Moving between pages replaces the
 * activity: forward and backward finish this instance and start the registered main activity class
 * with a new class and args pair. A static stack of DialogPageData, shared by all instances,
 * records the pages to return to, and finish empties it.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Stack;

public class DialogPageActivity extends Activity implements IPageManager {
	public static final String TAG_CLASS = "class";
	public static final String TAG_ARGS = "args";

	/**
	 * Static so entries outlive the instance that pushed them, since each navigation step finishes
	 * this activity and starts a new one.
	 */
	private static Stack<DialogPageData> stack = new Stack<DialogPageData>();

	private DialogPage currentPage;
	
	/**
	 * Kept with args so that forward can push this page's class and args and return to it later.
	 */
	private Class<?> pageClass;
	private Bundle args;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a class name no page can be built, so the activity finishes and then throws.
		if (getIntent().getExtras() == null
				|| !getIntent().hasExtra(TAG_CLASS)) {
			finish();
			throw new NullPointerException(TAG_CLASS + " extra is null");
		}

		try {
			String className = getIntent().getStringExtra(TAG_CLASS);
			pageClass = Class.forName(className);
			// Needs a public no-arg constructor. Any failure here, including a class that is not a
			// DialogPage, is printed and the activity finishes with currentPage still null, so the
			// later callbacks skip it.
			currentPage = (DialogPage) pageClass.newInstance();
			if (getIntent().hasExtra(TAG_ARGS)) {
				args = getIntent().getBundleExtra(TAG_ARGS);
				currentPage.setPageArgs(args);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		if (currentPage != null) {
			// The activity is attached before onCreateView and getLayoutParams run, because those
			// read its context.
			currentPage.setActivity(this);
			setContentView(currentPage.onCreateView(), currentPage. getLayoutParams());
			currentPage.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (currentPage != null)
			currentPage.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null)
			currentPage.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentPage != null)
			currentPage.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (currentPage != null)
			currentPage.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (currentPage != null)
			currentPage.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentPage != null)
			currentPage.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentPage != null)
			currentPage.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (currentPage != null)
			currentPage.onConfigurationChanged(config);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentPage != null)
			currentPage.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		if (currentPage != null)
			currentPage.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
	}

	@Override
	public void onBackPressed() {
		if (currentPage != null)
			currentPage.onBackPressed();
	}
	
	@Override
	public void finish() {
		// Clearing here means closing the dialog drops all saved pages.
		clearAllPageStack();
		super.finish();
	}
	
	@Override
	public void forward(Class<?> pageClass) {
		forward(pageClass, null, true);
	}

	@Override
	public void forward(Class<?> pageClass, Bundle args) {
		forward(pageClass, args, true);
	}
	
	@Override
	public void forward(Class<?> pageClass, boolean isSave) {
		forward(pageClass, null, isSave);
	}

	@Override
	public void forward(Class<?> pageClass, Bundle args, boolean isSave) {
		// Calls super.finish rather than this.finish, so the stack survives the jump. With isSave
		// true the current class and args are pushed first, and args may be null.
		super.finish();
		if (isSave) {
			stack.push(new DialogPageData(this.pageClass, this.args));
		}
		Intent intent = new Intent(this, MyEngine.getEngine().getMainActivityClass());
		intent.putExtra(TAG_CLASS, pageClass.getName());
		intent.putExtra(TAG_ARGS, args);
		startActivity(intent);
	}
	
	@Override
	public void backward() {
		// An empty stack falls back to the default back behaviour instead of relaunching.
		if (!stack.isEmpty()) {
			super.finish();
			DialogPageData data = stack.pop();
			Intent intent = new Intent(this, MyEngine.getEngine().getMainActivityClass());
			intent.putExtra(TAG_CLASS, data.getPageClass().getName());
			intent.putExtra(TAG_ARGS, data.getArgs());
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void clearPageStack(int count) {
		// Pops at most count entries. A count larger than the stack just stops popping, and zero
		// or a negative count pops nothing.
		while (count > 0) {
			if (!stack.isEmpty()) {
				stack.pop();
			}
			count--;
		}
	}
	
	@Override
	public void clearAllPageStack() {
		stack.clear();
	}

}
