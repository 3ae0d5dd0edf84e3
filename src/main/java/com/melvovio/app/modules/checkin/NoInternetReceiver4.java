/*
 * Reacts to a broadcast by showing a splash with the localized "no internet" message in a fixed
 * colour. Unless offline check-in is enabled for the overview fragment's event, it also makes the
 * search button unclickable and gives it a grey oval background. OnlineReceiver later restores the
 * button's clickability and background.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

class NoInternetReceiver4 extends BroadcastReceiver {
    final CheckinOverviewFragment fragment;
    final ImageView imageView;

    NoInternetReceiver4(CheckinOverviewFragment detailFragment, ImageView searchButton) {
        super();
        fragment = detailFragment;
        imageView = searchButton;
    }

    public void onReceive(Context context, Intent intent) {
        ViewStyler.showSplash(fragment.getActivity(), ThemeColors.getString("checkin_label_no_internet"),
                Color.parseColor("#F44336"));
        // With offline usage enabled for this event, the search button stays clickable and keeps
        // its current styling.
        if (!PrefsUtils.OfflineCheckIn.isOfflineUsage(context, fragment.eventId)) {
            imageView.setClickable(false);
            ShapeDrawable sd = new ShapeDrawable(new OvalShape());
            sd.getPaint().setColor(Color.parseColor("#eaeaea"));
            // The icon is retinted with navigationColor only when the navbar colour is white;
            // otherwise the existing drawable stays.
            if (ThemeColors.getColor("navbarColor") == Color.WHITE)
                imageView.setImageDrawable(ViewStyler.tintDrawableMultiply(fragment.getActivity(),
                        R.drawable.icon_search, ThemeColors.getColor("navigationColor")));
            imageView.setBackgroundDrawable(sd);
        }
    }
}
