package com.melvovio.app.modules.networking.view.viewmodel

import com.loopd.sdk.beacon.model.Beacon

import com.melvovio.app.utils.AppConfig

/**
 * Each badge beacon reported here is appended to the view model's badge beacon list.
 */
internal class BeaconFoundListener(private val viewModel: DiscoverViewModel) : ergbrbfbfbbbbfb.wergeegkjgrgern.begkelgelgbkewg.begkelgelgbkewg.wergergesddfbwq.ergbrbfbfbbbbfb_2 {
        override fun begkelgelgbkewg(beacon: Beacon) {
            AppConfig.Dev.logTagged("Networking", "Badge found : " + beacon.b())
            // The list is only appended to here, so a badge reported twice is stored twice.
            DiscoverViewModel.getBadgeBeacons(viewModel).add(beacon)
        }

}
