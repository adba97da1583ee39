/*
 * Shows a web page inside a dialog that is sized as a fraction of the screen and placed at a pixel
 * offset from its centre. The double overload narrows the fractions to float and delegates to the
 * float overload. That overload builds a RelativeLayout holding a WebView, a centred progress
 * spinner and an optional close button, configures the WebView, then sizes, shows and returns the
 * dialog. The WebViewClient shows the spinner from page start to page finish. Links whose URL
 * contains the first URL's host keep a transparent background, while any other link gets white.
 * Style and drawable resources are looked up by name at runtime.
 */
package com.tortetro.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * show web page in a dialog
 */
public class WebManager {


    public static Dialog showWebPage(Activity activity, String url, int alignX, int offsetX, int offsetY, double widthP, double heightP, Boolean needCloseBtn) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth, screenHeigth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeigth = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeigth = display.getHeight();
        }
        // The float casts make the call below resolve to the float overload; passing the doubles
        // would select this method again and recurse.
        float widthPercent = (float) widthP;
        float heigthPercent = (float) heightP;


        return showWebPage(activity, url, alignX, offsetX, offsetY, widthPercent, heigthPercent, needCloseBtn);

    }


    public static Dialog showWebPage(Activity mUnityplayerActivity, String url, int alignX, int offsetX, int offsetY, final float widthPercent, final float heightPercent, Boolean needCloseBtn) {


        final int dialogW;
        final int dialogH;

        // Only a width of exactly 0.0f matches, and then heightPercent is ignored and the dialog
        // fills the screen. Otherwise both sides are scaled and truncated, e.g. 1920x1080 with 0.5
        // and 0.8 gives 960x864. A width of -0.0f prints "-0.0" and takes the scaling branch.
        if (String.valueOf(widthPercent).equals("0.0")) {
            dialogH = getScreenHeight(mUnityplayerActivity);
            dialogW = getScreenWidth(mUnityplayerActivity);
        } else {
            dialogH = (int) (getScreenHeight(mUnityplayerActivity) * heightPercent);
            dialogW = (int) (getScreenWidth(mUnityplayerActivity) * widthPercent);
        }

        // Pixel offsets from the window's centre, since the gravity set below is CENTER.
        int dialogX = offsetX;
        int dialogY = offsetY;

        RelativeLayout mRelativeLayout = new RelativeLayout(mUnityplayerActivity);
        RelativeLayout.LayoutParams mRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mRelativeLayout.setLayoutParams(mRelativeLayoutLayoutParams);


        final ProgressBar progressBar = new ProgressBar(mUnityplayerActivity);
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(pbParams);
        progressBar.setVisibility(View.INVISIBLE);

        // Resolves the CustomDialog style by name; getIdentifier returns 0 when the app has no
        // such resource.
        int dialogStyleRId = mUnityplayerActivity.getResources().getIdentifier("CustomDialog", "style", mUnityplayerActivity.getPackageName());
        final WebViewDialog webViewDialog = new WebViewDialog(mUnityplayerActivity, dialogStyleRId);
        // Must come before setContentView, as Android requires for window features.
        webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView mWebView = new WebView(mUnityplayerActivity);

        RelativeLayout.LayoutParams mWebViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWebView.setLayoutParams(mWebViewParams);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        setWebZoom(mWebView.getSettings(), mUnityplayerActivity);

        // Returning true consumes long presses, so the WebView's own long-press handling, such as
        // text selection, never starts.
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        String host = url.split("\\/")[2];
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("SnailUtil", "load page started");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(host)) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("SnailUtil", "load page finished");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // On KitKat and later the dialog window is made fullscreen before content is attached.
        webViewDialog.applyCompat();

        // Add order sets drawing order, so the spinner and any close button draw over the WebView.
        mRelativeLayout.addView(mWebView);
        mRelativeLayout.addView(progressBar);

        if (needCloseBtn) {
            btnLayout(mWebView, webViewDialog, mRelativeLayout, mUnityplayerActivity);
        }
        webViewDialog.setContentView(mRelativeLayout);
        // Tapping outside the dialog cancels it, which works whether or not the close button was
        // added.
        webViewDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = webViewDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = dialogX; // 新位置X坐标
        lp.y = dialogY; // 新位置Y坐标
        // Width and height are pixel sizes from the computation above and replace the theme's
        // default size.
        lp.width = dialogW; // 宽度
        lp.height = dialogH;
        dialogWindow.setAttributes(lp);
        webViewDialog.show();
        return webViewDialog;
    }



    private static void setWebZoom(WebSettings webSettings, Activity mUnityplayerActivity) {
        DisplayMetrics metrics = new DisplayMetrics();

        mUnityplayerActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        int mDensity = metrics.densityDpi;

        // Only the exact low, medium and high dpi values change the zoom; any other density, e.g.
        // 480, keeps MEDIUM.
        switch (mDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
            default:
                break;
        }
        webSettings.setDefaultZoom(zoomDensity);
    }

    /**
     * Both constructors cast the context to Activity to record the owner, so callers must pass an
     * Activity.
     */
    static class WebViewDialog extends Dialog {
        public WebViewDialog(Context context) {
            super(context);
            setOwnerActivity((Activity) context);
        }

        public WebViewDialog(Context context, int theme) {
            super(context, theme);
            setOwnerActivity((Activity) context);
        }

        public void applyCompat() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }


    /**
     * Raw default-display height in pixels, used as the full-screen dialog height or as the base
     * that heightPercent scales.
     */
    private static int getScreenHeight(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    private static int getScreenWidth(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    private static void btnLayout(WebView wv, final Dialog webViewDialog, RelativeLayout parentView, Activity mUnityplayerActivity) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The WebView has no id assigned, so this passes View.NO_ID, which RelativeLayout treats
        // as a set rule; with no vertical rule the button sits at the top right.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, wv.getId());

        ImageButton closeBtn = new ImageButton(mUnityplayerActivity);
        // The drawable named close is looked up at runtime, and a click on the button dismisses
        // the dialog passed in.
        int closeDrawableRId = mUnityplayerActivity.getResources().getIdentifier("close", "drawable", mUnityplayerActivity.getPackageName());

        closeBtn.setBackgroundResource(closeDrawableRId);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                webViewDialog.dismiss();
            }
        });
        parentView.addView(closeBtn, layoutParams);
    }
}
