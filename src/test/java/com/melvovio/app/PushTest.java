/*
 * Drives the app's push and messaging paths under Robolectric, then checks what they left behind:
 * posted notifications, rows in the local database via DatabaseHelper, requests recorded by the
 * api fixture, and the activity on top. The inputs are a Firebase message or token refresh fed
 * straight into the service, a PubNub message handed to the app's listener, a connectivity
 * broadcast, or a new-message broadcast. Work that finishes later is awaited by polling, either
 * with waitUntil or with an inline loop of the same shape. In every test that calls usePubNub, the
 * call comes before the app is launched.
 */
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
import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovio.app.fcm.FCMFirebaseMessagingService;
import com.melvovio.app.fcm.FCMInstanceIDListenerService;
import com.melvovio.app.receiver.NewMessageActivity;
import com.melvovio.app.receiver.NewMessageReceiver;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.pubnub.PubNubCallback;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push and messaging: a delivered Firebase message, the alarm it schedules, connectivity. */
public class PushTest extends JobTestBase {

    /**
     * The delivered message schedules an alarm instead of posting a notification at once; the test
     * fires that alarm itself and then checks the notification it produces.
     */
    @Test
    public void aDeliveredPushMessageShowsItsNotificationWhenTheAlarmFires() throws Exception {
        // The launched activity is finished at once, so the service receives the message while the
        // app has started but no activity of it is open.
        AppHost.launch(null, 12).finish();
        RemoteMessage message = new RemoteMessage.Builder("fcm")
                .addData("message", "Doors open at nine").addData("messageId", "30001").build();

        // setupService creates the service and runs its lifecycle; calling onMessageReceived
        // directly skips Firebase's own delivery.
        Robolectric.setupService(FCMFirebaseMessagingService.class).onMessageReceived(message);

        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm returns null when nothing was scheduled, which the next assertion
        // reports as a failure.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Robolectric never fires alarms on its own, so the saved intent of the alarm's
        // PendingIntent is sent as a broadcast by hand.
        AppHost.app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // Idling the main looper runs the receiver work queued by that broadcast, which is what
        // posts the notification.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the alarm's notification is the first one posted.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Doors open at nine", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void backOnlineThePendingCheckInsAreSynced() throws Exception {
        Activity top = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Check-in", 5), "Summer Conference", 5);
        // Offline mode is switched on while the network is still up, before the check-in is made.
        top.findViewById(R.id.offline_switch).performClick();
        top = AppHost.follow(top, 5);
        // From here on the check-in can only be stored locally: 'ben' is searched and the check-in
        // icon is tapped.
        AppHost.setOnline(false);
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("ben", true);
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        // No check-in row may reach the server while the app is offline.
        assertEquals(0, api.checkinRows("100", "checkins").size());

        AppHost.setOnline(true);
        // Restoring the network is followed by the connectivity broadcast that the app's sync
        // responds to.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Selection arguments in placeholder order: registrant 5002, action 'checkin', synced '1'.
        String[] synced = {"5002", "checkin", "1"};
        // Polls like waitUntil, for at most 40 rounds of about 200 ms, and stops once the synced
        // row exists.
        for (int i = 0; i < 40 && DatabaseHelper.countMatching("checkins",
                "registrantid = ? AND action = ? AND synced = ?", synced) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }

        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?", synced));
        // The first check-in the server received belongs to the same registrant.
        assertEquals("5002", api.checkinRows("100", "checkins").get(0).getAsJsonObject().get("registrantid").getAsString());
    }

    @Test
    public void aRefreshedTokenIsRegisteredForTheEvent() throws Exception {
        AppHost.launch(null, 12).finish();

        Robolectric.setupService(FCMInstanceIDListenerService.class).onTokenRefresh();
        // waitUntil does not fail on timeout, so a token that never arrives is caught by the
        // assertions below.
        waitUntil(() -> PushUtil.hasPushTokenForEvent("100"));

        // The expected token is read back from FirebaseInstanceId rather than written into the
        // test.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token must be stored locally under event 100 and also sent to the server's push
        // registrations.
        assertEquals(token, DatabaseHelper.queryFirstWhere("pushtoken", "eventid", "100").getText("token"));
        assertEquals(token, api.pushRegistrations().get(0).getAsJsonObject().get("token").getAsString());
    }

