/*
 * Runs the location step of the post composer: on first creation it either fills the field right
 * away or asks for the fine location permission and fills it once a grant comes back. The fill
 * looks at the last known fix of each enabled provider and passes the newest one to
 * LocationAddressCallback. The done action always finishes the activity, and sets RESULT_OK only
 * when the field holds text.
 */
package com.melvovio.app.modules.activityFeed1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.deutschepostag36783.R;

/**
 * Location picker of the post composer. The field is filled with "City, Country" of the device's
 * last known location (LocationAddressCallback) and can be edited; the done action hands it back
 * with type KEY_LOCATION_SUCCESS and the text in KEY_EXTRA_DATA.
 */
public class AddLocationFragment extends BaseFragment {

    /**
     * onRequestPermissionsResult matches this code, so results of any other request are ignored
     * there.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 76;
    private static final int MENU_DONE = 1;

    /**
     * Set in onCreateView and read when done is picked, so it is null until the view exists.
     */
    EditText locationInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the done action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_location, container, false);
        locationInput = (EditText) view.findViewById(R.id.et_location);
        locationInput.setHint(Localization.ThemeColors.getString("activityfeed_action_add_location"));
        locationInput.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on first creation, so a re-created screen neither asks for the permission
        // again nor overwrites what the user typed.
        if (savedInstanceState != null) return;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fillFromLastLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty grantResults array when the request is interrupted, leaves the
        // field empty for typing.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fillFromLastLocation();
        }
    }

    /**
     * Uses the newest last known fix of the device's providers; without any the field stays
     * empty for the user to type.
     */
    private void fillFromLastLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        Location best = null;
        // getLastKnownLocation throws SecurityException if the permission is missing at call time;
        // the field is then left as it is.
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The fix with the larger time wins, e.g. gps at 1000 ms and network at 5000 ms
                // picks network.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (best != null) {
            new LocationAddressCallback(this).onSuccess(best);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem done = menu.add(Menu.NONE, MENU_DONE, Menu.NONE, Localization.ThemeColors.getString("general_action_done"));
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            String location = locationInput.getText().toString().trim();
            // Blank text sets no result here, yet the activity still finishes below.
            if (!StringUtils.isBlank(location) && getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("type", "KEY_LOCATION_SUCCESS");
                intent.putExtra("KEY_EXTRA_DATA", location);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            if (getActivity() != null) getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
