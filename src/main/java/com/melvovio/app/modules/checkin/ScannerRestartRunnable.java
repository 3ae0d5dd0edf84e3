/*
 * Reinitialises the owner's scanner and restarts its preview; it does nothing once the fragment
 * has no activity or no scanner.
 */
package com.melvovio.app.modules.checkin;

class ScannerRestartRunnable implements Runnable {

    final ScanTabsFragment owner;

    ScannerRestartRunnable(ScanTabsFragment _outer) {
        owner = _outer;
    }

    @Override
    public void run() {
        if (owner.getActivity() != null && owner.scanner != null) {
            owner.scanner.initScanner();
            owner.scanner.startPreview();
        }
    }
}
