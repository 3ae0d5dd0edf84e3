package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.modules.checkin.CheckinMenuFragment;
import com.melvovio.app.modules.checkin.RegistrantSearchFragment;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The check-in module (type 93): menu, overview, registrant lists, check-in by hand and offline. */
@RunWith(BehindCheckRunner.class)
public class CheckInTest {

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
    public void searchAndCheckInByHand() throws Exception {
        Activity top = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Check-in", 5), "Summer Conference", 5);
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        assertEquals(RegistrantSearchFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        SearchView search = find(top.getWindow().getDecorView(), SearchView.class);
        search.setQuery("smith", true);
        top = AppHost.follow(top, 5);
        assertTrue(AppHost.texts(top).contains("Anna Smith"));
        assertFalse(AppHost.texts(top).contains("Ben Jones"));

        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        assertEquals("1", AppHost.texts(top).get(0));
        JsonObject stored = api.checkinRows("100", "checkins").get(0).getAsJsonObject();
        assertEquals("5001", stored.get("registrantid").getAsString());
        assertEquals("checkin", stored.get("action").getAsString());
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?",
                new String[]{"5001", "checkin", "1"}));
    }

    @Test
    public void offlineModeDownloadsAndChecksInLocally() throws Exception {
        Activity top = AppHost.tap(AppHost.tap(AppHost.launch(null, 12), "Check-in", 5), "Summer Conference", 5);
        top.findViewById(R.id.offline_switch).performClick();
        top = AppHost.follow(top, 5);
        assertTrue(PrefsUtils.OfflineCheckIn.isOfflineUsage(top, "100"));
        assertEquals(2, DatabaseHelper.countMatching("registrant", "eventid = ?", new String[]{"100"}));
        AppHost.setOnline(false);
        top.findViewById(R.id.search).performClick();
        top = AppHost.follow(top, 5);
        find(top.getWindow().getDecorView(), SearchView.class).setQuery("ben", true);
        top = AppHost.follow(top, 5);
        assertTrue(AppHost.texts(top).contains("Ben Jones"));
        top.findViewById(R.id.iv_check_in).performClick();
        top = AppHost.follow(top, 5);
        assertEquals("1", AppHost.texts(top).get(0));
        assertEquals(1, DatabaseHelper.countMatching("checkins", "registrantid = ? AND action = ? AND synced = ?",
                new String[]{"5002", "checkin", "0"}));
        assertEquals(0, api.checkinRows("100", "checkins").size());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuShowsEventAndSessions() throws Exception {
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Check-in", 5);

        assertEquals(CheckinMenuFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertTrue(AppHost.texts(top).containsAll(java.util.List.of("Summer Conference", "Agenda")));
    }
}
