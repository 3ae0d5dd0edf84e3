/*
 * Shows the leaderboard's static info screen. It inflates its layout, fills the points label, the
 * description and the info image's content description with localized strings looked up by key
 * through ThemeColors, and logs a screen view once the host activity is created.
 */
package com.melvovio.app.modules.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

public class LeaderboardInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_leader_board_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_points)).setText(ThemeColors.getString("leaderboard_label_points"));

        ((TextView) view.findViewById(R.id.tv_desc)).setText(ThemeColors.getString("leaderboard_label_info_text"));
        view.findViewById(R.id.iv_info).setContentDescription(ThemeColors.getString("general_label_image"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity exists, so the view is logged each time this fragment's
        // view is built.
        Navigator2.logView(this, Navigator2.buildViewData("104", "info", null));
    }
}
