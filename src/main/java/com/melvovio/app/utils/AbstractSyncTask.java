/*
 * Wraps a base sync task so that each run first sends a "lastsynctimestamp" parameter taken from
 * the subclass, then chooses between running again, onRetry and onFinish. The choice depends on
 * the count stored under syncKey in getCounts() and on the inherited responseEmpty flag.
 * Subclasses supply the timestamp and both outcome hooks.
 */
package com.melvovio.app.utils;

import android.content.Context;

public abstract class AbstractSyncTask extends SyncTaskBase {

    private int maxAttempts;
    private String syncKey;

    public AbstractSyncTask(Context context, String url, String syncKey, int maxAttempts) {
        super(context, url);
        this.maxAttempts = maxAttempts;
        this.syncKey = syncKey;
        // JSON parsing is switched on at construction, before any execute call can happen.
        enableJsonParsing();
    }

    @Override
    public void execute() {
        // The parameter is added before super.execute so that the request built there carries it.
        addParam("lastsynctimestamp", getTimestamp());
        super.execute();
        Integer attempts = getCounts().get(syncKey);
        // A missing entry counts as zero, so with maxAttempts 3 and no stored count the flow falls
        // through to the responseEmpty check.
        if (attempts == null) attempts = 0;
        // Run again while the stored count has reached the limit
        if (attempts >= maxAttempts) {
            execute();
        } else if (responseEmpty) {
            onRetry();
        } else {
            onFinish();
        }
    }

    @Override
    public void executeAndDeliver() {
        addParam("lastsynctimestamp", getTimestamp());
        super.executeAndDeliver();
        Integer attempts = getCounts().get(syncKey);
        if (attempts == null) attempts = 0;
        // Run again while the stored count has reached the limit
        if (attempts >= maxAttempts) {
            executeAndDeliver();
        } else if (responseEmpty) {
            onRetry();
        } else {
            onFinish();
        }
    }

    protected abstract String getTimestamp();

    protected abstract void onFinish();

    protected abstract void onRetry();

}
