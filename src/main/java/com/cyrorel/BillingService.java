/*
 * Gives a host game one static entry point into the billing and account code. Setters write
 * configuration into the shared DataCache singleton. Action methods check their arguments, pack
 * them into ImportParams, then open a page through BillingActivity or hand off to BillingLogic.
 * Every action except the float-view dismiss and destroy calls first goes through initContext, so
 * setVersion and setGameId must be called before any action. paymentAbroad adds its order number
 * to the ImportParams that an earlier call stored, so it depends on that call having run.
 */
package com.cyrorel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.PaymentStateSelectPage;
import com.cyrorel.page.UserCenterPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

import java.util.Locale;

public class BillingService {
	private final static String TAG = BillingService.CYROREL + BillingService.class.getSimpleName();
	public final static String CYROREL = "@CyroRel.";
	public final static String CODE_VERSION = "code version: 2016.03.24";

	/**
	 * Shows a dialog and returns false when configuration is incomplete, and each caller skips its
	 * work on false. Host params are rebuilt on every successful call, so a later setSandBox or
	 * setVersion change takes effect at the next action.
	 */
	private static boolean initContext(Context context) {
		// 初始化Engine
		MyEngine.getEngine().setContext(context);
		MyEngine.getEngine().setMainActivityClass(BillingActivity.class);
		// Accounts are loaded only while the list is still null, so repeated actions don't reload
		// them.
		if (AccountManager.getAccountList() == null) {
			AccountManager.initAccountManager(context);
		}

		// SNAIL counts as "no version chosen" here. It is checked before the game id, so a missing
		// version is reported first.
		if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
			MyAlertDialog.show(context, "Version is not set");
			return false;
		}
		if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
			MyAlertDialog.show(context, "gameId is not set");
			return false;
		} else {
			try {
				// The parsed value is discarded, because parsing only proves the id is numeric.
				// For example, "38" passes, while "abc" or a number beyond int range shows the
				// error dialog.
				Integer.parseInt(DataCache.getInstance().gameId);
			} catch (Exception e) {
				MyAlertDialog.show(context, "gameId param is error");
				return false;
			}
			// Reached only with a non-empty numeric gameId, which the string comparison in
			// initHostParams relies on.
			initHostParams();
		}
		return true;
	}

	/**
	 * Builds a fresh HostParams and replaces the cached one. The sandbox flag is checked first,
	 * then the billing version.
	 */
	private static void initHostParams() {
		HostParams hostParams = new HostParams();
		if (DataCache.getInstance().isSandbox) {
			try {
				// In sandbox mode the host comes from a string resource. If that lookup throws,
				// fixed fallback values are set for both the payment host and the log host.
				hostParams.hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
			} catch (Exception e) {
				hostParams.hostAbroad = "10.202.20.10:8082";
				hostParams.hostAbroadLog = "172.16.11.231";
			}
		} else {
			// Versions are grouped by fall-through: the three BUTTERFLY variants share one host
			// family, the three Korean-market ones share another, and every other version gets the
			// default host.
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
				// gameId is non-null here because initContext checked it with isEmpty before
				// calling. Within the BUTTERFLY group, game id "38" gets its own host.
				if (DataCache.getInstance().gameId.equals("38")) {
					hostParams.hostAbroad = "sa2.pay-api.example";
				} else {
					hostParams.hostAbroad = "sa.pay-api.example";
				}
				break;
			case GOOGLE_KOREA:
			case NAVER:
			case ONE_STORE:
				hostParams.hostAbroad = "kr.pay-api.example";
				break;
			default:
				hostParams.hostAbroad = "global.pay-api.example";
				break;
			}
			// Outside sandbox mode the log host is the same for every version.
			hostParams.hostAbroadLog = "log.pay-api.example";
		}
		DataCache.getInstance().hostParams = hostParams;
	}

	// 设置SDK模式。
	// setSandBox设置为true，则为测试模式。SDK会将数据提交到测试服务器。
	// setSandBox设置为false，则为正式模式。SDK会将数据提交到正式服务器。
	public static void setSandBox(boolean isUse) {
		Log.d(TAG, "BillingService.setSandBox(" + isUse + ");");
		// Read only when initContext next builds host params, so set this before calling an
		// action.
		DataCache.getInstance().isSandbox = isUse;
	}

	// 设置是否调用正式支付的标识。
	// 该方法设置后，直到该方法被再次调用前，一直有效。
	public static void setTestOnlinePayment(boolean isTest) {
		Log.d(TAG, "BillingService.setTestOnlinePayment(" + isTest + ");");
		DataCache.getInstance().isTestOnlinePayment = isTest;
	}

	// 必须设置方法
	// 设置SDK版本。
	public static void setVersion(BillingVersion version) {
		Log.d(TAG, "BillingService.setVersion(" + version + ");");
		// Any value other than SNAIL must be set, or every action stops in initContext with a
		// dialog.
		DataCache.getInstance().billingVersion = version;
	}

	// 设置语言
	// 如 {@code new Locale("th","")}
	public static void setLocale(Locale locale) {
		Log.d(TAG, "BillingService.setLocale(" + locale + ");");
		DataCache.getInstance().locale = locale;
	}

	// 设置登录回调类型
	public static void setLoginCallbackType(BillingLoginCallbackType type) {
		Log.d(TAG, "BillingService.setLoginCallbackType(" + type + ");");
		DataCache.getInstance().billingLoginCallbackType = type;
	}

	// 设置游戏id
	public static void setGameId(String gameId) {
		Log.d(TAG, "BillingService.setGameId(" + gameId + ");");
		DataCache.getInstance().gameId = gameId;
	}

	// 设置服务器id
	public static void setServerId(String serverId) {
		Log.d(TAG, "BillingService.setServerId(" + serverId + ");");
		DataCache.getInstance().serverId = serverId;
		// Changing the server clears the cached area id, so an id belonging to the previous server
		// isn't reused.
		DataCache.getInstance().areaId = null;
	}

	// 登录接口
	public static void login(Context context, Bundle extra, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.login(" + "context=" + context + ",extra=" + extra + ",BillingCallback=" + billingCallback + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else {
				// A null callback is replaced by a default BillingCallback, so the stored
				// ImportParams always holds a callback.
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				// Replaces any earlier ImportParams, including product and order fields left by a
				// payment flow.
				DataCache.getInstance().importParams = importParams;

				Bundle bundle = new Bundle();
				bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN);
				BillingActivity.startPage(LoginAdapterPage.class, bundle);
			}
		}
	}

	// 登录切换接口
	public static void loginChange(Context context, Bundle extra, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.loginChange(" + "context=" + context + ",extra=" + extra + ",BillingCallback=" + billingCallback + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				DataCache.getInstance().importParams = importParams;

				Bundle bundle = new Bundle();
				// Differs from login only in this STATE value handed to LoginAdapterPage.
				bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
				BillingActivity.startPage(LoginAdapterPage.class, bundle);
			}
		}
	}

	// 登录成功接口
	// 显示浮动框，并保存暂存的账号
	public static void loginSuccess(Context context) {
		Log.d(TAG, "BillingService.loginSuccess(" + context + ");");
		if (initContext(context)) {
			// The float view is unhidden in the stored configuration before the pending account is
			// handled.
			new BillingConfiguration(context).setFloatHide(false);
			// The account waiting in blackDialogAccount is committed here. With both userId and
			// token present it becomes the current account; otherwise it is only saved through
			// setAccount.
			BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
			if (blackDialogAccount != null) {
				Account account = blackDialogAccount.account;
				if (blackDialogAccount.userId != null && blackDialogAccount.token != null) {
					AccountManager.setCurrentAccount(account);
				} else {
					AccountManager.setAccount(account);
				}
				// Cleared after committing, so a second loginSuccess does not commit the same
				// account again.
				DataCache.getInstance().blackDialogAccount = null;
			}
		}
	}

	// 登录失败接口
	public static void loginFail(Context context) {
		Log.d(TAG, "BillingService.loginFail(" + context + ");");
		if (initContext(context)) {
			// Drops the pending account without saving it, then clears the current account.
			if (DataCache.getInstance().blackDialogAccount != null) {
				DataCache.getInstance().blackDialogAccount = null;
			}
			AccountManager.clearCurrentAccount();
		}
	}

	// 注销接口
	// 清除当前登录的账号
	public static void logout(Context context) {
		Log.d(TAG, "BillingService.logout(" + context + ");");
		if (initContext(context)) {
			AccountManager.clearCurrentAccount();
		}
	}

	// 设置当前登录的账号id
	public static void setAccountId(Context context, String accountId) {
		Log.d(TAG, "BillingService.setAccountId(" + "context=" + context + ",accountId=" + accountId + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(accountId)) {
				MyAlertDialog.show(context, "accountId param is null");
			} else {
				try {
					// As with gameId, parsing only checks the value is numeric, here within long
					// range.
					Long.parseLong(accountId);
				} catch (Exception e) {
					MyAlertDialog.show(context, "accountId param is error");
					return;
				}
				Account account = AccountManager.getCurrentAccount();
				// Nothing is changed when there is no current account.
				if (account != null) {
					account.setAid(accountId);
					String type = account.getType();
					// Accounts of type "type.common" or "type.random" are saved with setAccount.
					// Every other type goes through setCurrentAccount.
					if (type.equals("type.common") || type.equals("type.random")) {
						AccountManager.setAccount(account);
					} else {
						AccountManager.setCurrentAccount(account);
					}
				}
			}
		}
	}

	// 发送玩家登录数据
	public static void sendLoginForm(Context context, Bundle extra) {
		Log.d(TAG, "BillingService.sendLoginForm(" + "context=" + context + ",extra=" + extra + ");");
		if (initContext(context)) {
			// The new ImportParams carries only extra. Product, order and callback fields from
			// earlier calls are no longer in the cache afterwards.
			ImportParams importParams = new ImportParams();
			importParams.extra = extra;
			DataCache.getInstance().importParams = importParams;
			BillingLogic logic = new BillingLogic(context);
			logic.sendAd();
		}
	}

	// 用户中心按钮
	public static void userCenterButton(Context context, Bundle extra, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.userCenterButton(" + "context=" + context + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
				MyAlertDialog.show(context, "serverId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				// Kept in userCenterParams, separate from importParams, so user-center calls leave
				// a login or payment's parameters untouched.
				DataCache.getInstance().userCenterParams = importParams;
				BillingActivity.startPage(UserCenterPage.class);
			}
		}
	}

	// 用户中心浮动框显示
	public static void userCenterFloatViewShow(Context context, Bundle extra, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.userCenterFloatViewShow(" + "context=" + context + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
				MyAlertDialog.show(context, "serverId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				DataCache.getInstance().userCenterParams = importParams;
				BillingLogic logic = new BillingLogic(context);
				logic.showFloatView();
			}
		}
	}

	// 用户中心浮动框消失
	// 设置页面浮动框，调用此接口则该框消失
	public static void userCenterFloatViewDismiss(Context context) {
		Log.d(TAG, "BillingService.userCenterFloatViewDismiss(" + context + ");");
		// Unlike the show call, this skips initContext, so no configuration check, dialog or host
		// rebuild happens.
		BillingLogic logic = new BillingLogic(context);
		logic.dismissFloatView();
	}

	// 用户中心浮动框销毁
	// 设置页面浮动框，调用此接口则浮动框销毁
	public static void userCenterFloatViewDestory(Context context) {
		Log.d(TAG, "BillingService.userCenterFloatViewDestory(" + context + ");");
		BillingLogic logic = new BillingLogic(context);
		logic.destoryFloatView();
	}

	// 支付方式选择界面（境外充值）
	// 弹出支付方式选择界面
	public static void selectPaymentStateAbroad(Context context, Bundle extra, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.selectPaymentStateAbroad(" + "context=" + context + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
		// Unlike login, only initContext's checks apply here; there is no extra gameId or serverId
		// check before the selection page opens.
		if (initContext(context)) {
			if (billingCallback == null) {
				billingCallback = new BillingCallback();
			}
			ImportParams importParams = new ImportParams();
			importParams.extra = extra;
			importParams.billingCallback = billingCallback;
			DataCache.getInstance().importParams = importParams;
			BillingActivity.startPage(PaymentStateSelectPage.class);
		}
	}

	// 提供此方法形成订单（境外充值）
	// 区分不同的支付渠道与提供必要的商品信息，形成订单。
	public static void createOrderAbroad(Context context, String platformId, String productId, String productPrice, String productName, String productCurrency, String productPoint,
			Bundle extra, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.createOrderAbroad(" + "context=" + context + ",platformId=" + platformId + ",productId=" + productId + ",productPrice=" + productPrice + ",productName="
				+ productName + ",productCurrency=" + productCurrency + ",productPoint=" + productPoint + ",extra=" + extra + ",billingCallback=" + billingCallback + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(platformId)) {
				MyAlertDialog.show(context, "platformId param is null");
			} else {
				// The -1 is never used: either parsing replaces it or the method returns.
				int id = -1;
				try {
					id = Integer.parseInt(platformId);
				} catch (Exception e) {
					MyAlertDialog.show(context, "platformId param is error");
					return;
				}
				// A numeric id is still rejected when BillingFunction reports no such payment id
				// for the current setup.
				if (!BillingFunction.hasPaymentId(id)) {
					MyAlertDialog.show(context, "this Version is not support");
				} else {
					// A new PaymentParams replaces the previous one for each order. The product
					// strings below are stored without any checks.
					DataCache.getInstance().paymentParams = new PaymentParams();
					DataCache.getInstance().paymentParams.platformId = id;
					if (billingCallback == null) {
						billingCallback = new BillingCallback();
					}
					ImportParams importParams = new ImportParams();
					importParams.productId = productId;
					importParams.productPrice = productPrice;
					importParams.productName = productName;
					importParams.productCurrency = productCurrency;
					importParams.productPoint = productPoint;
					importParams.extra = extra;
					importParams.billingCallback = billingCallback;
					DataCache.getInstance().importParams = importParams;
					BillingLogic logic = new BillingLogic(context);
					logic.createOrderAbroad(DataCache.getInstance().paymentParams.platformId);
				}
			}
		}
	}

	// 支付(境外充值)
	// 调用此方法对已形成的订单进行充值。
	public static void paymentAbroad(Context context, String orderNo, BillingCallback billingCallback) {
		Log.d(TAG, "BillingService.paymentAbroad(" + "context=" + context + ",orderNo=" + orderNo + ",billingCallback=" + billingCallback + ");");
		if (initContext(context)) {
			if (TextUtils.isEmpty(orderNo)) {
				MyAlertDialog.show(context, "orderNo param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				// Writes into the existing ImportParams instead of making a new one, so the
				// product fields from createOrderAbroad stay available to BillingLogic. This
				// requires that an earlier call stored ImportParams.
				DataCache.getInstance().importParams.order = orderNo;
				DataCache.getInstance().importParams.billingCallback = billingCallback;
				BillingLogic logic = new BillingLogic(context);
				logic.paymentAbroad();
			}
		}
	}
}
