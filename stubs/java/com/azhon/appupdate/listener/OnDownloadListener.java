// Stand-in for the unpublished AppUpdate library (com.azhon.appupdate): only the members this app calls.
package com.azhon.appupdate.listener;

import java.io.File;

/** Hears an APK download; called on the main thread. */
public interface OnDownloadListener {
    void start();

    /** max is the file size in bytes (-1 if unknown), progress the bytes so far. */
    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
