/*
 * Flips the news fragment's showTwitter flag on each click, mirrors it in the clicked view's
 * selected state and icon, and then calls getGridView on the fragment.
 */
package com.melvovio.app.modules.social;

import android.view.View;
import android.widget.ImageView;

import com.melvovio.deutschepostag36783.R;

class TwitterToggleListener implements View.OnClickListener {
    final NewsFragment fragment;

    TwitterToggleListener(NewsFragment newsFragment) {
        this.fragment = newsFragment;
    }

    @Override
    public void onClick(View view) {
        NewsFragment newsFragment = this.fragment;
        newsFragment.showTwitter = !newsFragment.showTwitter;
        view.setSelected(this.fragment.showTwitter);
        if (this.fragment.showTwitter) {
            ((ImageView) view).setImageResource(R.drawable.feed_twitter_on);
        } else {
            ((ImageView) view).setImageResource(R.drawable.feed_twitter);
        }
        // Runs after both the flag and the icon have been updated.
        this.fragment.getGridView();
    }
}
