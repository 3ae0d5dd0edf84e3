/*
 * Forwards each value from an observed LiveData to the contact request view model's handleResult.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import androidx.lifecycle.Observer

internal class ContactRequestObserver(private val viewModel: ContactRequestViewModel) : Observer<Any> {

    override fun onChanged(value: Any) {
        viewModel.handleResult(value)
    }
}
