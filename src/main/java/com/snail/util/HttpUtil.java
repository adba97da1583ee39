/*
 * Runs HTTP work for the app off the main thread and reports results through listener callbacks.
 * GET and form POST requests each start their own thread and end in doHttpAction, which picks the
 * transport and posts the callback to the main thread through the shared handler; error reports
 * instead call back on the worker thread. DownloadTask is an AsyncTask that resumes a partial file
 * with a Range request and reports percent progress. sendFileToServer zips a directory, checks its
 * size and uploads it as multipart form data through sendUrl. The remaining public methods build
 * '&'-joined form bodies of device and channel data for post.
 */
package com.snail.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.snail.SnailApp;
import com.snail.statistic.update.FileNotValidException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 类描述：网络请求体
 */
public class HttpUtil {
	public static final String TAG = "HttpUtil";
	public static final String PIC_DIR = "pic";
	/**
	 * Bound to the main looper, so every Runnable posted from doHttpAction runs on the UI thread
	 * no matter which worker thread posts it.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The same value must appear in the Content-Type header and in each part delimiter written by
	 * sendUrl, or the server cannot split the body.
	 */
	private static String boundary = "--------httppost123";

	/**
	 * Http请求回调接口
	 */
	public interface HttpCallbackListener {
		/**
		 * 请求成功后回调接口
		 * 
		 * @param response
		 *            服务器返回的数据
		 */
		void onSuccess(String response);
		/**
		 * 请求失败后回调接口
		 * 
		 * @param respString
		 *            异常信息
		 * @param e
		 *            异常
		 */
		void onFailure(String respString, Throwable e);
	}

	/**
	 * Used by sendFileToServer, which calls it on the caller's own thread; failures carry only a
	 * message, never the exception.
	 */
	public interface HttpUpLoadListener {
		/**
		 * 请求成功后回调接口
		 * 
		 * @param response
		 *            服务器返回的数据
		 */
		void onSuccess(String response);

		/*
		 * 上传过程中出现错误
		 * 
		 * @param respString 错误信息
		 */
		void onFailure(String respString);
	}

	/**
	 * 类描述：下载任务回调接口
	 */
	public interface HttpDownloadListener {
		/**
		 * Called from onPostExecute, so on the main thread, with the full path of the saved file.
		 */
		void onCompleted(String filePath);

		/**
		 * 
		 * @param progress
		 *            下载进度百分比
		 */
		void onProgress(int progress);

		/**
		 * 下载失败
		 * 
		 * @param respString
		 *            异常信息
		 * @param e
		 *            异常
		 */
		void onFailure(String respString, Throwable e);
	}

