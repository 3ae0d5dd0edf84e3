package com.melvovio.app;

import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** A job test: the app behind the start-up check, with the API stand-in on the app's own setting (base_api_url). */
@RunWith(BehindCheckRunner.class)
public abstract class JobTestBase {

    protected ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.startFor(AppHost.app().getString(R.string.base_api_url));
    }

    @After
    public void stopApi() {
        api.stop();
    }
}
