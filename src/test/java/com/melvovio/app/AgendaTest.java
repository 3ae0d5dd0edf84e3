/*
 * Robolectric tests that drive the event's Agenda screens the way a user would, by tapping visible
 * texts, stars, menu items and dialog buttons through the AppHost helpers. They then check four
 * things: the texts on screen, the rows in the local database, the rows in the fake server tables
 * held in `api`, and the alarms and notifications Android recorded. Each test edits the `api`
 * tables first and only then launches or signs in, because the screens and database are filled
 * from that data when the event opens. Signed-out tests store My agenda under the device ID set
 * before each test. Signed-in tests go through `signInFromTheStar` and act as registrant 23001.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovio.app.modules.agenda.FavoritesFragment;
import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

/** The Agenda module (type 107), from its cell on the event's launcher. */
@Config(qualifiers = "h2000dp")
public class AgendaTest extends JobTestBase {

    /**
     * Fixed device ID; `inMyAgenda` matches on it as the registrant ID of a signed-out user's
     * locally stored My agenda.
     */
    private static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /**
     * Runs before every test so that each launch reads the same device ID, making the local My
     * agenda rows predictable for `inMyAgenda`.
     */
    @Before
    public void setDeviceId() {
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /**
     * Launches the event and taps its Agenda cell; the returned activity is the agenda screen the
     * tests start from.
     */
    private static Activity openAgenda() throws Exception {
        return AppHost.tap(AppHost.launch(null, 12), "Agenda", 5);
    }

    /** The user taps the star of the first row that shows the session's name. */
    private static Activity tapStar(Activity top, String session) throws Exception {
        // The text view holding the session's name is found first; the star sits in an enclosing
        // row, so the search walks outward from there.
        View view = AppHost.find(top, session);
        // Climbs one parent per pass until an ancestor contains the star; the session's row must
        // hold a star, or the walk runs out of View parents.
        while (view.findViewById(R.id.image_view_star_my_agenda) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.image_view_star_my_agenda).performClick();
        // The star may open a confirmation dialog or a login screen, so the helper returns
        // whatever activity is on top afterwards.
        return AppHost.follow(top, 3);
    }

    /**
     * Counts local My agenda rows for the session under this device and event 100; 1 means
     * starred, 0 means not.
     */
    private static int inMyAgenda(String sessionId) {
        return DatabaseHelper.countMatching("myagenda", "sessionid = ? AND registrantid = ? AND eventid = ?",
                new String[]{sessionId, DEVICE_ID, "100"});
    }

    @Test
    public void agendaShowsSessionsAndMyAgendaTabsWithTheDaysSessions() throws Exception {
        Activity top = openAgenda();

        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("Sessions") && texts.contains("My agenda"));
        assertTrue(texts.toString(), texts.contains("Opening Keynote") && texts.contains("Building Event Apps"));
        assertTrue(texts.toString(), texts.contains("09:30 - 10:30"));
        assertTrue(texts.toString(), texts.containsAll(List.of("01-JUN-2026", "02-JUN-2026", "Closing Panel")));
        // Four sessions of event 100 are plain sessions rather than meetings, matching the four
        // names the agenda lists over its two days.
        assertEquals(4, DatabaseHelper.countMatching("sessions", "eventid = ? AND meeting = '0'", new String[]{"100"}));
    }

    @Test
    public void starAddsTheSessionToMyAgendaOnTheDevice() throws Exception {
        Activity top = tapStar(openAgenda(), "Opening Keynote");

        assertEquals(1, inMyAgenda("2001"));
        List<String> texts = AppHost.texts(top);
        // After starring, the name shows twice, once in the sessions list and once on the My
        // agenda page. Parallel Workshop still shows once, so only the tapped session was added.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "Opening Keynote"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Parallel Workshop"));
    }

