/*
 * Turns the outcome of a check-in or check-out scan into feedback on the host CheckinFragment. On
 * success it looks the code up in the local tables and builds one upper-case line from the
 * registrant's name, status and categories. It adds that line as a coloured banner and, in
 * scanwithdetailpages mode, opens the detail fragment. Errors either open that detail page or fill
 * the parent fragment's error view. Direction, colours and mode all come from the host's fields.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.deutschepostag36783.R;

import java.util.List;

class CheckinScanCallback implements CheckinCounts.ScanDoneCallback {

    final CheckinFragment host;

    CheckinScanCallback(CheckinFragment checkinFragment) {
        host = checkinFragment;
    }

    /**
     * The container is passed to inflate only for layout parameters; the view is attached below,
     * and only when the container exists.
     */
    private void addResultView(String text, int color) {
        LayoutInflater inflater = LayoutInflater.from(host.getActivity());
        TextView resultTextView = (TextView) inflater.inflate(R.layout.view_scan_result, host.scanResultContainer, false);
        resultTextView.setText(text);
        resultTextView.setBackgroundColor(color);
        if (host.scanResultContainer != null) {
            host.scanResultContainer.addView(resultTextView);
            Thread removeViewThread = new RemoveViewDelayThread(this, resultTextView);
            removeViewThread.start();
            // Keeps at most four banners: adding a fifth drops the oldest one, at index 0.
            if (host.scanResultContainer.getChildCount() > 4) {
                host.scanResultContainer.removeViewAt(0);
            }
        }
    }

    @Override
    public void onScanSuccess(String scancode, boolean alreadyCheckedIn) {

        // A scan can finish after the fragment has left its activity; in that case nothing is
        // shown.
        if (host.getActivity() == null)
            return;

        String newSC = scancode;
        // Strips a leading usr or USR so the code matches with or without it. For example, usr123
        // gives newSC 123, compare1 usr123 and compare2 USR123. replace removes every occurrence,
        // not only the prefix.
        if (scancode.indexOf("usr") == 0) {
            newSC = scancode.replace("usr", "");
        }
        if (scancode.indexOf("USR") == 0) {
            newSC = newSC.replace("USR", "");
        }
        String compare1 = "usr" + newSC;
        String compare2 = "USR" + newSC;
        // Quotes are doubled so the scanned code stays inside the SQL string literals
        String escapedScancode = scancode.replace("'", "''");
        String escapedNewSC = newSC.replace("'", "''");
        String escapedCompare1 = compare1.replace("'", "''");
        // Looks in registrant first and falls back to tmp_registrant when no row with an id is
        // found; compare2 is passed as the query's separate argument.
        ContentRecord values = DatabaseHelper.queryFirstWhere("registrant", "scancode == '" + escapedScancode + "' OR scancode == '" + escapedNewSC + "' OR scancode == '" + escapedCompare1 + "' OR scancode", compare2);
        if(!values.hasValue("id")) {
            values = DatabaseHelper.queryFirstWhere("tmp_registrant", "scancode == '" + escapedScancode + "' OR scancode == '" + escapedNewSC + "' OR scancode == '" + escapedCompare1 + "' OR scancode", compare2);
        }

        String name = "";
        // When either name part is present, the parts are joined with a space; otherwise the raw
        // scanned code stands in for the name.
        if (values.hasValue("name") || values.hasValue("firstname")) {
            name = StringUtils.joinWithSpace(values.getText("firstname"), values.getText("name"));
        } else {
            name = scancode;
        }

        // Appends the localized status; a first check-in, for example, gives the name followed by
        // the checked-in label.
        if (host.isCheckIn) {
            if (alreadyCheckedIn) {
                name = name + " " + Localization.ThemeColors.getString("checkin_label_alreadychecked_in");
            } else {
                name = name + " " + Localization.ThemeColors.getString("checkin_label_checked_in");
            }
        } else {
            name = name + " " + Localization.ThemeColors.getString("checkin_label_checked_out");
        }

        String registrantId = values.getText("id");
        List<ContentRecord> dbCategories = DatabaseHelper.queryWhereOrdered("registrantcategory", "registrantid",registrantId);
        String categories = "";
        // Joins category names with a comma and space, so VIP and Press give "VIP, Press".
        for (int c = 0; c < dbCategories.size(); c++) {
            if (!categories.equals("")) {
                categories += ", ";
            }
            categories += dbCategories.get(c).getText("name");
        }

        String result = "";
        // Categories go on a second line only when there is at least one.
        if (categories.equals("")) {
            result = name;
        } else {
            result = name + "\n" + categories;
        }

        result = result.toUpperCase();

        // Carries the registrant id, the parent and a result code to the detail page; the intent
        // is opened only in scanwithdetailpages mode.
        Intent showIntent = new Intent();
        showIntent.putExtra("id", values.getText("id"));
        showIntent.putExtra("parenttype", host.parentType);
        showIntent.putExtra("parentid", host.parentId);

        // An already checked-in registrant gets the amber colour and a new check-in gets green.
        if (host.isCheckIn) {
            if (alreadyCheckedIn) {
                addResultView(result, host.alreadyCheckedInColor);

                showIntent.putExtra("result", "RESULT_ALREADY_CHECK_IN");
            } else {
                addResultView(result, host.checkInColor);
                showIntent.putExtra("result", "RESULT_CHECK_IN_SUCCESS");
            }
        } else {
            // For fastscan, a check-out banner uses the fast-scan colour instead of errorColor.
            int checkOutColor = host.errorColor;
            if ("fastscan".equals(host.scanType)) {
                checkOutColor = host.fastScanColor;
            }
            addResultView(result, checkOutColor);
            showIntent.putExtra("result", "RESULT_CHECK_OUT_SUCCESS");
        }

        if ("scanwithdetailpages".equals(host.scanType)) {
            Navigator.openClass(host.getActivity(), showIntent, CheckInDetailFragment.class, Localization.ThemeColors.getString("checkin_title_detail"));
        } else {
            AppConfig.Dev.logTagged("CheckIn Scan", "Skipping checkIn Type as its not with detail");
        }
    }

    @Override
    public void onScanError(String scancode, String registrantId, String message) {
        errorCheckedIn(scancode, message, registrantId);
    }

    private void errorCheckedIn(String scancode, String error, String registrantId) {

        if (host.getActivity() == null)
            return;

        // The error view lives in the parent fragment, so without one there is nowhere to show it.
        Fragment frag = host.getParentFragment();
        if (frag == null)
            return;

        // Only an invalid-registrant error opens the detail page, and only in scanwithdetailpages
        // mode; both the plain text and the RESULT_ code count as that error.
        if ("scanwithdetailpages".equals(host.scanType) && ("Invalid registrant".equals(error) || "RESULT_INVALID_REGISTRANT".equals(error))) {
            Intent showIntent = new Intent();
            showIntent.putExtra("id", registrantId);
            showIntent.putExtra("result","RESULT_INVALID_REGISTRANT");
            showIntent.putExtra("error",error);
            Navigator.openClass(host.getActivity(), showIntent, CheckInDetailFragment.class, Localization.ThemeColors.getString("checkin_title_detail"));
        } else {

            // Any other error shows access denied, while invalid codes get their own label.
            String errorText = Localization.ThemeColors.getString("checkin_label_access_denied");
            if ("Invalid registrant".equals(error) || "RESULT_INVALID_REGISTRANT".equals(error)) {
                errorText = Localization.ThemeColors.getString("checkin_label_invalid_code");
            }

            View mainView = frag.getView();
            if (mainView != null) {
                View errorView = mainView.findViewById(R.id.view_error);
                if (errorView != null) {
                    ((TextView) errorView.findViewById(R.id.error_msg)).setText(error);
                    ((ImageView) errorView.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.tintDrawableMultiply(host.getActivity(), R.drawable.icon_acces_denied, host.errorColor));
                    // The message left visible is the localized errorText set next, and the close
                    // button is hidden.
                    errorView.setVisibility(View.VISIBLE);
                    ((TextView) errorView.findViewById(R.id.error_msg)).setText(errorText);
                    errorView.findViewById(R.id.bt_close_error).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onNoConnection() {
        // Shows the connection message in a dialog with an empty title.
        DialogUtils.showOkDialogWithTitle(host.getActivity(), false, "", Localization.ThemeColors.getString("general_alert_message_please_check_your_connection"));
    }

}
