package com.melvovio.app.utils;

import ergbrbfbfbbbbfb.kvnkasjvnaksdsj.begkelgelgbkewg.uropiwpdzxcmvxn;

final class ImageCallBackAdapter implements uropiwpdzxcmvxn {
    final ImageUtil.ImageCallBack callback;

    ImageCallBackAdapter(ImageUtil.ImageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void ergbrbfbfbbbbfb() {
        // Failure is forwarded to the wrapped ImageCallBack.
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
