/*
 * Runs the account-and-password login screen inside a dialog page, lets the user pick or delete
 * remembered accounts from a drop-down list, and on login hands the chosen credentials to
 * BlackDialogPage through DataCache. The isClear flag separates typing from fills done in code:
 * inputAccount and inputPwd turn it off while they set text, so the text watchers only react to
 * real user edits. selectAccount holds the remembered Account the fields currently show, and its
 * stored object is reused on login; when it is null, a new common account is built from the typed
 * text. The popup is built once, on first open, and its row list is kept in step with deletions
 * from AccountManager.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.ForgetPwdPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_login_activity");
	}
	
	/** title bar buttons **/
	private View buttonClose;
	private View buttonBack;
	
	/** buttons **/
	private View buttonVersion;
	private EditText inputAccount;
	private EditText inputPwd;
	private View buttonForgetPwd;
	private View buttonLogin;
	private ImageView buttonPopup;
	private View layoutAccount;

	private String accountString;
	private String pwdString;
	
	/**
	 * True except while inputAccount or inputPwd is setting text; the text watchers reset state
	 * only when it is true.
	 */
	private boolean isClear = true;
	/**
	 * The remembered account whose values fill both fields; cleared as soon as the user edits
	 * either field by hand.
	 */
	private Account selectAccount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 绑定到layout
		 buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		 buttonClose.setOnClickListener(this);
		 
		 buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		 buttonBack.setOnClickListener(this);
	
		 buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_button_version"));
		 buttonVersion.setOnClickListener(this);
		 
		 inputAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_login_input_account"));
		 inputPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_login_input_pwd"));
		 
		 inputPwd.setTypeface(Typeface.SANS_SERIF);

		 buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_button_login"));
		 buttonForgetPwd = findViewById(ResUtil.getViewId("cyrorel_login_button_forget_pwd"));
		 buttonPopup = (ImageView) findViewById(ResUtil.getViewId("cyrorel_login_button_popup"));
		 layoutAccount = findViewById(ResUtil.getViewId("cyrorel_login_layout_account"));

		 buttonForgetPwd.setOnClickListener(this);
		 buttonLogin.setOnClickListener(this);
		 buttonPopup.setOnClickListener(this);
		
		 // A hand edit of the account name empties the password and drops the selection, so a
		 // stored password never goes out under a different account name.
		 inputAccount.addTextChangedListener(new TextWatcher() {
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
				 if (isClear) {
					 inputPwd("");
					 selectAccount = null;
				 }
			 }
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			 public void afterTextChanged(Editable s) {}
		 });
		 
	     // A hand edit of the password keeps the name but drops the selection, so login then
	     // builds a new common account from the typed values.
	     inputPwd.addTextChangedListener(new TextWatcher() {
	    	 public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		 if (isClear) {
	    			 selectAccount = null;
	    		 }
	    	 }
	    	 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    	 public void afterTextChanged(Editable s) {}	    	 
	     });
	     
	     // 检查当前已登录用户，如果是帐号和随机用户，则显示默认值，方便修改
	     Account currentAccount = AccountManager.getCurrentAccount();
	     if (currentAccount!=null) {
	    	 
		     String type = currentAccount.getType();
		     if (type.equals("type.common") || type.equals("type.random")) {
				 inputAccount(AccountManager.getCurrentAccount().getAccount());
				 inputPwd(AccountManager.getCurrentAccount().getPwd());
				 selectAccount = currentAccount;
		     }
	     }

	}
	
	/**
	 * Counts taps on the version button. Taps one to three raise it from 0 to 3, and the fourth
	 * tap shows the alert and resets it to 0.
	 */
	private int buttonVersionClickCount;
	
	public void onClick(View v) {

		if (v.equals(buttonClose)) {	
			// Closing finishes the activity and reports code 0 with the login action to the
			// billing callback held in DataCache.
			getActivity().finish();
			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
			
		} else if (v.equals(buttonBack)) {
			getPageManager().backward();
					
		} else if (v.equals(buttonVersion)) {
			if (buttonVersionClickCount < 3) {
				buttonVersionClickCount += 1;
			} else {
				buttonVersionClickCount = 0;
				AlertUtil.show(getContext(), "code version: 2016.03.24");
			}
		
		} else if (v.equals(buttonForgetPwd)) {
			getPageManager().forward(ForgetPwdPage.class);
		
		} else if (v.equals(buttonLogin)) {
			
			// The account name is checked first, so an empty name is reported even when the
			// password is empty too; each empty field stops the login before any state changes.
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), 
						ResUtil.getString("cyrorel_login_input_account"));
				return;
			}
			
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog.show(getContext(), 
						ResUtil.getString("cyrorel_login_input_pwd"));
				return;
			}
			
			// A selected account is made current and passed on unchanged. Otherwise a new
			// common-type account is built from the typed name and password, and the current
			// account is left as it was.
			if (selectAccount!=null) {
				AccountManager.setAccount(selectAccount);
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = selectAccount;
			} else {
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = new Account();
				DataCache.getInstance().blackDialogAccount.account.setAccount(accountString);
				DataCache.getInstance().blackDialogAccount.account.setPwd(pwdString);
				DataCache.getInstance().blackDialogAccount.account.setType("type.common");
			}

			// The page stack is cleared after moving on, so going back cannot return to this login
			// page.
			getPageManager().forward(BlackDialogPage.class);
			getPageManager().clearAllPageStack();
		} else if (v.equals(buttonPopup)) {
			// initPopupWindow does nothing after its first run, and both calls return early when
			// no accounts are stored. That check in showPopup keeps it from using a popupWindow
			// that was never built.
			initPopupWindow();
			showPopup();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		dismissPopup();
		
		// The row position indexes AccountManager's list directly, which works only while data
		// holds the same accounts in the same order.
		List<Account> list = AccountManager.getAccountList().getAll();
		Account account = list.get(position); 
		inputAccount(account.getAccount());
		inputPwd(account.getPwd());
		
		selectAccount = account;
	}
	
	private PopupWindow popupWindow;
	private int pwidth;
	private boolean isCreate;
	private List<Map<String, String>> data;
	private ListView listView;
	private SimpleAdapter adapter;
	
	private void showPopup() {
		if (AccountManager.getAccountList().length() == 0) {		
			return;
		}	
		popupWindow.showAsDropDown(layoutAccount);
		// Swaps the arrow icon while the list is open; the dismiss listener set in initPopupWindow
		// restores the closed icon.
		buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup2"));
	}
	
	private void dismissPopup() {	
		popupWindow.dismiss();
	}
	
	/**
	 * Builds one row map per stored account, in AccountManager order, under the key "account".
	 * Random accounts get a localized label in front of their name.
	 */
	private void initDatas() {
		data = new ArrayList<Map<String, String>>();
		for (Account account : AccountManager.getAccountList().getAll()) {
			Map<String, String> map = new HashMap<String, String>();
			if (account.getType().equals("type.random")) {
				map.put(
					"account", 
					ResUtil.getString("cyrorel_login_text_random_account") + 
					account.getAccount()
				);
			} else {
				map.put("account", account.getAccount());
			}
			data.add(map);
		}
	}
	
	/**
	 * Builds the popup only once, so a later open reuses the same window, width and row list. Rows
	 * added to AccountManager after that do not appear.
	 */
	private void initPopupWindow() {
		
		if (AccountManager.getAccountList().length() == 0) {		
			return;
		}
		if (isCreate) {
			return;
		}
		isCreate = true;
		
		initDatas();
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View outerView = inflater.inflate(
				ResUtil.getLayoutId("cyrorel_login_popup_layout"), null);
		listView = (ListView) outerView.findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
		
		listView.setOnItemClickListener(this);
		// The popup width is taken from the account row at first open, so it lines up under that
		// row.
		pwidth = layoutAccount.getWidth();
		// The popup is focusable, and a transparent background is set so that touches outside the
		// popup dismiss it.
		popupWindow = new PopupWindow(
				outerView, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup1"));
			}
		});

		// 绑定到layout
		int resource = ResUtil.getLayoutId("cyrorel_login_popup_item");
		String[] from = new String[]{"account"};
		int[] to = new int[]{ResUtil.getViewId("cyrorel_login_popup_text")};
		adapter = new PopupAdapter(getContext(), data, resource, from, to);	
		listView.setAdapter(adapter);
	}

	/**
	 * Extends each row with a delete button that removes the account after the user confirms in a
	 * dialog.
	 */
	@SuppressWarnings("unchecked")
	private class PopupAdapter extends SimpleAdapter {

		public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			final View deleteButton = v.findViewById(ResUtil.getViewId("cyrorel_login_popup_button"));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row position is captured for the confirm handler; the popup closes
					// before the dialog is shown.
					final int index = position;
					dismissPopup();
					
					MyAlertDialog dialog = new MyAlertDialog(getContext());
					dialog.setMessage(ResUtil.getString("cyrorel_login_alert_text_message"));
					dialog.setNegativeButton(
							ResUtil.getString("cyrorel_login_alert_text_cancel"), 
							null);
					dialog.setPositiveButton(
							ResUtil.getString("cyrorel_login_alert_text_delete"), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int witch) {
									// Deletion removes the account from AccountManager and clears
									// the current account when its name matches. It empties the
									// fields when they show this name, then drops the same index
									// from data so the rows and the stored list stay aligned.
									List<Account> list = AccountManager.getAccountList().getAll();
									Account account = list.get(index);

									AccountManager.removeAccount(account);
									
									if (AccountManager.getCurrentAccount()!=null) {
										if (account.getAccount().equals(
											AccountManager.getCurrentAccount().getAccount())) {
											AccountManager.clearCurrentAccount();
										}
									}
									
									if (account.getAccount().equals(inputAccount.getText().toString())) {
										inputAccount("");
										inputPwd("");
										selectAccount = null;
									}
									
									data.remove(index);
									adapter.notifyDataSetChanged();
								}
						});
					dialog.show();
				}
			});
			return v;
		}
	}
	
	/**
	 * Sets the field with isClear off, so the watchers keep the password and the selection.
	 */
	private void inputAccount(String account) {
		isClear = false;
		inputAccount.setText(account);
		isClear = true;
	}
	
	private void inputPwd(String pwd) {
		isClear = false;
		inputPwd.setText(pwd);
		isClear = true;
	}
}
