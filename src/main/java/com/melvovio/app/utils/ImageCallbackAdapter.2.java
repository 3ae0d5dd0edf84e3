package com.melvovio.app.utils;

import com.squareup.picasso.Callback;

/**
 * Adapts the library callback interface to ImageUtil.ImageCallBack; onError() is routed to
 * onFailure().
 */
final class ImageCallbackAdapter implements Callback {
    final ImageUtil.ImageCallBack callback;

    ImageCallbackAdapter(ImageUtil.ImageCallBack callback) {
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
