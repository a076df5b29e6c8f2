/*
 * Drives one BLE peripheral through the FastBle manager and reports each outcome to a uni-app
 * JavaScript callback as a JSON object whose "status" is a string. The expected order is initble,
 * then a scan (startScan or startScanMK2) that fills Ble_list, then selecttolinkble to connect by
 * name, then openBLEnotify, which on success goes on to raise the MTU. Writes go to the TX
 * characteristic, and notifications from the RX characteristic come back as hex text.
 * connectBleDevice is set only when a connection succeeds, and the write, notify and priority
 * calls all use it, so they need a completed connection first. A separate path, initble_Broadc,
 * registers a receiver that relays adapter and link state to its own callback.
 */
package com.example.ost.showwifilist;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

public class BLE_calss
{
    private Context context;

    /**
     * Status codes reuse the same values across operations: 0 is success and 1 is failure for
     * init, connect, write and notify alike. A status alone therefore does not say which operation
     * it answers. Only BLE_RECV (2) and BLE_SCAN (8) are distinct.
     */
    public  static final int BLE_INIT_SUCCESS = 0;
    public  static final int BLE_INIT_FAIL = 1;

    public  static final int BLE_CONN_SUCCESS = 0;
    public  static final int BLE_CONN_FAIL = 1;

    public  static final int BLE_RECV = 2;

    public  static final int BLE_WRITE_OK = 0;
    public  static final int BLE_WRITE_FAIL = 1;

    public  static final int BLE_NOTIFY_SUCCESS = 0;
    public  static final int BLE_NOTIFY_FAIL = 1;

    /**
     * Receives init, scan, connect, notify, MTU and received-data reports, all sent with towitch
     * 4. blecallback_write receives only write results, sent with towitch 5.
     */
    private UniJSCallback blecallback;
    private UniJSCallback blecallback_write;

    public  static final String SERVICE_UUID = "0000AAAA-0000-1000-8000-00805F9B34FB";
    /**
     * TX is the characteristic that writeBle writes to, and RX is the one that openBLEnotify
     * subscribes to. Both sit under SERVICE_UUID.
     */
    public  static final String CHARACTERISTIC_TX_UUID = "0000BBB0-0000-1000-8000-00805F9B34FB";
    public  static final String CHARACTERISTIC_RX_UUID = "0000BBB1-0000-1000-8000-00805F9B34FB";

    private BluetoothStateBroadcastReceive mReceive; //BLE on/off state broadcast


    public  static final int BLE_SCAN = 8;

    /**
     * Stays null until onConnectSuccess runs. Nothing in this class clears it on disconnect.
     */
    private BleDevice connectBleDevice;
    /**
     * Replaced with a new list each time a scan finishes. selecttolinkble searches it, so it is
     * null until the first scan completes.
     */
    private List<BleDevice> Ble_list;
    private Handler handler ;

    private UniJSCallback blecallback_blestage;


    /**
     * The context and callback are stored before the adapter check so that a failure can still be
     * reported. The cast at the init call requires cttx to be an Application instance. time
     * becomes the scan timeout for every later scan. Returns true and reports status 0 only when a
     * default adapter exists and is enabled.
     */
    public  boolean initble(Context cttx,int time, UniJSCallback cb)
    {
        context = cttx;
        blecallback = cb;

        if(checkPermissions())
        {
            BleManager.getInstance().init((Application) context);
            // Writes are split into 244-byte packets. With the MTU of 247 requested after notify
            // is enabled, this fills one ATT payload, because 247 minus the 3-byte ATT header is
            // 244. A dropped link is retried once after 5000 ms, a connect attempt times out after
            // 20000 ms, and other operations time out after 5000 ms.
            BleManager.getInstance()
                    .enableLog(true)
                    .setSplitWriteNum(244)
                    .setReConnectCount(1, 5000)
                    .setConnectOverTime(20000)
                    .setOperateTimeout(5000);

            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(time)
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);

            sendmsgtouniapp(null, 0, BLE_INIT_SUCCESS, 4);
            return true;
        }

        sendmsgtouniapp(null, 0, BLE_INIT_FAIL, 4);

