/*
 * Image callback for the splash screen: whether the splash image loads or fails, it posts empty
 * message 0 to the splash handler after 3000 ms.
 */
package com.melvovio.app;

import com.melvovio.app.utils.ImageUtil;

class SplashImageCallback implements ImageUtil.ImageCallBack {
    SplashImageCallback(Splash splash) {
        this.splash = splash;
    }
    final Splash splash;

    @Override
    public void onSuccess() {
        this.splash.handler.sendEmptyMessageDelayed(0, 3000L);
    }

    @Override
    public void onFailure() {
        this.splash.handler.sendEmptyMessageDelayed(0, 3000L);
    }
}