    @Test
    public void starOnAParallelSessionAsksFirstAndReplacesTheOther() throws Exception {
        Activity top = tapStar(openAgenda(), "Opening Keynote");
        top = tapStar(top, "Parallel Workshop");

        // Parallel Workshop overlaps Opening Keynote, so the second star asks before changing
        // anything, and 2003 is not stored yet.
        assertTrue(AppHost.dialogTexts().toString(),
                AppHost.dialogTexts().contains("You already have a session at this time. Replace it?"));
        assertEquals(0, inMyAgenda("2003"));
        AppHost.tapInDialog(top, "Yes", 3);
        // Answering Yes swaps the rows: 2001 leaves My agenda and 2003 takes its place.
        assertEquals(0, inMyAgenda("2001"));
        assertEquals(1, inMyAgenda("2003"));
    }

    @Test
    public void starOnAMyAgendaSessionRemovesItAfterAsking() throws Exception {
        // Starring the same session twice: the first tap adds it, the second asks to remove it.
        Activity top = tapStar(tapStar(openAgenda(), "Opening Keynote"), "Opening Keynote");

        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("Remove this session from My agenda?"));
        // The row stays until the user confirms; after Yes the name is back to a single copy.
        assertEquals(1, inMyAgenda("2001"));
        List<String> texts = AppHost.texts(AppHost.tapInDialog(top, "Yes", 3));
        assertEquals(0, inMyAgenda("2001"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Opening Keynote"));
    }

    @Test
    public void pickingACalendarDayShowsThatDaysSessions() throws Exception {
        // In Timeline mode the calendar lists day numbers; tapping "2" selects the second day,
        // which the asserts show as Tue with only Closing Panel at 14:00.
        List<String> texts = AppHost.texts(AppHost.tap(chooseFilterMode(openAgenda(), "Timeline"), "2", 3));

        assertTrue(texts.toString(), texts.containsAll(List.of("Tue", "Closing Panel", "14:00 - 15:00")));
        assertTrue(texts.toString(), !texts.contains("Opening Keynote"));
    }

    /** The user opens the filter menu item and picks the mode. */
    private static Activity chooseFilterMode(Activity top, String mode) throws Exception {
        // Clicks the options item with this ID, which shows the dialog of view modes listed in
        // `filterMenuSwitchesToSessionsByLocation`; the mode is then picked in that dialog.
        Shadows.shadowOf(top).clickMenuItem(8911);
        return AppHost.tapInDialog(AppHost.follow(top, 2), mode, 3);
    }

    @Test
    public void filterMenuSwitchesToSessionsByLocation() throws Exception {
        Activity top = openAgenda();
        Shadows.shadowOf(top).clickMenuItem(8911);
        AppHost.follow(top, 2);
        // The dialog offers exactly these five modes, in this order.
        assertEquals(List.of("By location", "By type", "Timeline", "By track", "Alphabetical"), AppHost.dialogTexts());

        List<String> texts = AppHost.texts(chooseFilterMode(top, "By location"));

        // By location starts on Room A, so its two sessions show and Opening Keynote, held in Main
        // Hall, does not.
        assertTrue(texts.toString(), texts.containsAll(List.of("Location", "Room A", "Parallel Workshop", "Building Event Apps")));
        assertTrue(texts.toString(), !texts.contains("Opening Keynote"));
    }

    @Test
    public void pickingALocationRefiltersThePages() throws Exception {
        // Starting from Room A, tapping it and then Main Hall moves the pages to the other of the
        // event's two locations.
        Activity top = AppHost.tap(chooseFilterMode(openAgenda(), "By location"), "Room A", 2);
        List<String> texts = AppHost.texts(AppHost.tap(top, "Main Hall", 3));

        // The Main Hall page shows Opening Keynote with its speaker, and Room A's sessions are
        // gone.
        assertTrue(texts.toString(), texts.containsAll(List.of("Main Hall", "Opening Keynote", "Ada Lovelace")));
        assertTrue(texts.toString(), !texts.contains("Parallel Workshop") && !texts.contains("Building Event Apps"));
        assertEquals(2, DatabaseHelper.countMatching("locations", "eventid = ?", new String[]{"100"}));
    }

    @Test
    public void meetingsSyncInTheBackgroundWhenTheLauncherOpensTheEvent() throws Exception {
        // Only the launcher is opened; the agenda is never shown, so the meeting rows must come
        // from the sync that runs on launch.
        AppHost.launch(null, 12);

        assertEquals("Partner Meeting", DatabaseHelper.queryFirstWhere("meetings", "id", "7001").getText("name"));
        // The synced meeting becomes a personal-programme row for its participant 8001, marked as
        // coming from the api with status Confirmed.
        assertEquals(1, DatabaseHelper.countMatching("persprog",
                "sessionid = ? AND attendeeid = ? AND meetingstatus = ? AND origin = 'api'", new String[]{"7001", "8001", "Confirmed"}));
    }

    @Test
    public void timelineShowsTheDaysSessionsAsBlocksUnderTheCalendar() throws Exception {
        List<String> texts = AppHost.texts(chooseFilterMode(openAgenda(), "Timeline"));

        // The timeline's calendar opens on the event's first day, June 1 2026, a Monday.
        assertTrue(texts.toString(), texts.containsAll(List.of("JUNE 2026", "Mon", "1")));
        assertTrue(texts.toString(), texts.containsAll(List.of("Opening Keynote", "Parallel Workshop", "Building Event Apps")));
    }

    @Test
    public void alphabeticalModeGroupsByInitialWithAFastScrollLetterPerGroup() throws Exception {
        List<String> texts = AppHost.texts(chooseFilterMode(openAgenda(), "Alphabetical"));

        // Expected order of group headers and rows: each initial comes right before the sessions
        // that start with it.
        List<String> headersAndRows = List.of("B", "Building Event Apps", "O", "Opening Keynote", "P", "Parallel Workshop");
        // Compares each neighbouring pair's first position; for example, "B" must come before
        // "Building Event Apps", which must come before "O".
        for (int i = 1; i < headersAndRows.size(); i++) {
            assertTrue(texts.toString(), texts.indexOf(headersAndRows.get(i - 1)) < texts.indexOf(headersAndRows.get(i)));
        }
        // Each initial appears twice, once as the group header and once as the fast-scroll letter.
        for (String letter : List.of("B", "O", "P")) {
            assertEquals(texts.toString(), 2, Collections.frequency(texts, letter));
        }
    }

    @Test
    public void searchShowsRecentSessionsThenTheMatches() throws Exception {
        Activity top = openAgenda();
        // Opening the agenda records the sessions as recent in this order, which the search screen
        // uses for its popular list.
        assertEquals("2001,2003,2002,2004", FavoritesFragment.getRecentAgenda());
        // This options item opens the search screen, which first lists popular sessions before any
        // query is typed.
        Shadows.shadowOf(top).clickMenuItem(8912);
        top = AppHost.follow(top, 3);
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.containsAll(List.of("POPULAR SESSIONS", "Opening Keynote", "Parallel Workshop")));

        ((SearchView) AppHost.findOf(top.getWindow().getDecorView(), SearchView.class)).setQuery("Workshop", true);
        // Submitting "Workshop" keeps the two sessions that match it and drops Opening Keynote.
        texts = AppHost.texts(AppHost.follow(top, 3));

        assertTrue(texts.toString(), texts.containsAll(List.of("Parallel Workshop", "Building Event Apps")));
        assertTrue(texts.toString(), !texts.contains("Opening Keynote"));
    }

