package com.melvovio.app.modules.launcher;

import com.melvovio.app.modules.chat.ChatController;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.StringUtils;

/**
 * Loads the chat channels of the current event, so messages of its conversations reach the
 * launcher's badge. Does nothing while no event is selected. Runs off the main thread.
 */
class ChannelsLoader implements Runnable {
    final BaseLauncher launcher;

    ChannelsLoader(BaseLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        String eventId = EventSession.getInstance().getEventId();
        if (StringUtils.isBlank(eventId)) {
            return;
        }
        new ChatController().loadChannels(launcher.getApplicationContext(), eventId, null);
    }
}
