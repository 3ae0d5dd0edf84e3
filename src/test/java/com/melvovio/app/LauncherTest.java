/*
 * Checks the event launcher that is built from the data the api serves. It covers module cells,
 * single- and multi-event starts, the web launcher, deep links, menu entries, the update prompt,
 * ads, login and logout, the notification badge and the language switch. Most tests first rewrite
 * the served JSON through serve, which restarts the api with a changed copy of
 * stubs/api/event-data.json. They then launch the app and assert on the top activity's intent
 * extras, its texts and dialogs, the shared preferences and the database rows. row and badge are
 * small lookups into the JSON data and into the launcher grid.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovio.app.modules.agenda.AgendaFragment2;
import com.melvovio.app.modules.inbox.MessageStore;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.launcher.WebLauncher;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

/** The event's launcher: each module cell opens its screen. */
public class LauncherTest extends JobTestBase {

    /** The stand-in serves its data with the change made. */
    private void serve(Consumer<JsonObject> change) throws Exception {
        // The running server is stopped before one is started for the same base_api_url. Replacing
        // the api field makes JobTestBase's @After stop the new server. Every test here calls
        // serve before launching the app, so the app's first sync already sees the change.
        api.stop();
        // The path is relative to the test run's working directory, and each call starts from the
        // unchanged file, so changes made by earlier calls don't carry over.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/api/event-data.json"))).getAsJsonObject();
        change.accept(data);
        // The changed data goes to a new temp file, which leaves the shared data file untouched
        // for the other tests.
        Path file = Files.createTempFile("event-data", ".json");
        Files.writeString(file, data.toString());
        api = ApiStandIn.startFor(AppHost.app().getString(R.string.base_api_url), file);
    }

    /**
     * Follows the keys through nested objects and returns the first element of the array named by
     * the last key; for example, row(data, "events", "100", "events") is
     * data.events["100"].events[0]. A missing key yields a null node and then a
     * NullPointerException, and an empty array makes get(0) throw.
     */
    private static JsonObject row(JsonObject data, String... path) {
        JsonObject node = data;
        for (int i = 0; i < path.length - 1; i++) {
            node = node.getAsJsonObject(path[i]);
        }
        return node.getAsJsonArray(path[path.length - 1]).get(0).getAsJsonObject();
    }

