/*
 * Relays Bluetooth link and adapter state to a JavaScript callback as a JSON "status" string. The
 * values are "2" for an ACL connect, "3" for an ACL disconnect, "1" when the adapter turns on and
 * "0" when it turns off. BLE_calss creates the receiver, sets its callback and registers it, so
 * setblecallback must run before any broadcast arrives.
 */
package com.example.ost.showwifilist;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class BluetoothStateBroadcastReceive extends BroadcastReceiver
{
    private UniJSCallback blecallback_blestage;


    public void setblecallback(UniJSCallback cb)
    {
        blecallback_blestage = cb;
    }


    public void sendmsgtouniapp_mk2(String param)
    {
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("status", param);
        blecallback_blestage.invokeAndKeepAlive(jsonobj);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();


        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                System.out.println("ACTION_ACL_CONNECTED");
                sendmsgtouniapp_mk2("2");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                System.out.println("ACTION_ACL_DISCONNECTED");
                sendmsgtouniapp_mk2("3");
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Only the final on and off states send a report. Intermediate states such as
                // turning on or turning off, and a missing extra (read as 0), send nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState)
                {
                    case BluetoothAdapter.STATE_ON:
                        System.out.println("蓝牙已开启");
                        sendmsgtouniapp_mk2("1");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        System.out.println("蓝牙已关闭");
                        sendmsgtouniapp_mk2("0");
                        break;
                }
        }
    }
}
