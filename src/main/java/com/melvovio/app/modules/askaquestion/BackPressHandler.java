package com.melvovio.app.modules.askaquestion;

import android.os.Handler;
import android.os.Message;

/**
 * Leaves the AnswerQuestionFragment by pressing back when a message with what == 2 arrives.
 */
class BackPressHandler extends Handler {
    final AnswerQuestionFragment host;

    BackPressHandler(AnswerQuestionFragment host) {
        this.host = host;
    }

    /**
     * Other message codes are ignored; back navigation goes through the host activity rather than
     * the fragment.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            host.getHostActivity().onBackPressed();
        }
    }
}
