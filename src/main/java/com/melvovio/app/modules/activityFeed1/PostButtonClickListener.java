/*
 * Click handler for the feed's post button: a logged-in user gets the post-composing screen for
 * the fragment's current topic, and anyone else is sent to the login flow.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import com.melvovio.app.utils.Localization;

class PostButtonClickListener implements View.OnClickListener {
    final ActivityFeedFragment fragment;

    PostButtonClickListener(ActivityFeedFragment activityFeedFragment) {
        this.fragment = activityFeedFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.fragment.isUserLoggedIn()) {
            // The return keeps a logged-in user from also being sent to login below.
            this.fragment.openActivityScreen(2, Localization.ThemeColors.getLabel("activityfeed_action_post"), this.fragment.topicId);
            return;
        }
        this.fragment.redirectToLogin();
    }
}
