/*
 * Exposes methods that page JavaScript calls through the WebView bridge, and routes each one
 * either to a native implementation or to an Android intent. Most methods post a Runnable to the
 * Qt activity's UI thread and return before it runs. That Runnable calls the matching native
 * method with the stored interface pointer and the caller's uuid. A few methods act directly on
 * the calling thread by starting an activity. openUrlPlatformDef, setApplicationState and
 * getOpenFileName answer at once by building a JSON object holding the uuid and evaluating a call
 * on window.shellJsReceiver through WebViewManager.invokeJSCode.
 */
package com.bratador.shell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt5.android.QtNative;

public class ShellInterface {
    /**
     * An opaque handle, set once by the constructor and never read or changed in Java. It is
     * passed unchanged as the first argument of every native call.
     */
    private long mJsInterfacePointer = 0;

    public ShellInterface(long jsInterfacePointer) {
        this.mJsInterfacePointer = jsInterfacePointer;
    }

    /**
     * Runs on the WebView's bridge thread rather than the UI thread, and starts the viewer
     * activity from there. Afterwards it always reports through openUrlPlatformDefFinish, whether
     * or not an activity was started.
     */
    @JavascriptInterface
    public void openUrlPlatformDef(final String uuid, final String url) {
        boolean result = false;
        // A null url makes Uri.parse throw NullPointerException. An intent that no installed app
        // can handle throws ActivityNotFoundException. Both are caught, so result stays false and
        // the reply below is still sent.
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Any scheme beginning with file, compared case-insensitively, takes this branch. A
            // string with no scheme, such as a bare relative path, has a null scheme and goes to
            // the else branch.
            if ((scheme != null) && scheme.toLowerCase().startsWith("file")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The MIME type is guessed only from the extension in the url string. When the map
                // knows no type for it, the guess is null, no activity is started and result
                // remains false.
                String mime = URLConnection.guessContentTypeFromName(url);
                if (mime != null) {
                    intent.setDataAndType(uri, mime);
                    QtNative.activity().startActivity(intent);
                    result = true;
                }
            } else {
                // Non-file urls get a view intent with no type, so Android picks a handler from
                // the scheme alone; for example, an https url usually opens a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                QtNative.activity().startActivity(intent);
                result = true;
            }
        } catch (NullPointerException | ActivityNotFoundException e) {}
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("result", result);
            // The JSON object becomes the first argument of Function.call, so inside the receiver
            // it is this. For uuid a1 and a started activity, the evaluated code calls
            // openUrlPlatformDefFinish with an object holding uuid a1 and result true.
            WebViewManager.invokeJSCode("window.shellJsReceiver['openUrlPlatformDefFinish'].call(" + json.toString() + ")");
        } catch (JSONException e) {}
    }

    /**
     * Takes no uuid, so nothing in this request can be matched to a later answer; it forwards only
     * the pointer.
     */
    @JavascriptInterface
    public void closeWrapper() {
        // JavascriptInterface methods arrive off the UI thread, so the native call is posted to
        // it. Runnables posted from the one bridge thread run in posting order, which keeps the
        // order in which the page made its calls.
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeCloseWrapper(mJsInterfacePointer);
                }
            }
        );
    }

    /**
     * Posts the download and returns at once. The same uuid is what a later abortDownloadFile
     * passes for this request.
     */
    @JavascriptInterface
    public void downloadFile(final String uuid, final String url, final String relFilePath, final String fileName) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeDownloadFile(mJsInterfacePointer, uuid, url, relFilePath, fileName);
                }
            }
        );
    }

    /**
     * Like downloadFile, it returns before the work starts. abortArchiveUnzip takes the uuid used
     * here.
     */
    @JavascriptInterface
    public void archiveUnzip(final String uuid, final String relFilePath, final String targetPath) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeArchiveUnzip(mJsInterfacePointer, uuid, relFilePath, targetPath);
                }
            }
        );
    }

    @JavascriptInterface
    public void checkNetworkStatus(final String uuid, final String host) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeCheckNetworkStatus(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * pathsJsonString is forwarded as plain text and is not parsed or checked here, so malformed
     * JSON reaches native code unchanged. fsItemsDelete and fsItemsCopy forward their string the
     * same way.
     */
    @JavascriptInterface
    public void fsItemsInfo(final String uuid, final String pathsJsonString) {
        QtNative.activity().runOnUiThread(
                    new Runnable()
                    {
                        public void run() {
                            nativeFsItemsInfo(mJsInterfacePointer, uuid, pathsJsonString);
                        }
                    }
        );
    }

    @JavascriptInterface
    public void fsItemsDelete(final String uuid, final String pathsJsonString) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeFsItemsDelete(mJsInterfacePointer, uuid, pathsJsonString);
                }
            }
        );
    }

    @JavascriptInterface
    public void fsItemsCopy(final String uuid, final String pathsJsonString) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeFsItemsCopy(mJsInterfacePointer, uuid, pathsJsonString);
                }
            }
        );
    }

    /**
     * Sends only the uuid. Any path that comes back cannot be returned from this void method.
     */
    @JavascriptInterface
    public void fsContentsRootPath(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeFsContentsRootPath(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void abortDownloadFile(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeAbortDownloadFile(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void abortArchiveUnzip(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeAbortArchiveUnzip(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * Posted to the same queue as every other call, so it runs before any request the page makes
     * after it.
     */
    @JavascriptInterface
    public void initialize(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeInitialize(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * This one-argument overload does not override Object.finalize(), which takes no arguments.
     * The garbage collector therefore never calls it; only page code does.
     */
    @JavascriptInterface
    public void finalize(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeFinalize(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void startCamera(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeStartCamera(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void stopCamera(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeStopCamera(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * pluginName and paramsString are passed through untouched. The native side decides what a
     * name or parameter string means.
     */
    @JavascriptInterface
    public void initializePlugin(final String uuid, final String pluginName, final String paramsString) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeInitializePlugin(mJsInterfacePointer, uuid, pluginName, paramsString);
                }
            }
        );
    }

    /**
     * All db calls go through the same UI-thread queue. dbTransaction, then dbSql or dbSqlBatch,
     * then dbCommit or dbRollback therefore reach native code in the order the page issued them.
     */
    @JavascriptInterface
    public void dbTransaction(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeDBTransaction(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void dbCommit(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeDBCommit(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void dbRollback(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeDBRollback(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * query and data stay separate strings all the way to native code; no values are combined into
     * the query here.
     */
    @JavascriptInterface
    public void dbSql(final String uuid, final String query, final String data) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeDBSql(mJsInterfacePointer, uuid, query, data);
                }
            }
        );
    }

    /**
     * Has the same argument shape as dbSql and is queued behind any earlier db call.
     */
    @JavascriptInterface
    public void dbSqlBatch(final String uuid, final String query, final String data) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeDBSqlBatch(mJsInterfacePointer, uuid, query, data);
                }
            }
        );
    }

    /**
     * The url goes to native playback unchanged, unlike openUrlPlatformDef and openVideo, which
     * hand their urls to other apps through intents.
     */
    @JavascriptInterface
    public void playMedia(final String uuid, final String url) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativePlayMedia(mJsInterfacePointer, uuid, url);
                }
            }
        );
    }

    @JavascriptInterface
    public void mediaStatus(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeMediaStatus(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * statusJson is forwarded as text, in the same way as setAudioRecordStatus and
     * setAudioRecordSettings below.
     */
    @JavascriptInterface
    public void setMediaStatus(final String uuid, final String statusJson) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeSetMediaStatus(mJsInterfacePointer, uuid, statusJson);
                }
            }
        );
    }

    /**
     * Only the uuid and url are posted. Status and settings travel through the separate
     * audioRecord methods that follow.
     */
    @JavascriptInterface
    public void recordAudio(final String uuid, final String url) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeRecordAudio(mJsInterfacePointer, uuid, url);
                }
            }
        );
    }

    @JavascriptInterface
    public void audioRecordStatus(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeAudioRecordStatus(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void audioRecordSettings(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeAudioRecordSettings(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    @JavascriptInterface
    public void setAudioRecordStatus(final String uuid, final String statusJson) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeSetAudioRecordStatus(mJsInterfacePointer, uuid, statusJson);
                }
            }
        );
    }

    @JavascriptInterface
    public void setAudioRecordSettings(final String uuid, final String settingsJson) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeSetAudioRecordSettings(mJsInterfacePointer, uuid, settingsJson);
                }
            }
        );
    }

    @JavascriptInterface
    public void openVideo(final String uuid, final String url) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), "video/*");
                    try {
                        QtNative.activity().startActivity(i);
                    } catch (ActivityNotFoundException e) {}
                }
            }
        );
    }

    /**
     * Reads state through native code, while setApplicationState below acts in Java without native
     * code.
     */
    @JavascriptInterface
    public void getApplicationState(final String uuid) {
        QtNative.activity().runOnUiThread(
            new Runnable()
            {
                public void run() {
                    nativeGetApplicationState(mJsInterfacePointer, uuid);
                }
            }
        );
    }

    /**
     * Runs on the calling bridge thread. Only the exact lowercase string background does anything:
     * it opens the home screen, which moves this app behind it. Any other value, including null,
     * gives result false.
     */
    @JavascriptInterface
    public void setApplicationState(final String uuid, final String state) {
        boolean result = false;
        if ((state != null) && state.equals("background")) {
            // Send the app to the background
            Intent gotoBackground = new Intent(Intent.ACTION_MAIN);
            gotoBackground.addCategory(Intent.CATEGORY_HOME);
            gotoBackground.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            QtNative.activity().startActivity(gotoBackground);
            result = true;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("result", result);
            // Replies in the same form as openUrlPlatformDef, through the
            // setApplicationStateFinish receiver.
            WebViewManager.invokeJSCode("window.shellJsReceiver['setApplicationStateFinish'].call(" + json.toString() + ")");
        } catch (JSONException e) {}
    }

    /**
     * No file picker is shown. The method replies at once through getOpenFileNameError, and the
     * reply carries the uuid alone.
     */
    @JavascriptInterface
    public void getOpenFileName(final String uuid, final String title, final String dir, final String filter) {
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            WebViewManager.invokeJSCode("window.shellJsReceiver['getOpenFileNameError'].call(" + json.toString() + ")");
        } catch (JSONException e) {}
    }

    /**
     * The text is posted together with the uuid; presumably it is shown on the camera view that
     * startCamera opens.
     */
    @JavascriptInterface
    public void setCameraText(final String uuid, final String text) {
        QtNative.activity().runOnUiThread(
            new Runnable() {
                public void run() {
                    nativeSetCameraText(mJsInterfacePointer, uuid, text);
                }
            }
        );
    }


    // Native functions

    private native void nativeCloseWrapper(long jsInterfacePointer);
    /**
     * These are implemented in native code through JNI. Each one receives the interface pointer
     * first, then the uuid and the arguments exactly as the page sent them.
     */
    private native void nativeDownloadFile(long jsInterfacePointer, String uuid, String url, String relFilePath, String fileName);
    private native void nativeAbortDownloadFile(long jsInterfacePointer, String uuid);
    private native void nativeArchiveUnzip(long jsInterfacePointer, String uuid, String relFilePath, String targetPath);
    private native void nativeAbortArchiveUnzip(long jsInterfacePointer, String uuid);
    private native void nativeCheckNetworkStatus(long jsInterfacePointer, String uuid);
    private native void nativeFsItemsInfo(long jsInterfacePointer, String uuid, String pathsJsonString);
    private native void nativeFsItemsDelete(long jsInterfacePointer, String uuid, String pathsJsonString);
    private native void nativeFsItemsCopy(long jsInterfacePointer, String uuid, String pathsJsonString);
    private native void nativeFsContentsRootPath(long jsInterfacePointer, String uuid);
    private native void nativeInitialize(long jsInterfacePointer, String uuid);
    private native void nativeFinalize(long jsInterfacePointer, String uuid);
    private native void nativeStartCamera(long jsInterfacePointer, String uuid);
    private native void nativeStopCamera(long jsInterfacePointer, String uuid);
    private native void nativeInitializePlugin(long jsInterfacePointer, String uuid, String pluginName, String paramsString);
    private native void nativeDBTransaction(long jsInterfacePointer, String uuid);
    private native void nativeDBCommit(long jsInterfacePointer, String uuid);
    private native void nativeDBRollback(long jsInterfacePointer, String uuid);
    private native void nativeDBSql(long jsInterfacePointer, String uuid, String query, String data);
    private native void nativeDBSqlBatch(long jsInterfacePointer, String uuid, String query, String data);
    private native void nativePlayMedia(long jsInterfacePointer, String uuid, String url);
    private native void nativeMediaStatus(long jsInterfacePointer, String uuid);
    private native void nativeSetMediaStatus(long jsInterfacePointer, String uuid, String statusJson);
    private native void nativeRecordAudio(long jsInterfacePointer, String uuid, String url);
    private native void nativeAudioRecordStatus(long jsInterfacePointer, String uuid);
    private native void nativeAudioRecordSettings(long jsInterfacePointer, String uuid);
    private native void nativeSetAudioRecordStatus(long jsInterfacePointer, String uuid, String statusJson);
    private native void nativeSetAudioRecordSettings(long jsInterfacePointer, String uuid, String settingsJson);
    private native void nativeGetApplicationState(long jsInterfacePointer, String uuid);
    private native void nativeSetCameraText(long jsInterfacePointer, String uuid, String text);
}
