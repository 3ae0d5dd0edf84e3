package com.melvovio.app.modules.askaquestion;

import android.os.Handler;
import android.os.Message;

/**
 * Navigates back in the AddQuestionFragment when a message with what == 2 arrives.
 */
class RefreshHandler extends Handler {
    final AddQuestionFragment host;

    RefreshHandler(AddQuestionFragment host) {
        this.host = host;
    }

    /**
     * Any other message code is ignored, so only what == 2 triggers goBack on the host fragment.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            host.goBack();
        }
    }
}