        return  false;
    }

    public void Setblecallback(UniJSCallback cb)
    {
        blecallback = cb;
    }

    /**
     * Checks only that a default adapter exists and is switched on. No runtime permission is
     * examined.
     */
    public  boolean checkPermissions()
    {

        BluetoothAdapter ble_adapt = BluetoothAdapter.getDefaultAdapter();
        if (ble_adapt == null || !ble_adapt.isEnabled()) {
            Log.e("123", "bleAdapter == null");
            return false;
        }

        return true;

    }

    /**
     * When the scan ends, reports the names of the kept devices as one comma-joined string under
     * "val" with status 8. For example, two devices give "A,B," with a trailing comma, and no
     * devices give "".
     */
    public    void startScan()
    {
        BleManager.getInstance().scan(new BleScanCallback()
        {
            @Override
            public void onScanStarted(boolean success) {
               System.out.println("onScanStarted");
            }

            @Override
            public void onLeScan(BleDevice bd) {
                super.onLeScan(bd);
            }

            @Override
            public void onScanning(BleDevice result) {
                System.out.println(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

                    String tempstr = "";
                    int count = scanResultList.size();
                    // Replaced before filtering, so devices from an earlier scan can no longer be
                    // picked by selecttolinkble.
                    Ble_list = new ArrayList<BleDevice>();

                    if(scanResultList != null && count > 0 )
                    {
                        String device_name[] = new String[count];
                        int index = 0;

                        for (int i = 0; i < count; i++)
                        {
                            // Devices with a null name are dropped here, because selecttolinkble
                            // later matches entries by name.
                            if (scanResultList.get(i).getName() != null && scanResultList.get(i).getName().contains("")) {

                                Ble_list.add(scanResultList.get(i));
                                device_name[index] = scanResultList.get(i).getName();
                                tempstr += device_name[index] + ",";
                                index ++;
                            }
                        }
                    }

                sendmsgtouniapp_mk2(tempstr,0, BLE_SCAN, 4);

            }
        });
    }


    //MK2 scan: reports mac address and raw scan record of devices whose record starts with the keyword
    public    void startScanMK2(String str)
    {
        BleManager.getInstance().scan(new BleScanCallback()
        {
            @Override
            public void onScanStarted(boolean success) {
                System.out.println("onScanStarted");
            }

            @Override
            public void onLeScan(BleDevice bd) {
                super.onLeScan(bd);
            }

            @Override
            public void onScanning(BleDevice result) {
                System.out.println(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList)
            {

                String tempstr = "";
                int count = scanResultList.size();
                Ble_list = new ArrayList<BleDevice>();

                if(scanResultList != null && count > 0 )
                {
                    for (int i = 0; i < count; i++)
                    {
                            String d_name = scanResultList.get(i).getName();
                            // The raw advertising bytes are turned into lowercase hex two
                            // characters per byte. Masking with 0xFF stops negative bytes from
                            // sign-extending, so byte -1 becomes "ff" rather than "ffffffff". A
                            // single digit is padded, so 5 becomes "05".
                            byte[] d_record = scanResultList.get(i).getScanRecord();
                            String dmac = scanResultList.get(i).getMac();

                            String reportstr = "" ;

                            for(int x=0; x< d_record.length ; x++){
                                String hex = Integer.toHexString(d_record[x] & 0xFF);
                                if(hex.length() == 1)
                                    hex = '0'+hex;
                                reportstr+=hex;
                            }


                            // Only the first four hex characters are tested, which are the first
                            // two bytes of the record. In an advertising record these are the
                            // first structure's length and type. Because the test uses contains, a
                            // record starting "0201" matches str "0201" and also "01".
                            if(reportstr.substring(0,4).contains(str))
                            {
                                // Each match appends mac, a comma, the full hex record and a
                                // semicolon, so several matches form a semicolon-separated list.
                                tempstr += dmac + "," + reportstr + ";";
                                // Named matches can then be connected by name, as after startScan.
                                if (d_name != null) {
                                    Ble_list.add(scanResultList.get(i));
                                }
                            }

                    }
                }

                sendmsgtouniapp_mk2(tempstr,0, BLE_SCAN, 4);

            }
        });
    }


    /**
     * Sends data to TX on connectBleDevice, split by FastBle into 244-byte packets. onWriteSuccess
     * receives current and total packet counts, and each call reports status 0 to
     * blecallback_write.
     */
    public void writeBle(byte[] data,UniJSCallback writecb)
    {

        System.out.println("===========================" + "Write " +data.length);
        // Must be stored before the write starts, because the write callbacks report through it
        // with towitch 5. Each write replaces the previous callback.
        blecallback_write = writecb;
        BleManager.getInstance().write(
                connectBleDevice,
                SERVICE_UUID,
                CHARACTERISTIC_TX_UUID,
                data,
                new BleWriteCallback()
                {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite)
                    {
                        System.out.println("===========================" + "onWriteSuccess");

                        sendmsgtouniapp(null,0,BLE_WRITE_OK,5);
                    }
                    @Override
                    public void onWriteFailure(BleException exception)
                    {
                        System.out.println("===========================" + "onWriteFailure");
                        sendmsgtouniapp(null,0,BLE_WRITE_FAIL,5);
                    }
                });
    }


    /**
     * Subscribes to RX on the connected device. Success is not reported directly: it chains into
     * setMtu, whose result arrives with the connection codes. A failure reports status 1.
     */
    public void openBLEnotify()
    {
        BleManager.getInstance().notify(
                connectBleDevice,
                SERVICE_UUID,
                CHARACTERISTIC_RX_UUID,
                new BleNotifyCallback()
                {
                    @Override
                    public void onNotifySuccess()
                    {
                        //open OK, next change the mtu length
                        setMtu(connectBleDevice, 247);
                        System.out.println("===========================" + "onNotifySuccess");
                    }
                    @Override
                    public void onNotifyFailure(BleException exception)
                    {
                        System.out.println("==============================" + "onNotifyFailure"+exception.toString());
                        sendmsgtouniapp(null, 0, BLE_NOTIFY_FAIL, 4);
                    }
                    @Override
                    public void onCharacteristicChanged(byte[] data)
                    {
                        // Every notification is forwarded with status 2, its bytes as hex under
                        // "hexval" and its byte count under "len".
                        sendmsgtouniapp(data,data.length,BLE_RECV,4);
                    }
                });
    }

    /**
     * Reports with the connection codes: 0 once the MTU has changed and 1 if the change fails.
     * After openBLEnotify, the JavaScript side therefore sees a second status 0 that follows the
     * one from connect.
     */
    public void setMtu(BleDevice bleDevice, int mtu)
    {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception)
            {
                System.out.println("-----------"+"onSetMTUFailure");
                sendmsgtouniapp(null, 0, BLE_CONN_FAIL, 4);
            }

            @Override
            public void onMtuChanged(int mtu)
            {
                System.out.println("-----------" + "onMtuChanged");
                sendmsgtouniapp(null, 0, BLE_CONN_SUCCESS, 4);
            }
        });
    }

    /**
     * The device is stored before status 0 is sent, so calls made in response to that report
     * already have a target. A failed attempt and any disconnect, active or not, both report
     * status 1.
     */
    public void connect(final BleDevice bleDevice)
    {

        BleManager.getInstance().connect(bleDevice, new BleGattCallback()
        {
                    @Override
                    public void onStartConnect()
                    {
                        System.out.println("-----------" + "onStartConnect");
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception)
                    {
                        System.out.println("-----------" + "connect_fail");
                        sendmsgtouniapp(null, 0, BLE_CONN_FAIL, 4);

                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status)
                    {
                       System.out.println("-----------" + "onConnectSuccess");
                        connectBleDevice = bleDevice;
                       sendmsgtouniapp(null, 0, BLE_CONN_SUCCESS, 4);
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status)
                    {
                        sendmsgtouniapp(null, 0, BLE_CONN_FAIL, 4);
                        System.out.println("-----------"+"disconnected");
                    }
        });
    }

    /**
     * Drops every connection and then destroys the manager. connectBleDevice and Ble_list keep
     * their old values.
     */
    public void BLE_disconnect()
    {
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }


    public void BLE_PRIORITY_BALANCED()
    {
        // Both priority requests act on connectBleDevice, so they need a prior successful connect.
        BleManager.getInstance().requestConnectionPriority(connectBleDevice, BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
    }

    public void BLE_PRIORITY_HIGH()
    {
        BleManager.getInstance().requestConnectionPriority(connectBleDevice, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    /**
     * Connects the first entry in Ble_list whose name contains tempstr. For example, "Dev" matches
     * both "Dev1" and "Dev2", and the first of them in scan order is chosen. If nothing matches,
     * nothing is connected and nothing is reported. This needs a finished scan.
     */
    public void selecttolinkble(String tempstr)
    {
       for(int i=0; i < Ble_list.size(); i++)
       {
            System.out.println("selecttolinkble" + "===========================" + "Ble_list.get(i).getName() "+Ble_list.get(i).getName() );
            System.out.println("===========================" + "tempstr "+tempstr);

            if(Ble_list.get(i).getName().contains(tempstr))
            {
                  connect(Ble_list.get(i));
                  return;
            }
       }
    }

    /**
     * towitch chooses the target: 4 is blecallback and 5 is blecallback_write. Any other value
     * sends nothing.
     */
    public void sendmsgtouniapp(byte[] data,int len, int report_status, int towitch)
    {
        JSONObject jsonobj = new JSONObject();

        // status is always sent as a string, for example "2", not as a number.
        jsonobj.put("status",String.valueOf(report_status));

        // Only for status 2 or 3 is the payload encoded. The first len bytes of data become hex,
        // so {0x01, 0xAB} with len 2 gives hexval "01ab" and len 2. For other statuses, data may
        // be null.
        if(report_status == BLE_RECV || report_status == 3)
        {
            String hex = "";
            String tempstr = "";
            for(int x=0; x<len; x++)
            {
                hex = Integer.toHexString(data[x] & 0xFF);
                if(hex.length() == 1)
                    hex = '0'+hex;
                tempstr+=hex;
            }
            System.out.println("hexval" +" =============" +tempstr + "towhitch "+ "==" +towitch);
            jsonobj.put("hexval",tempstr);
            jsonobj.put("len",len);
        }

        if(towitch == 4)
        {
            // invokeAndKeepAlive keeps the JavaScript callback alive so that it can receive
            // repeated events.
            blecallback.invokeAndKeepAlive(jsonobj);
        }
        else if(towitch == 5)
        {
            blecallback_write.invokeAndKeepAlive(jsonobj);
        }
    }

    /**
     * len and towitch are ignored; this always reports through blecallback with the string under
     * "val".
     */
    public void sendmsgtouniapp_mk2(String tempstr,int len, int report_status, int towitch)
    {
        // The scan result string always goes to blecallback with a string status.
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("status",String.valueOf(report_status));
        jsonobj.put("val",tempstr);
        blecallback.invokeAndKeepAlive(jsonobj);
    }



    /**
     * Stores the context and state callback before registering, because registration uses both.
     * This is independent of initble.
     */
    public void initble_Broadc(Context cttx,UniJSCallback cb )
    {
        context = cttx;
        blecallback_blestage = cb;
        registerBluetoothReceiver();

    }


    //register broadcast to listen ble on/off event
    public void registerBluetoothReceiver() {
        // 设置广播信息过滤
        if(mReceive == null) {
            // An existing receiver is reused, but it is handed the current state callback each
            // time.
            mReceive = new BluetoothStateBroadcastReceive();
        }
        mReceive.setblecallback(blecallback_blestage);
        // Adapter state changes and ACL link events are what BluetoothStateBroadcastReceive turns
        // into status reports.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);       // adapter
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);        // connected
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);     // disconnected
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // 注册广播
        context.registerReceiver(mReceive, intentFilter);
    }

    /**
     * 注销蓝牙广播接收者
     */
    public void unregisterBluetoothReceiver() {
        // Unregisters only if a receiver is held, then clears it so that the next registration
        // creates a new one.
        if (mReceive != null) {
            context.unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

}
