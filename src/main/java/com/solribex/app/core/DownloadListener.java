package com.solribex.app.core;

/**
 * Download events, all delivered on the main thread: onStart, onProgressUpdate, then onSuccess or
 * onFailure, then onFinish.
 */
public interface DownloadListener {
    void onStart();

    void onProgressUpdate(int percent);

    void onSuccess();

    void onFailure(String message);

    void onCancel();

    void onFinish();
}
