/*
 * Adapts Picasso's load Callback to ImageUtil.ImageCallBack: success goes to onSuccess, and any
 * error goes to onFailure without its exception.
 */
package com.melvovio.app.utils;

import com.squareup.picasso.Callback;

final class ImageCallBackAdapter implements Callback {
    final ImageUtil.ImageCallBack callback;

    ImageCallBackAdapter(ImageUtil.ImageCallBack callback) {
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
