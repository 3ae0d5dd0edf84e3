package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The activity feed (module types 103/105), from its cell on the event's launcher. */
@RunWith(BehindCheckRunner.class)
public class ActivityFeedTest {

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
    public void feedShowsPosts() throws Exception {
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5);
        System.out.println("TEXTS " + AppHost.texts(top));
        assertEquals(BaseActivity.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("Who joins for coffee?"));
        assertEquals(3, com.melvovio.app.utils.database.DatabaseHelper.count("ActivityFeed"));
    }

    @Test
    public void writePostShowsItInTheFeed() throws Exception {
        Activity feed = loggedInFeed();
        Activity composer = AppHost.tap(feed, "What's on your mind?", 2);
        ((EditText) composer.findViewById(R.id.et_post_text)).setText("Hello from the hall");
        Shadows.shadowOf(composer).clickMenuItem(0);
        feed = AppHost.returnResult(AppHost.follow(composer, 3), feed, 3);
        System.out.println("TEXTS " + AppHost.texts(feed));
        assertTrue(AppHost.texts(feed).contains("Hello from the hall"));
        assertEquals("r1", DatabaseHelper.queryFirstWhere("ActivityFeed", "PostId", "9005").getText("RegistrantId"));
    }

    /** The user opens the feed, is sent to log in by "What's on your mind?", logs in and opens the feed again. */
    private static Activity loggedInFeed() throws Exception {
        Activity login = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Activity Feed", 5), "What's on your mind?", 1);
        ((EditText) login.findViewById(R.id.login)).setText("mia@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        Activity splash = AppHost.tap(login, "Log in", 5);
        return AppHost.tap(AppHost.returnResult(splash, login, 10), "Activity Feed", 5);
    }
}
