/*
 * Sends a deleteFromPersonalProgramme request for every record from DiscoverViewModel.getAll(),
 * built with programmeId, then marks all records unsynced and starts a WebApi sync with the same
 * context.
 */
package com.melvovio.app.utils;

import android.content.Context;

import java.util.List;

final class DeleteProgrammeTask implements Runnable {
    final String programmeId;
    final Context context;

    DeleteProgrammeTask(String programmeId, Context context) {
        this.programmeId = programmeId;
        this.context = context;
    }

    @Override
    public void run() {
        for (ContentRecord record : com.melvovio.app.modules.favorites2.DiscoverViewModel.getAll()) {
            List params = WebApi.buildProgrammeParams(record, programmeId);
            WebApi.requestByType("deleteFromPersonalProgramme", params, context);
        }
        com.melvovio.app.modules.favorites2.DiscoverViewModel.markAllUnsynced();
        WebApi.startSync(context);
    }
}
