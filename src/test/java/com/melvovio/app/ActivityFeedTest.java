/*
 * Robolectric tests that drive the activity feed the way a user would, through AppHost: launch the
 * app, tap visible texts, wait for the screen that opens, and then check both the texts on screen
 * and the rows DatabaseHelper stored from the sync. Tests that post or follow log in first through
 * loggedIn and get past the speakers and topics pages with loggedInFeed. inRow finds a control
 * inside the list row that shows a given text. startedIntent waits for an intent the app starts
 * without running it. The api field from the base class serves the event data and is queried for
 * what the app sent.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovio.app.modules.activityFeed1.FullScreenImageFragment;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The activity feed (module types 103/105), from its cell on the event's launcher. */
public class ActivityFeedTest extends JobTestBase {

    /**
     * Holds the files a test writes, such as the edited event data and the gallery picture, and
     * JUnit removes them after each test.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    @Test
    public void feedShowsTheEventsPostsAndTopicsFromTheSync() throws Exception {
        Activity launcher = AppHost.launch(null, 12);
        // Checked before the feed opens, so a failure here points at the sync rather than at the
        // feed screen.
        assertEquals(2, DatabaseHelper.countMatching("Topics", "eventid = ?", new String[]{"100"}));

        List<String> texts = AppHost.texts(AppHost.tap(launcher, "Activity Feed", 5));

        assertTrue(texts.toString(), texts.containsAll(List.of("General", "More topics", "Who joins for coffee?",
                "See you at the keynote", "Welcome to the Summer Conference! #summer")));
        // Counted in storage apart from the screen, so rows that are shown but not stored, or
        // stored twice, still fail the test.
        assertEquals(5, DatabaseHelper.count("ActivityFeed"));
    }

    @Test
    public void livePollsInTheirWindowShowAboveTheFeed() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);

        List<String> texts = AppHost.texts(feed);
        assertTrue(texts.toString(), texts.contains("Best keynote so far?"));
        // Both polls are flagged for the feed, as the next line checks, so the expired poll must
        // be left out because of its schedule and not because of the flag.
        assertFalse(texts.contains("Yesterday's poll"));
        assertEquals(2, DatabaseHelper.countMatching("votingpolls", "showinactivityfeed = ?", new String[]{"1"}));
    }

    @Test
    public void voteInTheLivePollIsKeptAndMarksThePollSubmitted() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);

        Activity voting = voteForClosingPanel(feed);

        assertTrue(AppHost.texts(voting).toString(), AppHost.texts(voting).contains("Thanks for voting!"));
        // The API now holds this vote as entry 3, the fourth vote on poll p1, and it names option
        // o3.
        assertEquals("o3", api.voting("100", "p1").getAsJsonArray("votes").get(3).getAsJsonObject().get("optionid").getAsString());
        assertEquals("1", DatabaseHelper.queryFirstWhere("votingpolls", "id", "p1").getText("isvotesubmitted"));
        // After the vote and a refresh, the poll in the feed offers its results in place of
        // voting.
        assertTrue(AppHost.texts(AppHost.pull(feed, 2)).contains("View results"));
    }

    @Test
    public void livePollResultsCountTheVote() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        voteForClosingPanel(feed);

        Activity results = AppHost.tap(AppHost.pull(feed, 2), "View results", 3);

        // The user's vote for the closing panel brings the total to 4, so Opening Keynote has 2 of
        // 4 = 50% and each other option has 1 of 4 = 25%.
        assertTrue(AppHost.texts(results).toString(), AppHost.texts(results).containsAll(List.of("Which keynote did you like best?",
                "Opening Keynote: 2 (50%)", "Building Event Apps: 1 (25%)", "Closing Panel: 1 (25%)", "Total votes: 4")));
    }

    @Test
    public void pollWithoutAReadableScheduleLeavesTheFeedOpen() throws Exception {
        // The copy keeps every other field of the first poll, so the empty schedule is the only
        // thing that differs. The feed must still open and show both the other poll and the posts.
        com.google.gson.JsonObject poll = api.table("100", "votingpolls").get(0).getAsJsonObject().deepCopy();
        poll.addProperty("id", "p3");
        poll.addProperty("name", "Coffee or tea?");
        poll.addProperty("scheduledfromtimestamp", "");
        poll.addProperty("scheduledtotimestamp", "");
        api.table("100", "votingpolls").add(poll);

        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);

        List<String> texts = AppHost.texts(feed);
        assertTrue(texts.toString(), texts.containsAll(List.of("Best keynote so far?", "Who joins for coffee?")));
    }

    /** The user writes the text in the composer and posts it; returns the feed again. */
    private static Activity post(Activity feed, String text) throws Exception {
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText(text);
        // Menu item 0 is the composer's send action. The same index posts in every test below.
        Shadows.shadowOf(composer).clickMenuItem(0);
        // The seconds argument bounds the wait for what the post starts. The test then goes back
        // to the feed and returns it, because callers read the refreshed list from it.
        return AppHost.back(AppHost.follow(composer, 3), feed, 3);
    }

