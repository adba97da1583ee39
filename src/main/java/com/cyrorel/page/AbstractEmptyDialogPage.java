/*
 * Dialog page whose content is a blank RelativeLayout. It is sized by the same rule as
 * AbstractDialogPage: 80 percent of the screen height in portrait or of the width in landscape,
 * with the other side at 9/16 of that.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.cyrorel.os.DialogPage;

public class AbstractEmptyDialogPage extends DialogPage {

	@Override
	public View onCreateView() {
		// Returns a new empty layout on each call, so nothing from an earlier view is kept.
		return new RelativeLayout(getContext());
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT;
		// For example, a landscape screen 2400 px wide gives 1920 by 1080. An undefined
		// orientation leaves both sides as WRAP_CONTENT.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (screenHeight * 0.8 * 9d / 16d);
			height = (int) (screenHeight * 0.8);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (screenWidth * 0.8);
			height = (int) (screenWidth * 0.8 * 9d / 16d);
		}
		LayoutParams params = new LayoutParams(width, height);
		return params;
	}
}
