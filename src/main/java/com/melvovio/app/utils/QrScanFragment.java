/*
 * Scan screen fragment that builds its view once and reuses it, adds flash and manual-input
 * buttons, and places an info action in the menu that opens the help screen. A typed code enters
 * through showEnterCodeDialog, whose CodeSubmitListener calls returnScanResult. That method packs
 * the value under SCAN_RESULT, forwards it as an OK result and then leaves the screen through the
 * activity's back handling.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.deutschepostag36783.R;

/**
 * SCAN REQUEST
 * get -> SCAN_RESULT
 */
public class QrScanFragment extends ScannerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shown on every view creation, including when the cached view is reused.
        Toast.makeText(getContext(), "Tapping helps to scan", Toast.LENGTH_LONG).show();

        // The root view outlives view recreation; a reused view must first be detached from its
        // old parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.fragment_scan_manual_input, container, false);
        } else {
            // Records that the cached view is being reused instead of freshly inflated.
            viewReused = true;
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Without this, onCreateOptionsMenu below is never called and the info action does not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final Activity activity = getActivity();

        final ZXingScannerView zxingScannerView = (ZXingScannerView) activity.findViewById(R.id.scanner);

        /* Hide the flash button when the device has no camera flash */
        if (!activity.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                {
                        // Only devices without a camera flash lose the flash button.
                        ImageButton flash = (ImageButton) rootView
                                        .findViewById(R.id.scan_flash);
                        flash.setVisibility(View.GONE);
                }

        // Both buttons take their labels from ThemeColors text keys and get their own click
        // listeners, each built with this fragment.
        ViewStyler.showTidyUpButton(this, R.id.scan_flash,
                        R.drawable.flash_on, ThemeColors.getText("scan_label_flash"),
                        new FlashToggleListener(this));

        ViewStyler.showTidyUpButton(this, R.id.scan_manual_input,
                        R.drawable.manual_input, ThemeColors.getText("scan_label_keyboard"),
                        new RestartScanListener(this));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Item id 65 must match the check in onOptionsItemSelected; changing one without the other
        // disconnects the action.
        final MenuItem infoAction = menu.add(0, 65, 0, ThemeColors.getText("scavengerhunt_action_info"));
        infoAction.setIcon(R.drawable.ic_info);
        infoAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Opens the help screen with screen=lead; the call still falls through to super, whose
        // result is returned.
        if (item.getItemId() == 65) {
            final Intent intent = new Intent();
            intent.putExtra("screen", "lead");
            Navigator.openActivity(getActivity(), intent, Navigator.HELP_SCREEN, ThemeColors.getText("general_action_help"));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The OK button is handled by CodeSubmitListener, which dismisses the dialog and passes the
     * entered text to returnScanResult.
     */
    final void showEnterCodeDialog() {
        final CodeSubmitListener listener = new CodeSubmitListener(this);
        DialogUtils.showCustomDialog(getContext(), false,
                        ThemeColors.getText("leadtracking_alert_title_enter_code"), "", "", 1,
                        ThemeColors.getText("leadtracking_alert_placeholder_enter_code"),
                        ThemeColors.getText("general_alert_button_ok"), ThemeColors.getText("general_alert_button_cancel"),
                        listener,
                        null);
    }

    /**
     * Forwarding the result before onBackPressed makes the value available before the screen is
     * left.
     */
    public void returnScanResult(final String resultValue) {
        final Intent data = new Intent();
        data.putExtra("SCAN_RESULT", resultValue);

        // Activity finished ok, return the data
        forwardActivityResult(Activity.RESULT_OK, data);

        getActivity().onBackPressed();
    }
}
