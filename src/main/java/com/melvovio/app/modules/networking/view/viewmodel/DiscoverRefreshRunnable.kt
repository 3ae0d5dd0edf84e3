/*
 * Refreshes discovery by calling release on the view model first, then reloading badge contacts.
 */
package com.melvovio.app.modules.networking.view.viewmodel

internal class DiscoverRefreshRunnable(private val viewModel: DiscoverViewModel) : Runnable {

    override fun run() {
        viewModel.release()
        viewModel.loadBadgeContacts()
    }
}
