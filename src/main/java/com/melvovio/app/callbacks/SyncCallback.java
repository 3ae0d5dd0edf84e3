package com.melvovio.app.callbacks;

/**
 * Told when a background sync starts and how it ends.
 */
public interface SyncCallback {
    void onSyncStarted();

    void onSyncFinished();

    void onSyncFailed(String errorMessageKey);
}
