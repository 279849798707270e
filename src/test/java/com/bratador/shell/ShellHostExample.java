package com.bratador.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: plays the Qt application's part. It hands an Activity to QtNative, asks WebViewManager
// for the web view over it and prints what was made. Run: mvn -B test -Dtest=ShellHostExample -Durl=...
@RunWith(RobolectricTestRunner.class)
public class ShellHostExample {
    @Test
    public void start() {
        String url = System.getProperty("url", "https://example.org/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager takes its activity from QtNative, so this must come before createWebView.
        QtNative.setActivity(activity);
        WebViewManager.createWebView(0, 0, 480, 800, 1L, url);

        // 0x1234567 is the id the web view is found by, as in the tests.
        WebView webView = (WebView) activity.findViewById(0x1234567);
        // Position and size are read back from the margins and the layout size.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        System.out.println("web view 0x" + Integer.toHexString(webView.getId())
            + " at (" + params.leftMargin + ", " + params.topMargin + "), "
            + params.width + "x" + params.height
            + ", loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
