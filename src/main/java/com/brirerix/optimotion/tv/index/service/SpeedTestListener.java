/*
 * Callbacks for a speed test's start, integer progress, string result and error message.
 */
package com.brirerix.optimotion.tv.index.service;

public interface SpeedTestListener {

    void onStart();

    void onProgress(int progress);

    void onResult(String result);

    void onError(String errorMsg);
}
