package com.melvovio.app.utils;

import ergbrbfbfbbbbfb.kvnkasjvnaksdsj.begkelgelgbkewg.uropiwpdzxcmvxn;

/**
 * Adapts the library callback interface to ImageUtil.ImageCallBack; ergbrbfbfbbbbfb() is routed to
 * onFailure().
 */
final class ImageCallbackAdapter implements uropiwpdzxcmvxn {
    final ImageUtil.ImageCallBack callback;

    ImageCallbackAdapter(ImageUtil.ImageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void ergbrbfbfbbbbfb() {
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
