/*
 * Passes each mention query from the Spyglass tokenizer to the post fragment, which fetches
 * suggestions for the typed keywords, and reports a single bucket, "Registrant", back to the
 * tokenizer.
 */
package com.melvovio.app.modules.activityFeed1;

import java.util.Arrays;
import java.util.List;

import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

class RegistrantKeysProvider implements QueryTokenReceiver {

    final ActivityFeedPostFragment owner;

    RegistrantKeysProvider(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public List<String> onQueryReceived(QueryToken request) {
        owner.fetchSuggestions(request.getKeywords());
        return Arrays.asList("Registrant");
    }
}
