/*
 * Runs dataSource.execute(operations) on a background thread as an AndroidX loader and delivers
 * the result cast unchecked to T, so a wrong type fails where the caller uses it.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Context;

public class ItemLoader<T> extends androidx.loader.content.AsyncTaskLoader<T> {
    private AsyncOperation dataSource;
    private AsyncInputOperations operations;

    public ItemLoader(Context context, AsyncOperation dataSource, AsyncInputOperations operations) {
        super(context);
        this.dataSource = dataSource;
        this.operations = operations;
    }

    @Override
    public T loadInBackground() {
        return (T) dataSource.execute(operations);
    }
}
