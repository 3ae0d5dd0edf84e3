/*
 * Turns an alarm broadcast into a notification, but only when its "package" extra equals this
 * app's own package name; the stored intent, title, message, icon and id extras go to
 * NotificationHelper.showNotification.
 */
package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{

            String packageName = "";
            if(intent.hasExtra("package")){
                try {
                    packageName = intent.getStringExtra("package");
                } catch (Exception e) {

                }

                // A null package extra makes this comparison throw, and an absent or non-numeric
                // id throws at the parse below; the outer catch swallows both, so no notification
                // appears.
                if(packageName.equals(context.getPackageName())){

                    Intent overviewIntent = (Intent) intent.getParcelableExtra("intent");
                    String title = intent.getStringExtra("title");
                    String msg = intent.getStringExtra("message");
                    int icon = intent.getIntExtra("icon", 0);
                    String id = intent.getStringExtra("id");

                    NotificationHelper.showNotification(context.getApplicationContext(), Integer.parseInt(id), title, msg, overviewIntent, icon);

                }
            }

        } catch (Exception e) {
        }

    }

}
