/*
 * Runs an in-app update check. doCheck fetches a JSON description of the latest release over HTTP.
 * parseResult compares that release's version with the installed versionName and, if it is newer,
 * shows an update dialog. Depending on updatetype, the user is either sent to apppath through a
 * view intent, or the APK is downloaded under a progress dialog and then offered for install; a
 * failed download leads to a retry prompt that calls the download again. Forced updates drop the
 * ignore buttons and cancel options along the way, and callers learn outcomes through the listener
 * type they pass.
 */
package com.snail.statistic.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.snail.util.HttpUtil;
import com.snail.util.LogUtil;
import com.snail.util.SnailFileProvider;
import com.snail.util.SnailUtil;

import java.io.File;

import org.json.JSONObject;

public class VersionUtil {
    
    public static final String BASE_URL = "http://10.104.200.10:8080/SnailStatisticTool/";
    
    public static final int INSTALL_APK = 9970;
    
    /**
     * Starts a check with a null listener, so every outcome callback is skipped because instanceof
     * on null is false.
     */
    public static void checkUpdate(final Activity activity, String url) {
        doCheck(activity, url, null);
    }
    
    public static void checkUpdate(final Activity activity, String url,
            final UpdateListener listener) {
        doCheck(activity, url, listener);
    }
    
    /**
     * Same flow, but the ActiveCheckUpdateListener receives a message string whenever the check
     * ends without showing a dialog: network failure, empty address, already up to date,
     * unreadable installed version, or a parse error.
     */
    public static void activeCheckUpdate(final Activity activity, String url,
            final ActiveCheckUpdateListener listener) {
        doCheck(activity, url, listener);
    }
    
