package com.example.ost.showwifilist;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi radio, scan and multicast lock for TestWifilist. lookUpScan stores the latest scan's
 * SSIDs and BSSIDs, in scan order, in Saveoldwifi's two lists, where selectwif reads them back.
 */
public class WifiAdmin {
    private WifiManager mWifiManager;

    private WifiManager.MulticastLock mMulticastLock;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        // Only switches Wi-Fi on when it is off.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * Only as many results as Saveoldwifi's lists hold (200) are kept; the count goes through
     * setContlist.
     */
    public StringBuilder lookUpScan() {
        StringBuilder stringBuilder = new StringBuilder();
        List<ScanResult> wifiList = mWifiManager.getScanResults();
        String[] ssids = Saveoldwifi.getStrwifilist();
        String[] macs = Saveoldwifi.getStrwifilist_mac();
        // For example, 250 results keep the first 200. Entries past count keep values from an
        // earlier, longer scan.
        int count = Math.min(wifiList.size(), ssids.length);
        for (int i = 0; i < count; i++) {
            ScanResult result = wifiList.get(i);
            ssids[i] = result.SSID;
            macs[i] = result.BSSID;
            // Indexes start at 1 in the text, although the lists start at 0.
            stringBuilder.append("Index_").append(i + 1).append(":")
                    .append(result.SSID).append(" ").append(result.BSSID).append("\n");
        }
        new Saveoldwifi().setContlist(count);
        return stringBuilder;
    }

    /**
     * Lets the process receive UDP broadcast and multicast packets while the lock is held.
     */
    public void creatMulticastLock() {
        mMulticastLock = mWifiManager.createMulticastLock("TestWifilist");
        mMulticastLock.acquire();
    }
}
