/*
 * A click listener that flips NewsFragment's showInstagram flag, mirrors the flag in the view's
 * selected state and icon, and then calls the fragment's getGridView(). The clicked view must be
 * an ImageView, because it is cast to one.
 */
package com.melvovio.app.modules.social;

import android.view.View;
import android.widget.ImageView;

import com.melvovio.deutschepostag36783.R;

class InstagramToggleListener implements View.OnClickListener {

    final NewsFragment fragment;

    InstagramToggleListener(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showInstagram = !fragment.showInstagram;
        v.setSelected(fragment.showInstagram);
        if (fragment.showInstagram)
            ((ImageView) v).setImageResource(R.drawable.feed_instagram_on);
        else
            ((ImageView) v).setImageResource(R.drawable.feed_instagram);

        fragment.getGridView();
    }
}
