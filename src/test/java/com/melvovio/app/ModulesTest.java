/*
 * Exercises the event's modules, mostly opened from their launcher cells, against data the api
 * serves. It covers favorites, the leaderboard and attendee detail, the inbox and chat links, and
 * the change-email dialog with its conference-bag sync. It also covers contact requests, notes and
 * nearby badges. Tests add rows to api tables before launching, then drive screens through AppHost
 * or call the networking view models directly, with a recording proxy standing in for their
 * screen. Background work is waited for by polling for about 5 s (50 tries of 100 ms) before the
 * main looper is idled. The tests then assert on screen texts, database rows and what the api
 * received.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.melvovio.app.modules.attendee.AttendeeDetailFragment;
import com.melvovio.app.modules.favorites.FavoritesFragment;
import com.melvovio.app.modules.networking.view.viewmodel.ContactViewModel;
import com.melvovio.app.modules.networking.view.viewmodel.DiscoverViewModel;
import com.melvovio.app.modules.networking.view.viewmodel.ContactRequestViewModel;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;

import java.util.List;

/** Favorites (74), leaderboard (104) and attendee detail (91) from their launcher cells. */
public class ModulesTest extends JobTestBase {

    /**
     * Builds a flat JSON object from alternating keys and values; for example, row("id", "1",
     * "title", "X") gives {"id":"1","title":"X"}. An odd count throws at the missing value, and a
     * repeated key keeps its last value.
     */
    private static JsonObject row(String... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    public void favoritesListShowsTheStarredSession() throws Exception {
        // The event-100 favorite for session 2002 is served in the event's own table, while the
        // event-200 favorite is served in the app-wide table.
        api.table("100", "favoritesv2").add(row("id", "28001", "eventid", "100", "tableid", "2002",
                "table_value", "sessions", "isDeleted", "0", "isSynced", "1"));
        api.appTable("favoritesv2").add(row("id", "28002", "eventid", "200", "tableid", "2004",
                "table_value", "sessions", "isDeleted", "0", "isSynced", "1"));

        // The list shows only this event's starred session with its time range. The other event's
        // favorite is still stored with eventid 200, and session 2002 is stored exactly once.
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Favorites", 5);

        assertEquals(FavoritesFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("Building Event Apps"));
        assertTrue(texts.toString(), texts.contains("11h00 - 12h00") && !texts.contains("Closing Panel"));
        assertEquals("200", DatabaseHelper.queryFirstWhere("favoritesv2", "id", "28002").getText("eventid"));
        assertEquals(1, DatabaseHelper.countMatching("favoritesv2", "tableid = ? AND table_value = ?",
                new String[]{"2002", "sessions"}));
    }

    @Test
    public void leaderboardListsTheScoresAndOpensARegistrant() throws Exception {
        // The leaderboard, module type 104, is not among the served launchers, so each test that
        // needs it adds a cell first.
        api.table("100", "launchers").add(row("id", "28101", "eventid", "100", "moduletypeid", "104",
                "title", "Leaderboard", "order", "4"));

        Activity top = AppHost.tap(AppHost.launch(null, 12), "Leaderboard", 5);
        // The extra follow lets the leaderboard finish loading its scores before the texts are
        // read.
        top = AppHost.follow(top, 5);

        List<String> texts = AppHost.texts(top);
        // Rank, name and score appear for both entries, and registrant r2 holds position 1 in the
        // LeaderBoard table.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("1", "Bob Baker", "120", "2", "Mia Muster", "90")));
        assertEquals("1", DatabaseHelper.queryFirstWhere("LeaderBoard", "RegistrantId", "r2").getText("Position"));

        // Tapping an entry opens that registrant's attendee detail, which shows the e-mail stored
        // on the registrant row.
        top = AppHost.tap(top, "Bob Baker", 5);
        assertEquals(AttendeeDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("bob@example.com"));
        assertEquals("bob@example.com", DatabaseHelper.queryFirstWhere("registrant", "id", "r2").getText("email"));
    }

    @Test
    public void attendeeDetailShowsEmailPhoneCountryAndAddress() throws Exception {
        api.table("100", "launchers").add(row("id", "28102", "eventid", "100", "moduletypeid", "104",
                "title", "Leaderboard", "order", "4"));
        // The first served registrant, r1, gets a phone number, country and address, which the
        // detail must list along with the name and e-mail.
        JsonObject mia = api.table("100", "registrants").get(0).getAsJsonObject();
        mia.addProperty("phonenr", "+49 30 1234");
        mia.addProperty("country", "Germany");
        mia.addProperty("address", "Hauptstr. 1, Berlin");

        Activity top = AppHost.follow(AppHost.tap(AppHost.launch(null, 12), "Leaderboard", 5), 5);
        top = AppHost.follow(AppHost.tap(top, "Mia Muster", 5), 5);

        assertEquals(AttendeeDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Mia Muster",
                "mia.muster@example.com", "+49 30 1234", "Germany", "Hauptstr. 1, Berlin")));
        assertEquals("Germany", DatabaseHelper.queryFirstWhere("registrant", "id", "r1").getText("country"));
    }

    @Test
    public void attendeeDetailWithABlankFirstNameShowsTheInitialOfTheName() throws Exception {
        api.table("100", "launchers").add(row("id", "28103", "eventid", "100", "moduletypeid", "104",
                "title", "Leaderboard", "order", "4"));
        // A first name made of one space counts as blank; the detail is then expected to show a
        // one-letter initial next to the last name.
        api.table("100", "registrants").get(1).getAsJsonObject().addProperty("firstname", " ");

        Activity top = AppHost.follow(AppHost.tap(AppHost.launch(null, 12), "Leaderboard", 5), 5);
        top = AppHost.follow(AppHost.tap(top, "Bob Baker", 5), 5);

        assertEquals(AttendeeDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).containsAll(java.util.Arrays.asList("B", "Baker")));
    }

    @Test
    public void inboxListsTheEventMessagePubNubDelivered() throws Exception {
        // The argument is one JSON member added to the saved message. The screen opened is the
        // event inbox, it lists the message body, and exactly one chatmessage row exists for
        // conversation 28202 of event 100.
        Activity top = inboxWith(" \"messageBody\": \"Doors open at nine\"");

        assertTrue(top.getIntent().getBooleanExtra("iseventinbox", false));
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Doors open at nine"));
        assertEquals(1, DatabaseHelper.countMatching("chatmessage", "conversationid = ? AND eventid = ?",
                new String[]{"28202", "100"}));
    }

    @Test
    public void changeEmailRefusesAnInvalidAddressAndStoresAValidOne() throws Exception {
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Favorites", 5);
        // Menu item 234 on the Favorites screen opens a dialog with a text field for the e-mail.
        top = AppHost.menu(top, 234, 3);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) AppHost.findOf(dialog.getWindow().getDecorView(), android.widget.EditText.class);

        // An address that fails the check keeps the dialog open and shows a toast; a valid one
        // closes the dialog and becomes the session's e-mail.
        input.setText("not-an-email");
        AppHost.tap(dialog, top, "OK", 3);
        assertTrue(dialog.isShowing());
        assertEquals("Invalid email", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        input.setText("mia@example.com");
        AppHost.tap(dialog, top, "OK", 3);
        assertTrue(!dialog.isShowing());
        assertEquals("mia@example.com", com.melvovio.app.utils.ModuleFlags.UserSession.getEmail(top));
    }

    @Test
    public void changeEmailMovesTheConferenceBagToTheNewAddress() throws Exception {
        api.table("100", "favoritesv2").add(row("id", "28001", "eventid", "100", "tableid", "2002",
                "table_value", "sessions", "isDeleted", "0", "isSynced", "1"));
        // The user signs in first, then opens the same e-mail dialog from Favorites.
        Activity top = AppHost.menu(AppHost.tap(signInAsMia(), "Favorites", 5), 234, 3);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) AppHost.findOf(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        // The address stored before: the sync saves each served registrant's e-mail, the last one (Bob's) stays.
        assertEquals("bob@example.com", input.getText().toString());

        input.setText("mia.new@example.com");
        AppHost.tap(dialog, top, "OK", 3);
        // The bag update is sent in the background, so the api's conference-bag rows for event 100
        // are polled for up to about 5 s.
        for (int i = 0; i < 50 && !api.conferenceBagRows("100").toString().contains("mia.new"); i++) {
            Thread.sleep(100);
        }

        // Exactly one row must exist, moved to the new address and carrying the favorite's table
        // and table id.
        assertEquals("[{\"email\":\"mia.new@example.com\",\"table\":\"sessions\",\"tableid\":\"2002\"}]",
                api.conferenceBagRows("100").toString());
    }

    @Test
    public void aFavouriteSentWithoutAnAnswerStaysUnsynced() throws Exception {
        // The favorite is served as not yet synced. Stopping the api before OK means the send
        // triggered by the e-mail change gets no answer.
        api.table("100", "favoritesv2").add(row("id", "28001", "eventid", "100", "tableid", "2002",
                "table_value", "sessions", "isDeleted", "0", "isSynced", "0"));
        Activity top = AppHost.menu(AppHost.tap(AppHost.launch(null, 12), "Favorites", 5), 234, 3);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) AppHost.findOf(dialog.getWindow().getDecorView(), android.widget.EditText.class)).setText("mia@example.com");
        api.stop();

        AppHost.tap(dialog, top, "OK", 3);

        // With no answer, the row must keep isSynced at "0" and not be marked as sent.
        assertEquals("0", DatabaseHelper.queryFirstWhere("favoritesv2", "id", "28001").getText("isSynced"));
    }

    @Test
    public void aContactRequestIsAcceptedFromItsNotificationAndAnotherDenied() throws Exception {
        // Both requests start as received: r2 with request 28301 and r1 with request 28302.
        api.networking("100").add(row("id", "r2", "requestid", "28301", "status", "received"));
        api.networking("100").add(row("id", "r1", "requestid", "28302", "status", "received"));
        Activity launcher = AppHost.launch(null, 12);
        android.os.Bundle data = new android.os.Bundle();
        data.putString("message", "Bob Baker wants to connect");
        // A push in the contact-request category shows a notification whose id is the request id,
        // 28301.
        data.putString("payload", "{\"category\": \"notification.contact-request\", \"requestid\": \"28301\","
                + " \"eventid\": \"100\", \"registrantid\": \"r2\"}");
        org.robolectric.Robolectric.setupService(com.melvovio.app.fcm.FCMFirebaseMessagingService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        android.app.NotificationManager nm = (android.app.NotificationManager) AppHost.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(nm).getNotification(28301);
        assertEquals("Bob Baker wants to connect", org.robolectric.Shadows.shadowOf(shown).getContentText().toString());

        // The notification's first action is sent and the main looper idled. The api's status for
        // r2 is then polled for up to about 5 s until it is no longer received.
        shown.actions[0].actionIntent.send();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && "received".equals(networkingStatus("r2")); i++) {
            Thread.sleep(100);
        }
        // The contacts view model is attached with the launcher as lifecycle owner and a recording
        // screen, then refreshed and awaited.
        ContactViewModel contacts = new ContactViewModel(AppHost.app());
        List<String> shownToUser = new java.util.ArrayList<>();
        contacts.attach((androidx.lifecycle.LifecycleOwner) launcher, screen(com.melvovio.app.modules.networking.helper.ContactListView.class, shownToUser));
        contacts.refreshContacts();
        awaitIdle(contacts);
        // The request list is loaded and its first remaining entry denied; the assertions expect
        // that entry to be r1's.
        ContactRequestViewModel requests = new ContactRequestViewModel(AppHost.app());
        requests.loadContacts();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        requests.denyRequest(requests.getContacts().getValue().get(0));
        awaitIdle(requests);

        // Accepting clears the notification, and the api ends with r2 accepted and r1 denied. The
        // contact list holds only the accepted registrant, and the denial is also stored in the
        // leads table.
        assertEquals(null, org.robolectric.Shadows.shadowOf(nm).getNotification(28301));
        assertEquals("accepted", networkingStatus("r2"));
        assertEquals("denied", networkingStatus("r1"));
        contacts.loadContacts();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Baker", contacts.getListContact().getValue().get(0).getText("name"));
        assertEquals(1, contacts.getListContact().getValue().size());
        assertEquals("denied", DatabaseHelper.queryFirstWhere("leads", "registrantid", "r1").getText("status"));
    }

    /** The screen a view model drives (its screens are not in the tree): records each call with its first argument. */
    private static <T> T screen(Class<T> type, List<String> calls) {
        // Each interface call is recorded as the method name, plus a space and the first argument
        // when there are arguments, and returns null. A proxied method with a primitive return
        // type would therefore throw a NullPointerException when called.
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
    }

    private static void awaitIdle(com.melvovio.app.modules.networking.view.viewmodel.BaseViewModel model) throws InterruptedException {
        // Polls up to 50 times at 100 ms; if the model is still requesting after about 5 s, the
        // loop just ends. The main looper is idled either way, so posted LiveData updates get
        // delivered.
        for (int i = 0; i < 50 && model.isRequesting(); i++) {
            Thread.sleep(100);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Mia signs in from the Activity Feed's post field, which asks a signed-out user to; returns the launcher. */
    private static Activity signInAsMia() throws Exception {
        // For a signed-out user, the Activity Feed's post field opens the login screen;
        // credentials are typed there, and after Log in, going back returns the launcher, as
        // documented above.
        Activity login = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "What's on your mind?", 1);
        ((android.widget.EditText) login.findViewById(com.melvovio.deutschepostag36783.R.id.login)).setText("mia.muster@example.com");
        ((android.widget.EditText) login.findViewById(com.melvovio.deutschepostag36783.R.id.password)).setText("secret");
        return AppHost.back(AppHost.tap(login, "Log in", 5), login, 10);
    }

    @Test
    public void aContactRequestIsSentToASuggestedRegistrant() throws Exception {
        Activity launcher = signInAsMia();
        DiscoverViewModel discover = new DiscoverViewModel(AppHost.app());
        List<String> shownToUser = new java.util.ArrayList<>();
        discover.attach((androidx.lifecycle.LifecycleOwner) launcher, screen(com.melvovio.app.modules.networking.helper.ContactRequestActions.class, shownToUser));
        // loadNearby fills the suggestions grouped by sort key. The loop keeps the last entry
        // whose id is r2, and bob stays null if no entry has that id.
        discover.loadNearby();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        com.melvovio.app.utils.ContentRecord bob = null;
        for (com.melvovio.app.utils.ContentRecord suggested : discover.getContactsByGroup().getValue().get("SORT_DEFAULT")) {
            bob = "r2".equals(suggested.getText("id")) ? suggested : bob;
        }

        // Clicking a suggestion sends a request: the screen's first recorded call must be
        // ignoreContact, and both the api and the leads table mark r2 as pending.
        discover.onContactClicked(bob);
        awaitIdle(discover);

        assertTrue(shownToUser.toString(), shownToUser.get(0).startsWith("ignoreContact"));
        assertEquals("pending", networkingStatus("r2"));
        assertEquals("pending", DatabaseHelper.queryFirstWhere("leads", "registrantid", "r2").getText("status"));
    }

    @Test
    public void aNoteWrittenInTheEditorIsSavedAndSent() throws Exception {
        // Adds a Notes cell of module type 35.
        api.table("100", "launchers").add(row("id", "28401", "eventid", "100", "moduletypeid", "35",
                "title", "Notes", "order", "2"));
        Activity launcher = AppHost.launch(null, 12);
        Activity notes = AppHost.tap(launcher, "Notes", 5);
        Activity editor = AppHost.tap(notes, "Edit", 5);
        ((android.widget.EditText) editor.findViewById(com.melvovio.deutschepostag36783.R.id.text)).setText("Ask Bob about the venue");

        AppHost.tap(editor, "Save", 5);
        // Saving sends the note in the background, so api.notes is polled for up to about 5 s.
        for (int i = 0; i < 50 && api.notes().size() == 0; i++) {
            Thread.sleep(100);
        }
        // The notes screen is closed and opened again so that its list is built anew and must
        // contain the saved note.
        notes.finish();
        notes = AppHost.tap(launcher, "Notes", 5);

        assertTrue(editor.isFinishing());
        assertTrue(AppHost.texts(notes).toString(), AppHost.texts(notes).contains("Ask Bob about the venue"));
        // The note is stored with type eventid and typeid 100 and is also sent to the api with the
        // same text.
        assertEquals("Ask Bob about the venue", DatabaseHelper.queryFirstMatching("note", "type = ? AND typeid = ?",
                new String[]{"eventid", "100"}).getText("text"));
        assertEquals("Ask Bob about the venue", api.notes().get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aChatBubbleLinkingToAModuleOpensIt() throws Exception {
        // messagePayload is itself a JSON string, escaped twice: once for the Java literal and
        // once inside the outer JSON. It links to launcher 1006.
        Activity inbox = inboxWith(" \"messageBody\": \"See you there\", \"messagePayload\":"
                + " \"{\\\"action\\\": \\\"linktomodule\\\", \\\"path\\\": \\\"path:/launcherId:1006\\\"}\"");
        // The bubble shows the linked module's title, and tapping it opens Favorites; the payload
        // must be stored unchanged in the message's row.
        assertTrue(AppHost.texts(inbox).toString(), AppHost.texts(inbox).contains("Favorites"));

        Activity favorites = AppHost.tap(inbox, "Favorites", 5);

        assertEquals(FavoritesFragment.class.getName(), favorites.getIntent().getStringExtra("clazz"));
        assertEquals("{\"action\": \"linktomodule\", \"path\": \"path:/launcherId:1006\"}",
                DatabaseHelper.queryFirstWhere("chatmessage", "conversationid", "28202").getText("messagepayload"));
    }

    @Test
    public void badgesNearbyShowTheirWearers() throws Exception {
        // The second served registrant, r2, gets the badge scan code that the beacon set below
        // reports.
        api.table("100", "registrants").get(1).getAsJsonObject().addProperty("scancode", "B-28601");
        Activity launcher = AppHost.launch(null, 12);
        // Bluetooth and the GPS provider are switched on for the scan, and the scanner is told
        // that one beacon with that code is in range.
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        badge.sdk.beacon.scanner.BeaconScanner.setBeaconsInRange(java.util.Arrays.asList(new com.loopd.sdk.beacon.model.Beacon("B-28601", -50)));
        DiscoverViewModel discover = new DiscoverViewModel(AppHost.app());
        List<String> shownToUser = new java.util.ArrayList<>();
        discover.attach((androidx.lifecycle.LifecycleOwner) launcher, screen(com.melvovio.app.modules.networking.helper.ContactRequestActions.class, shownToUser));
        discover.setListMode(2);

        // checkAndStart begins the scan; the main looper is then advanced 5 s and the model
        // awaited. The pending group must then hold exactly one entry, the registrant wearing that
        // badge, whose stored first name is unchanged.
        discover.checkAndStart();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        awaitIdle(discover);

        List<com.melvovio.app.utils.ContentRecord> found = discover.getPendingContacts().getValue().get("SORT_DEFAULT");
        assertEquals(shownToUser.toString(), 1, found.size());
        assertEquals("Baker", found.get(0).getText("name"));
        assertEquals("Bob", DatabaseHelper.queryFirstWhere("registrant", "id", "r2").getText("firstname"));
    }

    /** An Inbox cell and a conversation; a message with the given fields arrives in it as ChatController saves one;
     * the user opens the inbox. */
    private Activity inboxWith(String fields) throws Exception {
        // Adds an Inbox cell of module type 65 and serves conversation 28202 for event 100.
        api.table("100", "launchers").add(row("id", "28201", "eventid", "100", "moduletypeid", "65",
                "title", "Inbox", "order", "3"));
        api.table("100", "conversation").add(row("id", "28202", "eventid", "100", "name", "Summer Team"));
        Activity launcher = AppHost.launch(null, 12);
        // The message is saved directly through ChatController before the Inbox cell is tapped.
        // fields is placed after the comma that follows messageTimestamp, so it must be valid JSON
        // member text.
        com.melvovio.app.modules.chat.ChatController.saveMessage(launcher, com.google.gson.JsonParser.parseString(
                "{\"messageConversationId\": \"28202\", \"messageSenderId\": \"o1\", \"messageTimestamp\": \"1780300000\","
                        + fields + "}"));
        return AppHost.follow(AppHost.tap(launcher, "Inbox", 5), 5);
    }

    private String networkingStatus(String registrantId) {
        // Searches the api's networking list for event 100 in order and returns the first match's
        // status. It returns null when no entry has that id, which also ends the polling loops
        // that compare against received.
        for (com.google.gson.JsonElement contact : api.networking("100")) {
            if (contact.getAsJsonObject().get("id").getAsString().equals(registrantId)) {
                return contact.getAsJsonObject().get("status").getAsString();
            }
        }
        return null;
    }
}
