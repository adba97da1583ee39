/*
 * Screen for choosing one of the stored accounts and logging in with it. onCreate wires the
 * buttons and pre-fills the current account when its type is "type.common" or "type.random". The
 * popup button builds a drop-down list of AccountManager's accounts, once; tapping a row selects
 * that account. Each row's delete button asks for confirmation, then removes the account from
 * AccountManager and from the list data. Login hands the selection to BlackDialogPage through
 * DataCache, close finishes the activity and reports "action.login", and login-other opens
 * LoginMainPage. Row positions index both the adapter data and AccountManager's list, so the two
 * must stay in the same order.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginChangePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	// view
	private View buttonClose;
	
	private View buttonVersion;
	
	/**
	 * Counts taps on the version button. Taps one to three raise it from 0 to 3, and the fourth
	 * finds 3, resets it to 0 and shows the alert, so every fourth tap shows the version.
	 */
	private int buttonVersionClickCount;
	
	private View layoutAccount;
	
	private TextView textAccount;
	
	private ImageView buttonPopup;
	
	private View buttonLogin;
	
	private View buttonLoginOther;
	
	private ListView listView;
	
	// data
	private Account selectAccount;
	
	// popup
	private PopupWindow popupWindow;
	
	private int pwidth;
	
	private SimpleAdapter adapter;
	
	private List<Map<String, String>> data;
	
	/**
	 * Guards initPopupWindow so the popup, its data and its adapter are built once. Afterwards the
	 * list changes only through deletions made in this page.
	 */
	private boolean isCreate;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_login_change_activity");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// find view
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		// version button
		buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_button_version"));
		buttonVersion.setOnClickListener(this);
		
		// layout account
		layoutAccount = findViewById(ResUtil.getViewId("cyrorel_login_change_layout_account"));
		
		// account text view
		textAccount = (TextView) findViewById(ResUtil.getViewId("cyrorel_login_change_text_account"));
		
		// popup button
		buttonPopup = (ImageView) findViewById(ResUtil.getViewId("cyrorel_login_change_button_popup"));
		
		// login button
		buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_change_button"));
		
		// login other
		buttonLoginOther = findViewById(ResUtil.getViewId("cyrorel_login_change_button_other"));
		
		buttonPopup.setOnClickListener(this);
		buttonLogin.setOnClickListener(this);
		buttonLoginOther.setOnClickListener(this);
		
		// init account
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			String type = account.getType();
			
			// For other types the text stays empty and selectAccount stays null, so login does
			// nothing until a row is picked.
			if (type.equals("type.common") || type.equals("type.random")) {
				textAccount.setText(AccountManager.getCurrentAccount().getAccount());
				selectAccount = account;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// close button
		if (v.equals(buttonClose)) {
			// finish
			getActivity().finish();
			
			// callback
			String action = "action.login";
			// Reports code 0 with "action.login" and no extra data to the caller's billing
			// callback.
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
			
			return ;
		}
		
		// version button
		if (v.equals(buttonVersion)) {
			if (buttonVersionClickCount < 3) {
				buttonVersionClickCount ++;
			} else {
				buttonVersionClickCount = 0;
				
				AlertUtil.show(getContext(), "code version: 2016.03.24");
				
				return ;
			}
		}
		
		// popup button
		if (v.equals(buttonPopup)) {
			// Both calls return early when the account list is empty, so the popup is shown only
			// after it has been built.
			initPopupWindow();
			
			showPopup();
			
			return ;
		}
		
		// login
		if (v.equals(buttonLogin)) {
			// With no selection, a tap on login does nothing.
			if (selectAccount != null) {
				
				// account manager
				AccountManager.setAccount(selectAccount);
				
				// init data
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = selectAccount;
				
				// forward
				getPageManager().forward(BlackDialogPage.class);
				
				// remove all page stack
				getPageManager().clearAllPageStack();
			}
			
			return ;
		}
		
		// login other
		if (v.equals(buttonLoginOther)) {
			// forward
			getPageManager().forward(LoginMainPage.class);
			
			return ;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// dismiss popup
		dismissPopup();
		
		// 获取选中的项
		Account account = AccountManager.getAccountList().getAll().get(position);
		textAccount.setText(account.getAccount());
		selectAccount = account;
	}
	
	private void showPopup() {
		if (AccountManager.getAccountList().length() == 0) {
			return ;
		}
		
		popupWindow.showAsDropDown(layoutAccount);
		
		// The arrow icon switches to the open state here, and the dismiss listener restores the
		// closed one.
		buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup2"));
	}
	
	private void dismissPopup() {
		popupWindow.dismiss();
	}
	
	private void initDatas() {
		data = new ArrayList<Map<String,String>>();
		for (Account account : AccountManager.getAccountList().getAll()) {
			Map<String, String> map = new HashMap<String, String>();
			
			if (account.getType().equals("type.random")) {
				// Random accounts get a localised prefix in the popup only; textAccount always
				// shows the raw getAccount value.
				map.put("account", ResUtil.getString("cyrorel_login_text_random_account") + account.getAccount());
			} else {
				map.put("account", account.getAccount());
			}
			
			data.add(map);
		}
	}
	
	private void initPopupWindow() {
		if (AccountManager.getAccountList().length() == 0) {
			return ;
		}
			
		if (isCreate) {
			return ;
		}
		isCreate = true;
			
		initDatas();
		
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View popupWindow_view = layoutInflater.inflate(ResUtil.getLayoutId("cyrorel_login_popup_layout"), null);
		
        // 初始化控件
		listView = (ListView) popupWindow_view.findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
		listView.setOnItemClickListener(this);
		
		// 创建一个PopupWindow 参数1:contentView 参数2:宽度 参数3:高度
		pwidth = layoutAccount.getWidth();
		popupWindow = new PopupWindow(popupWindow_view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup is focusable and touchable outside and has a transparent background, so a tap
		// outside it dismisses it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup1"));
			}
		});
		
		int resource = ResUtil.getLayoutId("cyrorel_login_popup_item");
		String[] from = {"account"};
		// Binds each row's "account" value to the popup item's text view.
		int[] to = {ResUtil.getViewId("cyrorel_login_popup_text")};
		
		adapter = new PopupAdapter(getContext(), data, resource, from, to);
		listView.setAdapter(adapter);
	}
	
	private class PopupAdapter extends SimpleAdapter {

		public PopupAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// 获取显示的view
			View view = super.getView(position, convertView, parent);
			
			// 获取控件
			View button = view.findViewById(ResUtil.getViewId("cyrorel_login_popup_button"));
			// The row position is captured for the delete listener and read only when the user
			// confirms.
			final int index = position;
			
			// 添加监听器
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss popup
					dismissPopup();
					
					// MyAlertDialog
					MyAlertDialog dialog = new MyAlertDialog(getContext());
					dialog.setMessage(ResUtil.getString("cyrorel_login_alert_text_message"));
					dialog.setNegativeButton(ResUtil.getString("cyrorel_login_alert_text_cancel"), null);
					dialog.setPositiveButton(ResUtil.getString("cyrorel_login_alert_text_delete"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int witch) {
							
							// remove account
							Account account = AccountManager.getAccountList().getAll().get(index);
							AccountManager.removeAccount(account);
							
							// remove current account
							if (AccountManager.getCurrentAccount() != null) {
								// Accounts are matched by their account string, not by object
								// identity, to clear the current account.
								if (account.getAccount().equals(AccountManager.getCurrentAccount().getAccount())) {
									AccountManager.clearCurrentAccount();
								}
							}
							
							// current account remove
							if (account.getAccount().equals(textAccount.getText().toString())) {
								textAccount.setText("");
								selectAccount = null;
							}
							
							// update view
							data.remove(index);
							adapter.notifyDataSetChanged();
						}
					});
					
					// show
					dialog.show();
				}
			});
			
			return view;
		}
		
		
		
	}
	
}
