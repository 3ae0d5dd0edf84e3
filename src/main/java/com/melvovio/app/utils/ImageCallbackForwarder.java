package com.melvovio.app.utils;

import media.images.loader.Callback;

/**
 * Adapts image loader callbacks onto an ImageCallBack, mapping onError to onFailure.
 */
final class ImageCallbackForwarder implements Callback {

    final ImageUtil.ImageCallBack callback;

    ImageCallbackForwarder(final ImageUtil.ImageCallBack callback) {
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
