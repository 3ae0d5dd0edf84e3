package com.melvovio.app.utils;

import media.images.loader.Callback;

final class ImageCallBackAdapter implements Callback {
    final ImageUtil.ImageCallBack callback;

    ImageCallBackAdapter(ImageUtil.ImageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onError() {
        // Failure is forwarded to the wrapped ImageCallBack.
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
