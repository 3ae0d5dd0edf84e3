package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.app.fcm.FCMFirebaseMessagingService;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push and messaging: a delivered Firebase message, the alarm it schedules, connectivity. */
public class PushTest extends JobTestBase {

    @Test
    public void aDeliveredPushMessageShowsItsNotificationWhenTheAlarmFires() throws Exception {
        AppHost.launch(null, 12).finish();
        Bundle data = new Bundle();
        data.putString("message", "Doors open at nine");
        data.putString("messageId", "30001");
        RemoteMessage message = new RemoteMessage(data);

        Robolectric.setupService(FCMFirebaseMessagingService.class).onMessageReceived(message);

        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        AppHost.app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Doors open at nine", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void backOnlineThePendingCheckInsAreSynced() throws Exception {
        Activity top = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Check-in", 5), "Summer Conference", 5);
        top.findViewById(R.id.offline_switch).performClick();
        top = AppHost.follow(top, 5);
        AppHost.setOnline(false);
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("ben", true);
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        assertEquals(0, api.checkinRows("100", "checkins").size());

        AppHost.setOnline(true);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String[] synced = {"5002", "checkin", "1"};
        for (int i = 0; i < 40 && DatabaseHelper.countMatching("checkins",
                "registrantid = ? AND action = ? AND synced = ?", synced) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }

        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?", synced));
        assertEquals("5002", api.checkinRows("100", "checkins").get(0).getAsJsonObject().get("registrantid").getAsString());
    }

    @Test
    public void aNewTokenIsRegisteredForTheEvent() throws Exception {
        AppHost.launch(null, 12).finish();

        new PushUtil().registerInBackground("token-30");
        for (int i = 0; i < 40 && !PushUtil.hasPushTokenForEvent("100"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }

        assertEquals("token-30", DatabaseHelper.queryFirstWhere("pushtoken", "eventid", "100").getText("token"));
        assertEquals("token-30", api.pushRegistrations().get(0).getAsJsonObject().get("token").getAsString());
    }
}
