package com.melvovio.app.utils;

import com.squareup.picasso.Callback;

/**
 * Adapts image loader callbacks onto an ImageCallBack, mapping onError to onFailure.
 */
final class ImageCallbackForwarder implements Callback {

    final ImageUtil.ImageCallBack callback;

    ImageCallbackForwarder(final ImageUtil.ImageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
