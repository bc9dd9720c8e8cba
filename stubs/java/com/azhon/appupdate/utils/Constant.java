// Stand-in for the unpublished AppUpdate library (com.azhon.appupdate): only the members this app calls.
package com.azhon.appupdate.utils;

/** Shared values. */
public final class Constant {
    /** FileProvider authority of the app (package name + ".fileProvider"), set by DownloadManager.getInstance. */
    public static String AUTHORITIES;

    private Constant() {
    }
}
