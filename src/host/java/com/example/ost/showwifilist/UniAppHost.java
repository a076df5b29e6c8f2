/*
 * Drives TestWifilist under Robolectric, from a script file or directly from tests. Each line
 * either changes the simulated phone or calls a @UniJSMethod by reflection. Phone changes include
 * Wi-Fi results and connection info, network callbacks, permissions, Bluetooth state, BLE
 * peripherals, the database, widgets and activity results. A method call gets JSON options and a
 * callback that prints whatever it receives. After every line the main looper runs what is due, so
 * posted work finishes before the next line. BLE advertisements are kept in a list and handed once
 * to each scan callback by advertise, which runs after each call and each slice of a sleep. The
 * peripheral field is only set once the module connects to a device made by ble-device, so
 * ble-send needs a connection first.
 */
package com.example.ost.showwifilist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: does the uni-app runtime's part, under Robolectric, whose shadows stand in for the
 * phone. It creates TestWifilist with an Activity as its page and runs the script named by
 * -Dscript line by line: a line naming a @UniJSMethod calls it with the JSON options that follow;
 * the other lines are the phone's and the devices' part (README).
 * Run: mvn -q test -Dtest=UniAppHost -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * Built during field initialisation, before the constructor body, so the fields below can read
     * system services from it; setup takes the activity through to its resumed state.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final TestWifilist module = new TestWifilist();

    /**
     * Application context, used for broadcasts and the widget manager.
     */
    private final Context app = activity.getApplicationContext();
    private final WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager connectivity =
            (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    /**
     * Every wifi-scan line appends here, and the whole list is handed to the Wi-Fi shadow again,
     * so scan results pile up across lines.
     */
    private final List<android.net.wifi.ScanResult> wifiScan = new ArrayList<>();
    /**
     * One entry per ble-device line, in the order added; advertise replays them all in this order.
     */
    private final List<ScanResult> advertised = new ArrayList<>();
    /**
     * Scan callbacks already given the advertisements. It uses identity rather than equals, so
     * each callback object is tracked on its own. bleDevice clears it so that every scan hears the
     * grown list.
     */
    private final Set<ScanCallback> heard = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Ids of widgets placed by widget-add, read by show.
     */
    private final List<Integer> widgets = new ArrayList<>();
    /**
     * The shadow hands out each started activity only once, so show gathers their actions here to
     * print all of them since the start.
     */
    private final List<String> startedActivities = new ArrayList<>();
    /**
     * Network id counter; the pre-increment makes the first network id 1, the next 2, and so on.
     */
    private int networks;
    /**
     * Set by the connection interceptor in bleDevice and null until the module connects to such a
     * device; tests read it to inspect the GATT.
     */
    public BluetoothGatt peripheral;

    public UniAppHost() {
        // Prints Robolectric's log output, so the module's Log calls show up among the script's
        // output.
        ShadowLog.stream = System.out;
        // Gives the module a UniSDKInstance built on the activity, before any method is called.
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    @Test
    public void run() throws Exception {
        // The path comes from -Dscript; lines run in file order, each echoed with "> " first.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // A # only marks a comment in the first column, because the check is made before
            // trimming.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                line(line.trim());
            }
        }
    }

    /** Calls the @UniJSMethod named with the options and callback it takes; gives its return. */
    public Object call(String name, JSONObject options, UniJSCallback callback) throws Exception {
        // Matches by name among public methods only; the first annotated match is invoked, so
        // overloads are not told apart.
        for (Method method : TestWifilist.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Object[] args = {options, callback};
                try {
                    // Arguments are cut to the method's parameter count. A one-parameter method
                    // gets only the options, and a method with no parameters gets nothing.
                    return method.invoke(module, Arrays.copyOf(args, method.getParameterCount()));
                } finally {
                    // In finally, so a scan the call started hears the advertisements even when
                    // the method throws.
                    advertise();
                }
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    /** Runs one script line, then lets the main looper run what is due. */
    public void line(String line) throws Exception {
        // Splits on single spaces; w[0] is the command, and rest is everything after it, trimmed.
        // The sql and default cases take rest whole, so JSON and SQL may contain spaces.
        String[] w = line.split(" ");
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "sleep":
                // Sleeps in real time and moves the main looper's clock by the same amount, in 20
                // ms slices, replaying advertisements after each slice. For example, sleep 50 runs
                // slices of 20, 20 and 10 ms.
                for (long left = Long.parseLong(w[1]); left > 0; left -= 20) {
                    Thread.sleep(Math.min(20, left));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
                    advertise();
                }
                break;
            case "wifi-scan":
                // SSID w[1] and BSSID w[2], with fixed WPA2 capabilities, a -50 dBm level and a
                // 2437 MHz frequency.
                wifiScan.add(ShadowScanResult.newInstance(w[1], w[2], "[WPA2-PSK-CCMP][ESS]", -50, 2437));
                shadowOf(wifi).setScanResults(wifiScan);
                break;
            case "wifi-info":
                // Connection info with SSID w[1] and the address parsed from w[2]; a later
                // wifi-info line replaces it.
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(w[1]);
                shadowOf(info).setInetAddress(InetAddress.getByName(w[2]));
                shadowOf(wifi).setConnectionInfo(info);
                break;
            case "wifi-network":
                // Each wifi-network line makes a new Network and tells every registered
                // NetworkCallback: "available" calls onAvailable, and any other word calls
                // onUnavailable.
                Network network = ShadowNetwork.newInstance(++networks);
                for (ConnectivityManager.NetworkCallback cb : shadowOf(connectivity).getNetworkCallbacks()) {
                    if (w[1].equals("available")) {
                        cb.onAvailable(network);
                    } else {
                        cb.onUnavailable();
                    }
                }
                break;
            case "grant":
                // Grants every permission named after the command word.
                shadowOf(activity.getApplication()).grantPermissions(Arrays.copyOfRange(w, 1, w.length));
                break;
            case "bluetooth":
                // "on" enables the adapter and any other word disables it. The state-change
                // broadcast follows, so receivers for ACTION_STATE_CHANGED hear it.
                shadowOf(bluetooth).setEnabled(w[1].equals("on"));
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                        w[1].equals("on") ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            case "ble-device":
                // Takes the name, the MAC, then the advertising record as hex digits.
                bleDevice(w[1], w[2], hex(w[3]));
                break;
            case "ble-send":
                // Dereferences peripheral, so a connection must exist. The value is stored on RX,
                // then delivered as a notification through the GATT callback given at connect
                // time.
                BluetoothGattCharacteristic rx = peripheral.getService(UUID.fromString(BLE_calss.SERVICE_UUID))
                        .getCharacteristic(UUID.fromString(BLE_calss.CHARACTERISTIC_RX_UUID));
                rx.setValue(hex(w[1]));
                shadowOf(peripheral).getGattCallback().onCharacteristicChanged(peripheral, rx, hex(w[1]));
                break;
            case "sql":
                // The database path that Get_oldDB reads in OldDbTest. mkdirs covers a fresh run
                // where the directory does not exist yet.
                File db = activity.getDatabasePath("history.db");
                db.getParentFile().mkdirs();
                try (SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(db, null)) {
                    sqlite.execSQL(rest);
                }
                break;
            case "widget-add":
                // Placing the widget sends it an update, and service starts that follow are only
                // recorded by Robolectric. The loop therefore builds and starts each recorded
                // service itself, with flags 0 and start id 1.
                widgets.add(shadowOf(AppWidgetManager.getInstance(app)).createWidget(ClockProvider.class, R.layout.app_widget));
                for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                    Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(service, started).create().startCommand(0, 1);
                }
                break;
            case "activity-result":
                Intent data = new Intent();
                // Format is activity-result REQUEST RESULT [RESPOND]; an optional fourth word
                // becomes the respond extra.
                if (w.length > 3) {
                    data.putExtra("respond", w[3]);
                }
                module.onActivityResult(Integer.parseInt(w[1]), Integer.parseInt(w[2]), data);
                break;
            case "show":
                show();
                break;
            default:
                // Copied into a local so the anonymous callback can print it.
                String name = w[0];
                try {
                    // Options are parsed from rest as JSON, or an empty object when nothing
                    // follows the name.
                    Object ret = call(name, rest.isEmpty() ? new JSONObject() : JSON.parseObject(rest), new UniJSCallback() {
                        @Override
                        public void invoke(Object data) {
                            System.out.println("callback " + name + ": " + JSON.toJSONString(data));
                        }

                        @Override
                        public void invokeAndKeepAlive(Object data) {
                            // Keep-alive invocations print the same way; the host holds no
                            // callback state.
                            invoke(data);
                        }
                    });
                    if (ret != null) {
                        System.out.println("return " + name + ": " + ret);
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("error " + name + ": " + e.getCause());
                }
        }
        // Runs only what is already due; idle does not move the clock, so timed work waits for a
        // sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A peripheral that advertises RECORD and, on a connection, offers SERVICE_UUID's TX and RX. */
    private void bleDevice(String name, String mac, byte[] record) {
        BluetoothDevice device = bluetooth.getRemoteDevice(mac);
        // A name of "-" leaves the device without a name.
        if (!name.equals("-")) {
            shadowOf(device).setName(name);
        }
        advertised.add(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, System.nanoTime()));
        // Clears the record of which scans have heard, so every current scan gets the full list
        // again, this device included, at the next advertise. Earlier devices are reported to it
        // again.
        heard.clear();
        // Runs when the module connects to this device. It builds the primary service with a
        // writable TX and a notifying RX, which carries the standard client characteristic
        // configuration descriptor. It allows notifications on RX, records the GATT in peripheral
        // and connects it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString(BLE_calss.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BLE_calss.CHARACTERISTIC_TX_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString(BLE_calss.CHARACTERISTIC_RX_UUID),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(rx);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(rx);
            peripheral = gatt;
            gatt.connect();
        });
    }

    /** The peripherals' advertisements reach each scan that has not heard them yet, in order. */
    private void advertise() {
        // Without an LE scanner there is no scan to replay to.
        if (bluetooth.getBluetoothLeScanner() == null) {
            return;
        }
        for (ScanCallback scan : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            // add is false for a callback already told, so each scan gets the list once until
            // bleDevice clears heard.
            if (heard.add(scan)) {
                for (ScanResult result : advertised) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }

    private void show() {
        // Prints four text views of each placed widget, from the views last sent to it.
        for (int id : widgets) {
            View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
            System.out.println("show widget: " + text(view, R.id.tv_gw_wuid) + " | " + text(view, R.id.tv_gw_wutime)
                    + " | " + text(view, R.id.tv_gw_wutemp) + " | " + text(view, R.id.tv_gw_wuhumi));
        }
        // True when the Wi-Fi shadow counts at least one held lock.
        System.out.println("show multicast lock held: " + (shadowOf(wifi).getActiveLockCount() > 0));
        Network bound = connectivity.getBoundNetworkForProcess();
        System.out.println("show bound network: " + (bound == null ? "none" : "net " + shadowOf(bound).getNetId()));
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            startedActivities.add(started.getAction());
        }
        System.out.println("show started activities: " + startedActivities);
        // Only the most recent permission request is shown.
        System.out.println("show requested permissions: " + (shadowOf(activity).getLastRequestedPermission() == null
                ? "none" : Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions)));
        // Printed only after a connection; shows the last bytes written to the GATT and its
        // connection priority.
        if (peripheral != null) {
            System.out.println("show peripheral written: " + hex(shadowOf(peripheral).getLatestWrittenBytes())
                    + ", connection priority " + shadowOf(peripheral).getConnectionPriority());
        }
    }

    private static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * Two lowercase hex digits per byte; null gives an empty string.
     */
    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            hex.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Reads pairs of hex digits, so an odd last digit is dropped: "0aff1" gives the bytes 0a and
     * ff.
     */
    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
