/*
 * On every broadcast it receives, asks PersonalProgram2 to reschedule notifications, passing an
 * empty string and true.
 */
package com.melvovio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.PersonalProgram2;

public class TimezoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PersonalProgram2().rescheduleNotifications(context, "", true);
    }
}
