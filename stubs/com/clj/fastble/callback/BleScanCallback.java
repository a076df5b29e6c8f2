// Stand-in for FastBle (com.clj.fastble), which no registry serves: written over Android's own
// Bluetooth LE API, with only the members that BLE_calss calls.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Each device the first time the scan sees it, before onScanning. */
    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    /** The devices seen, in the order first seen, once the scan rule's time is up. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
