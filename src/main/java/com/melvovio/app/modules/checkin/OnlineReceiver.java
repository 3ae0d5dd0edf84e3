/*
 * Restores the overview after a broadcast: it hides the loading bar and makes the search button
 * clickable again on an oval background in the navbar colour. It then posts the fragment's syncRun
 * on its delayHandler.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

class OnlineReceiver extends BroadcastReceiver {
    final CheckinOverviewFragment fragment;
    final ImageView imageView;

    OnlineReceiver(CheckinOverviewFragment detailFragment, ImageView searchButton) {
        super();
        fragment = detailFragment;
        imageView = searchButton;
    }

    public void onReceive(Context context, Intent intent) {
        ViewStyler.hideLoadingBar(fragment.getActivity());

        imageView.setClickable(true);
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(ThemeColors.getColor("navbarColor"));
        // On a white navbar the search icon is tinted with navigationColor, as NoInternetReceiver4
        // does.
        if (ThemeColors.getColor("navbarColor") == Color.WHITE)
            imageView.setImageDrawable(ViewStyler.tintDrawableMultiply(fragment.getActivity(),R.drawable.icon_search, ThemeColors.getColor("navigationColor")));

        imageView.setBackgroundDrawable(background);
        // post rather than postDelayed queues syncRun to run as soon as the handler's looper
        // reaches it.
        fragment.delayHandler.post(fragment.syncRun);
    }
}
