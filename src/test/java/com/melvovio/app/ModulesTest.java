package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.melvovio.app.modules.attendee.AttendeeDetailFragment;
import com.melvovio.app.modules.favorites.FavoritesFragment;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;

import java.util.List;

/** Favorites (74), leaderboard (104) and attendee detail (91) from their launcher cells. */
public class ModulesTest extends JobTestBase {

    private static JsonObject row(String... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    public void favoritesListShowsTheStarredSession() throws Exception {
        api.table("100", "favoritesv2").add(row("id", "28001", "eventid", "100", "tableid", "2002",
                "table_value", "sessions", "isDeleted", "0", "isSynced", "1"));

        Activity top = AppHost.tap(AppHost.launch(null, 12), "Favorites", 5);

        assertEquals(FavoritesFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("Building Event Apps"));
        assertTrue(texts.toString(), texts.contains("11h00 - 12h00"));
        assertEquals(1, DatabaseHelper.countMatching("favoritesv2", "tableid = ? AND table_value = ?",
                new String[]{"2002", "sessions"}));
    }

    @Test
    public void leaderboardListsTheScoresAndOpensARegistrant() throws Exception {
        api.table("100", "launchers").add(row("id", "28101", "eventid", "100", "moduletypeid", "104",
                "title", "Leaderboard", "order", "4"));

        Activity top = AppHost.tap(AppHost.launch(null, 12), "Leaderboard", 5);
        top = AppHost.follow(top, 5);

        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("1", "Bob Baker", "120", "2", "Mia Muster", "90")));
        assertEquals("1", DatabaseHelper.queryFirstWhere("LeaderBoard", "RegistrantId", "r2").getText("Position"));

        top = AppHost.tap(top, "Bob Baker", 5);
        assertEquals(AttendeeDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("bob@example.com"));
        assertEquals("bob@example.com", DatabaseHelper.queryFirstWhere("registrant", "id", "r2").getText("email"));
    }

    @Test
    public void attendeeDetailShowsEmailPhoneCountryAndAddress() throws Exception {
        api.table("100", "launchers").add(row("id", "28102", "eventid", "100", "moduletypeid", "104",
                "title", "Leaderboard", "order", "4"));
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
    public void inboxListsTheEventMessagePubNubDelivered() throws Exception {
        api.table("100", "launchers").add(row("id", "28201", "eventid", "100", "moduletypeid", "65",
                "title", "Inbox", "order", "3"));
        api.table("100", "conversation").add(row("id", "28202", "eventid", "100", "name", "Summer Team"));
        Activity launcher = AppHost.launch(null, 12);
        com.melvovio.app.modules.chat.ChatController.saveMessage(launcher, com.google.gson.JsonParser.parseString(
                "{\"messageConversationId\": \"28202\", \"messageSenderId\": \"o1\", \"messageTimestamp\": \"1780300000\","
                        + " \"messageBody\": \"Doors open at nine\"}"));

        Activity top = AppHost.follow(AppHost.tap(launcher, "Inbox", 5), 5);

        assertTrue(top.getIntent().getBooleanExtra("iseventinbox", false));
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Doors open at nine"));
        assertEquals(1, DatabaseHelper.countMatching("chatmessage", "conversationid = ? AND eventid = ?",
                new String[]{"28202", "100"}));
    }

    @Test
    public void changeEmailRefusesAnInvalidAddressAndStoresAValidOne() throws Exception {
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Favorites", 5);
        top = AppHost.menu(top, 234, 3);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) AppHost.findOf(dialog.getWindow().getDecorView(), android.widget.EditText.class);

        input.setText("not-an-email");
        AppHost.tap(dialog, top, "general_alert_button_ok", 3);
        assertTrue(dialog.isShowing());
        assertEquals("form_error_invalid_email", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        input.setText("mia@example.com");
        AppHost.tap(dialog, top, "general_alert_button_ok", 3);
        assertTrue(!dialog.isShowing());
        assertEquals("mia@example.com", com.melvovio.app.utils.ModuleFlags.UserSession.getEmail(top));
    }
}
