package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melvovio.app.modules.agenda.AgendaFragment2;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The event's launcher: each module cell opens its screen. */
@RunWith(BehindCheckRunner.class)
public class LauncherTest {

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
    public void moduleCellOpensItsScreen() throws Exception {
        Activity top = AppHost.tap(AppHost.launch(null, 12), "Agenda", 5);

        assertEquals(BaseActivity.class, top.getClass());
        assertEquals(AgendaFragment2.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals("1001", top.getIntent().getStringExtra("launcherid"));
        assertTrue(((BaseActivity) top).getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof AgendaFragment2));
    }
}
