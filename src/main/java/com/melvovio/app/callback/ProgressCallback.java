package com.melvovio.app.callback;

/**
 * Told when a background search starts, finishes or fails.
 */
public interface ProgressCallback {
    void onStart();

    void onFinish();

    void onError(String message);
}
