/*
 * Click listener that flips the fragment's showFacebook flag, mirrors the new value in the clicked
 * view's selected state and its on or off Facebook icon, then calls the fragment's getGridView;
 * the clicked view must be an ImageView.
 */
package com.melvovio.app.modules.social;

import android.view.View;
import android.widget.ImageView;

import com.melvovio.deutschepostag36783.R;

class ToggleClickListener implements View.OnClickListener {
    final NewsFragment fragment;

    ToggleClickListener(NewsFragment newsFragment) {
        this.fragment = newsFragment;
    }

    @Override
    public void onClick(View v) {
       fragment.showFacebook = !fragment.showFacebook;
        v.setSelected(fragment.showFacebook);

        if (fragment.showFacebook)
            ((ImageView) v).setImageResource(R.drawable.feed_facebook_on);
        else
            ((ImageView) v).setImageResource(R.drawable.feed_facebook);
        fragment.getGridView();


    }
}
