/*
 * Checks the module's Bluetooth LE methods through UniAppHost, with the adapter on and three
 * advertisers: Alpha and Beta, whose records begin 0201, and an unnamed one whose record begins
 * 0301. Statuses and data arrive in one shared Recorder. scan initialises with a 3000 ms scan
 * time, checks that nothing arrives by 2900 ms, then expects the status 8 report 100 ms later.
 * connectBeta connects by the fragment "Bet", and the later tests inspect the GATT the host
 * stored.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    private final UniAppHost host = new UniAppHost();
    private final Recorder rec = new Recorder();

    @Before
    public void bluetoothOnWithThreeDevices() throws Exception {
        host.line("bluetooth on");
        host.line("ble-device Alpha 11:22:33:44:55:01 0201060302aaaa");
        host.line("ble-device Beta 11:22:33:44:55:02 0201050302aaaa");
        // The "-" leaves this device unnamed, so name scans skip it, and its 0301 record keeps it
        // out of the 0201 keyword scan.
        host.line("ble-device - 11:22:33:44:55:03 0301060302aaaa");
    }

    private String scan(String method, String options) throws Exception {
        host.call("BLE_init", JSON.parseObject("{\"scantime\":\"3000\"}"), rec);
        assertEquals("0", rec.status());
        host.call(method, JSON.parseObject(options), rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        rec.none();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JSONObject found = rec.next();
        assertEquals("8", found.getString("status"));
        return found.getString("val");
    }

    private BluetoothGatt connectBeta() throws Exception {
        scan("BLE_startScan", "{}");
        // "Bet" is only part of a name; the module is expected to pick the first scanned device
        // whose name contains it.
        host.call("BLE_conn", JSON.parseObject("{\"device\":\"Bet\"}"), rec);
        assertEquals("0", rec.status());
        return host.peripheral;
    }

    @Test
    public void stateReportsOnAndOffUntilClosed() throws Exception {
        host.call("BLE_getstate", new JSONObject(), rec);
        host.line("bluetooth off");
        assertEquals("0", rec.status());
        host.line("bluetooth on");
        assertEquals("1", rec.status());
        // Null options and callback; after this, a state change must reach no callback.
        host.call("BLE_colsegetstate", null, null);
        host.line("bluetooth off");
        rec.none();
    }

    @Test
    public void initNeedsTheAdapterOn() throws Exception {
        host.line("bluetooth off");
        host.call("BLE_init", JSON.parseObject("{\"scantime\":\"3000\"}"), rec);
        assertEquals("1", rec.status());
    }

    @Test
    public void scanByNameListsNamedDevicesAfterScanTime() throws Exception {
        assertEquals("Alpha,Beta,", scan("BLE_startScan", "{}"));
    }

    @Test
    public void scanWithNoDevicesGivesEmptyVal() throws Exception {
        // A fresh host has no advertisers, so the 100 ms scan is expected to report an empty val.
        UniAppHost alone = new UniAppHost();
        alone.line("bluetooth on");
        alone.call("BLE_init", JSON.parseObject("{\"scantime\":\"100\"}"), rec);
        assertEquals("0", rec.status());
        alone.call("BLE_startScan", new JSONObject(), rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", rec.next().getString("val"));
    }

    @Test
    public void scanByRecordKeywordGivesMacAndRecordThenConnectsByName() throws Exception {
        assertEquals("11:22:33:44:55:01,0201060302aaaa;11:22:33:44:55:02,0201050302aaaa;",
                scan("BLE_startScan_MK2", "{\"keyword\":\"0201\"}"));
        host.call("BLE_conn", JSON.parseObject("{\"device\":\"Bet\"}"), rec);
        assertEquals("0", rec.status());
        assertEquals("11:22:33:44:55:02", host.peripheral.getDevice().getAddress());
    }

    @Test
    public void connectPicksFirstDeviceWhoseNameContainsIt() throws Exception {
        BluetoothGatt gatt = connectBeta();
        assertEquals("11:22:33:44:55:02", gatt.getDevice().getAddress());
        assertTrue(shadowOf(gatt).isConnected());
    }

    @Test
    public void notifyEnablesRxThenMtuAndReceives() throws Exception {
        BluetoothGatt gatt = connectBeta();
        host.call("BLE_notify", new JSONObject(), rec);
        assertEquals("0", rec.status());
        // Enabling notification is expected to write the enable value to RX's descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        host.line("ble-send 0aff01");
        // The notified bytes are expected back with status 2 and the same hex.
        rec.nextData("2", "0aff01");
    }

    @Test
    public void writeReachesPeripheralInSplitChunks() throws Exception {
        BluetoothGatt gatt = connectBeta();
        Recorder written = new Recorder();
        // val is a JSON array of hex byte strings, passed as a string.
        host.call("BLE_write", JSON.parseObject("{\"val\":\"[\\\"01\\\",\\\"02\\\"]\"}"), written);
        assertEquals("0", written.status());
        assertArrayEquals(new byte[]{1, 2}, shadowOf(gatt).getLatestWrittenBytes());

        // Builds 250 bytes, 00 to f9. Two success statuses are expected. The last chunk holds the
        // final 250 - 244 = 6 bytes, whose last byte is 249.
        StringBuilder val = new StringBuilder("[\"00\"");
        for (int i = 1; i < 250; i++) {
            val.append(",\"").append(String.format("%02x", i)).append('"');
        }
        JSONObject options = new JSONObject();
        options.put("val", val.append(']').toString());
        host.call("BLE_write", options, written);
        assertEquals("0", written.status());
        assertEquals("0", written.status());
        written.none();
        assertEquals(250 - 244, shadowOf(gatt).getLatestWrittenBytes().length);
        assertEquals((byte) 249, shadowOf(gatt).getLatestWrittenBytes()[5]);
    }

    @Test
    public void priorityThenDisconnectAndInitStartsOver() throws Exception {
        BluetoothGatt gatt = connectBeta();
        // Priority calls take no options or callback and set the GATT's connection priority
        // directly.
        host.call("BLE_PRIORITY_HIGH", null, null);
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(gatt).getConnectionPriority());
        host.call("BLE_PRIORITY_BALANCED", null, null);
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_BALANCED, shadowOf(gatt).getConnectionPriority());
        host.call("BLE_disconnect", null, null);
        assertEquals("1", rec.status());
        assertTrue(shadowOf(gatt).isClosed());
        // After disconnect, a new init and scan are expected to work as at the start.
        assertEquals("Alpha,Beta,", scan("BLE_startScan", "{}"));
    }
}
