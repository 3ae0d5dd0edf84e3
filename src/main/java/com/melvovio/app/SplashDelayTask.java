package com.melvovio.app;

/**
 * {@link Runnable} that sends an empty message to {@link Splash#handler}
 * (a {@link SplashHandler}).
 */
class SplashDelayTask implements Runnable {

    /**
     * Owner whose handler receives the message.
     */
    final Splash splash;

    SplashDelayTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        // What 0 means any message other than 111, so this routes the launch.
        splash.handler.sendEmptyMessage(0);
    }
}
