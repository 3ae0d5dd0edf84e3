/*
 * Turns a device location into a "City, Country" text in the add-location fragment's input field.
 * It uses the platform Geocoder with the default locale and asks for at most one address.
 * Failures, including geocoder I/O errors or a null location, are only printed and leave the field
 * unchanged.
 */
package com.melvovio.app.modules.activityFeed1;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.melvovio.app.utils.StringUtils;

import java.util.List;
import java.util.Locale;

class LocationAddressCallback implements OnSuccessListener<Location> {

    final AddLocationFragment owner;

    LocationAddressCallback(AddLocationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Location location) {
        try {
            Geocoder geocoder = new Geocoder(owner.getContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // With no matching address the input keeps its current text.
            if (addresses.size() > 0) {
                String cityName = addresses.get(0).getLocality();
                String countryName = addresses.get(0).getCountryName();
                // Either part may be null; joinWithSeparator skips blank parts.
                owner.locationInput.setText(StringUtils.joinWithSeparator(", ", cityName, countryName));
            }
        } catch (Exception ioException) {
            ioException.printStackTrace();
        }
    }

}