    /** The user opens the feed's live poll, picks the closing panel and votes; returns the voting page. */
    private Activity voteForClosingPanel(Activity feed) throws Exception {
        Activity voting = AppHost.tap(feed, "Vote now", 3);
        // Picks the option first and then taps Vote. The page that remains on top is the one that
        // shows the thanks text.
        AppHost.tap(voting, "Closing Panel", 1);
        return AppHost.tap(voting, "Vote", 3);
    }

    @Test
    public void writePostShowsItInTheFeed() throws Exception {
        Activity feed = loggedInFeed();
        feed = post(feed, "Hello from the hall");

        assertTrue(AppHost.texts(feed).contains("Hello from the hall"));
        // The stored text is percent-encoded, so each space is saved as %20 while the screen shows
        // the plain text.
        assertEquals("Hello%20from%20the%20hall", myPost().getText("PostText"));
    }

    @Test
    public void plusSignInAPostIsShownAsWritten() throws Exception {
        Activity feed = loggedInFeed();
        feed = post(feed, "Coffee+cake at 3");

        // The plus sign must survive the encoding round trip rather than be read back as a space.
        assertTrue(AppHost.texts(feed).toString(), AppHost.texts(feed).contains("Coffee+cake at 3"));
    }

    @Test
    public void pickedLocationIsSentWithThePost() throws Exception {
        Activity feed = loggedInFeed();
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText("Arrived");
        // The location icon opens a picker. Menu item 1 there takes the typed place back to the
        // composer, which must then show it before posting.
        composer.findViewById(R.id.iv_location).performClick();
        Activity picker = AppHost.follow(composer, 2);

        ((EditText) picker.findViewById(R.id.et_location)).setText("Rome, Italy");
        Shadows.shadowOf(picker).clickMenuItem(1);
        AppHost.back(AppHost.follow(picker, 1), composer, 1);
        assertTrue(AppHost.texts(composer).toString(), AppHost.texts(composer).contains("Rome, Italy"));
        Shadows.shadowOf(composer).clickMenuItem(0);
        AppHost.back(AppHost.follow(composer, 3), feed, 2);

        // The comma and the space are stored percent-encoded: "Rome, Italy" becomes
        // Rome%2C%20Italy.
        assertEquals("Rome%2C%20Italy", myPost().getText("Location"));
    }

    @Test
    public void emptyPostIsNotSent() throws Exception {
        Activity feed = loggedInFeed();
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);

        // Sending with no text must leave the composer open and store nothing for registrant r1.
        Shadows.shadowOf(composer).clickMenuItem(0);
        AppHost.follow(composer, 2);

