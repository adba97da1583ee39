/*
 * Builds the member center list from the current account's type. "type.random" accounts get the
 * bind-account entry, "type.common" accounts get bind-email and modify-password, and every account
 * gets customer service. userCenterTypes and data are filled in the same order, so a list position
 * maps to its type. For those two account types the page fetches user info without a progress
 * dialog. A successful reply fills the email row's second text and is kept in userInfoResponse,
 * which the email and password entries need before they respond.
 */
package com.cyrorel.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心页
 */
public class UserCenterPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {
	
	/**
	 * 绑定账号类型
	 */
	public static final int BIND_ACCOUNT = 1;
	
	/**
	 * 绑定邮箱类型
	 */
	public static final int BIND_EMAIL = 2;
	
	/**
	 * 修改密码类型
	 */
	public static final int MODIFY_PASSWORD = 3;
	
	/**
	 * 我的客服类型
	 */
	public static final int CUSTOM_SERVICE = 4;
	
	private View buttonClose;
	
	private ListView listView;
	
	private UserCenterAdapter adapter;
	
	private List<UserCenterAdapter.AdapterData> data;
	
	private List<Integer> userCenterTypes;
	
	private HttpSession userInfoSession;
	
	/**
	 * Stays null until a user info reply with code 1 arrives. While it is null, taps on the
	 * bind-email and modify-password entries do nothing.
	 */
	private UserInfoResponse userInfoResponse;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_user_center_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView) findViewById(ResUtil.getViewId("cyrorel_user_center_list_view"));
		listView.setOnItemClickListener(this);
		
		userCenterTypes = new ArrayList<Integer>();
		
		// Calls getType on the current account directly, so this page needs a current account with
		// a non-null type.
		if (AccountManager.getCurrentAccount().getType().equals("type.random")) {
			userCenterTypes.add(BIND_ACCOUNT);
		}
		
		if (AccountManager.getCurrentAccount().getType().equals("type.common")) {
			userCenterTypes.add(BIND_EMAIL);
			userCenterTypes.add(MODIFY_PASSWORD);
		}
		
		// 始终显示
		userCenterTypes.add(CUSTOM_SERVICE);
		
		data = new ArrayList<UserCenterAdapter.AdapterData>();
		// Example: a "type.common" account yields types [BIND_EMAIL, MODIFY_PASSWORD,
		// CUSTOM_SERVICE] and three rows in that order.
		for (int i = 0; i < userCenterTypes.size(); i++) {
			if (userCenterTypes.get(i) == BIND_ACCOUNT) {
				int imageId = ResUtil.getDrawableId("cyrorel_icon_update");
				int stringId = ResUtil.getStringId("cyrorel_user_center_text_account");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if (userCenterTypes.get(i) == BIND_EMAIL) {
				int imageId = ResUtil.getDrawableId("cyrorel_icon_email");
				int stringId = ResUtil.getStringId("cyrorel_user_center_text_email");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if (userCenterTypes.get(i) == MODIFY_PASSWORD) {
				int imageId = ResUtil.getDrawableId("cyrorel_icon_password");
				int stringId = ResUtil.getStringId("cyrorel_modify_pwd_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if (userCenterTypes.get(i) == CUSTOM_SERVICE) {
				int imageId = ResUtil.getDrawableId("cyrorel_icon_service");
				int stringId = ResUtil.getStringId("cyrorel_service_title");	
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			}	 
		}
		
		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
		
		//不带帐号登录的情况而不需要拉取帐户信息
		if (AccountManager.getCurrentAccount().getType().equals("type.random") || 
				AccountManager.getCurrentAccount().getType().equals("type.common")) {
			requestUserInfo();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = userCenterTypes.get(position);
		switch (type) {
		case BIND_ACCOUNT:
			getPageManager().forward(BindAccountPage2.class);
			break;
		case BIND_EMAIL:
			// Once the email is bound, the entry does nothing, because its row already shows the
			// address.
			if (userInfoResponse != null && !userInfoResponse.isEmailBound()) {
				getPageManager().forward(BindEmailPage.class);
			}
			break;
		case MODIFY_PASSWORD:
			// 检测邮箱是否绑定
			if (userInfoResponse != null) {
				if (userInfoResponse.isEmailBound()) {
					getPageManager().forward(ModifyPwdPage.class);
				} else {
					// Without a bound email a warning dialog appears, but confirming it still
					// opens ModifyPwdPage.
					MyAlertDialog.show(getContext(), ResUtil.getString("cyrorel_user_center_error_not_bind"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int witch) {
							getPageManager().forward(ModifyPwdPage.class);
						}
					});
				}
			}
			break;
		case CUSTOM_SERVICE:
			getPageManager().forward(ServicePage.class);
			break;
		}
		
	}
	
	private void requestUserInfo() {
		// The session is created inside the callback and stored in userInfoSession, so
		// onHttpResult can recognise its result by equals.
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
			@Override
			public HttpSession getRequestHttpSesssion() {
				userInfoSession = new UserInfoSessionAbroad();
				return userInfoSession;
			}
		});
		// No loading dialog is shown, so the list stays usable while the request runs.
		billingHttpApp.setDialogUseful(false);
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(userInfoSession)) {
				UserInfoResponse response = new UserInfoResponse(responseString);
				if (response.getCode() == 1) {
					// The BIND_EMAIL row is found by scanning the types, because its position
					// depends on the account type.
					for (int i = 0; i < userCenterTypes.size(); i++) {
						if (userCenterTypes.get(i) == BIND_EMAIL) {
							// 显示邮箱
							if (response.isEmailBound()) {
								data.get(i).text2 = BillingStringUtil.showEmail(response.getEmail());
							} else {
								data.get(i).text2 = ResUtil.getString("cyrorel_bind_text_not_bind");	
							}
						}
					}
					adapter.notifyDataSetChanged();
					// Kept so that onItemClick can check isEmailBound for later taps.
					userInfoResponse = response;
				}
			}
		}
	}
	
}
