// Stand-in for the Loopd badge scanner SDK's beacon-found listener (a device SDK for BLE badges, not served on Maven Central).
package badge.sdk.beacon.scanner;

import com.loopd.sdk.beacon.model.Beacon;

/**
 * Told of each beacon a running BeaconScanner finds that passes its ScanFilter.
 */
public interface OnBeaconFoundListener {
    void onBeaconFound(Beacon beacon);
}
