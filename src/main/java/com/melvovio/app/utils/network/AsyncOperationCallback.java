package com.melvovio.app.utils.network;

/**
 * Callback providing an interface for generic async operations.
 */
public interface AsyncOperationCallback {

    /**
     * Actual code that is running asynchronously
     * @param r input request with parameters.
     * @return response object.
     */
    Object execute(AsyncInputOperations r);
}
