/*
 * Runs one HTTP GET or POST per request on a new background thread and reports the outcome to a
 * listener on the Android main thread. The worker builds a URL-encoded parameter string, appends
 * it to the URL for GET or writes it as the body for POST, then applies timeouts and headers. On
 * status 200 it copies the response headers and the handler-decoded body into the same HttpSession
 * it was given. Each outcome, success or mapped failure, goes through onResult wrapped in an
 * HttpResult, and cancel only stops delivery while the thread keeps running.
 */
package com.cyrorel.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.net.HttpResult.HttpError;
import com.cyrorel.net.HttpSession.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class HttpConnect {

	private static final String TAG = "@CyroRel.Http";
	
	/**
	 * Set by cancel and never reset, so once cancelled this instance delivers no further results,
	 * including for later request calls.
	 */
	private boolean isCancel;
	
	private HttpSession httpSession;
	
	/**
	 * Zero, the default, means 15000 ms for both the connect and the read timeout.
	 */
	private int timeoutMillis;
	
	protected OnHttpResultListener onHttpResultListener;
	
	public void setOnHttpResultListener(OnHttpResultListener httpResultListener) {
		this.onHttpResultListener = httpResultListener;
	}
	
	public void setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
	
	public void cancel() {
		isCancel = true;
	}
	
	protected boolean isCancelled() {
		return isCancel;
	}
	
	/**
	 * A null session is ignored, so no thread starts and the listener is never called; each call
	 * starts its own thread, so calls can overlap on one instance.
	 */
	public void request(HttpSession httpSession) {
		if (httpSession != null) {
			this.httpSession = httpSession;
			requestThread(httpSession);
		}
	}

	private void requestThread(final HttpSession httpSession) {
		new Thread() {
			public void run() {
				try {
					String address = httpSession.getAddress();
					// Names are appended raw and values are URL-encoded as UTF-8, so pairs (q, "a
					// b") and (n, "1") give "q=a+b&n=1".
					StringBuilder params = new StringBuilder();
					if (httpSession.getRequestParams() != null) {
						for (HttpPair httpPair : httpSession.getRequestParams()) {
							if (params.length() > 0) {
								params.append("&");
							}
							params.append(httpPair.getName()).append("=").append(URLEncoder.encode(httpPair.getValue(), "utf-8"));
						}
					}
					HttpURLConnection conn = null;
					// Must run before the method checks: with no explicit method, a session with
					// params becomes POST, otherwise GET.
					httpSession.defaultHttpMethod();
					if (httpSession.getHttpMethod() == HttpMethod.GET) {
						// With no params, no "?" is added and the address is used unchanged.
						if (!TextUtils.isEmpty(params)) {
							address += "?" + params.toString();
						}
						
						Log.d(TAG + ":request", address);
						
						conn = (HttpURLConnection) new URL(address).openConnection();
						conn.setRequestMethod("GET");
						conn.setDoOutput(false);
						conn.setDoInput(true);
					}
					else if (httpSession.getHttpMethod() == HttpMethod.POST) {
						Log.d(TAG + ":request", address);
						if (httpSession.getRequestParams() != null) {
							for (HttpPair httpPair : httpSession.getRequestParams()) {
								Log.d(TAG + ":requestParams", httpPair.getName() + "=" + httpPair.getValue());
							}
						}
						
						conn = (HttpURLConnection) new URL(address).openConnection();
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setDoInput(true);
					}
					// One value serves both timeouts, so setTimeout(5000) gives 5 s each, while
					// leaving it unset gives 15 s each.
					conn.setConnectTimeout(timeoutMillis != 0 ? timeoutMillis : 15000);
					conn.setReadTimeout(timeoutMillis != 0 ? timeoutMillis : 15000);
					// Headers are set before getOutputStream or getResponseCode connects, because
					// request properties cannot change once the connection is open.
					if (httpSession.getRequestHeaders() != null) {
						for (HttpPair httpPair : httpSession.getRequestHeaders()) {
							conn.setRequestProperty(httpPair.getName(), httpPair.getValue());
						}
					}
					if (httpSession.getHttpMethod() == HttpMethod.POST) {
						// The length is taken from the same string that is written next, so the
						// header matches the body.
						conn.setRequestProperty("Content-Length", String.valueOf(params.toString().getBytes().length));
						OutputStream outputStream = conn.getOutputStream();
						try {
							outputStream.write(params.toString().getBytes());
							outputStream.flush();
						}
						catch (Exception e) {
							Log.e(TAG, "", e);
							// Rethrown so the outer catches map it to an HttpError; the finally
							// block closes the stream on both paths.
							throw e;
						}
						finally {
							outputStream.close();
						}
					}
					// Stored in the session before the success check, so failed results also carry
					// the code.
					int responseCode = conn.getResponseCode();
					
					Log.d(TAG + ":responseCode", String.valueOf(responseCode));
					httpSession.setResponseCode(responseCode);
					
					// Only 200 counts as success; any other code, including other 2xx codes,
					// becomes RESPONSE_ERROR with the code as the extra.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						Map<String, List<String>> map = conn.getHeaderFields();
						for (String key : map.keySet()) {
							String value = map.get(key).toString();
							// strip the surrounding brackets of the list's string form
							value = value.substring(1, value.length() - 1);
							httpSession.addResponseHeaders(key, value);
						}
						InputStream inputStream = conn.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						try {
							// The whole body is buffered in memory in 1024-byte chunks, which is
							// why OutOfMemoryError is caught below.
							byte[] temp = new byte[1024];
							int len;
							while (true) {
								len = inputStream.read(temp);
								if (len == -1) {
									break;
								}
								bos.write(temp, 0, len);
							}
							byte[] data = bos.toByteArray();
							// The default UTF-8 string handler is stored on the session, so
							// callers see which handler produced the data.
							if (httpSession.getResponseHandler() == null) {
								httpSession.setResponseHandler(new HttpResponseHandlerString());
							}
							// An exception thrown by the handler ends as HttpError.ERROR through
							// the generic catch.
							Object response = httpSession.getResponseHandler().handleResponse(data);
							httpSession.setResponseData(response);
							if (response instanceof String) {
								Log.d(TAG + ":response", (String) response);	
							}
						}
						catch (Exception e) {
							Log.e(TAG, "", e);
							throw e;
						}
						finally {
							inputStream.close();
							bos.close();
						}
						// The success result is posted only after both streams are closed.
						onResult(new HttpResult(httpSession));
					}
					else {
						onResult(new HttpResult(httpSession).setHttpError(HttpError.RESPONSE_ERROR).setExtra(responseCode));
					}
					conn.disconnect();
				}
				catch (UnknownHostException e) {
					Log.d(TAG + ":responseError", HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.CONNECT_FAILED));
				}
				catch (SocketException e) {
					Log.d(TAG + ":responseError", HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.CONNECT_FAILED));
				}
				catch (SocketTimeoutException e) {
					Log.d(TAG + ":responseError", HttpError.CONNECT_TIME_OUT.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.CONNECT_TIME_OUT));
				}
				catch (Exception e) {
					Log.d(TAG + ":responseError", HttpError.ERROR.toString());
					Log.w(TAG, e);
					onResult(new HttpResult(httpSession).setHttpError(HttpError.ERROR));
				}
				catch (OutOfMemoryError e) {
					Log.d(TAG + ":responseError", HttpError.OUT_OF_MEMORY.toString());
					onResult(new HttpResult(httpSession).setHttpError(HttpError.OUT_OF_MEMORY));
				}
			};
		}.start();
	}
	
	/**
	 * Without a listener the result is dropped; the cancel flag is read when the posted runnable
	 * runs on the main thread, so a cancel made after posting still suppresses delivery.
	 */
	private void onResult(final HttpResult httpResult) {
		if (onHttpResultListener != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (!isCancelled()) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			});
		}
	};
	
}
