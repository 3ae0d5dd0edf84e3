package com.melvovio.app.utils;

import com.melvovio.app.utils.ModuleFlags;

/**
 * Adapts ModuleFlags callbacks onto an ImageCallBack, mapping onError to onFailure.
 */
final class ImageCallbackDelegate implements ModuleFlags {

    final ImageUtil.ImageCallBack callback;

    ImageCallbackDelegate(final ImageUtil.ImageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onError() {
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
