/*
 * Robolectric tests that drive the Ask a Question module as a user would, through AppHost: launch
 * the app, tap cells, sessions, rows, menu items and dialog buttons, then assert on three things
 * at once: the texts on screen, the question JSON that api holds, and the rows the app stored
 * through DatabaseHelper. Every change to api's tables has to happen before the launch, since the
 * app reads them as it starts and opens screens. The helpers build on one another: openModule
 * gives the landing list, openSession the question list of SESSION, and row and press act on one
 * question's list row. Moderator and speaker tests first sign in through the ratings module with
 * signInWithPendingQuestion.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovio.app.modules.askaquestion.AddQuestionFragment;
import com.melvovio.app.modules.askaquestion.AnswerQuestionFragment;
import com.melvovio.app.modules.askaquestion.QuestionInfoFragment;
import com.melvovio.app.modules.askaquestion.AskQuestionFragment;
import com.melvovio.app.modules.askaquestion.QuestionListFragment;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** The Ask a question module (types 102/106), from its cell on the event's launcher. */
public class AskAQuestionTest extends JobTestBase {

    /**
     * Must match the "name" of the session added before each test exactly, because AppHost.tap
     * finds the view whose whole text equals it.
     */
    private static final String SESSION = "Open Q&A with the Team";

    /**
     * Runs before every test, so session 2005 is in api's sessions table before any launch. Its
     * "allowqanda" of "1" is what puts it on the module's landing list, while the other agenda
     * sessions stay off it. The add appends, so this session is the last entry of the table.
     */
    @Before
    public void addQandASession() {
        // The Q&A session of these tests; the agenda's own sessions have no Q&A.
        api.table("100", "sessions").add(JsonParser.parseString("{\"id\": \"2005\", \"eventid\": \"100\", \"name\": \"Open Q&A with the Team\", "
                + "\"date\": \"02/06/2026\", \"startdate\": \"2026-06-02 14:30:00\", \"enddate\": \"2026-06-02 15:15:00\", \"starttime\": \"14h30\", "
                + "\"endtime\": \"15h15\", \"location\": \"Room B\", \"meeting\": \"0\", \"allowqanda\": \"1\", \"allowsessionrating\": \"1\", "
                + "\"allowsessionreview\": \"1\"}"));
    }

    /**
     * The launch is followed for 12 seconds so the launcher screen is filled; the tap on the
     * module's cell is then followed for 5 seconds and yields the module's landing activity.
     */
    private static Activity openModule() throws Exception {
        return AppHost.tap(AppHost.launch(null, 12), "Ask a Question", 5);
    }

