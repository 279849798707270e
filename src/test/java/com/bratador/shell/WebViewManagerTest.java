/*
 * Checks WebViewManager's static calls against a Robolectric activity handed to QtNative in setUp.
 * The calls create, move, show, load into, script and remove the one web view laid over the
 * activity's content. The view is found again by its id 0x1234567, and its place is read from its
 * margin layout parameters.
 */
package com.bratador.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        QtNative.setActivity(mActivity);
    }

    private WebView webView() {
        // Gives null when no view with this id is attached, as before creation or after
        // destroyWebView.
        return (WebView) mActivity.findViewById(0x1234567);
    }

    private ViewGroup content() {
        return (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    private void assertBounds(int x, int y, int width, int height) {
        // Position is kept in the margins and size in the layout width and height, so x=10, y=20
        // reads back as leftMargin 10 and topMargin 20.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView().getLayoutParams();
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void createWebViewLaysOneViewOverTheContent() {
        WebViewManager.createWebView(10, 20, 300, 400, 42L, "https://example.org/");
        // A second call while a view exists changes nothing: bounds, the single child of content
        // and the loaded address all stay those of the first call.
        WebViewManager.createWebView(0, 0, 1, 1, 43L, "https://example.org/second");

        WebView webView = webView();
        // The view sits inside a layout of its own, and that layout is what is added to content.
        assertSame(content(), webView.getParent().getParent());
        assertEquals(1, content().getChildCount());
        assertBounds(10, 20, 300, 400);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // JavaScript and DOM storage are on, while scripts in file pages may not reach other files
        // or other origins.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(shadowOf(webView).getJavascriptInterface("shellInterfaceMobile") instanceof ShellInterface);
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void updateWebViewPositionMovesAndResizes() {
        WebViewManager.createWebView(0, 0, 480, 800, 1L, "https://example.org/");
        WebViewManager.updateWebViewPosition(5, 6, 70, 80);
        assertBounds(5, 6, 70, 80);
    }

    @Test
    public void changeWebViewVisibilityShowsAndHides() {
        WebViewManager.createWebView(0, 0, 480, 800, 1L, "https://example.org/");
        WebViewManager.changeWebViewVisibility(false);
        // Hiding uses GONE, so the view also gives up its space, not just its drawing.
        assertEquals(View.GONE, webView().getVisibility());
        WebViewManager.changeWebViewVisibility(true);
        assertEquals(View.VISIBLE, webView().getVisibility());
    }

    @Test
    public void loadUrlLoadsInTheViewOnTheUiThread() throws InterruptedException {
        WebViewManager.createWebView(0, 0, 480, 800, 1L, "https://example.org/");
        WebViewManager.loadUrl("https://example.org/next");
        // Called on the main thread, the load happens at once.
        assertEquals("https://example.org/next", shadowOf(webView()).getLastLoadedUrl());

        Thread qt = new Thread(new Runnable() {
            public void run() {
                WebViewManager.loadUrl("https://example.org/fromQt");
            }
        });
        qt.start();
        qt.join();
        // From another thread the load is only queued; it lands once the main looper runs.
        assertEquals("https://example.org/next", shadowOf(webView()).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/fromQt", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void invokeJSCodeEvaluatesInThePageAndNeedsAView() {
        // With no view yet the script is dropped without an exception, and it is not replayed once
        // a view exists.
        WebViewManager.invokeJSCode("noView()");
        WebViewManager.createWebView(0, 0, 480, 800, 1L, "https://example.org/");
        assertNull(shadowOf(webView()).getLastEvaluatedJavascript());
        WebViewManager.invokeJSCode("answer(42)");
        assertEquals("answer(42)", shadowOf(webView()).getLastEvaluatedJavascript());
    }

    @Test
    public void destroyWebViewRemovesViewAndLayout() {
        WebViewManager.createWebView(0, 0, 480, 800, 1L, "https://example.org/");
        WebViewManager.destroyWebView();
        // Removing the view also removes its holding layout, leaving content with no children.
        assertNull(webView());
        assertEquals(0, content().getChildCount());
    }
}
