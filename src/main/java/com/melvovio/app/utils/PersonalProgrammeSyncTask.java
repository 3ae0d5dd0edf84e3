package com.melvovio.app.utils;

import android.content.Context;

import java.util.List;

/**
 * Runnable that pushes each unsynced favourite to the personal programme API, then marks every
 * favourite as synced when each request was answered.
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
        boolean sent = true;
        for (ContentRecord rec : com.melvovio.app.modules.favorites2.DiscoverViewModel.getUnsynced()) {
            // Records whose table_value is "other" are skipped here, yet still marked synced
            // below.
            if (rec.getText("table_value").equals("other")) continue;

            List params = WebApi.buildProgrammeParams(rec, accountId);

            String textOrDefault = rec.getTextOrDefault("isDeleted", "0");

            // A missing isDeleted flag counts as "0", so the record is added rather than deleted.
            if (textOrDefault.equals("0")) {
                sent &= !StringUtils.isBlank(WebApi.requestByType("addToPersonalProgramme", params, context));
            } else {
                sent &= !StringUtils.isBlank(WebApi.requestByType("deleteFromPersonalProgramme", params, context));
            }
        }
        // Only when every request got an answer; a request without one (e.g. offline) leaves
        // the records unsynced, so the next run sends them again.
        if (sent) com.melvovio.app.modules.favorites2.DiscoverViewModel.markAllSynced();
    }
}
