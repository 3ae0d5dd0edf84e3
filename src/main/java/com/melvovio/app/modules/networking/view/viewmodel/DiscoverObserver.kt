/*
 * Forwards each value from an observed LiveData to the discover view model's onEvent.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import androidx.lifecycle.Observer

internal class DiscoverObserver(private val viewModel: DiscoverViewModel) : Observer<Any> {

    override fun onChanged(str: Any) {
        viewModel.onEvent(str)
    }

}