    /**
     * Linear search of api.questions() on "question_description". It returns the JsonObject held
     * in that list itself, so a change made through it (a vote added, for instance) changes what
     * api holds; callers that want a new question deepCopy it first. Returns null when no
     * description matches.
     */
    private JsonObject standInQuestion(String description) {
        for (com.google.gson.JsonElement question : api.questions()) {
            if (description.equals(question.getAsJsonObject().get("question_description").getAsString())) {
                return question.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list row showing that question. */
    /** What the stand-in holds in the question's field. */
    private String held(String question, String field) {
        // Throws NullPointerException when no question has that description or the field is
        // absent; the value is read as a string, e.g. "approved" or "1".
        return standInQuestion(question).get(field).getAsString();
    }

    /** The user taps the button on the question's row, and the app sends it. */
    private static void press(Activity list, String question, int button) throws Exception {
        // performClick runs the button's listener directly; the 3 seconds of follow let the app
        // send the change and redraw. The activity follow returns is dropped, so callers keep
        // using the same list.
        row(list, question).findViewById(button).performClick();
        AppHost.follow(list, 3);
    }

    /**
     * Only looks at the rows the RecyclerView has laid out, not at every adapter item; the tests
     * that call it run with the h1280dp qualifier, a tall screen on which all the session's rows
     * fit.
     */
    private static View row(Activity list, String question) {
        RecyclerView rows = list.findViewById(R.id.recycle_view_questions);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (question.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_question)).getText())) {
                return rows.getChildAt(i);
            }
        }
        // Listing the shown texts in the error tells what was on screen when the row was missing.
        throw new AssertionError("no row shows " + question + " in " + AppHost.texts(list));
    }

    /**
     * A launcher cell of module type 106, titled "Ratings", at order 4; added to the launchers
     * table before a launch, it shows up on the launcher screen.
     */
    private static final String RATINGS_LAUNCHER =
            "{\"id\": \"1106\", \"eventid\": \"100\", \"moduletypeid\": \"106\", \"title\": \"Ratings\", \"order\": \"4\"}";

    /**
     * The event moderates in one step and one question waits. The user signs in where the ratings module sends a
     * signed-out user (a session tap, as the event wants no anonymous ratings); the app starts again, signed in.
     */
    private Activity signInWithPendingQuestion(String login, String registrantId, String role) throws Exception {
        // The registrant the login will resolve to; the role given ("moderator" or "speaker")
        // decides which actions the question list offers, and moderatorOpensTheSession checks that
        // the signed-in id is this one.
        api.table("100", "registrants").add(JsonParser.parseString("{\"id\": \"" + registrantId
                + "\", \"eventid\": \"100\", \"firstname\": \"Mia\", \"name\": \"Moder\", \"reg_roles\": [\"" + role + "\"]}"));
        // Turns on one-step moderation in the first question settings row, so a "pending" question
        // is left for a moderator to act on.
        api.table("100", "questionsettings").get(0).getAsJsonObject().addProperty("moderation", "onestep");
        api.table("100", "launchers").add(JsonParser.parseString(RATINGS_LAUNCHER));
        // "anonymous" of "0" is what makes a session tap in the ratings module lead a signed-out
        // user to the login screen.
        api.table("100", "ratingsnreviewssettings").add(JsonParser.parseString(
                "{\"id\": \"rr100\", \"eventid\": \"100\", \"anonymous\": \"0\", \"allowsessionratings\": \"1\"}"));
        // A deep copy, so question 5001 stays as it was; the copy keeps its other fields, session
        // 2005 among them, and gets its own id 5003, the status "pending", a new description and
        // creation time.
        JsonObject pending = standInQuestion("Will the slides be shared?").deepCopy();
        pending.addProperty("question_questionid", "5003");
        pending.addProperty("question_questionstatus", "pending");
        pending.addProperty("question_description", "Can we get the recording?");
        pending.addProperty("question_timestampcreated", "2026-06-02 14:59:00");
        api.questions().add(pending);

        // Launch, tap the Ratings cell, then tap the session; the activity on top after that is
        // the login screen.
        Activity loginScreen = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Ratings", 5), SESSION, 3);
        ((EditText) loginScreen.findViewById(R.id.login)).setText(login);
        ((EditText) loginScreen.findViewById(R.id.password)).setText("secret");
        // Log in is followed for 8 seconds and returns the activity the login started; back hands
        // that activity's result to the login screen and follows for 12 seconds, so the activity
        // returned is the one on top after the app starts again.
        Activity sync = AppHost.tap(loginScreen, "Log in", 8);
        return AppHost.back(sync, loginScreen, 12);
    }

    /**
     * The assert on the stored registrant id makes a failed sign-in show up here and not as a
     * missing moderator button later.
     */
    private Activity moderatorOpensTheSession() throws Exception {
        Activity list = AppHost.tap(AppHost.tap(signInWithPendingQuestion("mia@example.com", "7001", "moderator"),
                "Ask a Question", 5), SESSION, 5);
        assertEquals("7001", ModuleFlags.UserSession.getRegistrantId(list));
        return list;
    }

    private static Activity openSession() throws Exception {
        return AppHost.tap(openModule(), SESSION, 5);
    }

    /**
     * The intent extra "clazz" names the fragment the generic activity hosts. "JUN 2" and "02:30
     * PM" come from the startdate 2026-06-02 14:30:00: 14:30 on a 12-hour clock is 2:30 PM. The
     * keynote must be absent because its session has no Q&A.
     */
    @Test
    public void landingListsTheQandASessions() throws Exception {
        Activity top = openModule();

        assertEquals(AskQuestionFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains(SESSION) && texts.contains("JUN 2") && texts.contains("02:30 PM"));
        assertTrue(texts.toString(), !texts.contains("Opening Keynote"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("sessions", "id", "2005").getText("allowqanda"));
    }

    @Test
    public void landingListsASessionWhoseStartHasNoTime() throws Exception {
        // The last entry is session 2005, since the @Before add appended it; its startdate becomes
        // a date with no time.
        JsonObject session = api.table("100", "sessions").get(api.table("100", "sessions").size() - 1).getAsJsonObject();
        session.addProperty("startdate", "2026-06-01");

        List<String> texts = AppHost.texts(openModule());

        // The row still shows 02:30 PM, and the database keeps the date-only startdate as it was
        // sent.
        assertTrue(texts.toString(), texts.contains(SESSION) && texts.contains("02:30 PM"));
        assertEquals("2026-06-01", DatabaseHelper.queryFirstWhere("sessions", "id", "2005").getText("startdate"));
    }

    /**
     * The question list of the session is opened with the session's id in its intent, and question
     * 5001 from api is stored with that session id.
     */
    @Test
    @Config(qualifiers = "h1280dp")
    public void sessionOpensItsQuestionsFromTheServer() throws Exception {
        Activity top = AppHost.tap(openModule(), SESSION, 5);

        assertEquals(QuestionListFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals("2005", top.getIntent().getStringExtra("sessionid"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("Will the slides be shared?") && texts.contains("Grace Hopper"));
        assertEquals("2005", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("question_sessionid"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void failedFetchKeepsTheStoredQuestions() throws Exception {
        // The first visit stores the session's two questions; back returns to the landing activity
        // so the same screen can be tapped again.
        Activity landing = openModule();
        AppHost.back(AppHost.tap(landing, SESSION, 5), landing, 2);
        // From here on every question/get request to api fails, so the second visit cannot replace
        // what was stored.
        api.fail("question/get", "Service unavailable");

        AppHost.back(AppHost.tap(landing, SESSION, 5), landing, 2);

        // Both stored questions survive the failed fetch.
        assertEquals(2, DatabaseHelper.countMatching("question", "question_sessionid = ?", new String[]{"2005"}));
        // Offline, the third visit can only show what the database holds, and both questions are
        // listed.
        AppHost.setOnline(false);
        List<String> texts = AppHost.texts(AppHost.tap(landing, SESSION, 5));
        assertTrue(texts.toString(), texts.contains("Will the slides be shared?") && texts.contains("Is there an offline mode?"));
    }

    @Test
    public void askAQuestionSignedOut() throws Exception {
        // Signed out, the add screen asks for name and company as well as the question.
        Activity list = AppHost.tap(openModule(), SESSION, 5);
        Activity add = AppHost.tap(list, "Type your question", 4);
        assertEquals(AddQuestionFragment.class.getName(), add.getIntent().getStringExtra("clazz"));
        ((EditText) add.findViewById(R.id.et_name_attendee)).setText("Alan Turing");
        ((EditText) add.findViewById(R.id.et_company_attendee)).setText("Bletchley");
        ((EditText) add.findViewById(R.id.tv_question)).setText("How does sync work offline?");

        // Menu item 9000 of the add screen sends the question; 4 seconds let the request reach
        // api, which then holds it with the asker's name and session 2005.
        AppHost.menu(add, 9000, 4);

        JsonObject held = standInQuestion("How does sync work offline?");
        assertEquals("Alan Turing", held.get("question_askedbyname").getAsString());
        assertEquals("2005", held.get("question_sessionid").getAsString());
        assertTrue(add.isFinishing());
        // back hands the finished add screen's result to the list, which then shows the new
        // question and has it stored.
        list = AppHost.back(add, list, 4);
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("How does sync work offline?"));
        assertEquals("Alan Turing", DatabaseHelper.queryFirstWhere("question", "question_description",
                "How does sync work offline?").getText("question_askedbyname"));
    }

    /**
     * A question of blanks only counts as empty: the message shows, the add screen does not
     * finish, and api still holds only its two questions.
     */
    @Test
    public void emptyQuestionIsRefused() throws Exception {
        Activity add = AppHost.tap(openSession(), "Type your question", 4);
        ((EditText) add.findViewById(R.id.et_name_attendee)).setText("Alan Turing");
        ((EditText) add.findViewById(R.id.et_company_attendee)).setText("Bletchley");
        ((EditText) add.findViewById(R.id.tv_question)).setText("   ");

        AppHost.menu(add, 9000, 1);

        assertTrue(AppHost.texts(add).toString(), AppHost.texts(add).contains("Please fill in your question."));
        assertTrue(!add.isFinishing());
        assertEquals(2, api.questions().size());
    }

    /**
     * The like button toggles: the first press gives a like count of 1, one "like" entry in the
     * question's votes and a stored like_count of 1; the second press takes the vote back (votes
     * empty, count 0); the dislike press then gives a dislike count of 1 and a "dislike" vote.
     */
    @Test
    @Config(qualifiers = "h1280dp")
    public void likeUnlikeAndDislikeAQuestion() throws Exception {
        Activity list = openSession();

        press(list, "Will the slides be shared?", R.id.iv_like_question_attendee);

        assertEquals("1", ((TextView) row(list, "Will the slides be shared?").findViewById(R.id.tv_likeCount_question_attendee)).getText().toString());
        assertEquals("like", standInQuestion("Will the slides be shared?").getAsJsonObject("votes").get("").getAsString());
        assertEquals("1", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("like_count"));

        press(list, "Will the slides be shared?", R.id.iv_like_question_attendee);

        assertEquals(0, standInQuestion("Will the slides be shared?").getAsJsonObject("votes").size());
        assertEquals("0", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("like_count"));

        press(list, "Will the slides be shared?", R.id.iv_dislike_question_attendee);

        assertEquals("1", ((TextView) row(list, "Will the slides be shared?").findViewById(R.id.tv_DislikeCount_question_attendee)).getText().toString());
        assertEquals("dislike", standInQuestion("Will the slides be shared?").getAsJsonObject("votes").get("").getAsString());
        assertEquals("1", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("dislike_count"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void sortByPopularity() throws Exception {
        // One like from "r1" is added to question 5001 before the session opens; without it, the
        // default order puts the offline-mode question first, as the first assert checks.
        standInQuestion("Will the slides be shared?").getAsJsonObject("votes").addProperty("r1", "like");
        Activity list = openSession();
        assertTrue(AppHost.texts(list).indexOf("Is there an offline mode?") < AppHost.texts(list).indexOf("Will the slides be shared?"));

        // Menu item 2361 opens the sort dialog; picking "Most popular" moves 5001, with its one
        // like, above 5002.
        AppHost.menu(list, 2361, 2);
        AppHost.tapInDialog(list, "Most popular", 4);

        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.indexOf("Will the slides be shared?") < texts.indexOf("Is there an offline mode?"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("like_count"));
    }

    @Test
    public void helpScreenExplainsTheIcons() throws Exception {
        // Menu item 2362 opens the help screen, whose intent asks it to explain the like icon; its
        // texts are only printed, not checked.
        Activity help = AppHost.menu(openSession(), 2362, 3);

        assertEquals(QuestionInfoFragment.class.getName(), help.getIntent().getStringExtra("clazz"));
        assertTrue(help.getIntent().getBooleanExtra("showlike", false));
        System.out.println("HELP " + AppHost.texts(help));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void questionDetailShowsTheSpeakersAnswer() throws Exception {
        // Tapping a question's text opens its detail, with the question's id 5002 in the intent
        // and the answer held for it shown.
        Activity detail = AppHost.tap(openSession(), "Is there an offline mode?", 4);

        assertEquals(AnswerQuestionFragment.class.getName(), detail.getIntent().getStringExtra("clazz"));
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Is there an offline mode?") && texts.contains("Yes, the app keeps the event on the device."));
        assertEquals("5002", detail.getIntent().getStringExtra("questionid"));
    }

    @Test
    public void pagingLoadsTheNextQuestions() throws Exception {
        // Twelve copies of 5001 with ids 6000 to 6011 bring the session to 14 questions, 2 plus
        // 12.
        for (int i = 0; i < 12; i++) {
            JsonObject question = standInQuestion("Will the slides be shared?").deepCopy();
            question.addProperty("question_questionid", String.valueOf(6000 + i));
            question.addProperty("question_description", "Question " + i);
            api.questions().add(question);
        }
        Activity list = openSession();
        RecyclerView rows = list.findViewById(R.id.recycle_view_questions);
        // The first fetch loads one page of 10.
        assertEquals(10, rows.getAdapter().getItemCount());

        // Scrolling to position 9, the last item of the page, and following 4 seconds loads the
        // rest, 4 more, so 14 items show and 14 rows are stored.
        rows.scrollToPosition(9);
        AppHost.follow(list, 4);

        assertEquals(14, rows.getAdapter().getItemCount());
        assertEquals(14, DatabaseHelper.countMatching("question", "question_sessionid = ?", new String[]{"2005"}));

        // One frame scrolled back to the top: binding the top row keeps one page below it.
        rows.scrollToPosition(0);
        // Measuring at the exact current size and laying out at the current bounds runs one layout
        // pass right away, without waiting on the looper, so the top row is bound before the
        // assert.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        assertEquals(11, rows.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshOfflineSaysNoInternet() throws Exception {
        Activity list = openSession();
        // Offline is set after the session opened, so only the refresh meets the missing network.
        AppHost.setOnline(false);

        // The refresh listener is called directly; the stored questions stay at 2.
        AppHost.pull(list, 2);

        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("No internet connection"));
        assertEquals(2, DatabaseHelper.countMatching("question", "question_sessionid = ?", new String[]{"2005"}));
    }

    @Test
    public void searchNarrowsTheSessions() throws Exception {
        // The second session of the table, "Building Event Apps" (id 2002, as the last assert
        // shows), gets Q&A too, so the landing lists two sessions.
        api.table("100", "sessions").get(1).getAsJsonObject().addProperty("allowqanda", "1");
        Activity landing = openModule();
        assertTrue(AppHost.texts(landing).contains("Building Event Apps"));

        MenuItem search = ((Toolbar) AppHost.findOf(landing.getWindow().getDecorView(), Toolbar.class)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("team", false);
        AppHost.follow(landing, 1);

        List<String> texts = AppHost.texts(landing);
        assertTrue(texts.toString(), texts.contains(SESSION) && !texts.contains("Building Event Apps"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("sessions", "id", "2002").getText("allowqanda"));
    }

    @Test
    public void speakerTabOpensTheSpeakersQuestions() throws Exception {
        // A Speakers cell, type 40, at order 5, and Q&A allowed for the first speaker, id 3001.
        api.table("100", "launchers").add(JsonParser.parseString(
                "{\"id\": \"1040\", \"eventid\": \"100\", \"moduletypeid\": \"40\", \"title\": \"Speakers\", \"order\": \"5\"}"));
        api.table("100", "speakers").get(0).getAsJsonObject().addProperty("allowqanda", "1");
        // A question addressed to the speaker alone: its session id is blank and its speaker id is
        // 3001, under a new id 5100.
        JsonObject toSpeaker = standInQuestion("Will the slides be shared?").deepCopy();
        toSpeaker.addProperty("question_questionid", "5100");
        toSpeaker.addProperty("question_sessionid", "");
        toSpeaker.addProperty("question_speakerid", "3001");
        toSpeaker.addProperty("question_description", "What did you compute first?");
        api.questions().add(toSpeaker);

        // The Speakers tab is tapped on the module's landing; tapping the speaker then opens a
        // question list with speakerid 3001 in its intent, showing the question sent to that
        // speaker.
        Activity speakers = AppHost.tap(openModule(), "Speakers", 3);
        Activity list = AppHost.tap(speakers, "Ada Lovelace", 5);

        assertEquals(QuestionListFragment.class.getName(), list.getIntent().getStringExtra("clazz"));
        assertEquals("3001", list.getIntent().getStringExtra("speakerid"));
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("What did you compute first?"));
        assertEquals("3001", DatabaseHelper.queryFirstWhere("question", "id", "5100").getText("question_speakerid"));
    }

    @Test
    public void ratingsModuleRatesASession() throws Exception {
        api.table("100", "launchers").add(JsonParser.parseString(RATINGS_LAUNCHER));
        // "anonymous" of "1" lets a signed-out user rate, so the session tap opens the rating
        // dialog at once and not a login.
        api.table("100", "ratingsnreviewssettings").add(JsonParser.parseString("{\"id\": \"rr100\", \"eventid\": \"100\", "
                + "\"anonymous\": \"1\", \"allowsessionratings\": \"1\", \"allowsessionreviews\": \"1\", \"showratings\": \"1\"}"));
        Activity ratings = AppHost.tap(AppHost.launch(null, 12), "Ratings", 5);
        assertEquals("106", ratings.getIntent().getStringExtra("moduletypeid"));

        AppHost.tap(ratings, SESSION, 2);
        android.app.Dialog form = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((RatingBar) AppHost.findOf(form.getWindow().getDecorView(), RatingBar.class)).setRating(4);
        ((EditText) AppHost.findOf(form.getWindow().getDecorView(), EditText.class)).setText("Great answers");
        AppHost.tapInDialog(ratings, "OK", 2);

        // The rating of 4 is stored as "4.0", and both the rating and the review are keyed by the
        // session id 2005.
        assertEquals("4.0", DatabaseHelper.queryFirstWhere("ratings", "ratingid", "2005").getText("ownrating"));
        assertEquals("Great answers", DatabaseHelper.queryFirstWhere("reviews", "reviewid", "2005").getText("review"));
        assertTrue(AppHost.texts(ratings).toString(), AppHost.texts(ratings).contains(SESSION));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void moderatorApprovesSendsToSpeakerAndPullsBack() throws Exception {
        Activity list = moderatorOpensTheSession();

        // Approve sets "approved" both in api and in the stored question.
        press(list, "Can we get the recording?", R.id.rel_approve_question_moderator);
        assertEquals("approved", held("Can we get the recording?", "question_questionstatus"));
        assertEquals("approved", DatabaseHelper.queryFirstWhere("question", "id", "5003").getText("question_questionstatus"));

        // The send-to-speaker button toggles: the first press sets "senttospeaker", the second
        // returns the question to "pending".
        press(list, "Can we get the recording?", R.id.rel_send_to_speaker_question_moderator);
        assertEquals("senttospeaker", held("Can we get the recording?", "question_questionstatus"));

        press(list, "Can we get the recording?", R.id.rel_send_to_speaker_question_moderator);
        assertEquals("pending", held("Can we get the recording?", "question_questionstatus"));
        assertEquals("pending", DatabaseHelper.queryFirstWhere("question", "id", "5003").getText("question_questionstatus"));

        // Deny sets "denied".
        press(list, "Can we get the recording?", R.id.rel_deny_question_moderator);
        assertEquals("denied", held("Can we get the recording?", "question_questionstatus"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void moderatorFiltersModeratedQuestions() throws Exception {
        Activity list = moderatorOpensTheSession();
        assertTrue(AppHost.texts(list).contains("Can we get the recording?"));

        // The "Moderated" filter keeps only questions a moderator has acted on: pending 5003
        // leaves the list and the database, while approved 5001 stays.
        AppHost.tap(list, "Moderated", 4);

        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), !texts.contains("Can we get the recording?") && texts.contains("Will the slides be shared?"));
        assertEquals(0, DatabaseHelper.countMatching("question", "id = ?", new String[]{"5003"}));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void moderatorDeletesAQuestionInEditMode() throws Exception {
        Activity list = moderatorOpensTheSession();
        // The delete icon stays hidden until edit mode is on.
        assertEquals(View.GONE, row(list, "Can we get the recording?").findViewById(R.id.iv_delete_question).getVisibility());

        // Menu item 2363 turns edit mode on; the delete is confirmed with "Yes" in the dialog.
        AppHost.menu(list, 2363, 2);
        row(list, "Can we get the recording?").findViewById(R.id.iv_delete_question).performClick();
        AppHost.tapInDialog(list, "Yes", 4);

        // api marks the question deleted with "1", while the app removes it from both its database
        // and its list.
        assertEquals("1", held("Can we get the recording?", "question_isdeleted"));
        assertEquals(0, DatabaseHelper.countMatching("question", "id = ?", new String[]{"5003"}));
        assertTrue(!AppHost.texts(list).contains("Can we get the recording?"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void moderatorMarksAnsweredAndBack() throws Exception {
        Activity list = moderatorOpensTheSession();

        // The mark button toggles answered: the first press sets "1", the second "0", in api and
        // in the stored question.
        press(list, "Will the slides be shared?", R.id.rel_mark_as_question_moderator);
        assertEquals("1", held("Will the slides be shared?", "question_isanswered"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("question_isanswered"));

        press(list, "Will the slides be shared?", R.id.rel_mark_as_question_moderator);
        assertEquals("0", held("Will the slides be shared?", "question_isanswered"));
        assertEquals("0", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("question_isanswered"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void moderatorShowsOnTheExternalScreenAndRemoves() throws Exception {
        Activity list = moderatorOpensTheSession();

        // The send-to-screen button toggles the same way: "1", then "0".
        press(list, "Will the slides be shared?", R.id.rel_send_to_screen_question_moderator);
        assertEquals("1", held("Will the slides be shared?", "question_showonexternalscreen"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("question_showonexternalscreen"));

        press(list, "Will the slides be shared?", R.id.rel_send_to_screen_question_moderator);
        assertEquals("0", held("Will the slides be shared?", "question_showonexternalscreen"));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void speakerAnswersAQuestion() throws Exception {
        // Speaker 3001 is tied to registrant 7002 and, through speaker_session, to session 2005
        // before the sign-in, so the speaker who signs in gets that session's questions.
        api.table("100", "speakers").get(0).getAsJsonObject().addProperty("registrantid", "7002");
        api.table("100", "speaker_session").add(JsonParser.parseString("{\"id\": \"ss1\", \"speakerid\": \"3001\", \"sessionid\": \"2005\"}"));
        Activity list = AppHost.tap(AppHost.tap(signInWithPendingQuestion("ada@example.com", "7002", "speaker"),
                "Ask a Question", 5), SESSION, 5);
        // A pending question is not shown to the speaker.
        assertTrue(AppHost.texts(list).toString(), !AppHost.texts(list).contains("Can we get the recording?"));

        Activity detail = AppHost.tap(list, "Will the slides be shared?", 4);
        assertEquals(AnswerQuestionFragment.class.getName(), detail.getIntent().getStringExtra("clazz"));
        ((EditText) detail.findViewById(R.id.edit_text_answer)).setText("Yes, after the talk.");
        // Menu item 9012 sends the typed answer; api then holds it with "question_isanswered" of
        // "1", and the stored question has the answer.
        AppHost.menu(detail, 9012, 4);

        assertEquals("Yes, after the talk.", held("Will the slides be shared?", "question_answer"));
        assertEquals("1", held("Will the slides be shared?", "question_isanswered"));
        assertEquals("Yes, after the talk.", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("question_answer"));
    }
}
