package com.melvovio.app;

import com.melvovio.app.utils.InstantMessage;

import io.reactivex.functions.Consumer;

/**
 * Receives each chat message the PubNubManager subject emits (on the main thread) and hands its
 * text to the top fragment of the current screen, once a screen has registered itself through
 * TCApplication.setCurrentActivity.
 */
final class MessageConsumer implements Consumer<InstantMessage> {
    @Override
    public void accept(InstantMessage instantMessage) throws Exception {
        if (!TCApplication.isActivityReady() || TCApplication.currentActivity == null) return;
        TCApplication.notifyFragment(TCApplication.findTopFragment(), instantMessage.getMessage());
    }
}