    /** The badge of the launcher grid's cell with that title. */
    private static android.widget.TextView badge(Activity launcher, String title) {
        // Only the grid's current child views are searched, so a cell that isn't laid out as a
        // child can't be found.
        android.widget.GridView grid = launcher.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.view.View cell = grid.getChildAt(i);
            // contentEquals compares the title with the cell's CharSequence text directly, so
            // styled text needs no conversion to String first.
            if (title.contentEquals(((android.widget.TextView) cell.findViewById(R.id.text)).getText())) {
                return cell.findViewById(R.id.number);
            }
        }
        throw new AssertionError("no cell " + title);
    }

    @Test
    public void moduleCellOpensItsScreen() throws Exception {
        // The Agenda cell opens the generic BaseActivity, which names the fragment class in its
        // clazz extra and carries launcher id 1001; the fragment must actually be attached.
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Agenda", 5);

        assertEquals(BaseActivity.class, top.getClass());
        assertEquals(AgendaFragment2.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals("1001", top.getIntent().getStringExtra("launcherid"));
        assertTrue(((BaseActivity) top).getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof AgendaFragment2));
    }

    @Test
    public void severalEventsShowTheEventListAndATapOpensTheEvent() throws Exception {
        serve(data -> {
            // deepCopy leaves the summer row unchanged, while the copy becomes event 101 with
            // December dates and is appended to the app's event list.
            JsonObject winter = row(data, "app", "events").deepCopy();
            winter.addProperty("id", "101");
            winter.addProperty("name", "Winter Summit");
            winter.addProperty("datefrom", "2026-12-01 09:00:00");
            winter.addProperty("dateto", "2026-12-02 18:00:00");
            data.getAsJsonObject("app").getAsJsonArray("events").add(winter);
            // Event 101's own data holds its events list and three launchers. Each later launcher
            // is a deep copy of the first, so changing the id, type and title of one leaves the
            // others as they were.
            JsonObject event = new JsonObject();
            event.add("events", new JsonArray());
            event.getAsJsonArray("events").add(winter.deepCopy());
            JsonObject launcher = new JsonObject();
            launcher.addProperty("id", "1101");
            launcher.addProperty("eventid", "101");
            launcher.addProperty("moduletypeid", "74");
            launcher.addProperty("title", "Saved Items");
            JsonObject agenda = launcher.deepCopy();
            agenda.addProperty("id", "1102");
            agenda.addProperty("moduletypeid", "107");
            agenda.addProperty("title", "Programme");
            event.add("launchers", new JsonArray());
            event.getAsJsonArray("launchers").add(launcher);
            event.getAsJsonArray("launchers").add(agenda);
            // Module type 2 has no screen here, so this row is stored but never shown as a cell.
            JsonObject exhibitors = launcher.deepCopy();
            exhibitors.addProperty("id", "1103");
            exhibitors.addProperty("moduletypeid", "2");
            exhibitors.addProperty("title", "Exhibitors");
            event.getAsJsonArray("launchers").add(exhibitors);
            data.getAsJsonObject("events").add("101", event);
        });
        // With two events served, the launch shows the event list instead of one event's launcher.
        Activity list = AppHost.launch(null, 12);
        assertEquals(Launcher.class, list.getClass());
        assertTrue(AppHost.texts(list).containsAll(List.of("Summer Conference", "Winter Summit")));

        // Tapping an event runs its splash sync first; going back past the splash lands on the
        // launcher of event 101.
        Activity sync = AppHost.tap(list, "Winter Summit", 8);
        assertEquals(EventSplashScreen.class, sync.getClass());
        Activity top = AppHost.back(sync, list, 5);

        assertEquals(Launcher.class, top.getClass());
        assertEquals("101", top.getIntent().getStringExtra("eventid"));
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).containsAll(List.of("Saved Items", "Programme")));
        assertTrue("a module without a screen here is left out", !AppHost.texts(top).contains("Exhibitors"));
        // All three served launchers are stored for event 101, even though only two become cells.
        assertEquals(3, DatabaseHelper.countMatching("launchers", "eventid = ?", new String[]{"101"}));
    }

    @Test
    public void eventWithAHomeScreenUrlOpensTheWebLauncher() throws Exception {
        serve(data -> {
            // The URL is set both in the app's event list and in the event's own data, so event
            // 100 has a home-screen URL whichever copy the app syncs.
            row(data, "app", "events").addProperty("homescreenurl", "https://example.org/home?lang=en");
            row(data, "events", "100", "events").addProperty("homescreenurl", "https://example.org/home?lang=en");
        });
        Activity top = AppHost.launch(null, 12);

        assertEquals(WebLauncher.class, top.getClass());
        WebView web = top.findViewById(R.id.webview);
        // The web view loads the stored URL with showads=0 appended after an ampersand, since the
        // URL already has a query; the database keeps the URL exactly as served.
        assertEquals("https://example.org/home?lang=en&showads=0", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.org/home?lang=en",
                DatabaseHelper.queryFirstWhere("events", "id", "100").getText("homescreenurl"));
    }

    @Test
    public void linkToModuleOpensTheLinkedScreen() throws Exception {
        Bundle link = new Bundle();
        // The link names launcher 1001, which moduleCellOpensItsScreen shows to be the Agenda
        // cell, so the launch goes straight to that screen with the cell's title in the extras.
        link.putString("linktomodule", "path:/launcherId:1001");

        Activity top = AppHost.launch(link, 12);

        assertEquals(BaseActivity.class, top.getClass());
        assertEquals(AgendaFragment2.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals("Agenda", top.getIntent().getStringExtra("title"));
    }

    @Test
    public void notificationCentreMenuOpensTheEventInbox() throws Exception {
        Activity launcher = AppHost.launch(null, 12);
        // A RoboMenu lets the options menu be built without a toolbar. The action view of item 1
        // holds the unread badge, which stays hidden while the notification and message counts sum
        // to zero.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(launcher);
        launcher.onCreateOptionsMenu(menu);
        assertEquals(android.view.View.GONE, menu.getItem(1).getActionView().findViewById(R.id.badge).getVisibility());
        assertEquals(0, MessageStore.getUnreadNotificationCount() + MessageStore.getUnreadMessageCount());

        // The Notification Centre entry opens the inbox page in BaseActivity with iseventinbox
        // set.
        Activity top = AppHost.menu(launcher, "Notification Centre", 5);

        assertEquals(BaseActivity.class, top.getClass());
        assertEquals(Navigator.INBOX_PAGE, top.getIntent().getStringExtra("clazz"));
        assertTrue(top.getIntent().getBooleanExtra("iseventinbox", false));
        assertTrue(AppHost.texts(top).contains("Inbox"));
    }

    @Test
    public void newerStoreVersionShowsTheUpdatePrompt() throws Exception {
        // A served latest version far above the installed one brings up the update prompt. The app
        // stores notifyuser as "1" and records in updateDialogShown that the dialog was shown.
        serve(data -> row(data, "app", "app").addProperty("latestversion", "99.0"));
        Activity top = AppHost.launch(null, 12);

        assertEquals(Launcher.class, top.getClass());
        List<String> texts = AppHost.texts(ShadowDialog.getLatestDialog());
        assertTrue(texts.toString(), texts.contains("Update available"));
        assertEquals("1", UserSession.getPreferences(top).getString("notifyuser", ""));
        assertTrue(UserSession.getPreferences(top).getBoolean("updateDialogShown", false));
    }
    @Test
    public void eventAdsRotateInTheBannerAndTheFullScreenAdOpensAfterItsInterval() throws Exception {
        serve(data -> {
            // Gson's JsonParser reads the single-quoted JSON leniently. The two banners take turns
            // for a time of 4 each, and the fullscreen ad f1 has an interval of 2 and a time of 3.
            JsonArray ads = JsonParser.parseString("["
                    + "{'id':'a1','eventid':'100','type':'banner','image':'','path':'ads/a1','time':'4','order':'20','website':'https://example.org/a1'},"
                    + "{'id':'a2','eventid':'100','type':'banner','image':'','path':'ads/a2','time':'4','order':'10'},"
                    + "{'id':'f1','eventid':'100','type':'fullscreen','image':'','interval':'2','time':'3','order':'5'}]").getAsJsonArray();
            // The ads go into event 100's own data under the key ad.
            data.getAsJsonObject("events").getAsJsonObject("100").add("ad", ads);
        });
        Activity launcher = AppHost.launch(null, 12);

        android.view.ViewGroup banners = launcher.findViewById(R.id.ads).findViewById(R.id.container);
        // Only the two banner ads are placed in the banner container; the fullscreen ad is not
        // among its children.
        assertEquals(2, banners.getChildCount());
        // Each banner shown counts a view under its path (4 s each, in turn, while the launcher was followed).
        assertTrue(Integer.parseInt(DatabaseHelper.queryFirstWhere("logscores", "path", "ads/a1/view").getText("score")) >= 1);
        assertTrue(Integer.parseInt(DatabaseHelper.queryFirstWhere("logscores", "path", "ads/a2/view").getText("score")) >= 1);

        // Clicking the first banner starts an ACTION_VIEW intent for a1's website, the only ad
        // here with one.
        banners.getChildAt(0).performClick();
        android.content.Intent site = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://example.org/a1", site.getDataString());

        // The user leaves the launcher (the views are sent and cleared) and comes back after the interval.
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing sends the collected view scores and clears the logscores table, so the count
        // drops to zero.
        host.callActivityOnPause(launcher);
        assertEquals(0, DatabaseHelper.count("logscores"));
        // The 2.1 s real sleep and the 3 s advance of the main looper both pass f1's interval of 2
        // before the resume, so the resume starts the ad page for f1.
        Thread.sleep(2100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        host.callActivityOnResume(launcher);
        android.content.Intent adPage = Shadows.shadowOf(launcher).getNextStartedActivity();

        assertEquals(Navigator.AD_PAGE, adPage.getStringExtra("clazz"));
        assertEquals("f1", adPage.getStringExtra("adid"));
        // The started intent is replayed in a newly built BaseActivity; after being followed, the
        // ad screen must have finished on its own once its time of 3 ran out.
        Activity ad = org.robolectric.Robolectric.buildActivity(BaseActivity.class, adPage).setup().get();
        AppHost.follow(ad, 5);
        assertTrue("the ad closes after its time", ad.isFinishing());
    }
    @Test
    public void loginFromTheStartThenLogoutFromTheLauncherMenu() throws Exception {
        serve(data -> {
            // Login is required at app level, and one user is served with a login, a password hash
            // and user id u1.
            row(data, "app", "app").addProperty("loginrequired", "1");
            data.add("users", JsonParser.parseString("[{'login':'ada@example.org','passhash':'5ebe2294ecd0e0f08eab7690d2a6ee69','userid':'u1'}]"));
        });
        // The launch stops at Login before any event is shown. A successful login runs the splash
        // sync, and going back past it reaches the launcher with u1 stored as the session's user.
        Activity login = AppHost.launch(null, 10);
        assertEquals(Login.class, login.getClass());
        ((EditText) login.findViewById(R.id.login)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("secret");

        Activity sync = AppHost.tap(login, "Log in", 8);
        assertEquals(EventSplashScreen.class, sync.getClass());
        Activity launcher = AppHost.back(sync, login, 12);

        assertEquals(Launcher.class, launcher.getClass());
        assertTrue(AppHost.texts(launcher).contains("Agenda"));
        assertEquals("u1", UserSession.getUserId(launcher));

        // Log out asks for confirmation; answering Yes finishes the launcher, returns to Login and
        // leaves the stored user id blank.
        AppHost.menu(launcher, "Log out", 1);
        Activity top = AppHost.tap(ShadowDialog.getLatestDialog(), launcher, "Yes", 10);

        assertEquals(Login.class, top.getClass());
        assertTrue(launcher.isFinishing());
        assertTrue(StringUtils.isBlank(UserSession.getUserId(top)));
    }
    @Test
    public void aSingleAvailableModuleOpensAtOnce() throws Exception {
        serve(data -> {
            // Event 100 keeps only its first launcher, Agenda, plus an Exhibitors copy of type 2,
            // which has no screen here.
            JsonObject event = data.getAsJsonObject("events").getAsJsonObject("100");
            JsonObject agenda = event.getAsJsonArray("launchers").get(0).getAsJsonObject();
            JsonObject exhibitors = agenda.deepCopy();
            exhibitors.addProperty("id", "1009");
            exhibitors.addProperty("moduletypeid", "2");
            exhibitors.addProperty("title", "Exhibitors");
            JsonArray launchers = new JsonArray();
            launchers.add(agenda);
            launchers.add(exhibitors);
            event.add("launchers", launchers);
        });
        // With a single usable module left, the launch skips the grid and opens Agenda directly,
        // although both launcher rows are stored.
        Activity top = AppHost.launch(null, 12);

        assertEquals(BaseActivity.class, top.getClass());
        assertEquals(AgendaFragment2.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals(2, DatabaseHelper.countMatching("launchers", "eventid = ?", new String[]{"100"}));
    }
    @Test
    public void aPubNubMessageRefreshesTheNotificationCentreBadge() throws Exception {
        serve(data -> {
            JsonObject event = data.getAsJsonObject("events").getAsJsonObject("100");
            // Adds a Notifications cell of module type 101 and conversation 501 with no unread
            // messages, so the cell's badge starts hidden.
            event.getAsJsonArray("launchers").add(JsonParser.parseString(
                    "{'id':'1101','eventid':'100','moduletypeid':'101','title':'Notifications','order':'5'}"));
            event.add("conversation", JsonParser.parseString(
                    "[{'id':'501','eventid':'100','conversationid':'inbox-100','name':'Event news','unreadcount':'0'}]"));
        });
        Activity launcher = AppHost.launch(null, 12);
        assertEquals(android.view.View.GONE, badge(launcher, "Notifications").getVisibility());

        // PubNub's cloud delivers a notification of the event's conversation to the app's listener.
        new com.melvovio.app.utils.pubnub.PubNubCallback(launcher.getApplicationContext()).message(null,
                com.pubnub.api.models.consumer.pubsub.PNMessageResult.builder().message(JsonParser.parseString(
                        "{'messageConversationId':'501','messageSenderId':'9','messageTimestamp':'1780000000',"
                                + "'messageBody':'Doors open at 9','isNotification':'1'}")).channel("inbox-100").build());
        // Following the launcher lets the callback's work reach the screen. The notification for
        // conversation 501 raises its unread count from 0 to 1, which the cell's badge shows and
        // the conversation row stores.
        AppHost.follow(launcher, 1);

        assertEquals(android.view.View.VISIBLE, badge(launcher, "Notifications").getVisibility());
        assertEquals("1", badge(launcher, "Notifications").getText().toString());
        assertEquals("1", DatabaseHelper.queryFirstWhere("conversation", "id", "501").getText("unreadcount"));
    }

    /** Settings from the launcher's menu lists the app's languages; the one picked is stored and the app loads again in it. */
    @Test
    public void settingsPicksTheLanguageAndTheAppLoadsInIt() throws Exception {
        Activity launcher = AppHost.launch(null, 12);
        // Settings opened from the launcher's menu must list both English and Deutsch.
        Activity settings = AppHost.menu(launcher, "Settings", 3);
        List<String> texts = AppHost.texts(settings);
        assertTrue(texts.toString(), texts.contains("English") && texts.contains("Deutsch"));

        // Picking Deutsch stores "de" as the language preference. Once the app has loaded again,
        // the launcher shows the German module titles and Agenda is gone.
        AppHost.tap(settings, "Deutsch", 1);
        assertEquals("de", com.melvovio.app.utils.DeviceIds.getPreference(settings, "language"));
        texts = AppHost.texts(AppHost.back(settings, launcher, 15));
        assertTrue(texts.toString(), texts.contains("Programm") && texts.contains("Live-Ticker") && !texts.contains("Agenda"));
    }
}