    /** The event keeps My agenda on the server; a signed-out user's star asks to sign in, as "lin". */
    private Activity signInFromTheStar(String session) throws Exception {
        // Sets the event's agenda setting `storelocally` to "0"; without it the star would save
        // locally instead of asking to sign in.
        api.table("100", "agendasettings").get(0).getAsJsonObject().addProperty("storelocally", "0");
        // Adds Lin as registrant 23001 of event 100, the identity the signed-in tests later check
        // on server and local rows.
        api.table("100", "registrants").add(JsonParser.parseString(
                "{\"id\": \"23001\", \"eventid\": \"100\", \"firstname\": \"Lin\", \"name\": \"Park\"}"));
        // The star opens the login screen, whose fields are filled before tapping Log in.
        Activity login = tapStar(openAgenda(), session);
        ((EditText) login.findViewById(R.id.login)).setText("lin@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // Logging in opens a sync screen; going back from it returns to the event's launcher,
        // where callers tap Agenda again.
        Activity sync = AppHost.tap(login, "Log in", 8);
        return AppHost.back(sync, login, 12);
    }

    @Test
    public void signedInStarAddsAndRemovesTheSessionOnTheServer() throws Exception {
        Activity top = signInFromTheStar("Opening Keynote");
        // The star that prompted sign-in is tapped again after signing in, this time saving the
        // session.
        top = tapStar(AppHost.tap(top, "Agenda", 5), "Opening Keynote");

        // The server row carries Lin's registrant ID, and the local copy is keyed by her ID rather
        // than the device ID.
        assertEquals("23001", api.myAgendaRows("100").get(0).getAsJsonObject().get("registrantid").getAsString());
        assertEquals(1, DatabaseHelper.countMatching("myagenda", "sessionid = ? AND registrantid = ?", new String[]{"2001", "23001"}));
        List<String> texts = AppHost.texts(top);
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "Opening Keynote"));

