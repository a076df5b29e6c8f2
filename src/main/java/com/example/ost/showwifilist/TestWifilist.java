/*
 * Bridges a uni-app JavaScript page to native Wi-Fi, TCP client and server, UDP, BLE, local
 * database, widget data and time formatting, with one public method per JS call. Most calls that
 * take a callback store it in a field and hand it, often with the shared Handler, to a long-lived
 * helper object. Incoming data comes back as Handler messages, which handleMessage forwards to
 * sendmsgtouniapp or sendmsgtouniapp_mk2. Those pick the stored callback to answer with
 * invokeAndKeepAlive, so one callback can fire many times. The send methods turn JSON arrays of
 * hex strings into byte arrays before passing them on.
 */
package com.example.ost.showwifilist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class TestWifilist extends UniModule {


    /**
     * Built in the constructor with the no-argument Handler constructor, so it binds to the Looper
     * of the thread that creates the module, and handleMessage runs there. It is passed to the TCP
     * and UDP helpers and fed by sendmsgtohandler.
     */
    public Handler handler;
    /**
     * Filled by selectwif from Saveoldwifi.getStrwifilist(); strl then receives copies of its
     * first getContlist() entries.
     */
    private String[] strlist = null;
    private String[] strl = null;
    private Context context;
    private dbhelper DBgw;
    /**
     * Replaced with a new instance on every UDP_android_lock and selectwif call, so it refers to
     * whichever of those ran last.
     */
    private WifiAdmin wifiAdmin;

    /**
     * The helpers below are created once per module instance, so connection state kept in them
     * lasts across separate JS calls.
     */
    private TcpsockGw tcpgw = new TcpsockGw();

    private BLE_calss blegw = new BLE_calss();

    private UDPSock udpgw = new UDPSock();

    private Globa gw = new Globa();

    String TAG = "TestWifilist";

    Saveoldwifi soldwi;

    /**
     * The callback fields keep JS callbacks after the call that supplied them ends; a later
     * connect or getcallback call overwrites the field, and replies then go to the newer callback.
     */
    private UniJSCallback tcpcallback;//tcp客户端回调函数

    private UniJSCallback tcpservercallback;//tcp服务端回调函数

    private UniJSCallback udpcallback;//udp不绑定端口回调函数

    private UniJSCallback udpcallback_mk2;//udp绑定端口回调函数

    private UniJSCallback dbcallback;//数据库查询回调函数

    private UniJSCallback blecallback_blestage;//ble状态查询回调函数

    private UniJSCallback blecallback;//ble回调函数

    private UniJSCallback blecallback_write;//ble写回调函数

    private UniJSCallback devwificallback;//连接设备wifi的回调函数

    private ConnectWifiUtils wifiutil; //连接设备wifi类

    public TestWifilist() {

        // Cases 1 and 2 read the same Bundle keys and both end in sendmsgtouniapp with a byte
        // payload. Case 3 reads "msg" as a String and goes to sendmsgtouniapp_mk2. Any other what
        // value is dropped.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // These keys must match the ones written by sendmsgtohandler: type, len,
                        // towitch and msg.
                        int type = msg.getData().getInt("type");
                        int len = msg.getData().getInt("len"); //len 是返回16进制的长度 仅对16进制有效
                        int towitch = msg.getData().getInt("towitch");
                        byte[] buf = msg.getData().getByteArray("msg");
                        System.out.println("handleMessage 1 =============" + type);
                        sendmsgtouniapp(type, buf, len, towitch);
                        break;
                    case 2:
                        int type2 = msg.getData().getInt("type");
                        int len2 = msg.getData().getInt("len"); //len 是返回16进制的长度 仅对16进制有效
                        int towitch2 = msg.getData().getInt("towitch");
                        byte[] buf2 = msg.getData().getByteArray("msg");
                        System.out.println("handleMessage 2 =============" + type2);
                        sendmsgtouniapp(type2, buf2, len2, towitch2);
                        break;
                    case 3://ble扫描结果
                        int type3 = msg.getData().getInt("type");
                        int len3 = msg.getData().getInt("len"); //len 是返回16进制的长度 仅对16进制有效
                        int towitch3 = msg.getData().getInt("towitch");
                        String bluname = msg.getData().getString("msg");
                        System.out.println("ble_scan 3 =============" + bluname);
                        System.out.println("handleMessage 3 =============" + type3);
                        sendmsgtouniapp_mk2(type3, bluname, len3, towitch3);
                        break;
                    default:
                        break;
                }

            }
        };

    }
