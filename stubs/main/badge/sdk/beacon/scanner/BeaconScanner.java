// Stand-in for the Loopd badge scanner SDK's BeaconScanner (a device SDK for BLE badges, not served on Maven Central):
// it reports the beacons it is given through setBeaconsInRange instead of scanning the radio.
package badge.sdk.beacon.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.loopd.sdk.beacon.model.Beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for badge beacons. Bluetooth support and state come from the device's BluetoothAdapter;
 * the beacons "in range" are the ones handed to setBeaconsInRange.
 */
public class BeaconScanner {
    private static final List<Beacon> beaconsInRange = new ArrayList<>();

    private final Context context;
    private final List<OnBeaconFoundListener> listeners = new ArrayList<>();
    private boolean scanning;
    private boolean closed;

    public BeaconScanner(Context context) {
        this.context = context;
    }

    /**
     * Sets the beacons that scans report from now on (the stand-in's radio).
     */
    public static synchronized void setBeaconsInRange(List<Beacon> beacons) {
        beaconsInRange.clear();
        if (beacons != null) {
            beaconsInRange.addAll(beacons);
        }
    }

    public boolean isSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public synchronized void addListener(OnBeaconFoundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Starts scanning and reports every beacon in range that passes the filter to each listener.
     */
    public void start(ScanFilter filter) {
        List<Beacon> found = new ArrayList<>();
        List<OnBeaconFoundListener> targets;
        synchronized (this) {
            if (closed || !isSupported() || !isBluetoothEnabled()) {
                return;
            }
            scanning = true;
            synchronized (BeaconScanner.class) {
                for (Beacon beacon : beaconsInRange) {
                    if (filter == null || filter.matches(beacon)) {
                        found.add(beacon);
                    }
                }
            }
            targets = new ArrayList<>(listeners);
        }
        for (Beacon beacon : found) {
            for (OnBeaconFoundListener listener : targets) {
                listener.onBeaconFound(beacon);
            }
        }
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    public synchronized void closeScanner() {
        scanning = false;
        closed = true;
        listeners.clear();
    }
}
