package com.melvovio.app.modules.activityFeed1;

import java.util.Arrays;
import java.util.List;

import lib.client.core.core.lib.Request;
import lib.client.core.core.lib.lib.KeysProvider;

class RegistrantKeysProvider implements KeysProvider {

    final ActivityFeedPostFragment owner;

    RegistrantKeysProvider(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public List<String> getKeys(Request request) {
        // Passes the request key to the owner before answering. The keys returned are always just
        // "Registrant".
        owner.syncRegistrant(request.getKey());
        return Arrays.asList("Registrant");
    }
}
