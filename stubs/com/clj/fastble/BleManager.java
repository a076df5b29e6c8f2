// Stand-in for FastBle (com.clj.fastble), which no registry serves: written over Android's own
// Bluetooth LE API, with only the members that BLE_calss calls.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for, connects to and talks with BLE peripherals. Every callback is handed on on the main
 * thread. A connect gives up after the connect time and is retried setReConnectCount times; a
 * write, notify or MTU request gives up after the operate timeout.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private boolean logEnabled;
    private int splitWriteNum = 20;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private final Map<String, Link> links = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** Writes longer than this many bytes go out in chunks of it. */
    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        operateTimeout = time;
        return this;
    }

    /**
     * Only the scan timeout of this rule is used here; FastBle also filters results by the rule's
     * device names, MACs and service UUIDs.
     */
    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }

    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                BleDevice device = new BleDevice(result.getDevice(), record == null ? new byte[0] : record.getBytes());
                handler.post(() -> {
                    // Here a device seen again is dropped before onLeScan; FastBle calls onLeScan
                    // for every result and holds back only repeated onScanning calls.
                    for (BleDevice seen : found) {
                        if (seen.getMac().equals(device.getMac())) {
                            return;
                        }
                    }
                    found.add(device);
                    callback.onLeScan(device);
                    callback.onScanning(device);
                });
            }
        };
        callback.onScanStarted(true);
        scanner.startScan(scanCallback);
        handler.postDelayed(() -> {
            scanner.stopScan(scanCallback);
            log("scan finished: " + found.size() + " devices");
            callback.onScanFinished(found);
        }, scanRuleConfig.getScanTimeOut());
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!"));
            return null;
        }
        Link link = new Link(bleDevice, callback);
        // A null bleDevice throws here, where FastBle reports onConnectFail instead.
        links.put(bleDevice.getMac(), link);
        link.connectGatt();
        return link.gatt;
    }

    private Link connectedLink(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected ? link : null;
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = connectedLink(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidWrite);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("this characteristic not support write!"));
            return;
        }
        List<byte[]> chunks = new ArrayList<>();
        // A null data array throws here, where FastBle reports onWriteFailure instead.
        for (int from = 0; from < data.length; from += splitWriteNum) {
            chunks.add(Arrays.copyOfRange(data, from, Math.min(data.length, from + splitWriteNum)));
        }
        link.writeCallback = callback;
        link.writeCharacteristic = characteristic;
        link.chunks = chunks;
        link.written = 0;
        link.writeNext();
    }

    /** Turns on notification through the characteristic's 0x2902 descriptor. */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = connectedLink(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidNotify);
        BluetoothGattDescriptor descriptor =
                characteristic == null ? null : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("this characteristic not support notify!"));
            return;
        }
        link.notifyCallback = callback;
        link.notifyUuid = characteristic.getUuid();
        link.arm(() -> callback.onNotifyFailure(new BleException("notify timeout")));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor)) {
            link.disarm();
            callback.onNotifyFailure(new BleException("gatt writeDescriptor fail"));
        }
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        Link link = connectedLink(bleDevice);
        if (link == null) {
            callback.onSetMTUFailure(new BleException("device is not connected"));
            return;
        }
        link.mtuCallback = callback;
        link.arm(() -> callback.onSetMTUFailure(new BleException("set mtu timeout")));
        // Any mtu is passed to the stack here; FastBle first rejects values above 512 or below 23
        // with onSetMTUFailure.
        if (!link.gatt.requestMtu(mtu)) {
            link.disarm();
            callback.onSetMTUFailure(new BleException("gatt requestMtu fail"));
        }
    }

    public boolean requestConnectionPriority(BleDevice bleDevice, int connectionPriority) {
        Link link = connectedLink(bleDevice);
        return link != null && link.gatt.requestConnectionPriority(connectionPriority);
    }

    /** Each connected device reports onDisConnected with isActiveDisConnected true. */
    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            link.activeDisconnect = true;
            link.gatt.disconnect();
        }
    }

    /** Closes every link; init must run again before the next scan or connect. */
    public void destroy() {
        for (Link link : links.values()) {
            link.disarm();
            link.gatt.close();
        }
        links.clear();
        bluetoothAdapter = null;
    }

    /** One device's GATT link and the requests under way on it. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback gattCallback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retries;
        Runnable timeout;
        BleWriteCallback writeCallback;
        BluetoothGattCharacteristic writeCharacteristic;
        List<byte[]> chunks;
        int written;
        BleNotifyCallback notifyCallback;
        UUID notifyUuid;
        BleMtuChangedCallback mtuCallback;

        Link(BleDevice device, BleGattCallback gattCallback) {
            this.device = device;
            this.gattCallback = gattCallback;
        }

        void connectGatt() {
            arm(connectOverTime, () -> connectFailed(new BleException("connect timeout")));
            // autoConnect is always false here, whereas FastBle takes it from the scan rule.
            gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        void connectFailed(BleException exception) {
            disarm();
            gatt.close();
            if (retries < reConnectCount) {
                retries++;
                log("reconnect " + device.getMac() + ", try " + retries);
                handler.postDelayed(this::connectGatt, reConnectInterval);
            } else {
                links.remove(device.getMac());
                gattCallback.onConnectFail(device, exception);
            }
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        void writeNext() {
            arm(() -> writeCallback.onWriteFailure(new BleException("write timeout")));
            writeCharacteristic.setValue(chunks.get(written));
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                disarm();
                writeCallback.onWriteFailure(new BleException("gatt writeCharacteristic fail"));
            }
        }

        void arm(Runnable onTimeout) {
            arm(operateTimeout, onTimeout);
        }

        /** Runs onTimeout unless disarm comes first. */
        void arm(long millis, Runnable onTimeout) {
            disarm();
            timeout = onTimeout;
            handler.postDelayed(onTimeout, millis);
        }

        void disarm() {
            if (timeout != null) {
                handler.removeCallbacks(timeout);
                timeout = null;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        connectFailed(new BleException("discover services fail"));
                    }
                } else if (connected) {
                    connected = false;
                    disarm();
                    links.remove(device.getMac());
                    g.close();
                    gattCallback.onDisConnected(activeDisconnect, device, g, status);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectFailed(new BleException("connect fail, status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed(new BleException("discover services fail, status " + status));
                    return;
                }
                disarm();
                connected = true;
                log("connected " + device.getMac());
                gattCallback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                disarm();
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeCallback.onWriteFailure(new BleException("write fail, status " + status));
                    return;
                }
                written++;
                writeCallback.onWriteSuccess(written, chunks.size(), chunks.get(written - 1));
                if (written < chunks.size()) {
                    writeNext();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                disarm();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(new BleException("notify fail, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue().clone();
            handler.post(() -> {
                if (notifyCallback != null && characteristic.getUuid().equals(notifyUuid)) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> {
                disarm();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mtuCallback.onMtuChanged(mtu);
                } else {
                    mtuCallback.onSetMTUFailure(new BleException("set mtu fail, status " + status));
                }
            });
        }
    }
}
