// Stand-in for FastBle (com.clj.fastble), which no registry serves: written over Android's own
// Bluetooth LE API, with only the members that BLE_calss calls.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A device seen by a scan, with its advertising record. */
public class BleDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A null device throws here; FastBle returns null instead.
     */
    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BleDevice " + getName() + " " + getMac();
    }
}
