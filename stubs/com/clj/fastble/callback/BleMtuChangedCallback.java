// Stand-in for FastBle (com.clj.fastble), which no registry serves: written over Android's own
// Bluetooth LE API, with only the members that BLE_calss calls.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
