package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.melvovio.app.modules.favorites.FavoritesFragment;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Favorites (74), leaderboard (104) and attendee detail (91) from their launcher cells. */
@RunWith(BehindCheckRunner.class)
public class ModulesTest {

    private ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.startFor(AppHost.app().getString(R.string.base_api_url));
    }

    @After
    public void stopApi() {
        api.stop();
    }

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
}
