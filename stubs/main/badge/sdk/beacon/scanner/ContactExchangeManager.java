// Stand-in for the Loopd badge scanner SDK's ContactExchangeManager (a device SDK for BLE badges, not served on Maven Central).
package badge.sdk.beacon.scanner;

/**
 * Runs badge-to-badge contact exchange detection; stop() ends it.
 */
public class ContactExchangeManager {
    private boolean running = true;

    public synchronized void stop() {
        running = false;
    }
}
