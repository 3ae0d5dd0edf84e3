/*
 * Logs each beacon reported by a scan under the "Networking" tag and adds it to the discover view
 * model's badgeBeacons.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import badge.sdk.beacon.scanner.OnBeaconFoundListener
import com.loopd.sdk.beacon.model.Beacon

import com.melvovio.app.utils.AppConfig

internal class BeaconFoundListener(private val viewModel: DiscoverViewModel) : OnBeaconFoundListener {
        override fun onBeaconFound(beacon: Beacon) {
            AppConfig.Dev.logTagged("Networking", "Badge found : " + beacon.id)
            viewModel.badgeBeacons.add(beacon)
        }

}