    @Test
    public void aFirebaseChatMessageShowsItsNotificationWhoseTapOpensTheEventsNotifications() throws Exception {
        usePubNub();
        AppHost.launch(null, 12).finish();
        // The conversation exists only on the server at first; the test waits until it shows up in
        // the local conversation table after the token refresh.
        api.table("100", "conversation").add(JsonParser.parseString("{'id':'30501','eventid':'100','name':'Ana and Ben','muted':'0'}"));
        Robolectric.setupService(FCMInstanceIDListenerService.class).onTokenRefresh();
        waitUntil(() -> DatabaseHelper.countWhere("conversation", "id", "30501") > 0);

        FCMFirebaseMessagingService service = Robolectric.setupService(FCMFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A chat message of an unknown conversation without an event id is ignored.
        service.onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("alert", "{'title':'Ana','body':'Hello?','conversationid':'30599'}").build());
        // Zero posted notifications confirms that the message for conversation 30599 was dropped.
        assertEquals(0, shadowOf(nm).size());
        service.onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("alert", "{'title':'Ana','body':'Lunch at one?','conversationid':'30501','eventid':'100'}").build());

        // The notification is looked up by an id equal to the conversation id, 30501.
        Notification shown = shadowOf(nm).getNotification(30501);
        assertEquals("Ana", shadowOf(shown).getContentTitle().toString());
        assertEquals("Lunch at one?", shadowOf(shown).getContentText().toString());
        // Only the conversation that got a message is subscribed; 30599 is absent.
        assertEquals(java.util.Collections.singletonList("30501"), TCApplication.getPubNub("100").getSubscribedChannels());
        // Tapping the notification opens the Notifications screen, which still shows its empty
        // state and carries the conversation id as an extra.
        Activity top = AppHost.open(shown, 8);
        assertEquals(java.util.Arrays.asList("No notifications yet", "Notifications"), AppHost.texts(top));
        assertEquals("30501", top.getIntent().getStringExtra("conversationId"));
    }

    @Test
    public void aRelationshipPushWhileTheAppIsClosedShowsItsReminderWhoseTapStartsTheApp() throws Exception {
        // No activity is launched first, so the push arrives while the app is closed.
        Robolectric.setupService(FCMFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("type", "relationshipRequestAccepted").addData("summary", "Ben accepted your request").build());

        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        // The same alarm replay as in the first test, chained in a single expression.
        AppHost.app().sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ben accepted your request", shadowOf(shown).getContentText().toString());

        Activity top = AppHost.open(shown, 12);
        // Opening the reminder starts the Launcher, and event 100 is present locally afterwards.
        assertEquals(com.melvovio.app.modules.launcher.Launcher.class, top.getClass());
        assertEquals("Summer Conference", DatabaseHelper.queryFirstWhere("events", "id", "100").getText("name"));
    }

    @Test
    public void aPubNubMessageOnANewChatChannelIsLoadedStoredAndListed() throws Exception {
        usePubNub();
        Activity launcher = AppHost.launch(null, 12);
        api.table("100", "conversation").add(JsonParser.parseString("{'id':'30502','eventid':'100','name':'Speakers','muted':'0'}"));

        // PubNub's cloud delivers a message of a channel the app has not loaded yet to the app's listener.
        deliver("30502", JsonParser.parseString("{'messageConversationId':'30502','messageSenderId':'30009',"
                + "'messageTimestamp':'1780000000','messageBody':'Slides are up','isNotification':'1',"
                + "'pn_apns':{'aps':{'alert':{'title':'Ana','body':'Slides are up'},'payload':{'eventid':'100'}}}}"));
        // Selection arguments for conversation 30502 and the message body.
        String[] stored = {"30502", "Slides are up"};

        // Exactly one row means the message was stored once.
        assertEquals(1, DatabaseHelper.countMatching("chatmessage", "conversationid = ? AND messagebody = ?", stored));
        // The conversation's name comes from the server's table, which shows the unloaded
        // conversation was fetched.
        assertEquals("Speakers", DatabaseHelper.queryFirstWhere("conversation", "id", "30502").getText("name"));
        assertEquals(java.util.Collections.singletonList("30502"), TCApplication.getPubNub("100").getSubscribedChannels());
        Activity top = AppHost.tap(launcher, "Notifications", 6);
        // Texts containing '2026' are filtered out, so only the message body and the screen title
        // are compared.
        assertEquals(java.util.Arrays.asList("Slides are up", "Notifications"), AppHost.texts(top).stream()
                .filter(text -> !text.contains("2026")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void aReusedInboxRowOfAModuleLinkShowsThePlainMessageAndOpensNoModule() throws Exception {
        usePubNub();
        Activity launcher = AppHost.launch(null, 12);
        api.table("100", "conversation").add(JsonParser.parseString("{'id':'30503','eventid':'100','name':'Team','muted':'0'}"));
        // Each row holds a timestamp, a body and a payload; the first carries a linktomodule
        // payload, the second an empty one.
        String[][] messages = {{"1780000000", "Read the news", "{\"action\":\"linktomodule\",\"path\":\"path:launcherId:1005\"}"},
                {"1780000100", "Lunch at one?", ""}};
        // Messages are delivered oldest first, and deliver waits for each one to be stored before
        // the next.
        for (String[] m : messages) {
            JsonObject message = JsonParser.parseString("{'messageConversationId':'30503','messageSenderId':'30009',"
                    + "'isNotification':'1','pn_apns':{'aps':{'payload':{'eventid':'100'}}}}").getAsJsonObject();
            message.addProperty("messageTimestamp", m[0]);
            message.addProperty("messageBody", m[1]);
            message.addProperty("messagePayload", m[2]);
            deliver("30503", message);
        }
        Activity top = AppHost.tap(launcher, "Notifications", 6);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) AppHost.findOf(
                top.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // A single holder is created and then bound twice, to position 1 and then to 0, so the
        // last binding reuses a holder another row already filled.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);

        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        // Clicking the reused row must not start a module: the follow below still finds the same
        // activity on top.
        row.itemView.performClick();

        Activity after = AppHost.follow(top, 3);
        assertEquals(AppHost.texts(after).toString(), top, after);
        // The reused row shows the plain text view and hides the bold one.
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.text).getVisibility());
        assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.text_bold).getVisibility());
    }

    @Test
    public void aNewMessageBroadcastPromptsAndOkOpensTheMessage() throws Exception {
        api.table("100", "messages").add(JsonParser.parseString(
                "{'id':'30301','eventid':'100','title':'Welcome','description':'Doors open at nine','read':'0','deleted':'0'}"));
        Activity launcher = AppHost.launch(null, 12);

        // An explicit intent to the receiver, carrying the app's own package and the message id
        // 30301.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), NewMessageReceiver.class)
                .putExtra("package", AppHost.app().getPackageName()).putExtra("id", "30301"));
        Activity top = AppHost.follow(launcher, 3);

        assertEquals(NewMessageActivity.class, top.getClass());
        // The first two dialog texts are its title and the message description.
        assertEquals(java.util.Arrays.asList("New message", "Doors open at nine"), AppHost.dialogTexts().subList(0, 2));
        top = AppHost.tapInDialog(top, "OK", 3);
        assertEquals(java.util.Arrays.asList("Doors open at nine", "Message"), AppHost.texts(top));
        // Confirming with OK opens the message and marks it read as '1' in the local table.
        assertEquals("1", DatabaseHelper.queryFirstWhere("messages", "id", "30301").getText("read"));
    }

    @Test
    public void aNewMessageBroadcastWithoutItsPackageIsIgnored() throws Exception {
        Activity launcher = AppHost.launch(null, 12);

        // The same broadcast without the 'package' extra; the launcher must stay on top.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), NewMessageReceiver.class).putExtra("id", "30301"));

        assertEquals(launcher, AppHost.follow(launcher, 3));
    }

    /** The event's messaging settings carry PubNub keys, so the app builds its PubNub client. */
    private void usePubNub() {
        // These keys go into the first messaging-settings row of event 100 on the server, from
        // which the app builds its PubNub client.
        JsonObject settings = api.table("100", "messagingsettings").get(0).getAsJsonObject();
        settings.addProperty("pubnubsubscribekey", "sub-c-30");
        settings.addProperty("pubnubpublishkey", "pub-c-30");
        // Adds a module type 101 launcher titled 'Notifications', giving the tests a cell to tap.
        api.table("100", "launchers").add(JsonParser.parseString(
                "{'id':'30101','eventid':'100','moduletypeid':'101','title':'Notifications','order':'5'}"));
    }

    /** PubNub's cloud hands a message of the channel to the app's listener; waits until it is stored. */
    private static void deliver(String channel, com.google.gson.JsonElement message) throws Exception {
        // Calls the listener's message method directly with a built result, the way the PubNub
        // client would hand it over.
        new PubNubCallback(AppHost.app()).message(TCApplication.getPubNub("100"), PNMessageResult.builder().channel(channel).message(message).build());
        // The wait keys on the message body, so two messages that share a body cannot be told
        // apart here.
        String body = message.getAsJsonObject().get("messageBody").getAsString();
        waitUntil(() -> DatabaseHelper.countWhere("chatmessage", "messagebody", body) > 0);
    }

    /**
     * Runs up to 40 rounds of idling the main looper and sleeping 200 ms, about 8 seconds in all,
     * and returns quietly even if the condition never holds.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
    }
}
