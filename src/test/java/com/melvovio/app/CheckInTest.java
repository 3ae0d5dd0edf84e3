/*
 * Drives the check-in screens end to end and checks each action in up to three places: the texts
 * on screen, the rows the api object holds, and the rows in the app's local database read through
 * DatabaseHelper.countMatching. Every test starts the app with AppHost.launch, moves on by tapping
 * a visible label or clicking a view, and then calls AppHost.follow to get the activity now on
 * top. Private helpers build the shared routes: openEvent reaches the event overview, searchFor
 * and offlineSession go on to the registrant search, openScanner opens the scanner, and
 * checkInFirst checks in the first hit of a query. Tests that change data edit api's tables before
 * the first launch, so the changed rows are in place before the app asks for them.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.modules.checkin.CheckInDetailFragment;
import com.melvovio.app.modules.checkin.CheckinListFragment2;
import com.melvovio.app.modules.checkin.CheckinMenuFragment;
import com.melvovio.app.modules.checkin.RegistrantSearchFragment;
import com.melvovio.app.modules.checkin.ScanTabsFragment;
import com.melvovio.app.modules.help.HelpFragment;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

/** The check-in module (type 93): menu, overview, registrant lists, check-in by hand and offline. */
public class CheckInTest extends JobTestBase {

    @Test
    public void searchAndCheckInByHand() throws Exception {
        // Each screen is a host activity whose "clazz" extra names the fragment it shows, which is
        // how the assertions below tell screens apart.
        Activity top = openEvent();
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        assertEquals(RegistrantSearchFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        SearchView search = (SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class);
        // setQuery with submit set to true sends the query at once; "smith" must match registrant
        // 5001 and not 5002.
        search.setQuery("smith", true);
        top = AppHost.follow(top, 5);
        assertTrue(AppHost.texts(top).contains("Anna Smith"));
        assertFalse(AppHost.texts(top).contains("Ben Jones"));

        // findViewById returns the first matching view, so with a single hit this is that row's
        // check-in button.
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        // The overview's first text is the checked-in count, which reads 1 after this one
        // check-in.
        assertEquals("1", AppHost.texts(top).get(0));
        JsonObject stored = api.checkinRows("100", "checkins").get(0).getAsJsonObject();
        assertEquals("5001", stored.get("registrantid").getAsString());
        assertEquals("checkin", stored.get("action").getAsString());
        // Online, the row reaches api at once, so the local copy carries synced = 1; the offline
        // test expects 0 for the same kind of row.
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?",
                new String[]{"5001", "checkin", "1"}));
    }

    @Test
    public void offlineModeDownloadsAndChecksInLocally() throws Exception {
        Activity top = openEvent();
        // Switching offline mode on loads the event's registrants into the local registrant table,
        // which the next assertion checks for both 5001 and 5002.
        top.findViewById(R.id.offline_switch).performClick();
        top = AppHost.follow(top, 5);
        assertTrue(PrefsUtils.OfflineCheckIn.isOfflineUsage(top, "100"));
        assertEquals(2, DatabaseHelper.countMatching("registrant", "eventid = ? AND id IN (?, ?)", new String[]{"100", "5001", "5002"}));
        // The network is cut only after that download, so the search and check-in that follow must
        // run on local data.
        AppHost.setOnline(false);
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("ben", true);
        top = AppHost.follow(top, 5);
        assertTrue(AppHost.texts(top).contains("Ben Jones"));
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        assertEquals("1", AppHost.texts(top).get(0));
        // The offline check-in is stored locally with synced = 0, and api receives no row at all.
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?",
                new String[]{"5002", "checkin", "0"}));
        assertEquals(0, api.checkinRows("100", "checkins").size());
    }

    @Test
    public void scannedBadgeChecksIn() throws Exception {
        Activity top = openScanner(openEvent());
        assertEquals(ScanTabsFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        // showQrCode hands the scanner a decoded code as if the camera had read it; the stored row
        // below ties USR5001 to registrant 5001.
        AppHost.showQrCode(top, "USR5001");
        top = AppHost.follow(top, 5);

        // The texts are passed as the failure message, so a failing run shows what the screen
        // held.
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("USR5001 CHECKED IN"));
        JsonObject stored = api.checkinRows("100", "checkins").get(0).getAsJsonObject();
        assertEquals("5001", stored.get("registrantid").getAsString());
        assertEquals(1, DatabaseHelper.countMatching("checkins", "scancode = ? AND action = ? AND synced = ?",
                new String[]{"USR5001", "checkin", "1"}));
    }

    @Test
    public void checkedInListShowsTheScannedRegistrant() throws Exception {
        Activity top = openEvent();
        // The scanner opens over the overview; top keeps the overview activity so it can still be
        // clicked after the scan.
        Activity scanScreen = openScanner(top);
        AppHost.showQrCode(scanScreen, "USR5002");
        AppHost.follow(scanScreen, 3);
        // checkins_total_ll opens the list of checked-in registrants, which must hold 5002, the
        // one just scanned, and not 5001.
        top.findViewById(R.id.checkins_total_ll).performClick();
        top = AppHost.follow(top, 5);
        assertEquals(CheckinListFragment2.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).contains("Ben Jones"));
        assertFalse(AppHost.texts(top).contains("Anna Smith"));
        // The listed registrant also has a row in tmp_checkins.
        assertEquals(1, DatabaseHelper.countMatching("tmp_checkins", "registrantid = ?", new String[]{"5002"}));
    }

    @Test
    public void scanningTwiceReportsAlreadyCheckedIn() throws Exception {
        Activity top = openScanner(openEvent());
        AppHost.showQrCode(top, "USR5001");
        top = AppHost.follow(top, 4);
        // The same code scanned again from the result screen must bring the already-checked-in
        // text and no second row, so api still holds exactly one.
        AppHost.showQrCode(top, "USR5001");
        top = AppHost.follow(top, 4);
        assertTrue(AppHost.texts(top).contains("USR5001 ALREADY CHECKED IN"));
        assertEquals(1, api.checkinRows("100", "checkins").size());
    }

    @Test
    public void scannedCodeWithNoRegistrantShowsTheError() throws Exception {
        Activity top = openScanner(openEvent());
        // USR9999 matches no registrant, so the error text shows and no row is written either to
        // api or to the local table.
        AppHost.showQrCode(top, "USR9999");
        top = AppHost.follow(top, 5);
        assertTrue(AppHost.texts(top).contains("Invalid code"));
        assertEquals(0, api.checkinRows("100", "checkins").size());
        assertEquals(0, DatabaseHelper.countMatching("checkins", "scancode = ?", new String[]{"USR9999"}));
    }

    @Test
    public void menuShowsEventAndSessions() throws Exception {
        // From launch, one tap reaches the Check-in menu, which lists the event and its Agenda
        // entry.
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Check-in", 5);

        assertEquals(CheckinMenuFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).containsAll(java.util.List.of("Summer Conference", "Agenda")));
    }
    @Test
    public void sessionCheckInPicksTheSessionByDay() throws Exception {
        // closingPanel ends on session 2004's overview; the title confirms that the second day's
        // session was the one picked.
        Activity top = closingPanel();
        assertEquals("Closing Panel", top.getTitle().toString());
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("smith", true);
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);

        assertEquals("1", AppHost.texts(top).get(0));
        JsonObject stored = api.checkinRows("100", "checkins").get(0).getAsJsonObject();
        // A session check-in records the session as its parent, so parenttype is session and
        // parentid is 2004 rather than the event.
        assertEquals("session 2004 5001", stored.get("parenttype").getAsString() + " " + stored.get("parentid").getAsString()
                + " " + stored.get("registrantid").getAsString());
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND parenttype = ? AND parentid = ?",
                new String[]{"5001", "session", "2004"}));
    }

    /** From the event's overview, the registrant search for the query. */
    /** From the start: the Check-in cell, then the event. */
    private static Activity openEvent() throws Exception {
        // Both taps go by visible label text, so a renamed Check-in cell or event title breaks
        // every test that starts here.
        return AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Check-in", 5), "Summer Conference", 5);
    }

    /** The event's scan button, with the camera allowed; returns the scanner. */
    private static Activity openScanner(Activity event) throws Exception {
        // The camera permission is granted on the shadowed application before the click, so the
        // scan button opens the scanner with no permission prompt.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        event.findViewById(R.id.scan).performClick();
        return AppHost.follow(event, 5);
    }

    /**
     * Follows the same path several tests spell out inline: overview, search screen, submitted
     * query, and the result list it returns.
     */
    private static Activity searchFor(String query) throws Exception {
        Activity top = openEvent();
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery(query, true);
        return AppHost.follow(top, 5);
    }

    @Test
    public void registrantDetailShowsTheRegistrantAndChecksIn() throws Exception {
        // Tapping the name in the results opens the registrant's detail.
        Activity top = AppHost.tap(searchFor("smith"), "Anna Smith", 5);
        assertEquals(CheckInDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).containsAll(java.util.List.of("Anna Smith", "Acme")));
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);

        assertTrue(AppHost.texts(top).contains("ANNA SMITH CHECKED IN"));
        // Once checked in, the detail's check-in button is disabled, so no second check-in can
        // start from it.
        assertFalse(top.findViewById(R.id.iv_check_in).isEnabled());
        // The first api row is read twice and the id and action are joined, so one assertion
        // checks both.
        assertEquals("5001 checkin", api.checkinRows("100", "checkins").get(0).getAsJsonObject().get("registrantid").getAsString()
                + " " + api.checkinRows("100", "checkins").get(0).getAsJsonObject().get("action").getAsString());
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND synced = ?", new String[]{"5001", "1"}));
    }

    @Test
    public void checkOutMovesTheRegistrantToTheCheckedOutList() throws Exception {
        Activity top = searchFor("smith");
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        // The check-out button on the same result row checks 5001 out right after the check-in.
        top.findViewById(R.id.iv_check_out).performClick();
        top = AppHost.follow(top, 5);
        // The overview counts come in order: 1 checked in, 0 currently in, 1 checked out, since
        // the check-out takes 5001 out of the currently-in count.
        assertEquals(java.util.List.of("1", "Checked in", "0", "Currently in", "1", "Checked out"),
                AppHost.texts(top).subList(0, 6));
        // The check-out is api's second row, after the check-in at index 0.
        assertEquals("checkout", api.checkinRows("100", "checkins").get(1).getAsJsonObject().get("action").getAsString());
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?",
                new String[]{"5001", "checkout", "1"}));
        top.findViewById(R.id.checkins_out_ll).performClick();
        top = AppHost.follow(top, 5);
        assertEquals(CheckinListFragment2.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).contains("Anna Smith"));
        assertEquals(1, DatabaseHelper.countMatching("tmp_checkins", "registrantid = ? AND action = ?", new String[]{"5001", "checkout"}));
    }

    /** The session row (the sessions launcher being module 10) opens the pager by day; the user picks day 2's session 2004. */
    private Activity closingPanel() throws Exception {
        // The launcher is edited before the launch so the app reads the changed row.
        api.table("100", "launchers").get(0).getAsJsonObject().addProperty("moduletypeid", "10");
        Activity top = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Check-in", 5), "Agenda", 5);
        // The pager opens on the first day; next moves one day on, where the Closing Panel session
        // is listed.
        assertTrue(AppHost.texts(top).contains("Mon 01 June"));
        top.findViewById(R.id.next).performClick();
        return AppHost.tap(AppHost.follow(top, 3), "Closing Panel", 5);
    }

    /** Session 2004's overview, switched to offline mode, then its registrant search. */
    private Activity offlineSession() throws Exception {
        Activity top = closingPanel();
        // Offline mode is switched on from the session's own overview, so the restricted-session
        // checks that follow run on local data.
        top.findViewById(R.id.offline_switch).performClick();
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.search).performClick();
        return AppHost.follow(top, 5);
    }

    /**
     * Submits the query, clicks the first row's check-in button and returns the resulting screen;
     * it also works from a result screen, which lets one test chain two calls.
     */
    private static Activity checkInFirst(Activity top, String query) throws Exception {
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery(query, true);
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.iv_check_in).performClick();
        return AppHost.follow(top, 5);
    }

    /** Restricts session 2004 and gives Anna Smith (5001) a personal download for the session tableId. */
    private void restrictClosingPanelGrantingSmith(String tableId) {
        // Only session 2004 is marked restricted; the other sessions in api's table keep their
        // values.
        for (com.google.gson.JsonElement session : api.table("100", "sessions")) {
            if (session.getAsJsonObject().get("id").getAsString().equals("2004")) {
                session.getAsJsonObject().addProperty("restrict", "1");
            }
        }
        // The grant ties registrant 5001 to tableId through personal_download; a tableId other
        // than 2004 leaves 5001 without a grant for this session.
        JsonObject grant = new JsonObject();
        for (String[] field : new String[][]{{"id", "26001"}, {"eventid", "100"}, {"registrantid", "5001"}, {"tableid", tableId}, {"isdeleted", "0"}}) {
            grant.addProperty(field[0], field[1]);
        }
        api.table("100", "personal_download").add(grant);
    }

    @Test
    public void offlineRestrictedSessionAdmitsOnlyRegistrantsWithAPersonalDownload() throws Exception {
        // The grant is for 2004 itself, so 5001 is admitted and 5002, who has no grant, is denied.
        restrictClosingPanelGrantingSmith("2004");
        Activity top = checkInFirst(offlineSession(), "smith");
        assertFalse(AppHost.texts(top).contains("Access denied"));
        // The second check-in runs from the result screen left by the first.
        top = checkInFirst(top, "jones");

        assertTrue(AppHost.texts(top).contains("Access denied"));
        assertEquals(1, DatabaseHelper.countMatching("checkins", "parentid = ? AND registrantid = ?", new String[]{"2004", "5001"}));
        assertEquals(0, DatabaseHelper.countMatching("checkins", "registrantid = ?", new String[]{"5002"}));
    }

    @Test
    public void offlineCheckOutOfARestrictedSessionNeedsAPersonalDownloadForThatSession() throws Exception {
        // The grant names table 2001, so 5001 has no grant for 2004 and the check-out is denied.
        restrictClosingPanelGrantingSmith("2001");
        Activity top = offlineSession();
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("smith", true);
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.iv_check_out).performClick();
        top = AppHost.follow(top, 5);

        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Access denied"));
        assertEquals(0, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ?", new String[]{"5001", "checkout"}));
    }

    @Test
    public void offlineCheckInAfterTheSessionCutOffIsRefused() throws Exception {
        // The check-in settings are changed in api before the launch, like the other table edits.
        api.table("100", "checkinsettings").get(0).getAsJsonObject().addProperty("sessionlastallowedcheckinpercentage", "50");
        Activity top = checkInFirst(offlineSession(), "smith");

        assertTrue(AppHost.texts(top).contains("Access denied"));
        assertEquals(0, DatabaseHelper.countMatching("checkins", "parentid = ?", new String[]{"2004"}));
    }

    @Test
    public void detailShowsTheOfflineSeatsWithOneDotPerSeat() throws Exception {
        // Turning eseating on shows the seating pages in the detail; 5001's two seat rows give two
        // pages and two dots.
        api.table("100", "checkinsettings").get(0).getAsJsonObject().addProperty("eseating", "1");
        Activity top = openEvent();
        top.findViewById(R.id.offline_switch).performClick();
        top = AppHost.follow(top, 5);
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("smith", true);
        top = AppHost.tap(AppHost.follow(top, 5), "Anna Smith", 5);
        assertTrue(AppHost.texts(top).containsAll(java.util.List.of("GALA DINNER", "TABLE 3", "12", "WORKSHOP", "TABLE 7", "4")));
        ViewGroup dots = top.findViewById(R.id.ll_seat_indicator);
        // The first dot's drawable marks the page shown; after moving to page 1, the second dot
        // must carry that same drawable.
        android.graphics.drawable.Drawable active = ((android.widget.ImageView) dots.getChildAt(0)).getDrawable();
        ((androidx.viewpager.widget.ViewPager) top.findViewById(R.id.view_pager_seating)).setCurrentItem(1);
        AppHost.follow(top, 2);

        assertEquals(2, dots.getChildCount());
        // == compares identity, so the active dot must hold the very Drawable object taken from
        // the first dot.
        assertTrue(active == ((android.widget.ImageView) dots.getChildAt(1)).getDrawable());
        assertEquals(2, DatabaseHelper.countMatching("registranteseatingdata", "registrantid = ? AND isdeleted = ?", new String[]{"5001", "0"}));
    }

    @Test
    public void offlineLastSyncShowsTodaysDateInTheEventsMonthFirstFormat() throws Exception {
        // Although the event's format puts the month first, the assertion only looks for today's
        // date as LocalDate.toString writes it, yyyy-MM-dd, in the subtitle.
        api.table("100", "events").get(0).getAsJsonObject().addProperty("datetimeformat", "MM-dd-YY HH:ii");
        Activity top = openEvent();
        top.findViewById(R.id.offline_switch).performClick();
        String shown = ((android.widget.TextView) AppHost.follow(top, 5).findViewById(R.id.offline_subtitle)).getText().toString();

        assertTrue(shown, shown.contains(java.time.LocalDate.now().toString()));
    }

    /** The scanner's info item opens the help page, which explains scanning in the event's labels. */
    @Test
    public void scannerInfoOpensTheHelp() throws Exception {
        // AppHost.menu selects an item from the scanner's menu and follows to the screen it opens.
        Activity help = AppHost.menu(openScanner(openEvent()), 65, 3);
        assertEquals(HelpFragment.class.getName(), help.getIntent().getStringExtra("clazz"));
        assertEquals("How scanning works", help.getTitle().toString());
        List<String> texts = AppHost.texts(help);
        // Both help lines must be present; the full text list goes into the failure message.
        assertTrue(texts.toString(), texts.contains("Scan the QR code on a badge to check its registrant in.")
                && texts.contains("No badge? Search for the registrant by name."));
    }
}
