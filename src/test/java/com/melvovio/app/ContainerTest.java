package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.loopdcontainer.LoopdWizardActivity;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The container screens of the test build (buildType 1, selected by the mcc999 resources). */
@RunWith(BehindCheckRunner.class)
@Config(qualifiers = "mcc999")
public class ContainerTest {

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
    public void firstStartShowsTheWizard() throws Exception {
        Activity top = AppHost.launch(null, 6);

        assertEquals(LoopdWizardActivity.class, top.getClass());
        System.out.println("WIZARD " + AppHost.texts(top));
    }
}
