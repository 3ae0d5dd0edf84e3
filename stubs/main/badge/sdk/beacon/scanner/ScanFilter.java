// Stand-in for the Loopd badge scanner SDK's ScanFilter (a device SDK for BLE badges, not served on Maven Central).
package badge.sdk.beacon.scanner;

import com.loopd.sdk.beacon.model.Beacon;

/**
 * Which beacons a scan reports: those at least as strong as minRssi and, when uuid is not null,
 * only the one with that id.
 */
public class ScanFilter {
    private final int scanMode;
    private final int minRssi;
    private final String uuid;

    public ScanFilter(int scanMode, int minRssi, String uuid) {
        this.scanMode = scanMode;
        this.minRssi = minRssi;
        this.uuid = uuid;
    }

    public int getScanMode() {
        return scanMode;
    }

    public boolean matches(Beacon beacon) {
        return beacon != null && beacon.getRssi() >= minRssi && (uuid == null || uuid.equals(beacon.getId()));
    }
}
