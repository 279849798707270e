/*
 * Creates, positions, shows, hides and destroys a single WebView laid over the Qt activity's
 * content, and runs JavaScript in it. All methods are static and share three fields: the last
 * requested URL, the last requested rectangle, and a fixed view id. Each call finds the WebView
 * again by that id instead of holding a reference. Every public method first updates stored state,
 * then checks hasWebView, then posts the view work to the UI thread, where the Runnable reads the
 * fields at the moment it runs. createWebView must come first, because the other methods do
 * nothing to the view until its Runnable has attached it.
 */
package com.bratador.shell;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.qtproject.qt5.android.QtNative;

public class WebViewManager {
    
    /**
     * The Runnable reads this when it runs, not when it is posted. If loadUrl is called twice
     * before the first Runnable runs, both Runnables load the second URL.
     */
    private static String mUrl = "";
    /**
     * The id given to the WebView with setId. Looking it up with findViewById is the only way the
     * other methods reach the view.
     */
    private static int mWidgetId = 0x1234567;
    /**
     * Holds the last requested rectangle in pixels. x and y become the left and top margins, and
     * width and height become the layout size.
     */
    private static SimpleRect mPosition = new SimpleRect();

    /**
     * True only while a view with this id is attached to the activity's hierarchy. That means
     * after createWebView's Runnable has run and before destroyWebView's Runnable has removed it.
     */
    private static boolean hasWebView() {
        return QtNative.activity().findViewById(mWidgetId) != null;
    }
    
    /**
     * Uses GONE rather than INVISIBLE, so a hidden WebView takes no layout space.
     */
    public static void changeWebViewVisibility(final boolean visible) {
        if (hasWebView()) {
            QtNative.activity().runOnUiThread(
                new Runnable()
                {
                    public void run() {
                        WebView webView = (WebView) QtNative.activity().findViewById(mWidgetId);
                        if (visible) {
                            webView.setVisibility(View.VISIBLE);
                        } else {
                            webView.setVisibility(View.GONE);
                        }
                    }
                }
            );
        }
    }

    public static void destroyWebView() {
        if (hasWebView()) {
            QtNative.activity().runOnUiThread(
                new Runnable()
                {
                    public void run() {
                        WebView webView = (WebView) QtNative.activity().findViewById(mWidgetId);
                        // The parent is the RelativeLayout wrapper built in createWebView.
                        // Removing that wrapper from the content view takes the WebView out of the
                        // hierarchy, so hasWebView turns false before destroy runs.
                        ViewGroup webViewLayout = (ViewGroup) webView.getParent();
                        if (webViewLayout != null) {
                            ViewGroup webViewLayoutParent = (ViewGroup) webViewLayout.getParent();
                            if (webViewLayoutParent != null) {
                                webViewLayoutParent.removeView(webViewLayout);
                            }
                        }
                        webView.destroy();
                    }
                }
            );
        }
    }

    /**
     * The URL and position are stored even when a WebView already exists, but only a newly created
     * view uses them here. An existing view picks them up only through loadUrl or
     * updateWebViewPosition.
     */
    public static void createWebView(final int x, final int y, final int width, final int height,
                                        final long jsInterfacePointer, final String url) {
        mUrl = url;
        WebViewManager.mPosition.set(x, y, width, height);
        if (!hasWebView()) {
            QtNative.activity().runOnUiThread(
                new Runnable()
                {
                    public void run() {
                        Activity activity = QtNative.activity();
                        ViewGroup contentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
                        // Remote debugging of the page is turned on only when the app is built
                        // debuggable.
                        WebView.setWebContentsDebuggingEnabled(
                            0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
                        );
                        WebView webView = new WebView(activity);
                        webView.setWebViewClient(new WebViewClient());                        
                        webView.setId(mWidgetId);
                        webView.setInitialScale(1);
                        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                        WebSettings webSettings = webView.getSettings();
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setDatabaseEnabled(true);
                        webSettings.setJavaScriptEnabled(true);
                        // Used when page contains viewport meta tag
                        webSettings.setLoadWithOverviewMode(true);
                        // Used extend the viewport when no viewport meta tag contained
                        webSettings.setUseWideViewPort(true);

                        // Script in a page loaded from a file URL may not read other file URLs or
                        // other origins.
                        webSettings.setAllowFileAccessFromFileURLs(false);
                        webSettings.setAllowUniversalAccessFromFileURLs(false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // Lets audio and video in the page start without a user tap.
                            webSettings.setMediaPlaybackRequiresUserGesture(false);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptThirdPartyCookies(webView, true);
                        }

                        ShellInterface shellInterface = new ShellInterface(jsInterfacePointer);
                        // The page reaches the ShellInterface methods as
                        // window.shellInterfaceMobile. The pointer passed to createWebView travels
                        // into every native call those methods make.
                        webView.addJavascriptInterface(shellInterface, "shellInterfaceMobile");

                        // A full-size wrapper lets the WebView sit at any offset through margins.
                        // For example, x 0, y 100, width 1080 and height 1500 give a 1080 by 1500
                        // view whose top edge is 100 pixels below the top of the content area.
                        RelativeLayout layout = new RelativeLayout(activity);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            WebViewManager.mPosition.width, WebViewManager.mPosition.height
                        );
                        params.setMargins(WebViewManager.mPosition.x, WebViewManager.mPosition.y, 0, 0);

                        layout.addView(webView, params);
                        contentLayout.addView(
                            layout, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        );

                        // The page is loaded only after the view is attached, using the URL stored
                        // at the start of createWebView.
                        webView.loadUrl(WebViewManager.mUrl);
                    }
                }
            );
        }
    }

    public static void updateWebViewPosition(final int x, final int y, final int width, final int height) {
        WebViewManager.mPosition.set(x, y, width, height);
        if (hasWebView()) {
            QtNative.activity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        Activity activity = QtNative.activity();
                        WebView webView = (WebView) activity.findViewById(mWidgetId);
                        // This cast works because the params were created as
                        // RelativeLayout.LayoutParams, a subclass of MarginLayoutParams. Calling
                        // setLayoutParams again is what makes the new size and margins take
                        // effect.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                        layoutParams.width = WebViewManager.mPosition.width;
                        layoutParams.height = WebViewManager.mPosition.height;
                        layoutParams.setMargins(WebViewManager.mPosition.x, WebViewManager.mPosition.y, 0, 0);
                        webView.setLayoutParams(layoutParams);
                    }
                }
            );
        }
    }

    public static void loadUrl(String url) {
        WebViewManager.mUrl = url;
        if (hasWebView()) {
            QtNative.activity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        WebView webView = (WebView) QtNative.activity().findViewById(mWidgetId);
                        webView.loadUrl(WebViewManager.mUrl);
                    }
                }
            );
        }
    }

    public static void invokeJSCode(final String jsCode) {
        if (hasWebView()) {
            QtNative.activity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        Activity activity = QtNative.activity();
                        WebView webView = (WebView) activity.findViewById(mWidgetId);
                        // On KitKat and later the code is evaluated without a result callback.
                        // Older versions load it as a javascript: URL. With no WebView attached,
                        // the code is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(jsCode, null);
                        } else {
                            webView.loadUrl("javascript:" + jsCode);
                        }
                    }
                }
            );
        }
    }


}