	/**
	 * 利用HttpURLConnection发送get请求
	 * 
	 * @param url
	 * @param listener
	 */
	public static void get(final String url,
			final HttpCallbackListener listener) {
		// A null body is what makes doHttpAction choose GET; each call starts a fresh thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				doHttpAction(url, null, false, listener);
			}
		}).start();
	}

	/**
	 * Sends through the Apache HttpClient branch of sendPostRequest, and callbacks arrive on the
	 * main thread. If data is null, doHttpAction sends a GET instead.
	 */
	public static void post(final String url, final String data,
			final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doHttpAction(url, data, false, listener);
			}
		}).start();
	}

	/**
	 * Passing true both selects the HttpURLConnection branch, which writes data unparsed, and
	 * makes callbacks run on this worker thread rather than the main thread.
	 */
	public static void postError(final String url, final String data,
			final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doHttpAction(url, data, true, listener);
			}
		}).start();
	}

	/**
	 * 表单参数值的URL编码（null 按 "null" 上传）
	 */
	public static String encode(String value) {
		// URLEncoder turns spaces into '+' and reserved signs into %XX, e.g. "a b&c" becomes
		// "a+b%26c", so values cannot break the later split on '&' and '='. If UTF-8 were
		// unsupported, the raw text is sent.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param ctx
	 *            上下文句柄
	 * @param address
	 *            下载地址
	 * @param toDir
	 *            保存的目录路径
	 * @param versionName
	 *            下载游戏的版本号
	 * @param listener
	 *            回调接口
	 */
	public static DownloadTask download(Context ctx, final String address,
			final String toDir, String versionName,
			HttpDownloadListener listener) {
		// Returns null and starts nothing when there is no SD card; callers must check for that.
		// The argument order must match params[0..2] as read in doInBackground.
		if (!SnailUtil.isMountedSDCard()) {
			Toast.makeText(ctx, "未发现SD卡", Toast.LENGTH_SHORT).show();
			return null;
		}
		DownloadTask task = new DownloadTask(listener);
		task.execute(address, toDir, versionName);
		return task;
	}

	/**
	 * Any exception from building the URL, connecting or reading goes to onFailure with its
	 * message. A null listener is allowed and simply gets no callback.
	 */
	private static void doHttpAction(final String address, final String data,
			final boolean isPostError, final HttpCallbackListener listener) {
		try {
			final String response = (data == null ? sendGetRequest(address)
					: sendPostRequest(address, data, isPostError));
			LogUtil.d(TAG, "response is " + response);
			LogUtil.d(TAG, "handler is " + handler);
			// 错误上报直接在当前线程回调，其余请求回调到主线程
			if (isPostError) {
				LogUtil.d(TAG, "post back");
				if (listener != null) {
					listener.onSuccess(response);
				}
			} else {
				LogUtil.d(TAG, "post back");
				// response is final so this Runnable can capture it and deliver it later on the
				// main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG, "post back");
						if (listener != null) {
							listener.onSuccess(response);
						}
					}
				});
			}
		} catch (final Exception e) {
			// Failure delivery follows the same thread rule as success: the worker thread for
			// error reports and the main thread otherwise.
			if (isPostError) {
				LogUtil.d(TAG, "post back");
				if (listener != null) {
					listener.onFailure(e.getMessage(), e);
				}
			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onFailure(e.getMessage(), e);
						}
					}
				});
			}
		}
	}

	/**
	 * The flag decides the transport. True writes data as the raw form body with a 15 s connect
	 * and 40 s read timeout. False splits data into pairs, decodes them and lets
	 * UrlEncodedFormEntity encode them again.
	 */
	private static String sendPostRequest(String address, String data,
			boolean useHttpURLConnection) throws Exception {
		String result = null;
		if (useHttpURLConnection) {
			HttpURLConnection con = null;
			BufferedReader br = null;
			try {
				LogUtil.d(TAG, "ready to send post request");
				URL url = new URL(address);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				con.setRequestMethod("POST");
				con.setConnectTimeout(15000);
				con.setReadTimeout(40000);
				con.setDoInput(true);
				con.setDoOutput(true);
				// With a null body no output stream is opened, but the request is still a POST.
				if (data != null) {
					OutputStreamWriter wr = new OutputStreamWriter(
							con.getOutputStream(), Charset.forName("UTF-8"));
					wr.write(data);
					wr.flush();
				}

				// HttpURLConnection throws from getInputStream on error status codes, so those
				// responses go to the failure path.
				InputStream is = con.getInputStream();
				// readLine drops line breaks, so a multi-line response comes back joined into one
				// line; the reader uses the platform default charset.
				br = new BufferedReader(new InputStreamReader(is));
				StringBuilder response = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					response.append(line);
				}

				LogUtil.d(TAG, "result is " + response.toString());
				result = response.toString();
			} finally {
				if (br != null) {
					br.close();
				}
				if (con != null) {
					con.disconnect();
				}
			}
		} else {
			// Decoding before the entity encodes again avoids double encoding. For example
			// "a=1&b=x%26y" gives the pairs (a,"1") and (b,"x&y"), which are sent again as
			// "a=1&b=x%26y".
			List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
			if (data.contains("&")) {
				String[] nameValuePairArray = data.split("&");
				if (nameValuePairArray != null && nameValuePairArray.length > 0) {
					for (String nameValuePair : nameValuePairArray) {
						// A limit of 2 keeps any later '=' in the value, so "k=a=b" gives name k
						// and value "a=b". A segment with no '=' gets an empty value.
						String[] nameAndValue = nameValuePair.split("=", 2);
						String name = null;
						String value = null;
						LogUtil.d("TAG", "name value paire is "
								+ nameValuePair);
						if (nameAndValue.length == 1) {
							name = URLDecoder.decode(nameAndValue[0], "UTF-8");
							value = "";
						} else {
							name = URLDecoder.decode(nameAndValue[0], "UTF-8");
							value = URLDecoder.decode(nameAndValue[1], "UTF-8");
						}
						paramPairs.add(new BasicNameValuePair(name, value));
					}
				}
			} else {
				// A body without '&' must still contain '='; otherwise reading index 1 throws, and
				// the exception reaches the caller's failure callback.
				String[] nameAndValue = data.split("=", 2);
				String name = URLDecoder.decode(nameAndValue[0], "UTF-8");
				String value = URLDecoder.decode(nameAndValue[1], "UTF-8");
				paramPairs.add(new BasicNameValuePair(name, value));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramPairs,
					"UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(address);
				httpPost.setEntity(entity);
				// Both the connect and socket timeouts are 15 s. The status code is only logged,
				// and the body of any status is returned as the result.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 15000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int code = httpResponse.getStatusLine().getStatusCode();
				LogUtil.d(TAG, "result code is " + code);
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} finally {
				// A new client is made on each call, so shutting down its connection manager
				// releases that call's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/**
	 * Uses a 15 s connect and 20 s read timeout. The status code, content length and resolved host
	 * address are only logged, and the body is returned joined without line breaks.
	 */
	private static String sendGetRequest(String address) throws Exception {
		HttpURLConnection con = null;
		BufferedReader br = null;
		try {
			URL url = new URL(address);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.setRequestMethod("GET");
			con.setConnectTimeout(15000);
			con.setReadTimeout(20000);

			con.connect();
			InputStream is = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			StringBuilder response = new StringBuilder();
			String line = null;
			int code = con.getResponseCode();
			int length = con.getContentLength();
			LogUtil.d("SnailLog", "result code is " + code);
			LogUtil.d("SnailLog", "result length is " + length);
			while ((line = br.readLine()) != null) {
				response.append(line);
			}
			InetAddress ias = InetAddress.getByName(url.getHost());
			LogUtil.d("SnailLog", "result length is " + ias.getHostAddress());
			return response.toString();
		} finally {
			if (br != null) {
				br.close();
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * 类描述：下载任务
	 */
	public static class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * May be null. AsyncTask calls onProgressUpdate and onPostExecute on the main thread, so
		 * the listener gets its callbacks there.
		 */
		HttpDownloadListener listener;
		/**
		 * Volatile because interrupt() sets it from another thread while the read loop in
		 * doInBackground checks it.
		 */
		volatile boolean interrupt = false;
		/**
		 * Holds the last exception from doInBackground. onPostExecute only calls onFailure when
		 * this is set, so an interrupted download with no error gets no callback at all.
		 */
		Exception e;

		public DownloadTask(HttpDownloadListener listener) {
			this.listener = listener;
		}

		/**
		 * Resumes from the current file length, or starts over when the server ignores the range.
		 * It returns the file path on success, or null when interrupted or failed.
		 */
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			RandomAccessFile savedFile = null;
			File file = null;
			HttpURLConnection con = null;
			try {
				String address = params[0];
				String toDir = params[1];
				String versionName = params[2];
				// For example, address ".../game.apk" with version "1.2" gives the directory from
				// SnailUtil.getDirPath(toDir) plus "/game-1.2.apk".
				String path = getFullPath(toDir, address, versionName);
				file = new File(path);
				long downloadedLength = 0;
				// The size of an existing file is taken as the number of bytes already downloaded,
				// i.e. the resume offset.
				if (file.exists()) {
					downloadedLength = file.length();
				} else {
					file.createNewFile();
				}
				// Uses a separate request without a Range header, so this is the full size, or -1
				// when the server sends none.
				int contentLength = getContentLength(address);
				URL url = new URL(address);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(15000);
				LogUtil.d("TAG", "content length is " + contentLength);
				// A file whose size equals the full length counts as done, and nothing is
				// downloaded.
				if (downloadedLength == contentLength) {
					return file.getPath();
				}
				// 断点续传：从已下载的位置继续请求
				if (downloadedLength > 0) {
					// For example, with 1000 bytes on disk the header is "bytes=1000-".
					con.setRequestProperty("RANGE", "bytes=" + downloadedLength
							+ "-");
				}

				is = con.getInputStream();
				savedFile = new RandomAccessFile(file, "rw");
				// 服务器不支持断点续传（未返回206）时从头写入
				if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// Resetting the offset makes the seek and the progress start at 0.
					// setLength(0) cuts off old bytes that the full response would otherwise leave
					// past its end.
					downloadedLength = 0;
					savedFile.setLength(0);
				}
				savedFile.seek(downloadedLength);
				byte[] b = new byte[1024];
				int len = -1;
				int total = 0;
				while ((len = is.read(b)) != -1) {
					// Checked after each read, so the chunk just read is dropped. The loop then
					// ends and the method returns null.
					if (interrupt) {
						break;
					}
					total += len;
					savedFile.write(b, 0, len);
					if (contentLength > 0) {
						// For example, 1000 bytes resumed, 500 read this run and 3000 in total
						// give (1500/3000)*100 = 50. Progress is posted once per chunk of up to
						// 1024 bytes, and never when the length is unknown.
						int dPercent = (int) (((total + downloadedLength) * 1.0 / (contentLength * 1.0)) * 100);
						LogUtil.d("TAG", "download percent is " + dPercent);
						publishProgress(dPercent);
					}
				}
				if (!interrupt) {
					return file.getPath();
				} else {
					return null;
				}
			} catch (FileNotValidException e1) {
				// These two cases delete the partial file. Other exceptions keep it, so a later
				// call resumes from its length.
				if (file != null) {
					file.delete();
				}
				e1.printStackTrace();
				this.e = e1;
			} catch (FileNotFoundException e1) {
				if (file != null) {
					file.delete();
				}
				e1.printStackTrace();
				this.e = e1;
			} catch (Exception e1) {
				e1.printStackTrace();
				this.e = e1;
			} finally {
				// An error while closing also replaces e, so onPostExecute may report that error
				// instead of an earlier one.
				try {
					if (savedFile != null) {
						savedFile.close();
					}
					if (is != null) {
						is.close();
					}
					if (con != null) {
						con.disconnect();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					this.e = e1;
				}
			}
			// Reached only after one of the catch blocks has stored the exception in e.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int percent = values[0];
			if (listener != null) {
				listener.onProgress(percent);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result with e still null means an interrupted download, and no callback
			// fires.
			if (result != null) {
				if (listener != null) {
					listener.onCompleted(result);
				}
			} else {
				if (listener != null && e != null) {
					listener.onFailure(e.getMessage(), e);
				}
			}
		}

		/**
		 * Stops the download only at the next chunk check; the AsyncTask itself is not cancelled.
		 */
		public void interrupt() {
			interrupt = true;
		}

		/**
		 * Opens its own connection just to read the length header; getContentLength connects
		 * implicitly and returns -1 if the length is unknown.
		 */
		private int getContentLength(String address) throws Exception {
			URL url = new URL(address);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(15000);
			int contentlength = con.getContentLength();
			con.disconnect();
			return contentlength;
		}
	}

	public static String getFullPath(String toDir, String address,
			String versionName) {
		String path = SnailUtil.getDirPath(toDir) + "/"
				+ getFileName(address, versionName);
		// Collapses a doubled slash, e.g. "dir/" + "/" + "game-1.apk" becomes "dir/game-1.apk".
		return path.replace("//", "/");
	}

	public static String getFileName(String address, String versionName) {
		if (!TextUtils.isEmpty(address)) {
			int begin = address.lastIndexOf("/");
			int last = address.lastIndexOf(".");
			if (last < begin) { // 最后一段没有扩展名，点在主机名或前面的路径里
				last = address.length();
			}
			if (begin != -1 && last != -1) {
				String fileName = address.substring(begin + 1, last);
				String extend = address.substring(last);
				return fileName + "-" + versionName + extend;
			}
		}
		return null;
	}

	/**
	 * 发送设备及渠道相关数据到服务器
	 * 
	 * @param url
	 *            服务器地址
	 * @param listener
	 *            回调接口
	 */
	public static void sendkartunToServer(String url,
			HttpCallbackListener listener) {
		// Every pair ends with '&' except the last, matching the split in sendPostRequest.
		// Free-text values go through encode; networkState and lifespan are appended as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("deviceType=" + encode(android.os.Build.MODEL) + "&");
		sb.append("networkState="
				+ SnailUtil.getNetWorkType(SnailApp.getContext()) + "&");
		sb.append("channel=" + encode(CatcherInfo.getInstance().getChannelName()) + "&");
		sb.append("channelId=" + encode(CatcherInfo.getInstance().getChannelID()) + "&");
		sb.append("version=" + encode(SnailUtil.getAppVersion()) + "&");
		sb.append("lifespan=" + SnailApp.getLifeCycleID() + "&");
		sb.append("gameId=" + encode(CatcherInfo.getInstance().getGameId()));
		LogUtil.d("TAG", "sendkartunToServer sb is " + sb.toString());
		post(url, sb.toString(), listener);
	}

	/**
	 * 发送网络变化相关信息到后台
	 * 
	 * @param context
	 *            上下文句柄
	 * @param gameId
	 *            游戏ID
	 * @param channel
	 *            渠道
	 * @param parmess
	 *            自定义属性
	 */
	public static void upUpdateNetWorkState(final Context context, String url,
			String gameId, String channel, String version, String type,
			String parmess, HttpCallbackListener listener) {
		// Every field but networkState and lifespan is encoded, so '&' or '=' inside a value
		// cannot create extra pairs.
		StringBuilder sb = new StringBuilder();
		sb.append("gameId=" + encode(gameId) + "&");
		sb.append("deviceType=" + encode(android.os.Build.MODEL) + "&");
		sb.append("networkState=" + SnailUtil.getNetWorkType(context) + "&");
		sb.append("channel=" + encode(channel) + "&");
		sb.append("channelId=" + encode(CatcherInfo.getInstance().getChannelID()) + "&");
		sb.append("version=" + encode(version) + "&");
		sb.append("type=" + encode(type) + "&");
		sb.append("sceneid=" + encode(SnailUtil.getSceneID()) + "&");
		sb.append("lifespan=" + SnailApp.getLifeCycleID() + "&");
		sb.append("parmess=" + encode(parmess));
		LogUtil.d("TAG", "upUpdateNetWorkState sb is " + sb.toString());
		post(url, sb.toString(), listener);
	}

	/**
	 * 发送网络变化信息到java后台
	 * 
	 * @param context
	 *            上下文句柄
	 * @param url
	 *            地址
	 * @param projectName
	 *            游戏包名
	 * @param roleName
	 *            角色名
	 * @param channel
	 *            渠道
	 * @param version
	 *            版本
	 * @param parmess
	 *            自定义属性
	 */
	@Deprecated
	public static void upJavaNetWorkState(final Context context,
			final String url, final String projectName, final String roleName,
			final String channel, final String version, final String parmess,
			final HttpCallbackListener listener) {
		// Calls sendPostRequest on its own thread and calls the listener there without a null
		// check, so listener must not be null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("deviceType=" + encode(android.os.Build.MODEL) + "&");
					sb.append("networkState=" + SnailUtil.getNetWorkType(context)
							+ "&");
					sb.append("projectName=" + encode(projectName) + "&");
					sb.append("roleName=" + encode(roleName) + "&");
					sb.append("channel=" + encode(channel) + "&");
					sb.append("version=" + encode(version) + "&");
					sb.append("parmess=" + encode(parmess));
					LogUtil.d("TAG", "upJavaNetWorkState sb is " + sb.toString());
					String response = sendPostRequest(url, sb.toString(), false);
					listener.onSuccess(response);
				} catch (Exception e) {
					listener.onFailure(e.getMessage(), e);
				}
			}
		}).start();
	}

	/**
	 * 上传java异常到服务端
	 * 
	 * @param url
	 *            地址
	 * @param projectName
	 *            游戏包名
	 * @param roleName
	 *            游戏角色
	 * @param ptime
	 *            异常或操作时间
	 * @param type
	 *            数据类型
	 * @param gameId
	 *            游戏ID
	 * @param listener
	 *            回调接口
	 */
	@Deprecated
	public static void upJavaException(final String url,
			final String projectName, final String roleName,
			final String ptime, final String type, final String gameId,
			final HttpCallbackListener listener) {
		// osver reads like "Android_28", built from the SDK level. Callbacks run on the worker
		// thread, and listener must not be null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("projectName=" + encode(projectName) + "&");
					sb.append("roleName=" + encode(roleName) + "&");
					sb.append("version=" + encode(SnailUtil.getAppVersion()) + "&");
					sb.append("guid=" + encode(SnailUtil.getDeviceID()) + "&");
					sb.append("devicever=" + encode(android.os.Build.MODEL) + "&");
					sb.append("osver=Android_" + android.os.Build.VERSION.SDK_INT
							+ "&");
					sb.append("ptime=" + encode(ptime) + "&");
					sb.append("fmemory=" + SnailUtil.getFreeMemorySize() + "&");
					sb.append("type=" + encode(type) + "&");
					sb.append("gameId=" + encode(gameId));
					LogUtil.d("TAG", "upJavaException sb is " + sb.toString());
					String response = sendPostRequest(url, sb.toString(), false);
					listener.onSuccess(response);
				} catch (Exception e) {
					listener.onFailure(e.getMessage(), e);
				}
			}
		}).start();
	}

	/**
	 * 文件压缩后发送到服务器
	 * 
	 * @param filePath
	 *            待发送的文件路径，是个目录
	 * @param id
	 *            待发送的文件对应的名称
	 * @param maxSize
	 *            压缩文件大小最大限制(KB)
	 * @param serverAddress
	 *            服务器地址
	 * @param listener
	 *            回调接口
	 */
	public static void sendFileToServer(String filePath, String id,
			int maxSize, String serverAddress, HttpUpLoadListener listener) {
		// The zip goes next to the target, e.g. "/sdcard/logs/crash" gives the folder
		// "/sdcard/logs/". The name is the current milliseconds plus a random 1 to 10, then
		// ".zip". The zip, the size check and the upload all run on the calling thread.
		String path = filePath.substring(0, (filePath.lastIndexOf("/") + 1));
		int random = (int) (1 + (Math.random() * 10));
		String zipFileName = String.valueOf(System.currentTimeMillis() + random) + ".zip";
		File zip = null;
		try {
			File file = new File(filePath);
			if(!file.exists()){
				listener.onFailure("file not found");
				return;
			}
			ZipUtil.zipFolder(filePath, path + zipFileName);
			zip = new File(path + zipFileName);
			FileInputStream fis = new FileInputStream(zip);
			// available() on a newly opened FileInputStream gives the file's byte count. The limit
			// is in KB, so maxSize 512 allows 524288 bytes.
			long size = fis.available();
			fis.close();
			if (size > (maxSize * 1024)) {
				if (zip != null && zip.exists()) {
					zip.delete();
				}
				listener.onFailure("file is big");
			} else {
				String result = sendUrl(serverAddress, zip, id);
				LogUtil.d("TAG", "成功  Result == " + result + " - " + zipFileName);
				listener.onSuccess(result);
			}
		} catch (Exception e) {
			listener.onFailure("error exception " + e.getMessage() + " - " + zipFileName);
		} finally {
			// Deletes the temporary zip whether the upload worked, was too large or threw.
			if (zip != null && zip.exists()) {
				zip.delete();
			}
		}

	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param serverAddress
	 *            服务器地址
	 * @param bugFile
	 *            待上传的文件
	 * @param name
	 *            待上传的文件的名称
	 * @return 服务器返回的数据
	 * @throws Exception
	 */
	public static String sendUrl(String serverAddress, File bugFile, String name)
			throws Exception {

		// Sends two multipart parts, "id" with the URL-encoded name and "file" with the file's
		// bytes, then the closing boundary. The whole file is read into memory first, and the
		// response is decoded with the default charset.
		URL url = new URL(serverAddress);
		HttpURLConnection conn = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		DataOutputStream ds = null;

		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Only a connect timeout of 10 s is set; reading the response has no timeout of its
			// own.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			conn.connect();

			ds = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so every header line must be ASCII;
			// this is why the name and filename are URL-encoded.
			ds.writeBytes("--" + boundary + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"id\"\r\n");
			ds.writeBytes("\r\n");
			ds.writeBytes(URLEncoder.encode(name, "UTF-8") + "\r\n");

			ds.writeBytes("--" + boundary + "\r\n");

			ds.writeBytes("Content-Disposition: form-data; name=file; filename=\""
					+ URLEncoder.encode(bugFile.getName(), "UTF-8") + "\"\r\n");
			ds.writeBytes("Content-Type: multipart/form-data\r\n");
			ds.writeBytes("\r\n");
			ds.write(getBytes(bugFile));
			ds.writeBytes("\r\n");
			ds.writeBytes("--" + boundary + "--" + "\r\n");
			ds.writeBytes("\r\n");
			in = conn.getInputStream();
			out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			conn.disconnect();
			in.close();
			out.close();
			ds.close();
			return new String(out.toByteArray());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Reads the file in 1024-byte chunks into memory and returns all of its bytes.
	 */
	private static byte[] getBytes(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;

		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		out.close();
		return out.toByteArray();
	}

	private static boolean checkFileValid(File file) throws IOException {
		return false;
	}
}