        // Starring the same session again and confirming with Yes asks the server to drop the row.
        top = AppHost.tapInDialog(tapStar(top, "Opening Keynote"), "Yes", 3);
        // The remove runs in the agenda's background loads; on a loaded machine it can take longer than the tap's wait.
        for (int i = 0; i < 5 && api.myAgendaRows("100").size() > 0; i++) {
            top = AppHost.follow(top, 1);
        }
        // Both the server row and the local row are gone once the loads finish.
        assertEquals(0, api.myAgendaRows("100").size());
        assertEquals(0, DatabaseHelper.countMatching("myagenda", "sessionid = ?", new String[]{"2001"}));
    }

    @Test
    public void signedInAgendaAsksTheServerWhichSessionsAreFull() throws Exception {
        // Turns on session registration for the event and makes the fourth fixture session, id
        // 2004, require registration with room for one.
        api.table("100", "events").get(0).getAsJsonObject().addProperty("sessionregistrationenabled", "1");
        api.table("100", "sessions").get(3).getAsJsonObject().addProperty("registrationrequired", "1");
        api.table("100", "sessions").get(3).getAsJsonObject().addProperty("maximumcapacity", "1");
        // Another registrant, 7001, already holds 2004, so one of one places is taken and the
        // session counts as full.
        api.myAgendaRows("100").add(JsonParser.parseString(
                "{\"id\": \"23901\", \"eventid\": \"100\", \"sessionid\": \"2004\", \"registrantid\": \"7001\"}"));

        Activity top = AppHost.tap(signInFromTheStar("Opening Keynote"), "Agenda", 5);

        // The signed-in agenda asked the server and stored `isfull` "1" for 2004.
        assertEquals("1", DatabaseHelper.queryFirstWhere("sessions", "id", "2004").getText("isfull"));
        List<String> texts = AppHost.texts(top);
        // The badge is the third text after the session's name in its row, so this index lands on
        // the Full label of Closing Panel.
        assertEquals(texts.toString(), "Full", texts.get(texts.indexOf("Closing Panel") + 3));
    }

    @Test
    public void pendingMeetingRequestsOpenFromTheBarAboveMyAgenda() throws Exception {
        // A launcher of module type 95 is added; with it the agenda shows the pending meeting
        // requests bar.
        api.table("100", "launchers").add(JsonParser.parseString(
                "{\"id\": \"23101\", \"eventid\": \"100\", \"moduletypeid\": \"95\", \"title\": \"Meetings\"}"));
        // `deepCopy` gives the request its own participants array; editing a shared one would also
        // change Partner Meeting's participant.
        JsonObject request = api.meetingRows("100").get(0).getAsJsonObject().deepCopy();
        request.addProperty("id", "23201");
        request.addProperty("name", "Product Demo");
        // The copy's first participant becomes Lin with a response still awaited, which makes it a
        // pending request for her.
        request.getAsJsonArray("participants").get(0).getAsJsonObject().addProperty("attendeeid", "23001");
        request.getAsJsonArray("participants").get(0).getAsJsonObject().addProperty("meetingstatus", "awaiting response");
        api.meetingRows("100").add(request);

        // The bar's label counts the one pending request; tapping it lists that request.
        Activity top = AppHost.tap(AppHost.tap(signInFromTheStar("Opening Keynote"), "Agenda", 5), "Pending meeting requests [1]", 3);

        List<String> texts = AppHost.texts(top);
        // Only Product Demo is pending for Lin; Partner Meeting belongs to another attendee and
        // stays out.
        assertTrue(texts.toString(), texts.contains("Meeting: Product Demo") && !texts.contains("Meeting: Partner Meeting"));
        assertEquals(1, DatabaseHelper.countMatching("persprog", "sessionid = ? AND attendeeid = ? AND meetingstatus = ?",
                new String[]{"23201", "23001", "awaiting response"}));
    }

    @Test
    public void signedInMyAgendaListsTheStarredSessionAndTheConfirmedMeeting() throws Exception {
        api.table("100", "launchers").add(JsonParser.parseString(
                "{\"id\": \"23101\", \"eventid\": \"100\", \"moduletypeid\": \"95\", \"title\": \"Meetings\"}"));
        // Makes Lin the first participant of meeting 7001, whose status is Confirmed, so it
        // belongs on her My agenda.
        api.meetingRows("100").get(0).getAsJsonObject().getAsJsonArray("participants").get(0).getAsJsonObject()
                .addProperty("attendeeid", "23001");

        Activity top = tapStar(AppHost.tap(signInFromTheStar("Opening Keynote"), "Agenda", 5), "Opening Keynote");
        List<String> texts = AppHost.texts(AppHost.tap(top, "My agenda", 3));

        // Opening Keynote shows twice, once in the sessions list and once on My agenda, next to
        // the confirmed meeting.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "Opening Keynote"));
        assertTrue(texts.toString(), texts.contains("Meeting: Partner Meeting"));
        assertEquals(1, DatabaseHelper.countMatching("myagenda", "sessionid = ? AND registrantid = ?", new String[]{"2001", "23001"}));
        assertEquals(1, DatabaseHelper.countMatching("persprog", "sessionid = ? AND attendeeid = ? AND meetingstatus = ?",
                new String[]{"7001", "23001", "Confirmed"}));
    }

    @Test
    public void timelineShowsTheSessionsWhenAConfirmedMeetingHasNoStartDate() throws Exception {
        api.table("100", "launchers").add(JsonParser.parseString(
                "{\"id\": \"23101\", \"eventid\": \"100\", \"moduletypeid\": \"95\", \"title\": \"Meetings\"}"));
        JsonObject meeting = api.meetingRows("100").get(0).getAsJsonObject();
        // Gives Lin's confirmed meeting an all-zero start date string; the timeline must still lay
        // out the other sessions.
        meeting.addProperty("startdate", "0000-00-00 00:00:00");
        meeting.getAsJsonArray("participants").get(0).getAsJsonObject().addProperty("attendeeid", "23001");

        List<String> texts = AppHost.texts(chooseFilterMode(AppHost.tap(signInFromTheStar("Opening Keynote"), "Agenda", 5), "Timeline"));

        assertTrue(texts.toString(), texts.containsAll(List.of("JUNE 2026", "Opening Keynote", "Parallel Workshop")));
    }

    @Test
    public void tappingASessionOpensItsDetail() throws Exception {
        // Tapping the row opens a detail screen named by the intent's `clazz` extra and carrying
        // the session ID.
        Activity top = AppHost.tap(openAgenda(), "Opening Keynote", 3);

        assertEquals(SessionDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals("2001", top.getIntent().getStringExtra("id"));
        // The detail's first four texts are the title, the time, the room and the speaker, in that
        // order.
        assertEquals(List.of("Opening Keynote", "09:30 - 10:30", "Main Hall", "Ada Lovelace"), AppHost.texts(top).subList(0, 4));
    }

    /** The day of the programme tests' sessions: a month from now, so their reminders lie ahead. */
    private static final String DAY = LocalDate.now().plusDays(30).toString();

    /**
     * The event has a personal programme (launcher 43) with local reminders; the parallel Opening Keynote and
     * Parallel Workshop are a month ahead. The user signs in and returns to the event's launcher.
     */
    private Activity signInWithAProgramme(String notAllowParallel) throws Exception {
        // Adds a personal-programme launcher, module type 43, titled My programme, so the session
        // detail offers to add to it.
        api.table("100", "launchers").add(JsonParser.parseString(
                "{\"id\": \"36001\", \"eventid\": \"100\", \"moduletypeid\": \"43\", \"title\": \"My programme\"}"));
        // Enables local reminders and sets whether parallel sessions are forbidden: "1" forbids
        // them, "0" allows them.
        api.table("100", "personalsettings").add(JsonParser.parseString("{\"id\": \"36101\", \"eventid\": \"100\", "
                + "\"launcherid\": \"36001\", \"allowlocalnotifications\": \"1\", \"notallowparallelsessions\": \"" + notAllowParallel + "\"}"));
        // Fixture sessions 0 and 2, Opening Keynote and Parallel Workshop, get the same 09:30 to
        // 10:30 slot on DAY, so they run in parallel.
        for (int i : new int[]{0, 2}) {
            api.table("100", "sessions").get(i).getAsJsonObject().addProperty("startdate", DAY + " 09:30:00");
            api.table("100", "sessions").get(i).getAsJsonObject().addProperty("enddate", DAY + " 10:30:00");
        }
        return signInFromTheStar("Opening Keynote");
    }

    /** From the launcher: the agenda, then the session's detail, where the user taps "Add to My programme". */
    private static Activity addFromTheDetail(Activity launcher, String session) throws Exception {
        // Three taps in order: Agenda on the launcher, the session's row, then the detail's add
        // button.
        return AppHost.tap(AppHost.tap(AppHost.tap(launcher, "Agenda", 5), session, 3), "Add to My programme", 3);
    }

    /**
     * Counts personal-programme rows for the session in event 100, whoever added them.
     */
    private static int inProgramme(String sessionId) {
        return DatabaseHelper.countMatching("persprog", "sessionid = ? AND eventid = ?", new String[]{sessionId, "100"});
    }

    private static AlarmManager alarms() {
        return (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void sessionDetailAddsTheSessionToTheProgrammeWithAReminderAndRemovesIt() throws Exception {
        Activity top = addFromTheDetail(signInWithAProgramme("0"), "Parallel Workshop");

        assertEquals(1, inProgramme("2003"));
        // The server row names the user as "u" followed by registrant ID 23001, with the session
        // as the object.
        assertEquals("{\"userid\":\"u23001\",\"object\":\"session\",\"objectid\":\"2003\"}", api.myProgramRows("100").get(0).toString());
        assertEquals(List.of("The session was added to My programme.", "OK"), AppHost.dialogTexts());
        // The session starts at 09:30 on DAY, so the reminder is due 15 minutes earlier, at 09:15,
        // read as Europe/Berlin local time.
        assertEquals(LocalDateTime.parse(DAY + "T09:15:00").atZone(ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli(),
                Shadows.shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);

        top = AppHost.tap(top, "Remove from My programme", 3);
        assertEquals(0, inProgramme("2003"));
        assertEquals(0, api.myProgramRows("100").size());
        // Removing the session also cancels its reminder, leaving no alarm scheduled.
        assertEquals(0, Shadows.shadowOf(alarms()).getScheduledAlarms().size());
        // After removal the detail's button offers adding again.
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Add to My programme"));
    }

    @Test
    public void withParallelSessionsForbiddenAddingOneAtTheSameTimeAsksToReplaceTheFirst() throws Exception {
        // Parallel sessions are forbidden, so adding Parallel Workshop after Opening Keynote must
        // first ask.
        Activity launcher = signInWithAProgramme("1");
        addFromTheDetail(launcher, "Opening Keynote");
        Activity top = addFromTheDetail(launcher, "Parallel Workshop");

        assertTrue(AppHost.dialogTexts().toString(),
                AppHost.dialogTexts().contains("You already have a session at this time. Replace it?"));
        // Nothing is added until the user answers Yes.
        assertEquals(0, inProgramme("2003"));
        top = AppHost.tapInDialog(top, "Yes", 3);
        assertEquals(0, inProgramme("2001"));
        assertEquals(1, inProgramme("2003"));
        // After the swap the server holds exactly one programme row, for 2003.
        assertEquals("2003", api.myProgramRows("100").get(0).getAsJsonObject().get("objectid").getAsString());
        assertEquals(1, api.myProgramRows("100").size());
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Remove from My programme"));
    }

    @Test
    public void theSessionTheOrganiserAssignedIsInTheProgrammeOnceAndBlocksAParallelOne() throws Exception {
        // Fixture session 1, Building Event Apps (id 2002), is moved into the same slot as the
        // parallel pair.
        api.table("100", "sessions").get(1).getAsJsonObject().addProperty("startdate", DAY + " 09:30:00");
        api.table("100", "sessions").get(1).getAsJsonObject().addProperty("enddate", DAY + " 10:30:00");
        Activity launcher = signInWithAProgramme("1");

        // Session 2002 is already in the programme as a mandatory row, without the user adding it.
        assertEquals(1, inProgramme("2002"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("persprog", "sessionid", "2002").getText("mandatory"));
        // A mandatory session is in the programme for good: its detail offers neither to add nor to remove it.
        List<String> texts = AppHost.texts(AppHost.tap(AppHost.tap(launcher, "Agenda", 5), "Building Event Apps", 3));
        // Checking the whole text list for "My programme" rules out both the add button and the
        // remove button.
        assertTrue(texts.toString(), texts.contains("Room A") && !texts.toString().contains("My programme"));

        addFromTheDetail(launcher, "Opening Keynote");
        // Because the blocking session is mandatory, the dialog only informs and offers no
        // replacement.
        assertEquals(List.of("You already have a session at this time.", "OK"), AppHost.dialogTexts());
        // Opening Keynote is added neither locally nor on the server.
        assertEquals(0, inProgramme("2001"));
        assertEquals(0, api.myProgramRows("100").size());
    }

    @Test
    public void theEventSyncMovesTheReminderOfAProgrammeSessionTheOrganiserMoved() throws Exception {
        addFromTheDetail(signInWithAProgramme("0"), "Parallel Workshop");
        // Moves Parallel Workshop's start to 11:00 on the server after it was added, then
        // relaunches so the event sync picks up the change.
        api.table("100", "sessions").get(2).getAsJsonObject().addProperty("startdate", DAY + " 11:00:00");

        AppHost.launch(null, 12);

        assertEquals(1, inProgramme("2003"));
        // Exactly one alarm remains, so the old 09:15 reminder was replaced rather than kept next
        // to the new one.
        assertEquals(1, Shadows.shadowOf(alarms()).getScheduledAlarms().size());
        // A start at 11:00 minus 15 minutes gives 10:45, again in Europe/Berlin time.
        assertEquals(LocalDateTime.parse(DAY + "T10:45:00").atZone(ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli(),
                Shadows.shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theProgrammeReminderShowsItsNotificationWhoseTapShowsTheSessionInItsEvent() throws Exception {
        addFromTheDetail(signInWithAProgramme("0"), "Parallel Workshop");

        // Delivers the alarm's saved broadcast intent by hand, as Robolectric does not fire alarms
        // on its own.
        AppHost.app().sendBroadcast(Shadows.shadowOf(Shadows.shadowOf(alarms()).getNextScheduledAlarm().operation).getSavedIntent());
        // Idling the main looper lets the receiver run and post its notification before it is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is the only notification posted, so the first one is it.
        Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Parallel Workshop", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals("Parallel Workshop starts in 15 minutes.", Shadows.shadowOf(shown).getContentText().toString());

        // Opening the notification's tap action leads to the session's detail.
        Activity top = AppHost.open(shown, 8);
        assertEquals(SessionDetailFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        // The tap also makes event 100 the current event.
        assertEquals("100", EventSession.getInstance().getEventId());
        List<String> texts = AppHost.texts(top);
        // The detail shows the session with its room and, since it is in the programme, the remove
        // button.
        assertTrue(texts.toString(), texts.containsAll(List.of("Parallel Workshop", "Room A", "Remove from My programme")));
    }
}
