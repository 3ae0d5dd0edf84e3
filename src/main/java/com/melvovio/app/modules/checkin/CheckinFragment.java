/*
 * Runs a barcode check-in or check-out screen inside a parent fragment. newInstance fixes the
 * parent type, parent id and direction. onActivityCreated builds a CheckinCounts scanner from them
 * and finds the parent's popupcontainer. Each scanned barcode then goes through onBarcodeScanned
 * and handleScanResult to the scanner's checkIn or checkOut. Results come back to a
 * CheckinScanCallback, which reads this fragment's fields, colours and scanType to draw banners
 * and open detail pages.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.QrCodeEncoder;
import com.melvovio.deutschepostag36783.R;

public class CheckinFragment extends BaseFragment {

    String parentType;
    String parentId;
    boolean isCheckIn;
    private CheckinCounts scanner;
    ViewGroup scanResultContainer;
    String scanType;
    /**
     * Colours are AARRGGBB with alpha 0x99, so result banners are partly see-through; check-in and
     * fast scan share one value.
     */
    int checkInColor = Color.parseColor("#997ED321");
    int errorColor = Color.parseColor("#99EC1C19");
    int alreadyCheckedInColor = Color.parseColor("#99F5A623");
    int fastScanColor = Color.parseColor("#997ED321");
    /**
     * Id of the help item; onCreateOptionsMenu adds it and onOptionsItemSelected matches it, so
     * both must use this same value.
     */
    private int infoMenuId = 65;

    /**
     * Read by CheckinScanCallback: "fastscan" changes the check-out colour, and
     * "scanwithdetailpages" opens the detail screen after a scan.
     */
    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view of its own; scan banners go into the parent fragment's container
        // instead.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs parentType and parentId already set by newInstance. The parent fragment's view
        // must exist and contain popupcontainer for the lookup below.
        scanner = new CheckinCounts(getActivity(), parentType, parentId);

        View root = getParentFragment().getView();
        scanResultContainer = (ViewGroup)root.findViewById(R.id.popupcontainer);

        scanner.initScanner();
        Toast.makeText(getActivity(), Localization.ThemeColors.getString("scanner_label_tap_to_focus"), Toast.LENGTH_SHORT).show();

        setHasOptionsMenu(true);
    }

    /**
     * Created together with the fragment, so every scan of this instance reports to the same
     * callback.
     */
    private CheckinCounts.ScanDoneCallback scanCallback = new CheckinScanCallback(this);

    public void handleScanResult(String scanCode) {
        // isCheckIn is fixed at creation, so one instance only checks in or only checks out.
        if (isCheckIn) {
            scanner.checkIn(scanCode, scanCallback);
        } else {
            scanner.checkOut(scanCode, scanCallback);
        }
    }

    public static CheckinFragment newInstance(String parentType, String parentId, boolean isCheckin) {
        CheckinFragment ret = new CheckinFragment();
        ret.parentType = parentType;
        ret.parentId = parentId;
        ret.isCheckIn = isCheckin;
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == infoMenuId) {
            final Intent i = new Intent();
            i.putExtra("screen", "checkin");

            Navigator.openActivity(getActivity(), i, Navigator.HELP_SCREEN, Localization.ThemeColors.getString("leadtracking_label_explain_navbar_title"));
        }
        // Always falls through to the superclass, so other menu items are still handled as usual.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.add(0, infoMenuId, 0, "info");
        menuItem.setIcon(R.drawable.icon_question_nav);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void onBarcodeScanned(com.google.zxing.Result result) {
        // Takes the decoded text from the zxing result before routing it by direction.
        handleScanResult(QrCodeEncoder.extractResult(result));

    }

}