        assertFalse(composer.isFinishing());
        assertEquals(0, DatabaseHelper.countMatching("ActivityFeed", "RegistrantId = ?", new String[]{"r1"}));
    }

    @Test
    public void mentionSuggestsRegistrantsAndIsSentWithThePost() throws Exception {
        Activity feed = loggedInFeed();
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        EditText text = composer.findViewById(R.id.et_post_text);
        text.setText("Thanks ");
        // The cursor goes after the 7 characters of "Thanks ", and "@Bo" is inserted there as
        // typing would. The suggestion list then sees the prefix after the @.
        text.setSelection(7);
        text.getText().insert(7, "@Bo");
        AppHost.follow(composer, 2);

        AppHost.tap(composer, "Bob Baker", 1);
        Shadows.shadowOf(composer).clickMenuItem(0);
        AppHost.back(AppHost.follow(composer, 3), feed, 2);

        assertTrue(text.getText().toString(), text.getText().toString().contains("Bob"));
        // The mention is kept as registrant r2's quoted id in the Mentions field, not only as the
        // name in the text.
        assertTrue(myPost().getText("Mentions"), myPost().getText("Mentions").contains("\"r2\""));
    }

    @Test
    public void commentRaisesThePostsReplyCount() throws Exception {
        Activity feed = loggedInFeed();
        // Tapping the reply control in the coffee post's row opens the composer for a comment on
        // that post.
        inRow(feed, "Who joins for coffee?", R.id.view_reply).performClick();
        Activity composer = AppHost.follow(feed, 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText("I bring cookies");
        Shadows.shadowOf(composer).clickMenuItem(0);
        feed = AppHost.back(AppHost.follow(composer, 3), feed, 2);

        // The coffee post already has one comment, "Count me in", so the new one brings the shown
        // count to 2. It is stored as a child of post 8003.
        assertEquals("2", ((TextView) inRow(feed, "Who joins for coffee?", R.id.tv_reply)).getText().toString());
        assertEquals(1, DatabaseHelper.countMatching("ActivityFeed", "ParentPostId = ?", new String[]{"8003"}));
    }

    @Test
    public void likeAndUnlikeCountOnThePost() throws Exception {
        Activity feed = loggedInFeed();
        // The first tap likes the post and the second takes the like back. Each is checked on
        // screen and in storage.
        inRow(feed, "See you at the keynote", R.id.view_like).performClick();
        AppHost.follow(feed, 2);
        assertEquals("1", ((TextView) inRow(feed, "See you at the keynote", R.id.tv_like)).getText().toString());
        // The like is checked through the Like column and the unlike through LikeCount. Both must
        // follow the toggle.
        assertEquals("1", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "8002").getText("Like"));

        inRow(feed, "See you at the keynote", R.id.view_like).performClick();
        AppHost.follow(feed, 2);
        assertEquals("0", ((TextView) inRow(feed, "See you at the keynote", R.id.tv_like)).getText().toString());
        assertEquals("0", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "8002").getText("LikeCount"));
    }

    @Test
    public void likeOfflineSaysThereIsNoInternet() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        // The user is not logged in here, so with the connection off the like is refused with a
        // toast and the stored count stays 0.
        AppHost.setOnline(false);

        inRow(feed, "See you at the keynote", R.id.view_like).performClick();
        AppHost.follow(feed, 1);

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("0", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "8002").getText("LikeCount"));
    }

    @Test
    public void postDetailShowsItsComments() throws Exception {
        Activity detail = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "Who joins for coffee?", 3);

        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(List.of("Who joins for coffee?", "Count me in")));
        // Post 8004 is the coffee post's comment, so the detail page shows it under its parent.
        assertEquals("8003", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "8004").getText("ParentPostId"));
    }

    @Test
    public void likedByListsWhoLikedThePost() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        // Tapping the liker's name on the post's detail page opens the list of who liked it. The
        // PostLike row ties post 8001 to registrant r2.
        Activity likers = AppHost.tap(AppHost.tap(feed, "Welcome to the Summer Conference! #summer", 3), "Bob Baker", 3);

        assertTrue(AppHost.texts(likers).toString(), AppHost.texts(likers).contains("Bob Baker"));
        assertEquals("r2", DatabaseHelper.queryFirstWhere("PostLike", "PostId", "8001").getText("PostLikeUserId"));
    }

    @Test
    public void firstVisitOffersSpeakersToFollow() throws Exception {
        Activity speakers = loggedIn();

        // The first visit after login lands on the speakers page. Each tap on the status toggles
        // the label and the stored Following flag of speaker 3001 between 1 and 0.
        inRow(speakers, "Ada Lovelace", R.id.tv_status).performClick();
        AppHost.follow(speakers, 2);

        assertEquals("Unfollow", ((TextView) inRow(speakers, "Ada Lovelace", R.id.tv_status)).getText().toString());
        assertEquals("1", DatabaseHelper.queryFirstWhere("speakers", "id", "3001").getText("Following"));

        inRow(speakers, "Ada Lovelace", R.id.tv_status).performClick();
        AppHost.follow(speakers, 2);

        assertEquals("Follow", ((TextView) inRow(speakers, "Ada Lovelace", R.id.tv_status)).getText().toString());
        assertEquals("0", DatabaseHelper.queryFirstWhere("speakers", "id", "3001").getText("Following"));
    }

    @Test
    public void followedTopicJoinsTheStripAndShowsItsPosts() throws Exception {
        Activity topics = loggedIn();
        // Menu item 111 is the speakers page's Next, which leads to the topics page. Tapping
        // "Keynotes" there subscribes topic c1.
        Shadows.shadowOf(topics).clickMenuItem(111);
        topics = AppHost.follow(topics, 3);
        Activity page = AppHost.tap(topics, "Keynotes", 2);
        assertEquals("1", DatabaseHelper.queryFirstWhere("Topics", "id", "c1").getText("Subscribed"));
        // Menu item 1 is the topics page's Next and leads to the feed. There the topic strip now
        // has "Keynotes", which shows only that topic's posts.
        Shadows.shadowOf(page).clickMenuItem(1);
        Activity feed = AppHost.follow(page, 3);

        feed = AppHost.tap(feed, "Keynotes", 3);

        List<String> texts = AppHost.texts(feed);
        assertTrue(texts.toString(), texts.contains("See you at the keynote"));
        assertFalse(texts.contains("Who joins for coffee?"));
    }

    @Test
    public void scrollingToTheLastCommentAddsTheNextPageBelowTheFirst() throws Exception {
        // The server is stopped so it can be started again on the same base URL, serving an edited
        // copy of the event data.
        api.stop();
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/api/event-data.json"))).getAsJsonObject();
        JsonArray posts = data.getAsJsonArray("activityfeedposts");
        // "Count me in" and 30 more comments on the coffee post; the app asks for 25 a page.
        JsonObject comment = posts.get(5).getAsJsonObject();
        // Adds comments with post ids 8101 to 8130 and texts "Comment 1" to "Comment 30". Each
        // keeps the copied comment's parent, so all of them belong to the coffee post.
        for (int i = 1; i <= 30; i++) {
            JsonObject more = comment.deepCopy();
            more.addProperty("postid", String.valueOf(8100 + i));
            more.addProperty("text", "Comment " + i);
            posts.add(more);
        }
        java.io.File file = tmp.newFile("event-data.json");
        Files.writeString(file.toPath(), data.toString());
        api = ApiStandIn.startFor(AppHost.app().getString(R.string.base_api_url), file.toPath());
        Activity detail = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "Who joins for coffee?", 3);
        // The first page of 25 holds "Count me in" plus Comments 1 to 24, so Comment 25 can only
        // come from a second page.
        assertFalse(AppHost.texts(detail).contains("Comment 25"));

        // The comments sit at full height in the page's scroll view, so the user's scroll down reaches them as this event.
        java.lang.reflect.Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        // Calls dispatchOnScrolled by reflection with a downward scroll of 200 pixels, which runs
        // the list's scroll listeners as a real scroll would.
        scrolled.invoke(detail.findViewById(R.id.rv_comments), 0, 200);
        AppHost.follow(detail, 3);

        List<String> texts = AppHost.texts(detail);
        // The second page brings Comments 25 to 30, six items, and the first page must still be
        // shown above them.
        assertTrue(texts.toString(), texts.containsAll(List.of("Count me in", "Comment 24", "Comment 25", "Comment 30")));
    }

    @Test
    public void postersNameOpensTheirProfile() throws Exception {
        Activity detail = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "Who joins for coffee?", 3);

        Activity profile = AppHost.tap(detail, "Bob Baker", 3);

        // The profile opens in a host activity that gets the fragment's class name under "clazz"
        // and the registrant id under "id".
        assertEquals(com.melvovio.app.modules.attendee.AttendeeDetailFragment.class.getName(), profile.getIntent().getStringExtra("clazz"));
        assertEquals("r2", profile.getIntent().getStringExtra("id"));
    }

    @Test
    public void shareOffersThePost() throws Exception {
        Activity feed = loggedInFeed();
        // Storage permissions are granted up front, so the share runs without stopping at a
        // permission request.
        Shadows.shadowOf(AppHost.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

        inRow(feed, "Who joins for coffee?", R.id.ll_share).performClick();
        Intent chooser = startedIntent(feed);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Who joins for coffee?", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sortByMostPopularPutsTheLikedPostFirst() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        // Menu item 1 opens the sort dialog, and list item 1 picks most popular. Post 8001 has one
        // like, so it must move above the coffee post.
        Shadows.shadowOf(feed).clickMenuItem(1);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        sort.getListView().performItemClick(null, 1, 1);
        AppHost.follow(feed, 3);

        List<String> texts = AppHost.texts(feed);
        assertTrue(texts.toString(), texts.indexOf("Welcome to the Summer Conference! #summer") < texts.indexOf("Who joins for coffee?"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "8001").getText("LikeCount"));
    }

    @Test
    public void filterLeavesOutAttendeePosts() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        // Menu item 2 opens the filter panel, and its attendee toggle hides attendee posts. The
        // coffee post must go while the keynote post stays.
        Shadows.shadowOf(feed).clickMenuItem(2);
        feed.findViewById(R.id.iv_attendee).performClick();
        AppHost.follow(feed, 3);

        List<String> texts = AppHost.texts(feed);
        assertFalse(texts.toString(), texts.contains("Who joins for coffee?"));
        assertTrue(texts.contains("See you at the keynote"));
    }

    @Test
    public void hashtagInAPostListsThePostsWithIt() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        Activity detail = AppHost.tap(feed, "Welcome to the Summer Conference! #summer", 3);

        // The hashtag span opens a list keyed by the tag without its '#', holding only posts that
        // carry it.
        Activity hashtag = tapSpan(detail, "Welcome to the Summer Conference! #summer", "#summer", 3);

        assertEquals("summer", hashtag.getIntent().getStringExtra("KEY_EXTRA_DATA"));
        List<String> texts = AppHost.texts(hashtag);
        assertTrue(texts.toString(), texts.contains("Welcome to the Summer Conference! #summer"));
        assertFalse(texts.contains("Who joins for coffee?"));
    }

    @Test
    public void linkInAPostOpensTheBrowser() throws Exception {
        Activity detail = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "Slides: https://example.com/slides", 3);

        // tapSpanIntent reads the started intent at once and starts nothing, so the browser is
        // checked through its action and data only.
        Intent browser = tapSpanIntent(detail, "Slides: https://example.com/slides", "https://example.com/slides");

        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/slides", browser.getDataString());
    }

    @Test
    public void tweetInTheFeedOpensOnTwitter() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        Shadows.shadowOf(feed).clickMenuItem(2);
        // The toggle_twitter control in the filter panel brings tweets into the feed. Their detail
        // page links to the status built from the post's id, 24001.
        feed.findViewById(R.id.toggle_twitter).performClick();
        Activity detail = AppHost.tap(AppHost.follow(feed, 3), "Live from the keynote", 3);

        detail.findViewById(R.id.view_on_social).performClick();
        Intent browser = startedIntent(detail);

        assertEquals("https://twitter.com/melvovio/status/24001", browser.getDataString());
        assertEquals("twitter", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "24001").getText("SourceType"));
    }

    @Test
    public void postImageOpensFullScreen() throws Exception {
        Activity feed = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);

        // Tapping a row's image opens the full-screen fragment with the image's URL as an extra.
        // The viewer also shows the poster's name.
        inRow(feed, "Our venue", R.id.iv_post_image).performClick();
        Activity viewer = AppHost.follow(feed, 2);

        assertEquals(FullScreenImageFragment.class.getName(), viewer.getIntent().getStringExtra("clazz"));
        assertEquals("http://127.0.0.1:18080/api/images/venue.png", viewer.getIntent().getStringExtra("KEY_IMAGE_URL"));
        assertTrue(AppHost.texts(viewer).toString(), AppHost.texts(viewer).contains("Event Team"));
    }

    @Test
    public void shareRightAfterPostingOffersTheNewPost() throws Exception {
        Activity feed = loggedInFeed();
        Shadows.shadowOf(AppHost.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText("Great day");
        // Switching on sharing before sending makes the post open the share page for the new post.
        // Its id must match the stored row.
        composer.findViewById(R.id.iv_share_post_on_social_media).performClick();
        Shadows.shadowOf(composer).clickMenuItem(0);
        Activity share = AppHost.follow(composer, 3);

        assertEquals(com.melvovio.app.modules.activityFeed1.SharePostFragment.class.getName(), share.getIntent().getStringExtra("clazz"));
        assertEquals(myPost().getText("PostId"), share.getIntent().getStringExtra("id"));
        assertTrue(AppHost.texts(share).toString(), AppHost.texts(share).contains("Great day"));
        // Menu item 77 on the share page starts a chooser for the post's text, and the other share
        // button starts a chooser too.
        Shadows.shadowOf(share).clickMenuItem(77);
        Intent chooser = startedIntent(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Great day", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.view_share_on_facebook).performClick();
        assertEquals(Intent.ACTION_CHOOSER, startedIntent(share).getAction());
    }

    @Test
    public void postWithAPictureFromTheGalleryUploadsIt() throws Exception {
        java.io.File picture = tmp.newFile("booth.png");
        // A blank 4x3 PNG stands in the gallery's one image. GalleryProvider hands out its path.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        GalleryProvider.path = picture.getPath();
        // Registered under the authority test.gallery, the one the picked content URI below uses.
        org.robolectric.Robolectric.setupContentProvider(GalleryProvider.class, "test.gallery");
        Activity feed = loggedInFeed();
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText("Our booth");

        composer.findViewById(R.id.iv_picture).performClick();
        AppHost.tapInDialog(AppHost.follow(composer, 1), "Open gallery", 2);
        // Answers the app's ACTION_PICK request as the gallery would, with the provider's image
        // URI.
        Shadows.shadowOf(composer).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://test.gallery/images/1")));
        AppHost.follow(composer, 2);
        assertEquals(View.VISIBLE, composer.findViewById(R.id.iv_post_image).getVisibility());
        Shadows.shadowOf(composer).clickMenuItem(0);
        feed = AppHost.back(AppHost.follow(composer, 3), feed, 3);

        assertEquals(View.VISIBLE, inRow(feed, "Our booth", R.id.iv_post_image).getVisibility());
        assertEquals("picture", myPost().getText("Type"));
        // The stored size is the picture's own, 4 by 3, and the uploaded bytes must reach the API.
        assertEquals("4x3", myPost().getText("width") + "x" + myPost().getText("height"));
        assertTrue(api.feedImage(myPost().getText("PostId")).length > 0);
        // The booth picture is loaded back at 4x3 and the venue image at 400x300, comparing the
        // bitmap sizes the two rows hold.
        assertEquals("4x3", shown(inRow(feed, "Our booth", R.id.iv_post_image)));
        assertEquals("400x300", shown(inRow(feed, "Our venue", R.id.iv_post_image)));
    }

    @Test
    public void postWithAPhotoFromTheCameraUploadsIt() throws Exception {
        Activity feed = loggedInFeed();
        Shadows.shadowOf(AppHost.app()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText("Snapshot");
        composer.findViewById(R.id.iv_picture).performClick();
        AppHost.follow(composer, 1);
        // List item 0 of the picture dialog takes a photo, which starts the camera intent read
        // next.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);

        Intent camera = Shadows.shadowOf(composer).getNextStartedActivity();
        android.net.Uri shot = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes the photo where the camera would. The URI's path with its "/external/" prefix
        // removed is taken as relative to external storage, so "/external/x.png" becomes x.png
        // there.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), shot.getPath().substring("/external/".length())));
        // The camera result carries no data, so the app has to read the photo from the output file
        // it chose itself.
        Shadows.shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, null);
        Shadows.shadowOf(AppHost.follow(composer, 3)).clickMenuItem(0);
        feed = AppHost.back(AppHost.follow(composer, 3), feed, 3);

        assertEquals(View.VISIBLE, inRow(feed, "Snapshot", R.id.iv_post_image).getVisibility());
        assertTrue(api.feedImage(myPost().getText("PostId")).length > 0);
    }

    /** The device's gallery: its one image's file path under MediaStore's DATA column. */
    public static class GalleryProvider extends android.content.ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates sees the path the test set
         * beforehand.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with the single DATA column holding the path, whatever URI,
            // projection or selection is asked for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // The gallery is only read, so insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The next activity the app starts within 5 s (a chooser, a browser) without starting it. */
    private static Intent startedIntent(Activity activity) throws Exception {
        Intent started = null;
        // Up to 50 rounds, each advancing the main looper by 100 ms (5 s of looper time in all)
        // and sleeping 40 ms so background threads can finish. It returns null if nothing was
        // started.
        for (int i = 0; i < 50 && started == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(40);
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** The user taps the part of the text view's text that reads part; returns the activity on top after. */
    private static Activity tapSpan(Activity activity, String text, String part, int seconds) throws Exception {
        TextView view = (TextView) AppHost.find(activity, text);
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Compares the trimmed text each clickable span covers with part and calls its onClick
            // as a tap would. It fails when no span matches.
            if (part.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim())) {
                span.onClick(view);
                return AppHost.follow(activity, seconds);
            }
        }
        throw new AssertionError("no link on \"" + part + "\"");
    }

    private static Intent tapSpanIntent(Activity activity, String text, String part) throws Exception {
        TextView view = (TextView) AppHost.find(activity, text);
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (part.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim())) {
                span.onClick(view);
                // Reads the started intent at once without idling, so only intents the click
                // starts right away are seen.
                return Shadows.shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no link on \"" + part + "\"");
    }

    /** The logged-in user's (Mia's, registrant r1) latest post as stored. */
    private static com.melvovio.app.utils.ContentRecord myPost() {
        // Comments carry their parent's id, as 8004 does, so matching on an empty ParentPostId
        // keeps them out of the result.
        return DatabaseHelper.queryFirstMatching("ActivityFeed", "RegistrantId = ? AND ParentPostId = ?", new String[]{"r1", ""});
    }

    /** The user opens the feed, is sent to log in by "What's on your mind?", logs in and opens the feed again. */
    private static Activity loggedIn() throws Exception {
        // "What's on your mind?" opens the login screen for a user who is not logged in.
        Activity login = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "What's on your mind?", 1);
        ((EditText) login.findViewById(R.id.login)).setText("mia.muster@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // Logging in goes through the splash screen. Back then returns to the screen that holds
        // the feed cell, which is tapped again.
        Activity splash = AppHost.tap(login, "Log in", 5);
        return AppHost.tap(AppHost.back(splash, login, 10), "Activity Feed", 5);
    }

    /** Logged in; the first visit offers the speakers, then the topics to follow, "Next" goes on each time. */
    private static Activity loggedInFeed() throws Exception {
        Activity page = loggedIn();
        // Menu item 111 is Next on the speakers page and menu item 1 is Next on the topics page.
        // Both are needed before the feed shows.
        Shadows.shadowOf(page).clickMenuItem(111);
        page = AppHost.follow(page, 3);
        Shadows.shadowOf(page).clickMenuItem(1);
        return AppHost.follow(page, 3);
    }

    /** The size of the picture the image view shows, loaded from the API stand-in. */
    private static String shown(View view) {
        // Expects a BitmapDrawable, and any other drawable fails the test with a cast error.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The view with that id in the list row that shows the text. */
    private static View inRow(Activity activity, String text, int id) {
        View view = AppHost.find(activity, text);
        // Climbs from the text's view to the nearest ancestor that contains the id, which is taken
        // as the row holding that text.
        while (view != null && view.findViewById(id) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            // Reaching the top without finding the id fails and lists every text on screen, so a
            // missing row shows what was shown instead.
            throw new AssertionError("no row shows \"" + text + "\" in " + AppHost.texts(activity));
        }
        return view.findViewById(id);
    }
}
