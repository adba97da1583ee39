package com.zenmeren.arkadia;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import server.LoopbackServer;

/**
 * The host's browser behind the app's WebViews (robolectric.properties): a page of this machine (http or https to
 * 127.0.0.1) is fetched with the WebView's cookies, and its WebViewClient hears of it as from a browser (page started,
 * an HTTP error, page finished); pages of other hosts are not fetched and stay blank. The start prints each page.
 */
@Implements(WebView.class)
public class Browser extends ShadowWebView {
    /**
     * The WebView this shadow stands behind; the WebViewClient callbacks are given this view.
     */
    @RealObject
    private WebView view;
    /**
     * Empty while a page loads, after a failed fetch, and for any page not on 127.0.0.1.
     */
    private String page = "";

    /** The text of the page showing. */
    public String page() {
        return page;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The shadow records the URL, so getUrl() reports it even when nothing is fetched.
        super.loadUrl(url);
        open(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Recorded as a load as well, so getUrl() gives the posted URL.
        super.loadUrl(url);
        open(url, postData);
    }

    private void open(final String url, final byte[] postData) {
        // Cleared before the host check, so a page of another host leaves the view blank.
        page = "";
        if (!url.matches("https?://127\\.0\\.0\\.1[:/].*")) {
            return;
        }
        // The callbacks come later on the main thread, as a browser's do, never from inside
        // loadUrl or postUrl.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                client.onPageStarted(view, url, null);
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null) {
                        c.setRequestProperty("Cookie", cookie);
                    }
                    if (postData != null) {
                        c.setDoOutput(true);
                        OutputStream out = c.getOutputStream();
                        out.write(postData);
                        out.close();
                    }
                    int status = c.getResponseCode();
                    for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                        // The status line has a null key, and equalsIgnoreCase(null) is false, so
                        // that entry is skipped.
                        for (int i = 0; "set-cookie".equalsIgnoreCase(header.getKey()) && i < header.getValue().size(); i++) {
                            // Cookies are stored before the client hears of an error, so a request
                            // the client makes then carries them.
                            CookieManager.getInstance().setCookie(url, header.getValue().get(i));
                        }
                    }
                    if (status >= 400) {
                        client.onReceivedHttpError(view, request(url, postData), new WebResourceResponse("text/html", "utf-8",
                                status, "Error", new HashMap<String, String>(), null));
                    }
                    // The body of a 4xx or 5xx comes from the error stream, which can be null.
                    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                    // Tags become spaces: "<p>a</p><p>b</p>" reads "a  b".
                    page = in == null ? "" : new String(in.readAllBytes(), "utf-8").replaceAll("<[^>]*>", " ").trim();
                    if (LoopbackServer.echo) {
                        System.out.println("Web " + status + " " + url + " " + page);
                    }
                } catch (Exception e) {
                    if (LoopbackServer.echo) {
                        System.out.println("Web " + url + " " + e);
                    }
                }
                // Outside the try, so the client hears of the finish even when the fetch threw.
                client.onPageFinished(view, url);
            }
        });
    }

    /**
     * The request as the client's error callback sees it: always the main frame, no redirect or
     * gesture, no headers.
     */
    private static WebResourceRequest request(final String url, final byte[] postData) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return postData == null ? "GET" : "POST";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<String, String>();
            }
        };
    }
}
