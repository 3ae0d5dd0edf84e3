/*
 * Click handler that flips the clicked view's selected state and swaps the fragment's share toggle
 * image between an unchecked drawable and the fragment's check icon.
 */
package com.melvovio.app.modules.activityFeed1;

import androidx.core.content.ContextCompat;
import android.view.View;

import com.melvovio.deutschepostag36783.R;

class CheckToggleListener implements View.OnClickListener
{

	final ActivityFeedPostFragment feed;
	CheckToggleListener(ActivityFeedPostFragment fragment)
	{
		feed = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// The view's selected flag alone decides which image comes next, so it is flipped together
		// with the icon.
		if (v.isSelected()) {
            v.setSelected(false);
            feed.shareToggleView.setImageDrawable(ContextCompat.getDrawable((feed.getContext()), R.drawable.ic_uncheck));
        } else {
            v.setSelected(true);
            feed.shareToggleView.setImageDrawable(feed.checkIcon);
        }
	}

}
