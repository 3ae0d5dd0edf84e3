/*
 * Runnable that registers push for the given tag under AppConfig.appId, then builds a
 * FavoritesFragment with the stored context and has it fetch meetings.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.modules.agenda.FavoritesFragment;

class AgendaRefreshTask implements Runnable {
    final EventSession owner;
    final Context context;
    final String tag;

    AgendaRefreshTask(EventSession owner, Context context, String tag) {
        this.owner = owner;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void run() {
        PushUtil.registerPushForEvent(context, AppConfig.appId, tag);

        FavoritesFragment agenda = new FavoritesFragment(context);
        agenda.fetchMeetings(context);
    }
}
