/*
 * Shows a short notice about the account held in DataCache.blackDialogAccount. Unless the user
 * leaves first, it then closes itself after a delay and reports a login to the host callback.
 * onResume schedules the closing runnable on the main looper and onPause removes it, so pausing
 * cancels the report and resuming starts a full new delay. The single button leads to account
 * binding or to a login-change page, depending on the account type.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.ResUtil;

public class BlackDialogPage extends AbstractDialogPage implements View.OnClickListener {

	private TextView text1;
	private TextView text2;
	private ImageView buttonImage;
	private TextView buttonText;
	private View button;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_black_dialog_activity");
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// The dialog keeps a 16:9 shape sized from 60% of the screen height in portrait and 60% of
		// the width in landscape. A portrait height of 1920 pixels gives 648 wide by 1152 tall,
		// and a landscape width of 1920 gives 1152 wide by 648 tall. Any other orientation keeps
		// WRAP_CONTENT for both sides.
		int orientation = getContext().getResources().getConfiguration().orientation;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (screenHeight * 0.6 * 9 / 16);
			height = (int) (screenHeight * 0.6);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (screenWidth * 0.6);
			height = (int) (screenWidth * 0.6 * 9 / 16);
		}

		return new ViewGroup.LayoutParams(width, height);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		text1 = (TextView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_text1"));
		text2 = (TextView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_text2"));
		buttonImage = (ImageView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_button_image"));
		buttonText = (TextView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_button_text"));
		button = findViewById(ResUtil.getViewId("cyrorel_black_dialog_button"));
		button.setOnClickListener(this);

		tempAccount = DataCache.getInstance().blackDialogAccount;

		// type.random accounts get an update prompt: both texts, the button image and the button
		// label are replaced.
		if (tempAccount.account.getType().equals("type.random")) {
			text1.setText(ResUtil.getString("cyrorel_black_dialog_update_text1"));
			text2.setText(ResUtil.getString("cyrorel_black_dialog_update_text2"));
			buttonImage.setImageResource(ResUtil.getDrawableId("cyrorel_black_dialog_update"));
			buttonText.setText(ResUtil.getString("cyrorel_black_dialog_button_update"));
		} else {
			// Other accounts only change the first text, using the user name when present and the
			// account name otherwise.
			if (tempAccount.userName != null) {
				text1.setText(tempAccount.userName);
			} else {
				text1.setText(tempAccount.account.getAccount());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 延迟回调登录结果
		handler = new Handler(Looper.getMainLooper());
		// 3 * 1000 milliseconds, so the report fires three seconds after each resume unless
		// onPause removes it first.
		handler.postDelayed(waitingRunnable, 3 * 1000);
	}

	@Override
	public void onPause() {
		super.onPause();

		handler.removeCallbacks(waitingRunnable);
	}

	private Handler handler;
	private BlackDialogAccount tempAccount;

	protected Runnable waitingRunnable = new Runnable() {
		@Override
		public void run() {
			// 关闭等待窗口
			getActivity().finish();

			// When both userId and token are present, the payload describes a third-party login.
			// type.facebook adds tokenBusiness and type.vk adds secret as a fifth item, while
			// other types send four items.
			if (tempAccount.userId != null && tempAccount.token != null) {
				final String action = "action.login";
				String type = tempAccount.account.getType();
				if (type.equals("type.facebook")) {
					String[] responseData = new String[] { type, tempAccount.userName, tempAccount.userId,
							tempAccount.token, tempAccount.tokenBusiness };
					DataCache.getInstance().importParams.billingCallback.onCallback(1, action, responseData);
				} else if (type.equals("type.vk")) {
					String[] responseData = new String[] { type, tempAccount.userName, tempAccount.userId, tempAccount.token,
							tempAccount.secret };
					DataCache.getInstance().importParams.billingCallback.onCallback(1, action, responseData);
				} else {
					String[] responseData = new String[] { type, tempAccount.userName, tempAccount.userId, tempAccount.token };
					DataCache.getInstance().importParams.billingCallback.onCallback(1, action, responseData);
				}
			} else {
				// Otherwise the account's own type, name and password are sent, with isRegister
				// last. PWD_MD5 hashes the password, and for any other callback type responseData
				// stays null and is passed on as is.
				final String action = "action.login";
				String[] responseData = null;
				if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
					responseData = new String[] { tempAccount.account.getType(), tempAccount.account.getAccount(),
							tempAccount.account.getPwd(), tempAccount.isRegister };
				} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
					responseData = new String[] { tempAccount.account.getType(), tempAccount.account.getAccount(),
							BillingEncode.MD5(tempAccount.account.getPwd()), tempAccount.isRegister };
				}
				DataCache.getInstance().importParams.billingCallback.onCallback(1, action, responseData);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// This listener is set only on the one button, so every click counts as that button.
		// type.random goes to BindAccountPage, and other types go to LoginAdapterPage in the
		// login-change state.
		if (tempAccount.account.getType().equals("type.random")) {
			getPageManager().forward(BindAccountPage.class, false);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
			getPageManager().forward(LoginAdapterPage.class, bundle, false);
		}
	}

}
