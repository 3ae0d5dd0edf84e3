/*
 * Builds the help page in code: the "screen" argument picks two label keys, and each label becomes
 * a themed text row in a padded vertical column inside a scroll view.
 */
package com.melvovio.app.modules.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Localization;

/**
 * Help page (Navigator.HELP_SCREEN) of the screen the "screen" argument names: the check-in scanner
 * ("checkin") or lead scanning ("lead"), explained in the event's labels that those screens use.
 */
public class HelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact value "lead" picks the lead texts; any other value, or a missing one,
        // shows the check-in texts.
        String[] keys = "lead".equals(getArgumentsBundle().getString("screen"))
                ? new String[]{"leadtracking_label_explain_scan_code", "leadtracking_label_explain_email_leads"}
                : new String[]{"checkin_label_explain_scan_code", "checkin_label_search_for_attendees"};
        // Converts 16 dp to pixels; at density 2.0 this is 32 px, and the cast truncates
        // fractions.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(padding, padding, padding, padding);
        // A ScrollView takes a single child, so the rows are added to the LinearLayout.
        scroll.addView(rows);
        for (String key : keys) {
            TextView text = new TextView(inflater.getContext());
            text.setText(Localization.ThemeColors.getString(key));
            text.setTextColor(Localization.ThemeColors.getColor("textcolor"));
            // Bottom padding only, so the gap between labels matches the outer padding.
            text.setPadding(0, 0, 0, padding);
            rows.addView(text);
        }
        return scroll;
    }
}
