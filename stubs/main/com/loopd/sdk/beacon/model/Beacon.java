// Stand-in for the Loopd beacon SDK's Beacon model (com.loopd.sdk.beacon.model.Beacon, a device SDK not served on Maven Central).
package com.loopd.sdk.beacon.model;

/**
 * A badge beacon seen by the scanner: its id (the badge UUID sent to the networking API) and the
 * signal strength it was seen with.
 */
public class Beacon {
    private final String id;
    private final int rssi;

    public Beacon(String id, int rssi) {
        this.id = id;
        this.rssi = rssi;
    }

    public String getId() {
        return id;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Beacon && id != null && id.equals(((Beacon) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
