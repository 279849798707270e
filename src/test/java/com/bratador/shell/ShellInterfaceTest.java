/*
 * Checks ShellInterface, the object WebViewManager puts into the page as shellInterfaceMobile,
 * under Robolectric. Each test gets it from a web view made in setUp with pointer 7 and calls its
 * methods as the page would. It then checks the intent the activity was asked to start, or the
 * script sent back through window.shellJsReceiver. Calls bound for the native side are read from
 * ShadowShellInterface's static list, which setUp empties first.
 */
package com.bratador.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellInterfaceTest {
    private Activity mActivity;
    private WebView mWebView;
    private ShellInterface mShell;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        QtNative.setActivity(mActivity);
        WebViewManager.createWebView(0, 0, 480, 800, 7L, "https://example.org/");
        mWebView = (WebView) mActivity.findViewById(0x1234567);
        // The bridge object is taken from the view itself, so every call here reaches the instance
        // built for pointer 7.
        mShell = (ShellInterface) shadowOf(mWebView).getJavascriptInterface("shellInterfaceMobile");
        // The recorded list is static and outlives each test, so it is emptied after the view is
        // made and every test starts with no native calls.
        ShadowShellInterface.calls.clear();
    }

    private Intent nextStarted() {
        // Each call takes the oldest intent not yet taken and gives null once none is left, so
        // null means the method started nothing.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private void assertCallback(String name, String json) {
        // Only the last script evaluated is compared: name setApplicationStateFinish with json
        // {"uuid":"u1","result":false} must have sent
        // window.shellJsReceiver['setApplicationStateFinish'].call({"uuid":"u1","result":false}).
        assertEquals("window.shellJsReceiver['" + name + "'].call(" + json + ")",
            shadowOf(mWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void openUrlPlatformDefOpensUrlInAnotherApp() {
        // A web address goes out as a plain view intent, and the page hears result true with the
        // same uuid.
        mShell.openUrlPlatformDef("u1", "https://example.org/page");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/page"), intent.getData());
        assertCallback("openUrlPlatformDefFinish", "{\"uuid\":\"u1\",\"result\":true}");

        // A file address ending in .pdf also gets the type application/pdf on the intent.
        mShell.openUrlPlatformDef("u2", "file:///sdcard/lesson.pdf");
        intent = nextStarted();
        assertEquals(Uri.parse("file:///sdcard/lesson.pdf"), intent.getData());
        assertEquals("application/pdf", intent.getType());
        assertCallback("openUrlPlatformDefFinish", "{\"uuid\":\"u2\",\"result\":true}");
    }

    @Test
    public void openUrlPlatformDefAnswersFalseForUnknownFileTypeOrNull() {
        // An extension with no known type starts nothing and answers false; a null address does
        // the same without throwing.
        mShell.openUrlPlatformDef("u1", "file:///sdcard/lesson.unknownkind");
        assertNull(nextStarted());
        assertCallback("openUrlPlatformDefFinish", "{\"uuid\":\"u1\",\"result\":false}");

        mShell.openUrlPlatformDef("u2", null);
        assertNull(nextStarted());
        assertCallback("openUrlPlatformDefFinish", "{\"uuid\":\"u2\",\"result\":false}");
    }

    @Test
    public void setApplicationStateSendsOnlyBackgroundHome() {
        // Only background is acted on: foreground starts nothing and answers false, background
        // starts the home screen and answers true.
        mShell.setApplicationState("u1", "foreground");
        assertNull(nextStarted());
        assertCallback("setApplicationStateFinish", "{\"uuid\":\"u1\",\"result\":false}");

        mShell.setApplicationState("u2", "background");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        assertCallback("setApplicationStateFinish", "{\"uuid\":\"u2\",\"result\":true}");
    }

    @Test
    public void getOpenFileNameAnswersError() {
        // This method answers only with the error callback, whose json holds just the uuid.
        mShell.getOpenFileName("u1", "Open", "/sdcard", "*.pdf");
        assertCallback("getOpenFileNameError", "{\"uuid\":\"u1\"}");
    }

    @Test
    public void openVideoOpensUrlAsVideoAndSurvivesNoVideoApp() {
        mShell.openVideo("u1", "https://example.org/clip.mp4");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/clip.mp4"), intent.getData());
        assertEquals("video/*", intent.getType());

        // With activity checking on, Robolectric throws for an intent that no installed activity
        // resolves, and none is installed here; openVideo must still return normally and start
        // nothing.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        mShell.openVideo("u2", "https://example.org/clip.mp4");
        assertNull(nextStarted());
    }

    @Test
    public void bridgeCallsFromThePageThreadReachTheNativeSideOnTheUiThread() throws InterruptedException {
        // Every native-bound method is called from a thread other than the main one, as calls from
        // the page arrive.
        Thread page = new Thread(new Runnable() {
            public void run() {
                mShell.closeWrapper();
                mShell.downloadFile("u", "a", "b", "c");
                mShell.abortDownloadFile("u");
                mShell.archiveUnzip("u", "a", "b");
                mShell.abortArchiveUnzip("u");
                mShell.checkNetworkStatus("u", "a");
                mShell.fsItemsInfo("u", "a");
                mShell.fsItemsDelete("u", "a");
                mShell.fsItemsCopy("u", "a");
                mShell.fsContentsRootPath("u");
                mShell.initialize("u");
                mShell.finalize("u");
                mShell.startCamera("u");
                mShell.stopCamera("u");
                mShell.setCameraText("u", "a");
                mShell.initializePlugin("u", "a", "b");
                mShell.dbTransaction("u");
                mShell.dbCommit("u");
                mShell.dbRollback("u");
                mShell.dbSql("u", "a", "b");
                mShell.dbSqlBatch("u", "a", "b");
                mShell.playMedia("u", "a");
                mShell.mediaStatus("u");
                mShell.setMediaStatus("u", "a");
                mShell.recordAudio("u", "a");
                mShell.audioRecordStatus("u");
                mShell.audioRecordSettings("u");
                mShell.setAudioRecordStatus("u", "a");
                mShell.setAudioRecordSettings("u", "a");
                mShell.getApplicationState("u");
            }
        });
        page.start();
        page.join();
        // Nothing is recorded while the main looper waits, so each method only posts its native
        // call to the UI thread.
        assertTrue(ShadowShellInterface.calls.isEmpty());

        // Running the queued work delivers the calls in the order they were made.
        shadowOf(Looper.getMainLooper()).idle();
        // Each entry is the native name, the pointer 7 from setUp, then the arguments;
        // checkNetworkStatus passes on only its uuid, so its "a" is absent.
        Object[][] expected = {
            {"nativeCloseWrapper", 7L},
            {"nativeDownloadFile", 7L, "u", "a", "b", "c"},
            {"nativeAbortDownloadFile", 7L, "u"},
            {"nativeArchiveUnzip", 7L, "u", "a", "b"},
            {"nativeAbortArchiveUnzip", 7L, "u"},
            {"nativeCheckNetworkStatus", 7L, "u"},
            {"nativeFsItemsInfo", 7L, "u", "a"},
            {"nativeFsItemsDelete", 7L, "u", "a"},
            {"nativeFsItemsCopy", 7L, "u", "a"},
            {"nativeFsContentsRootPath", 7L, "u"},
            {"nativeInitialize", 7L, "u"},
            {"nativeFinalize", 7L, "u"},
            {"nativeStartCamera", 7L, "u"},
            {"nativeStopCamera", 7L, "u"},
            {"nativeSetCameraText", 7L, "u", "a"},
            {"nativeInitializePlugin", 7L, "u", "a", "b"},
            {"nativeDBTransaction", 7L, "u"},
            {"nativeDBCommit", 7L, "u"},
            {"nativeDBRollback", 7L, "u"},
            {"nativeDBSql", 7L, "u", "a", "b"},
            {"nativeDBSqlBatch", 7L, "u", "a", "b"},
            {"nativePlayMedia", 7L, "u", "a"},
            {"nativeMediaStatus", 7L, "u"},
            {"nativeSetMediaStatus", 7L, "u", "a"},
            {"nativeRecordAudio", 7L, "u", "a"},
            {"nativeAudioRecordStatus", 7L, "u"},
            {"nativeAudioRecordSettings", 7L, "u"},
            {"nativeSetAudioRecordStatus", 7L, "u", "a"},
            {"nativeSetAudioRecordSettings", 7L, "u", "a"},
            {"nativeGetApplicationState", 7L, "u"},
        };
        // Checking the count first catches extra calls that the loop over expected alone would let
        // pass.
        assertEquals(expected.length, ShadowShellInterface.calls.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Arrays.asList(expected[i]), ShadowShellInterface.calls.get(i));
        }
    }
}
