package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.app.fcm.FCMFirebaseMessagingService;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push and messaging: a delivered Firebase message, the alarm it schedules, connectivity. */
@RunWith(BehindCheckRunner.class)
public class PushTest {

    private ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.startFor(AppHost.app().getString(R.string.base_api_url));
    }

    @After
    public void stopApi() {
        api.stop();
    }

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
}
