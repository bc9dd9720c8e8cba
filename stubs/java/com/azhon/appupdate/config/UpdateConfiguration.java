// Stand-in for the unpublished AppUpdate library (com.azhon.appupdate): only the members this app calls.
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnDownloadListener;

import java.util.ArrayList;
import java.util.List;

/** Options of a download. */
public class UpdateConfiguration {
    private boolean showBgdToast = true;
    private boolean jumpInstallPage = true;
    private final List<OnDownloadListener> onDownloadListeners = new ArrayList<>();

    /** Whether a toast says the download goes on in the background when it starts. */
    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    public boolean isShowBgdToast() {
        return showBgdToast;
    }

    /** Whether the installer opens by itself when the download is done. */
    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    /** Adds a listener. */
    public UpdateConfiguration setOnDownloadListener(OnDownloadListener listener) {
        onDownloadListeners.add(listener);
        return this;
    }

    /** The listeners, live: clearing it removes them. */
    public List<OnDownloadListener> getOnDownloadListener() {
        return onDownloadListeners;
    }
}
