/*
 * Passes location fixes to the contact view model's presenter. It drops null fixes, and any fix
 * that arrives after the presenter reference has been cleared.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.location.Location

import com.melvovio.app.utils.LocationHelper

class ContactLocationCallback internal constructor(private val viewModel: ContactViewModel) : LocationHelper.LocationResult() {

    override fun onLocation(location: Location?) {
        if (location != null) {
            if (ContactViewModel.getPresenterRef(viewModel).get() == null)
                return
            viewModel.getPresenter().updateLocation(location)
        }
    }

}