//---------------------------uni框架回调区域----------------------------

    @UniJSMethod(uiThread = false)
    public void connectDev(JSONObject options, UniJSCallback callback) {//连接wifi
        // A null callback skips the whole call, so no connection is attempted.
        if (callback != null) {

            devwificallback = callback;

            try {
                // A failure in reading options or in connecting is only printed by the catch
                // below, so JS gets no error result from this method.
                String ssid = options.getString("ssid");
                String psw = options.getString("psw");


                // One helper is kept, so a new connect can release the request of the one before.
                if (wifiutil == null) {
                    wifiutil = new ConnectWifiUtils(mUniSDKInstance.getContext());
                }
                // The callback is set before connectWifi so the helper already holds the current
                // callback when it reports.
                wifiutil.Setcallback(devwificallback);
                wifiutil.connectWifi(ssid,psw);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public int disconnectDev() {//断开wifi
        // wifiutil is only created in connectDev, so this call expects an earlier connectDev. It
        // always returns 0.
        wifiutil.unregisterNet();
        return 0;
    }

    @UniJSMethod(uiThread = true)
    public void Showwifilist(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            // selectwif returns a JSON array already turned into a string, or "" when no networks
            // are counted, so JS receives a string under "wifilist", not a nested array.
            String wifilist = selectwif();
            JSONObject data = new JSONObject();
            data.put("wifilist", wifilist);
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public int Jumpphonesettings() { //跳转wifi设置界面

        // Opens the system Wi-Fi settings from the module's context; the return value is always 0
        // and says nothing about the result.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mUniSDKInstance.getContext().startActivity(intent);
        return 0;
    }


    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "testAsyncFunc--" + options);
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            //执行该方法，返回值到调用 JS 的回调中
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }


    @UniJSMethod(uiThread = true)
    public void gotoNativePage_wifi() {
    }

//------------------------------tcp客户端区域----------------------------------

    @UniJSMethod(uiThread = true)
    public void Tcp_c_connect(JSONObject options, UniJSCallback callback) { //初始化ip port

        if (callback != null) {


            tcpcallback = callback;

            // The port arrives as a string; a non-numeric value makes parseInt throw
            // NumberFormatException, which nothing here catches.
            String tcpip = options.getString("ip");
            String tcpport = options.getString("port");

            int tcpportai = Integer.parseInt(tcpport);

            System.out.println("connect =============" + tcpip + "==" + tcpportai);

            // tcpgw gets the Handler and the callback, so the client's later results can reach JS
            // through either path.
            tcpgw.SetTCPparam(tcpip, tcpportai, handler,tcpcallback);
        }
    }

    @UniJSMethod(uiThread = true)
    public void Tcp_c_getcallback(JSONObject options, UniJSCallback callback) { //获取回调

        if (callback != null) {

            // Swaps the client callback, both here and inside tcpgw, without reconnecting, so a
            // page can start receiving on an existing connection.
            tcpcallback = callback;

            tcpgw.SetTCPcallback_c(tcpcallback);


        }
    }

    @UniJSMethod(uiThread = true)
    public void Tcp_c_send(JSONObject options) { //发送tcp数据

        String val = options.getString("val");

        try {


            // val must be a JSON array of hex strings, one per byte, such as ["0a","ff"]. Each
            // string is parsed base 16 and cast to byte, so "ff" becomes -1. The buffer holds
            // exactly jsonArray.length() bytes. A string that is not hex throws
            // NumberFormatException, which this catch does not handle.
            JSONArray jsonArray = new JSONArray(val);

            byte[] bytes = new byte[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                bytes[i] = (byte) Integer.parseInt(jsonArray.getString(i), 16);

            }

            tcpgw.tcp_send(bytes, jsonArray.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @UniJSMethod(uiThread = true)
    public void Tcp_c_stop() { //完全暂停tcp接收
        // Closes the client socket, then asks tcpgw to report with a null buffer. Tcp_c_destroy
        // below only closes and sends no report.
        tcpgw.endsock();
        tcpgw.sendmsgtouniapp(null, 0, 1, 0);
    }


    @UniJSMethod(uiThread = true)
    public void Tcp_c_destroy() { //只关闭tcp通道
        tcpgw.endsock();
    }


//------------------------------------tcp服务器区域--------------------------------------------------------

    @UniJSMethod(uiThread = true)
    public void Tcp_s_connect(JSONObject options, UniJSCallback callback) { //创建服务器 并主持连接

        if (callback != null) {
            tcpservercallback = callback;

            String tcpserverport = options.getString("port");

            // Same string-to-int port parsing as the client, with the same uncaught
            // NumberFormatException for a non-numeric port.
            int tcpportaiserver = Integer.parseInt(tcpserverport);

            tcpgw.SetTCPparam_server(tcpportaiserver, handler,tcpservercallback);
        }
    }

    @UniJSMethod(uiThread = true)
    public void Tcp_s_send(JSONObject options) {

        String val = options.getString("val");

        try {
            JSONArray jsonArray = new JSONArray(val);

            // The hex-string parsing works the same way as in Tcp_c_send.
            byte[] bytes = new byte[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                bytes[i] = (byte) Integer.parseInt(jsonArray.getString(i), 16);

            }

            tcpgw.tcp_send_server(bytes, jsonArray.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @UniJSMethod(uiThread = true)
    public void Tcp_s_stop() { //stop tcp server
        // Same order as Tcp_c_stop: close, then report; the last argument is 1 here, against 0 in
        // the client version.
        tcpgw.CloseConn();
        tcpgw.sendmsgtouniapp(null, 0, 1, 1);
    }


    @UniJSMethod(uiThread = true)
    public void Tcp_s_getcallback(JSONObject options, UniJSCallback callback) { //获取回调

        if (callback != null) {

            // Replaces the server callback without touching the listening socket.
            tcpservercallback = callback;

            tcpgw.SetTCPcallback_s(tcpservercallback);

        }
    }

//------------------------------------tcp服务器区域--------------------------------------------------------

//------------------------------------udp区域(分开)--------------------------------------------------------


    @UniJSMethod(uiThread = true)
    public void Create_UDP_noport(JSONObject options, UniJSCallback callback) { //udp 不绑定到端口的方法

        if (callback != null) {
            System.out.println("Create_UDP_noport =============");

            udpcallback = callback;

            // options is not read; only the Handler and the callback are passed on.
            udpgw.Create_UDP_noport(handler, udpcallback);


        }
    }


    @UniJSMethod(uiThread = true)
    public void Create_UDP_port(JSONObject options, UniJSCallback callback) { //udp绑定到端口的方法

        if (callback != null) {
            System.out.println("Create_UDP_port =============" + options);

            udpcallback_mk2 = callback;


            String udpport = options.getString("port");

            // The port to bind is parsed from a string; a non-numeric value throws before udpgw is
            // called.
            int udpp = Integer.parseInt(udpport);

            udpgw.Create_UDP_port(udpp, handler, udpcallback_mk2);


        }
    }

    @UniJSMethod(uiThread = true)
    public void UDP_noportgetcallback(JSONObject options, UniJSCallback callback) { //获取回调

        if (callback != null) {

            // Replaces the unbound-socket callback in this class and in udpgw alike.
            udpcallback = callback;

            udpgw.SetUDPnoportcallback(udpcallback);

        }
    }


    @UniJSMethod(uiThread = true)
    public void UDP_portgetcallback(JSONObject options, UniJSCallback callback) { //获取回调

        if (callback != null) {

            udpcallback_mk2 = callback;

            udpgw.SetUDPportcallback(udpcallback_mk2);


        }
    }


    @UniJSMethod(uiThread = true)
    public void UDP_send(JSONObject options) { //udp发送

        String val = options.getString("val");

        String ipstr = options.getString("ip");

        String port = options.getString("port");

        int udpportai = Integer.parseInt(port);

        try {
            JSONArray jsonArray = new JSONArray(val);

            // The hex-string parsing works the same way as in Tcp_c_send. port is parsed before the
            // try, so a non-numeric port throws NumberFormatException.
            byte[] bytes = new byte[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                bytes[i] = (byte) Integer.parseInt(jsonArray.getString(i), 16);

            }

            // The destination address string is passed through unchecked.
            udpgw.UDP_send(ipstr, bytes, jsonArray.length(), udpportai);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @UniJSMethod(uiThread = true)
    public void UDP_end_noport() { //完全暂停udp接收
        // Both UDP stop methods close first and then report. Their last arguments, 2 and 3, match
        // the towitch values that sendmsgtouniapp uses for udpcallback and udpcallback_mk2.
        udpgw.endudp_noport();
        udpgw.sendmsgtouniapp(null, 0, 1, 2);
    }

    @UniJSMethod(uiThread = true)
    public void UDP_end_port() { //完全暂停udp接收
        udpgw.endudp_port();
        udpgw.sendmsgtouniapp(null, 0, 1, 3);
    }


//------------------------------------udp区域(分开)--------------------------------------------------------

//------------------------------------安卓版udp广播锁--------------------------------------------------------

    @UniJSMethod(uiThread = false)
    public void UDP_android_lock() { //udp广播锁 仅安卓

        try {

            // Each call builds a fresh WifiAdmin and overwrites the field that selectwif also
            // writes. Any exception is printed and swallowed, so JS cannot tell whether the lock
            // was created.
            wifiAdmin = new WifiAdmin(mUniSDKInstance.getContext());

            wifiAdmin.creatMulticastLock();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

//------------------------------------安卓版udp广播锁--------------------------------------------------------

//------------------------------------数据库区域--------------------------------------------------------

    @UniJSMethod(uiThread = true)
    public void Get_oldDB(JSONObject options, UniJSCallback callback) {

        if (callback != null) {

            //db init
            DBgw = new dbhelper(mUniSDKInstance.getContext());
            DBgw.Setcallback(callback);

            DBgw.getAlltit();


        }

    }

//------------------------------------BLE区域--------------------------------------------------------

    @UniJSMethod(uiThread = true)
    public void BLE_getstate(JSONObject options, UniJSCallback callback) {  //ble返回当前状态

        if (callback != null) {

            System.out.println("BLE_getstate =============" + options);

            blecallback_blestage = callback;

            // The application context is passed rather than the page context, so the state
            // listener is not tied to a single page.
            blegw.initble_Broadc(mUniSDKInstance.getContext().getApplicationContext(),blecallback_blestage);

        }

    }


    @UniJSMethod(uiThread = false)
    public void BLE_colsegetstate() {  //ble当前状态监测关闭

        // Stops the state listening started by BLE_getstate.
        blegw.unregisterBluetoothReceiver();

    }

    @UniJSMethod(uiThread = true)
    public void BLE_init(JSONObject options, UniJSCallback callback) {  //ble init

        if (callback != null) {

            System.out.println("BLE_init =============" + options);

            blecallback = callback;

            String scantimes = options.getString("scantime");

            // scantime comes in as a string and is parsed to int; a non-numeric value throws here,
            // before initble runs.
            int scanti = Integer.parseInt(scantimes);

            blegw.initble(mUniSDKInstance.getContext().getApplicationContext(),scanti,blecallback);

        }

    }


    @UniJSMethod(uiThread = true)
    public void BLE_startScan(JSONObject options, UniJSCallback callback) {  //ble开始搜索设备

        if (callback != null) {

            System.out.println("BLE_startScan =============" + options);

            blecallback = callback;

            // The callback is stored before the scan starts, so scan results go to the new
            // callback. This is also the field that towitch 4 in sendmsgtouniapp and
            // sendmsgtouniapp_mk2 answer on.
            blegw.Setblecallback(blecallback);

            blegw.startScan();
        }

    }

    @UniJSMethod(uiThread = true)
    public void BLE_startScan_MK2(JSONObject options, UniJSCallback callback) {  //ble开始搜索设备带搜索关键词

        if (callback != null) {

            System.out.println("BLE_startScanMK2 =============" + options);

            blecallback = callback;

            blegw.Setblecallback(blecallback);

            String keyword = options.getString("keyword");

            // The keyword string is passed unchanged to the helper for the filtered scan.
            blegw.startScanMK2(keyword);
        }

    }

    @UniJSMethod(uiThread = true)
    public void BLE_conn(JSONObject options, UniJSCallback callback) {  //ble连接设备

        if (callback != null) {

            System.out.println("BLE_conn =============" + options);

            blecallback = callback;

            blegw.Setblecallback(blecallback);

            String bledevice = options.getString("device");

            // The device string from JS is passed as given to pick the device to connect.
            blegw.selecttolinkble(bledevice);
        }

    }

    @UniJSMethod(uiThread = true)
    public void BLE_notify(JSONObject options, UniJSCallback callback) {  //ble开启通知

        if (callback != null) {

            blecallback = callback;

            // Notifications set up here answer through blecallback, set just above.
            blegw.Setblecallback(blecallback);

            blegw.openBLEnotify();
        }

    }

    @UniJSMethod(uiThread = true)
    public void BLE_write(JSONObject options, UniJSCallback callback) {  //ble写设备

        if (callback != null) {

            // The write callback is kept apart from blecallback, so write results (towitch 5) do
            // not mix with scan and notify results (towitch 4).
            blecallback_write = callback;


            String wval = options.getString("val");

            try {

                JSONArray jsonArray = new JSONArray(wval);

                // As in the TCP and UDP senders, this array is sized to exactly the number of hex
                // strings, so the whole array is the payload.
                byte[] bytes = new byte[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {

                    bytes[i] = (byte) Integer.parseInt(jsonArray.getString(i), 16);

                }

                // The write callback goes to the helper directly, as well as being kept in the
                // field.
                blegw.writeBle(bytes,blecallback_write);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    @UniJSMethod(uiThread = false)
    public void BLE_disconnect() {  //ble断开连接

        blegw.BLE_disconnect();

    }

    @UniJSMethod(uiThread = false)
    public void BLE_PRIORITY_BALANCED() {  //ble优先级 平衡
        blegw.BLE_PRIORITY_BALANCED();
    }

    @UniJSMethod(uiThread = false)
    public void BLE_PRIORITY_HIGH() {  //ble优先级 高
        blegw.BLE_PRIORITY_HIGH();
    }


    @UniJSMethod(uiThread = false)
    public String Get_wifiname() {  //wifiname
        // Runs off the UI thread and returns the SSID string synchronously.
        return getssid_str();
    }

    @UniJSMethod(uiThread = false)
    public String Get_ip() {  //ip
        return getip_str();
    }


//------------------------------------Widget区域--------------------------------------------------------

    @UniJSMethod(uiThread = true)
    public void Setwidget(JSONObject options, UniJSCallback callback) {  //Setwidget

        if (callback != null) {

             // The callback is required but never invoked. The four values go to static setters on
             // Globa, so they are shared by the whole process, not tied to this module or to gw.
             String wid = options.getString("wuid");

            String time = options.getString("wutime");

            String temp = options.getString("wutemp");

            String humi = options.getString("wuhumi");
            Globa.setWu_id(wid);

            Globa.setWu_time(time);

            Globa.setWu_temp(temp);

            Globa.setWu_humi(humi);
        }
    }


//------------------------------------时间转换区域--------------------------------------------------------

    @UniJSMethod(uiThread = false)
    public void Timetransformation(JSONObject options, UniJSCallback callback) {  //时间转换

        if (callback != null) {

            try {

                String datestr = options.getString("time");

                // The input must match MM/dd/yyyy HH:mm:ss with a 24-hour clock. The output joins
                // the locale's SHORT date and MEDIUM time with a comma. A ParseException is caught
                // and printed, and then the callback is not called.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date date = sdf.parse(datestr);

                DateFormat dftime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                DateFormat dfdate = DateFormat.getDateInstance(DateFormat.SHORT);
                String strdate = dfdate.format(date) + "," + dftime.format(date);

                JSONObject data = new JSONObject();
                data.put("time", strdate);
                //执行该方法，返回值到调用 JS 的回调中
                callback.invokeAndKeepAlive(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

//----------------------------------------------------------------------------------------------------------


    public void sendmsgtouniapp(int type, byte[] buf, int len, int towitch) {

        JSONObject data = new JSONObject();
        // status is always present, as the decimal string of type. For example, type 1 with
        // towitch 0 sends just {"status":"1"} to tcpcallback.
        data.put("status", String.valueOf(type));

        // Only types 2, 3 and 4 carry data, so a stop report with a null buffer and type 1 never
        // reads buf.
        if ((type == 2) || (type == 3) || (type == 4)) {//要发送的数据

            String myString = "";
            for (int i = 0; i < len; i++) {
                // Masking with 0xFF turns a negative byte into 0-255, and a single digit gets a
                // leading zero. For example, bytes {0x0A, (byte)0xFF} with len 2 give "0aff". len
                // must not exceed buf.length.
                String s = Integer.toHexString(buf[i] & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                myString += s;
            }
            System.out.println("hexval =============" + myString + "towhitch ==" + towitch);
            data.put("hexval", myString);
            data.put("len", len);
        }

        // A towitch outside 0 to 5 matches no branch, and the message is dropped silently.
        if (towitch == 0) { //需要添加towitch  0 = tcp client 1= tcp server  2= udp_noport 3 = udp_port 4 = ble 5 = ble写回调
            tcpcallback.invokeAndKeepAlive(data);
        } else if (towitch == 1) {
            tcpservercallback.invokeAndKeepAlive(data);
        } else if (towitch == 2) {
            udpcallback.invokeAndKeepAlive(data);
        } else if (towitch == 3) {
            udpcallback_mk2.invokeAndKeepAlive(data);
        } else if (towitch == 4) {
            blecallback.invokeAndKeepAlive(data);
        } else if (towitch == 5) {
            blecallback_write.invokeAndKeepAlive(data);
        }


    }

    /**
     * len and towitch are ignored; the string value always goes to blecallback under "val".
     */
    public void sendmsgtouniapp_mk2(int type, String value, int len, int towitch) {
        JSONObject data = new JSONObject();
        data.put("status", String.valueOf(type));

        data.put("val", value);

        blecallback.invokeAndKeepAlive(data);
    }

//----------------不回调的区域-----------------------------

    @UniJSMethod(uiThread = false)
    public JSONObject Showwifilist_mk2(  ) {

        // Synchronous twin of Showwifilist: it returns the same {"wifilist": ...} object instead
        // of invoking a callback.
        String wifilist = selectwif();
        JSONObject data = new JSONObject();
        data.put("wifilist", wifilist);
        return data;
    }

//----------------------------------------------------------------------------------------------------------

    @UniJSMethod(uiThread = false)
    public String checkPerm() {

        // If fine location is missing, four permissions are requested. requestPermissions is
        // asynchronous, so the recheck below still sees the state from before the user answers.
        // Both requests cast the module context to Activity.
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE}, 1);
        }
        //WiFi连接获取ssid，需要ACCESS_FINE_LOCATION和ACCESS_COARSE_LOCATION权限
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // While either location permission is missing, the method asks again and returns the
            // message string. It returns "" only when both are already granted.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), PERMISSIONS_LOCATION, 1);

            return "获取wifi连接需要定位权限,没有获取权限";
        } else {

            return "";
        }

    }

    /**
     * The location pair requested by the second request in checkPerm.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};


    public static int REQUEST_CODE = 1000;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 1000 and a "respond" extra is logged and consumed here;
        // any other result goes to the superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {//判断respond字段是否存在
            String myData = data.getStringExtra("respond");
            Log.e("TestModule", "原生页面返回----" + myData);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public String getssid_str() {
        WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The SSID comes back wrapped in double quotes, and replace strips every quote, so
        // "\"Home\"" becomes Home.
        String wssid = wifiInfo.getSSID().replace("\"", "");


        return wssid;
    }


    public String getip_str() {
        WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // getIpAddress packs the IPv4 address into an int, which int2ip unpacks.
        return int2ip(wifiInfo.getIpAddress());
    }

    /**
     * Static form of getip_str for any Context; any exception gives the string "error" instead of
     * an address.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return int2ip(info.getIpAddress());
        } catch (Exception e) {
            return "error";
        }
    }


    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }


    private String selectwif() {
        // A new Saveoldwifi is made on each call, but the list is read through a static getter, so
        // the list and the count come from different access paths.
        soldwi = new Saveoldwifi();
        try {
            wifiAdmin = new WifiAdmin(mUniSDKInstance.getContext());


            // Wi-Fi is switched on before the scan. Any exception is printed and swallowed, so
            // whatever list is stored is still read below.
            wifiAdmin.openWifi();

            wifiAdmin.startScan();

            wifiAdmin.lookUpScan();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        strlist = Saveoldwifi.getStrwifilist();
        // len drives the copy, so strlist must hold at least len entries.
        int len = soldwi.getContlist();

        if (len > 0) {

            // For example, with len 2 and entries A and B, strl holds both and the method returns
            // ["A","B"] as a string. With len 0 it returns "".
            strl = new String[len];

            JSONArray  jsonArray = new JSONArray();

            for (int a = 0; a < len; a++) {
                strl[a] = strlist[a];

                jsonArray.put(strl[a]);


            }

            return jsonArray.toString();
        } else {
            return "";
        }

    }


    public void sendmsgtohandler(byte[] buf, int len, int type, int towitch) {

        // Builds a message with what set to 1, using the same Bundle keys that handleMessage case
        // 1 reads. sendMessage queues it, so sendmsgtouniapp later runs on the Handler's thread
        // rather than the caller's.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 1;
        bundle.putInt("type", type);
        bundle.putInt("len", len); //len 是返回16进制的长度 仅对16进制有效
        bundle.putInt("towitch", towitch);
        bundle.putByteArray("msg", buf);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }
}
