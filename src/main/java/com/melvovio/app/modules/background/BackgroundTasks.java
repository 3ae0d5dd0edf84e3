package com.melvovio.app.modules.background;

import android.content.Context;

import com.melvovio.app.modules.checkin.data.CheckinSyncHelper;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.WebApi;

/**
 * The app's background uploads, started after a login so that work stored meanwhile goes out with
 * the new session: pending check-ins and the personal programme. Each runs on its own thread.
 */
public class BackgroundTasks {

    public static void run(Context context) {
        if (context == null || !NetworkUtils.isConnected(context)) {
            return;
        }
        CheckinSyncHelper.synchronize(context, false);
        WebApi.startSync(context);
    }
}