    /**
     * Every non-dialog exit of the check uses the same dispatch: CheckUpdateListener gets a bare
     * onCheckFinished(), while ActiveCheckUpdateListener gets a string resource, or the literal
     * fallback text when getProgString returns null.
     */
    private static void doCheck(final Activity activity, String url, final UpdateListener l) {
        // An empty or null url skips the request entirely and reports straight to the listener.
        if (!TextUtils.isEmpty(url)) {
            HttpUtil.get(url, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("TAG", "result is " + result);
                    // The raw response body is handed to parseResult unchanged; any malformed JSON
                    // is caught and reported there.
                    parseResult(activity, result, l);
                }
                @Override
                public void onFailure(String errorMsg, Throwable tr) {
                    tr.printStackTrace();
                    if (l instanceof CheckUpdateListener) {
                        ((CheckUpdateListener) l).onCheckFinished();
                    } else if (l instanceof ActiveCheckUpdateListener) {
                        String network_error = getProgString(activity, "snail_sdk_network_error");
                        ((ActiveCheckUpdateListener) l).onCheckFinished(network_error != null ? network_error : "网络连接异常");
                    }
                }
            });
        } else {
            if (l != null) {
                if (l instanceof CheckUpdateListener) {
                    ((CheckUpdateListener) l).onCheckFinished();
                } else if (l instanceof ActiveCheckUpdateListener) {
                    String address_null = getProgString(activity, "snail_sdk_address_null");
                    ((ActiveCheckUpdateListener) l).onCheckFinished(address_null != null ? address_null : "目标地址为空");
                }
            }
        }
    }

    /**
     * 解析获取到的JSON字符串
     * @param activity
     * @param result
     * @param l
     */
    private static void parseResult(final Activity activity, String result, final UpdateListener l) {
        try {
            String packageName = activity.getPackageName();
            // An empty versionName leaves nothing to compare against, so the not-check-version
            // branch below runs instead.
            String versionName = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (!TextUtils.isEmpty(versionName)) {
                JSONObject dataObject = new JSONObject(result);
                // The keys isforce, apppath, appversion and appvinfo are required: a missing or
                // mistyped key makes getBoolean or getString throw, which lands in the catch below
                // and reports the unknown-error text.
                final boolean isForce = dataObject.getBoolean("isforce");
                final String appPath = dataObject.getString("apppath");
                final String appVersion = dataObject.getString("appversion");
                String appInfo = dataObject.getString("appvinfo");
                //updatetype => 0, Google Play; 1, direct download APK, default is 1.
                int type = 1;
                if (dataObject.has("updatetype")) {
                    type = dataObject.getInt("updatetype");
                }
                // Copied into a final local so the click listener below can capture it.
                final int updateType = type;
                
                // Example: installed 1.2 against appversion 1.10 compares 2 < 10, so the dialog is
                // shown. Installed 1.3 against appversion 1.2.9 stops at 3 > 2 and falls to the
                // up-to-date branch.
                if (isBigVersion(versionName, appVersion)) {
                    String update_message = getProgString(activity, "snail_sdk_updatemessage");
                    String find_new = getProgString(activity, "snail_sdk_findnew");
                    String dialogMessage = null;
                    if (isForce) {
                        String place_update = getProgString(activity, "snail_sdk_placeupdate");
                        dialogMessage = (find_new != null ? find_new : "发现新版本")
                                + appVersion
                                + (place_update != null ? place_update : ",请更新。");
                    } else {
                        String is_update = getProgString(activity, "snail_sdk_isupdate");
                        dialogMessage = (find_new != null ? find_new : "发现新版本")
                                + appVersion
                                + (is_update != null ? is_update : ",是否更新？");
                    }
                    // The release notes from appvinfo go on a second line under the headline
                    // sentence.
                    dialogMessage += "\n" + appInfo;
                    
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(update_message != null ? update_message : "更新提醒");
                    dialog.setMessage(dialogMessage);
                    // Not cancelable, so the dialog can only be left through its buttons; for a
                    // forced update that means only the update button.
                    dialog.setCancelable(false);
                    String updating = getProgString(activity, "snail_sdk_updating");
                    dialog.setPositiveButton(updating != null ? updating : "更新",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // With updatetype 0, apppath is opened as a link; a forced
                                    // update then closes the activity, while an optional one
                                    // reports the check finished. Any other value downloads
                                    // apppath as an APK.
                                    if (updateType == 0) {
                                        forwardToGooglePlay(activity, appPath);
                                        if (isForce) {
                                            activity.finish();
                                        } else if (l instanceof CheckUpdateListener) {
                                            ((CheckUpdateListener) l).onCheckFinished();
                                        }
                                    } else {
                                        downloadNewVersion(activity, appPath, appVersion, isForce, l);
                                        dialog.dismiss();
                                    }
                                }
                            });
                    // Only optional updates get an ignore button, which ends the check for a
                    // CheckUpdateListener.
                    if (!isForce) {
                        String lgnore = getProgString(activity, "snail_sdk_lgnore");
                        dialog.setNegativeButton(lgnore != null ? lgnore : "忽略",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (l instanceof CheckUpdateListener) {
                                            ((CheckUpdateListener) l).onCheckFinished();
                                        }
                                    }
                                });
                    }
                    dialog.show();
                } else {
                    // Reached when appversion is not newer or the comparison failed; no dialog
                    // appears, and the listener is told the app is current.
                    if (l instanceof CheckUpdateListener) {
                        ((CheckUpdateListener) l).onCheckFinished();
                    } else if (l instanceof ActiveCheckUpdateListener) {
                        String is_new_now = getProgString(activity, "snail_sdk_isnewnow");
                        ((ActiveCheckUpdateListener) l).onCheckFinished(is_new_now != null ? is_new_now : "当前已是最新版本");
                    }
                }
            } else {
                if (l instanceof CheckUpdateListener) {
                    ((CheckUpdateListener) l).onCheckFinished();
                } else if (l instanceof ActiveCheckUpdateListener) {
                    String not_check_version = getProgString(activity, "snail_sdk_notcheckversion");
                    ((ActiveCheckUpdateListener) l).onCheckFinished(not_check_version != null ? not_check_version : "无法检测版本号");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (l instanceof CheckUpdateListener) {
                ((CheckUpdateListener) l).onCheckFinished();
            } else if (l instanceof ActiveCheckUpdateListener) {
                String unknown_error = getProgString(activity, "snail_sdk_unknownerror");
                ((ActiveCheckUpdateListener) l).onCheckFinished(unknown_error != null ? unknown_error : "出现未知异常");
            }
        }
    }
    
    /**
     * 转向Google Play
     * @param activity
     * @param url
     */
    public static void forwardToGooglePlay(Activity activity, String url) {
        // Whatever app handles ACTION_VIEW for this Uri opens it; in the update flow this is the
        // apppath sent by the server.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
    
    /**
     * 开始下载新版本
     * @param activity
     * @param appPath
     * @param versionName
     * @param isForce
     * @param l
     */
    public static void downloadNewVersion(final Activity activity, final String appPath,
            final String versionName, final boolean isForce, final UpdateListener l) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // Horizontal style, so the percent passed to onProgress is drawn as a bar.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String downloading = getProgString(activity, "snail_sdk_downloading");
        progressDialog.setTitle(downloading != null ? downloading : "正在下载...");
        String progress_now = getProgString(activity, "snail_sdk_progressnow");
        progressDialog.setMessage(progress_now != null ? progress_now : "当前下载进度");
        progressDialog.setCanceledOnTouchOutside(false);
        // Only optional updates can be backed out of. Cancelling dismisses the dialog, which runs
        // the dismiss listener set below.
        if (isForce) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        final ProgressDialog dialog = progressDialog;
        
        // Starts the transfer through HttpUtil; the returned task is kept so the dismiss listener
        // can interrupt it.
        final HttpUtil.DownloadTask task = HttpUtil.download(activity, appPath, "Download",
                versionName, new HttpUtil.HttpDownloadListener() {
                    @Override
                    public void onProgress(int percent) {
                        dialog.setProgress(percent);
                    }
                    @Override
                    public void onFailure(String errorMsg, Throwable tr) {
                        // The dismiss listener is cleared first, so closing the dialog after a
                        // failure neither interrupts the task nor reports the check finished; the
                        // retry prompt takes over instead.
                        dialog.setOnDismissListener(null);
                        dialog.dismiss();
                        tr.printStackTrace();
                        retryDownload(activity, appPath, versionName, isForce, l);
                    }
                    @Override
                    public void onCompleted(String filePath) {
                        // Cleared the same way on success, so the install prompt appears without
                        // onCheckFinished firing.
                        dialog.setOnDismissListener(null);
                        dialog.dismiss();
                        installNewVersion(activity, filePath, isForce);
                    }
                });
        
        // Set only after download() returns because it needs the task reference. It fires when the
        // dialog is dismissed by any path other than the two callbacks above, such as a user
        // cancel: it stops the download and ends the check.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.interrupt();
                if (l instanceof CheckUpdateListener) {
                    ((CheckUpdateListener) l).onCheckFinished();
                }
            }
        });
        
        progressDialog.show();
    }
    
    /**
     * 异常时给出再次下载提示
     * @param activity
     * @param appPath
     * @param versionName
     * @param isForce
     * @param l
     */
    private static void retryDownload(final Activity activity, final String appPath,
            final String versionName, final boolean isForce, final UpdateListener l) {
        // Shown after a failed download. The retry button starts a fresh downloadNewVersion with
        // the same arguments, so a forced update, which gets no ignore button here, repeats until
        // a download succeeds.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        String warning = getProgString(activity, "snail_sdk_warning");
        dialog.setTitle(warning != null ? warning : "警告");
        String download_error_again = getProgString(activity, "snail_sdk_downloaderroragain");
        dialog.setMessage(download_error_again != null ? download_error_again : "下载出现异常，请尝试重新下载！");
        dialog.setCancelable(false);
        String try_again = getProgString(activity, "snail_sdk_again");
        dialog.setPositiveButton(try_again != null ? try_again : "再次尝试",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadNewVersion(activity, appPath, versionName, isForce, l);
                        dialog.dismiss();
                    }
                });
        if (!isForce) {
            String lgnore = getProgString(activity, "snail_sdk_lgnore");
            dialog.setNegativeButton(lgnore != null ? lgnore : "忽略",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (l instanceof CheckUpdateListener) {
                                ((CheckUpdateListener) l).onCheckFinished();
                            }
                        }
                    });
        }
        dialog.show();
    }
    
    /**
     * 安装新版本（下载完成）
     * @param activity
     * @param filePath
     * @param isForce
     */
    private static void installNewVersion(final Activity activity, final String filePath,
            boolean isForce) {
        // Not cancelable and offering only an install button, so the user cannot leave the prompt
        // except by installing.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        String carry_out = getProgString(activity, "snail_sdk_carryout");
        dialog.setTitle(carry_out != null ? carry_out : "完成");
        String download_carry_out = getProgString(activity, "snail_sdk_downloadcarryout");
        dialog.setMessage(download_carry_out != null ? download_carry_out : "下载完成，请点击安装。");
        dialog.setCancelable(false);
        String install = getProgString(activity, "snail_sdk_install");
        dialog.setPositiveButton(install != null ? install : "安装",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // SnailFileProvider wraps the downloaded file in a Uri, and the read-grant
                        // flag lets the package installer open it.
                        Uri uri = SnailFileProvider.getUri(activity, new File(filePath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                        // The activity finishes right after the installer is launched, for forced
                        // and optional updates alike.
                        activity.finish();
                    }
                });
        dialog.show();
    }
    
    /**
     * 版本号比较，判断是否需要更新。
     * @param oldVersion
     * @param newVersion
     * @return true，需要更新；false则不更新。
     */
    public static boolean isBigVersion(String oldVersion, String newVersion) {
        // Returns true only when newVersion is strictly greater, comparing dot-separated parts as
        // integers from the left; the first unequal part decides. A non-numeric part or a null
        // argument throws, is caught, and leaves the result false.
        boolean isUpdate = false;
        try {
            String[] oldv = oldVersion.split("\\.");
            String[] newv = newVersion.split("\\.");
            // 段数不同时缺少的段按0比较，如1.0与1.0.1
            for (int i = 0; i < Math.max(oldv.length, newv.length); i++) {
                // Example: "1.2.3" against "1.3" compares 2 with 3 at index 1 and returns true
                // without reaching index 2. "1.0" against "1.0.0" is equal at every index and
                // returns false.
                int oldPart = i < oldv.length ? Integer.valueOf(oldv[i]) : 0;
                int newPart = i < newv.length ? Integer.valueOf(newv[i]) : 0;
                if (oldPart < newPart) {
                    isUpdate = true;
                    break;
                } else if (oldPart > newPart) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }
    
    /**
     * Resolves a string resource by name through SnailUtil.getResId. It returns null when either
     * the lookup or getString throws, and every caller then substitutes its built-in fallback
     * text.
     */
    private static String getProgString(Context context, String name) {
        String value = null;
        try {
            int id = SnailUtil.getResId(name, "string");
            value = context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
        
    }
}
