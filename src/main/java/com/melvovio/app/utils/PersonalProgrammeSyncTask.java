package com.melvovio.app.utils;

import android.content.Context;

import java.util.List;

/**
 * Runnable that pushes each unsynced favourite to the personal programme API, then marks every
 * favourite as synced.
 */
final class PersonalProgrammeSyncTask implements Runnable {
    final Context context;

    PersonalProgrammeSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String accountId = com.melvovio.app.utils.account.AccountStore.getAccountId(context.getApplicationContext());
        // An empty account id means no account is set, so nothing is sent and the unsynced flags
        // stay as they are.
        if (accountId.equals("")) {
            return;
        }
        for (ContentRecord rec : com.melvovio.app.modules.favorites2.DiscoverViewModel.getUnsynced()) {
            // Records whose table_value is "other" are skipped here, yet still marked synced
            // below.
            if (rec.getText("table_value").equals("other")) continue;

            List params = WebApi.buildProgrammeParams(rec, accountId);

            String textOrDefault = rec.getTextOrDefault("isDeleted", "0");

            // A missing isDeleted flag counts as "0", so the record is added rather than deleted.
            if (textOrDefault.equals("0")) {
                WebApi.requestByType("addToPersonalProgramme", params, context);
            } else {
                WebApi.requestByType("deleteFromPersonalProgramme", params, context);
            }
        }
        // Runs after the loop whatever each request did, so a failed request is not retried on the
        // next run.
        com.melvovio.app.modules.favorites2.DiscoverViewModel.markAllSynced();
    }
}
