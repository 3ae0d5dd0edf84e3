package com.melvovio.app.utils.network;

import android.content.Context;

/**
 * Generic async loader that uses callback to execute code asynchronously with input param.
 * @param <T> response object type.
 */
public class AsyncOperationLoader<T> extends androidx.loader.content.AsyncTaskLoader<T> {
    private AsyncOperationCallback callback;
    private AsyncInputOperations request;

    public AsyncOperationLoader(Context context, AsyncOperationCallback callback, AsyncInputOperations request) {
        super(context);
        this.callback = callback;
        this.request = request;
    }

    @Override
    public T loadInBackground() {
        return (T) callback.execute(request);
    }
}
