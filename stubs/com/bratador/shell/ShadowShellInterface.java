// Stand-in for the Qt application's native side (C++ on Qt's libraries, served by no registry), which in
// the real app binds ShellInterface's native methods and does their download, unzip, database, media,
// camera and audio work. This Robolectric shadow takes each native call in its place and only records it
// in `calls`: the method's name, then its arguments, the pointer first. It answers nothing to the page.
package com.bratador.shell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShellInterface.class)
public class ShadowShellInterface {
    /**
     * Static, so it gathers calls from every ShellInterface instance in call order and keeps them
     * across tests; this shadow never clears it, so callers must.
     */
    public static final List<List<Object>> calls = new ArrayList<List<Object>>();

    private static void record(String name, Object... args) {
        List<Object> call = new ArrayList<Object>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
    }

    @Implementation
    protected void nativeCloseWrapper(long jsInterfacePointer) {
        record("nativeCloseWrapper", jsInterfacePointer);
    }

    @Implementation
    protected void nativeDownloadFile(long jsInterfacePointer, String uuid, String url, String relFilePath, String fileName) {
        record("nativeDownloadFile", jsInterfacePointer, uuid, url, relFilePath, fileName);
    }

    @Implementation
    protected void nativeAbortDownloadFile(long jsInterfacePointer, String uuid) {
        record("nativeAbortDownloadFile", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeArchiveUnzip(long jsInterfacePointer, String uuid, String relFilePath, String targetPath) {
        record("nativeArchiveUnzip", jsInterfacePointer, uuid, relFilePath, targetPath);
    }

    @Implementation
    protected void nativeAbortArchiveUnzip(long jsInterfacePointer, String uuid) {
        record("nativeAbortArchiveUnzip", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeCheckNetworkStatus(long jsInterfacePointer, String uuid) {
        record("nativeCheckNetworkStatus", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeFsItemsInfo(long jsInterfacePointer, String uuid, String pathsJsonString) {
        record("nativeFsItemsInfo", jsInterfacePointer, uuid, pathsJsonString);
    }

    @Implementation
    protected void nativeFsItemsDelete(long jsInterfacePointer, String uuid, String pathsJsonString) {
        record("nativeFsItemsDelete", jsInterfacePointer, uuid, pathsJsonString);
    }

    @Implementation
    protected void nativeFsItemsCopy(long jsInterfacePointer, String uuid, String pathsJsonString) {
        record("nativeFsItemsCopy", jsInterfacePointer, uuid, pathsJsonString);
    }

    @Implementation
    protected void nativeFsContentsRootPath(long jsInterfacePointer, String uuid) {
        record("nativeFsContentsRootPath", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeInitialize(long jsInterfacePointer, String uuid) {
        record("nativeInitialize", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeFinalize(long jsInterfacePointer, String uuid) {
        record("nativeFinalize", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeStartCamera(long jsInterfacePointer, String uuid) {
        record("nativeStartCamera", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeStopCamera(long jsInterfacePointer, String uuid) {
        record("nativeStopCamera", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeInitializePlugin(long jsInterfacePointer, String uuid, String pluginName, String paramsString) {
        record("nativeInitializePlugin", jsInterfacePointer, uuid, pluginName, paramsString);
    }

    @Implementation
    protected void nativeDBTransaction(long jsInterfacePointer, String uuid) {
        record("nativeDBTransaction", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeDBCommit(long jsInterfacePointer, String uuid) {
        record("nativeDBCommit", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeDBRollback(long jsInterfacePointer, String uuid) {
        record("nativeDBRollback", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeDBSql(long jsInterfacePointer, String uuid, String query, String data) {
        record("nativeDBSql", jsInterfacePointer, uuid, query, data);
    }

    @Implementation
    protected void nativeDBSqlBatch(long jsInterfacePointer, String uuid, String query, String data) {
        record("nativeDBSqlBatch", jsInterfacePointer, uuid, query, data);
    }

    @Implementation
    protected void nativePlayMedia(long jsInterfacePointer, String uuid, String url) {
        record("nativePlayMedia", jsInterfacePointer, uuid, url);
    }

    @Implementation
    protected void nativeMediaStatus(long jsInterfacePointer, String uuid) {
        record("nativeMediaStatus", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeSetMediaStatus(long jsInterfacePointer, String uuid, String statusJson) {
        record("nativeSetMediaStatus", jsInterfacePointer, uuid, statusJson);
    }

    @Implementation
    protected void nativeRecordAudio(long jsInterfacePointer, String uuid, String url) {
        record("nativeRecordAudio", jsInterfacePointer, uuid, url);
    }

    @Implementation
    protected void nativeAudioRecordStatus(long jsInterfacePointer, String uuid) {
        record("nativeAudioRecordStatus", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeAudioRecordSettings(long jsInterfacePointer, String uuid) {
        record("nativeAudioRecordSettings", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeSetAudioRecordStatus(long jsInterfacePointer, String uuid, String statusJson) {
        record("nativeSetAudioRecordStatus", jsInterfacePointer, uuid, statusJson);
    }

    @Implementation
    protected void nativeSetAudioRecordSettings(long jsInterfacePointer, String uuid, String settingsJson) {
        record("nativeSetAudioRecordSettings", jsInterfacePointer, uuid, settingsJson);
    }

    @Implementation
    protected void nativeGetApplicationState(long jsInterfacePointer, String uuid) {
        record("nativeGetApplicationState", jsInterfacePointer, uuid);
    }

    @Implementation
    protected void nativeSetCameraText(long jsInterfacePointer, String uuid, String text) {
        record("nativeSetCameraText", jsInterfacePointer, uuid, text);
    }
}
