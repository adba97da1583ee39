/*
 * Wraps HttpConnect with an optional loading dialog and error toasts. request shows the dialog,
 * cancels any connection still running and starts a new one whose result returns to onHttpResult.
 * That method forwards the result to the listener, then handles dismissal and error messages. The
 * auto-dismiss flag lasts for one result: each result, and dialogDismiss, set it back to true.
 */
package com.cyrorel.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

public class HttpApp implements OnHttpResultListener {

	private Context context;
	private Dialog dialog;
	/**
	 * When false, request clears any dialog, so one given through setDialog is dropped.
	 */
	private boolean isDialogUseful = true;
	private HttpConnect httpConnect;
	private OnHttpResultListener onHttpResultListener;
	private boolean isAutoDismiss = true;
	private boolean isShowErrorToast = true;

	public HttpApp(Context context) {
		super();
		this.context = context;
	}

	public void setOnHttpResultListener(
			OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setDialogAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}

	public void dialogDismiss() {
		if(dialog != null) {
			dialog.dismiss();
		}
		isAutoDismiss = true;
	}

	public void setShowErrorToast(boolean isShowErrorToast) {
		this.isShowErrorToast = isShowErrorToast;
	}

	/**
	 * A new cancel listener is set on each call, bound to this session, so cancelling reports
	 * CANCEL for the latest request.
	 */
	public void request(final HttpSession httpSession) {
		if (isDialogUseful) {
			if (dialog == null) {
				dialog = DialogUtil.createLoadDialog(context);
			}
		} else {
			dialog = null;
		}

		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Stops the connection and reports CANCEL straight to the listener, bypassing
					// onHttpResult, so no error toast appears for it.
					httpConnect.cancel();
					if (onHttpResultListener != null) {
						onHttpResultListener.onHttpResult(new HttpResult(httpSession)
								.setHttpError(HttpResult.HttpError.CANCEL));
					}
				}
			});
			dialog.show();
		}

		// Only one connection is live at a time; a pending one is cancelled before its replacement
		// starts.
		if (httpConnect != null) {
			httpConnect.cancel();
		}
		httpConnect = new HttpConnect();
		httpConnect.setOnHttpResultListener(this);
		httpConnect.request(httpSession);
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (onHttpResultListener != null) {
			onHttpResultListener.onHttpResult(httpResult);
		}
		if(dialog != null && isAutoDismiss) {
			dialog.dismiss();
		}
		isAutoDismiss = true;

		// Failures dismiss the dialog even when auto-dismiss is off.
		if (!httpResult.isSuccess()) {
			dialogDismiss();
			if(isShowErrorToast) {
				String errorMsg = null;
				// Each case starts from a built-in message and replaces it with the resource
				// string when ResUtil returns one; RESPONSE_ERROR appends the first extra value.
				// Any other error shows no toast.
				switch (httpResult.getHttpError()) {
				case RESPONSE_ERROR:
					errorMsg = "服务器返回：" + httpResult.getExtra()[0];
					try {
						errorMsg = ResUtil.getString("cyrorel_http_response_error") + httpResult.getExtra()[0];
					} catch (Exception e) {
					}
					break;
				case CONNECT_FAILED:
					errorMsg = "无法连接服务器";
					try {
						errorMsg = ResUtil.getString("cyrorel_http_connect_error");
					} catch (Exception e) {
					}
					break;
				case OUT_OF_MEMORY:
					errorMsg = "内存不足";
					try {
						errorMsg = ResUtil.getString("cyrorel_http_out_of_memory");
					} catch (Exception e) {
					}
					break;
				case CONNECT_TIME_OUT:
					errorMsg = "连接服务器超时";
					try {
						errorMsg = ResUtil.getString("cyrorel_http_connect_time_out_error");
					} catch (Exception e) {
					}
					break;
				case ERROR:
					errorMsg = "未知错误";
					try {
						errorMsg = ResUtil.getString("cyrorel_http_error");
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
				if (errorMsg != null) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
