/*
 * Handles taps on six filter icons of an ActivityFeedFragment2 and sends the resulting filter set
 * on to the feed. Each known view id flips one boolean flag on the owner and sets that flag's icon
 * to full opacity when on or 0.2 when off, so the icon shows the flag's state. After the switch,
 * for any view id at all, the activity's fragment in fl_view is looked up. All six flags are
 * passed to setFilters only when that fragment is an ActivityFeedFragment.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvovio.deutschepostag36783.R;

class FilterToggleListener implements View.OnClickListener {
    final ActivityFeedFragment2 owner;

    FilterToggleListener(ActivityFeedFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {
            // toggle_news flips organizerFilter. Each other id pairs with the flag and icon of the
            // matching name, such as iv_attendee with attendeeFilter.
            case R.id.toggle_news:
                owner.organizerFilter = !owner.organizerFilter;
                if (owner.organizerFilter) {
                    owner.organizerToggle.setAlpha(1);
                } else {
                    owner.organizerToggle.setAlpha(0.2f);
                }
                break;
            case R.id.iv_attendee:
                owner.attendeeFilter = !owner.attendeeFilter;
                if (owner.attendeeFilter) {
                    owner.attendeeToggle.setAlpha(1);
                } else {
                    owner.attendeeToggle.setAlpha(0.2f);
                }
                break;
            case R.id.iv_speaker:
                owner.speakerFilter = !owner.speakerFilter;
                if (owner.speakerFilter) {
                    owner.speakerToggle.setAlpha(1);
                } else {
                    owner.speakerToggle.setAlpha(0.2f);
                }
                break;
            case R.id.toggle_twitter:
                owner.twitterFilter = !owner.twitterFilter;
                if (owner.twitterFilter) {
                    owner.twitterToggle.setAlpha(1);
                } else {
                    owner.twitterToggle.setAlpha(0.2f);
                }
                break;
            case R.id.toggle_facebook:
                owner.facebookFilter = !owner.facebookFilter;
                if (owner.facebookFilter) {
                    owner.facebookToggle.setAlpha(1);
                } else {
                    owner.facebookToggle.setAlpha(0.2f);
                }
                break;
            case R.id.toggle_instagram:
                owner.instagramFilter = !owner.instagramFilter;
                if (owner.instagramFilter) {
                    owner.instagramToggle.setAlpha(1);
                } else {
                    owner.instagramToggle.setAlpha(0.2f);
                }
                break;
        }

        // Arguments go in the order organizer, attendee, speaker, twitter, facebook, instagram. If
        // fl_view holds another fragment or none, the new flags stay stored only on the owner.
        FragmentManager fm = owner.getActivity().getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fl_view);
        if (f instanceof ActivityFeedFragment) {
            ((ActivityFeedFragment) f).setFilters(owner.organizerFilter, owner.attendeeFilter, owner.speakerFilter,
                    owner.twitterFilter, owner.facebookFilter, owner.instagramFilter);
        }
    }
}
