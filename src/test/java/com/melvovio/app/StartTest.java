/*
 * Launches the app through AppHost and checks where each start ends: on event 100's Launcher after
 * the start-up sync, on the Splash when it is destroyed at once or when a first start is offline,
 * and on a BaseActivity inbox for a notification tap. The tests needing stored data first run a
 * full online launch and finish it, so that the database already holds the event.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import org.junit.Test;

import java.util.List;

/** The start behind the start-up check: launcher intent, start-up sync, the event's launcher. */
public class StartTest extends JobTestBase {

    @Test
    public void launcherIntentSyncsAndEndsOnTheEventsLauncher() throws Exception {
        Activity top = AppHost.launch(null, 12);

        assertEquals(Launcher.class, top.getClass());
        List<String> texts = AppHost.texts(top);
        for (String cell : new String[]{"Agenda", "Activity Feed", "Ask a Question", "Check-in", "News", "Favorites"}) {
            assertTrue(cell + " in " + texts, texts.contains(cell));
        }
        assertEquals("Summer Conference", DatabaseHelper.queryFirstWhere("events", "id", "100").getText("name"));
        assertEquals(7, DatabaseHelper.countMatching("launchers", "eventid = ?", new String[]{"100"}));
    }

    @Test
    public void leavingTheSplashAtOnceStartsNoSyncOrScreenAfter() throws Exception {
        Activity splash = AppHost.launch(null, 0);
        // Destroying the splash before following it must leave no sync or next screen behind: the
        // splash stays on top and no event row is stored.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(splash);

        Activity top = AppHost.follow(splash, 6);

        assertEquals(splash, top);
        assertEquals(0, DatabaseHelper.count("events"));
    }

    @Test
    public void offlineFirstStartShowsUnableToConnect() throws Exception {
        AppHost.setOnline(false);
        Activity top = AppHost.launch(null, 6);

        assertEquals(Splash.class, top.getClass());
        assertEquals(View.VISIBLE, top.findViewById(R.id.unable).getVisibility());
        // The label is expected to show its resource key as text, not a worded message.
        assertEquals("splash_label_unable_to_connect",
                ((TextView) top.findViewById(R.id.unable_to_connect_label)).getText().toString());
        assertEquals(0, DatabaseHelper.count("events"));
    }

    @Test
    public void offlineStartWithStoredDataOpensTheEvent() throws Exception {
        // This online launch stores event 100; finishing it lets the next launch start afresh from
        // the splash.
        AppHost.launch(null, 12).finish();
        AppHost.setOnline(false);

        Activity top = AppHost.launch(null, 8);

        assertEquals(Launcher.class, top.getClass());
        assertEquals("100", top.getIntent().getStringExtra("eventid"));
        assertTrue(AppHost.texts(top).contains("Agenda"));
    }

    @Test
    public void notificationTapOpensTheEventsInbox() throws Exception {
        AppHost.launch(null, 12).finish();
        // These extras mark a tapped notification for event 100's inbox conversation, which must
        // route the start to BaseActivity rather than the Launcher.
        Bundle notification = new Bundle();
        notification.putBoolean("notificationClicked", true);
        notification.putString("eventid", "100");
        notification.putString("messageid", "m1");
        notification.putString("conversationId", "inbox-100");

        Activity top = AppHost.launch(notification, 6);

        assertEquals(BaseActivity.class, top.getClass());
        assertTrue(top.getIntent().getBooleanExtra("iseventinbox", false));
        assertTrue(AppHost.texts(top).contains("Inbox"));
    }
}
