/*
 * Tests the module's Wi-Fi calls: the scan list, the multicast lock, the current network's name
 * and IP, and connectDev/disconnectDev. host.line script lines feed in scan results, connection
 * info and network availability. connectDev reports "10" once its request is made, then "0" when
 * the network becomes available and the process is bound to it, or "-1" when it is unavailable.
 * disconnectDev returns 0, reports "11" and unbinds the process.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private final UniAppHost host = new UniAppHost();
    private final Recorder rec = new Recorder();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void scanListsSsidsInScanOrder() throws Exception {
        host.line("wifi-scan Home 00:11:22:33:44:55");
        host.line("wifi-scan GW1000-WIFI 66:77:88:99:aa:bb");
        host.call("Showwifilist", new JSONObject(), rec);
        // wifilist is a JSON-array string of SSIDs in scan order, and the _mk2 call returns the
        // same list directly instead of through a callback.
        assertEquals("[\"Home\",\"GW1000-WIFI\"]", rec.next().getString("wifilist"));
        assertEquals("[\"Home\",\"GW1000-WIFI\"]", ((JSONObject) host.call("Showwifilist_mk2", null, null)).getString("wifilist"));
        // Saveoldwifi keeps MACs at the same index as the SSIDs, so index 1 is the second scan
        // line.
        assertEquals("66:77:88:99:aa:bb", Saveoldwifi.getStrwifilist_mac()[1]);
    }

    @Test
    public void noScanResultsGiveEmptyString() throws Exception {
        // With no scan results, wifilist is the empty string, not "[]".
        assertEquals("", ((JSONObject) host.call("Showwifilist_mk2", null, null)).getString("wifilist"));
    }

    @Test
    public void udpLockHoldsMulticastLock() throws Exception {
        host.call("UDP_android_lock", null, null);
        // After UDP_android_lock the shadow Wi-Fi manager must count at least one active lock.
        assertTrue(shadowOf((WifiManager) host.activity.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount() > 0);
    }

    @Test
    public void nameAndIpOfCurrentNetwork() throws Exception {
        host.line("wifi-info Home 192.168.1.23");
        assertEquals("Home", host.call("Get_wifiname", null, null));
        assertEquals("192.168.1.23", host.call("Get_ip", null, null));
    }

    @Test
    public void connectDevBindsWhenAvailableAndDisconnectDevUnbinds() throws Exception {
        host.call("connectDev", JSON.parseObject("{\"ssid\":\"GW1000-WIFI\",\"psw\":\"12345678\"}"), rec);
        // "10" comes at once; "0" and the process binding come only after the scripted available
        // line.
        assertEquals("10", rec.status());
        host.line("wifi-network available");
        assertEquals("0", rec.status());
        assertNotNull(connectivity.getBoundNetworkForProcess());
        assertEquals(0, host.call("disconnectDev", null, null));
        assertEquals("11", rec.status());
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void aNewConnectReleasesTheEarlierRequest() throws Exception {
        host.call("connectDev", JSON.parseObject("{\"ssid\":\"GW1000-WIFI\",\"psw\":\"12345678\"}"), rec);
        host.call("connectDev", JSON.parseObject("{\"ssid\":\"OTHER-WIFI\",\"psw\":\"87654321\"}"), rec);
        assertEquals("10", rec.status());
        assertEquals("10", rec.status());
        // After two connects only one network callback stays registered, so the first request was
        // released; rec.none checks that just one "0" follows.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        host.line("wifi-network available");
        assertEquals("0", rec.status());
        rec.none();
    }

    @Test
    public void unavailableNetworkGivesMinusOne() throws Exception {
        host.call("connectDev", JSON.parseObject("{\"ssid\":\"GW1000-WIFI\",\"psw\":\"12345678\"}"), rec);
        assertEquals("10", rec.status());
        host.line("wifi-network unavailable");
        // An unavailable network gives "-1" and leaves the process unbound.
        assertEquals("-1", rec.status());
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void refusedPasswordStopsAfterStatus10AndModuleGoesOn() throws Exception {
        // This non-ASCII password still gives "10", but no network callback is registered.
        host.call("connectDev", JSON.parseObject("{\"ssid\":\"GW1000-WIFI\",\"psw\":\"密码密码密码密码\"}"), rec);
        assertEquals("10", rec.status());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // disconnectDev still returns 0 and reports "11", and a later connectDev with an ASCII
        // password works normally.
        assertEquals(0, host.call("disconnectDev", null, null));
        assertEquals("11", rec.status());
        host.call("connectDev", JSON.parseObject("{\"ssid\":\"GW1000-WIFI\",\"psw\":\"12345678\"}"), rec);
        assertEquals("10", rec.status());
        host.line("wifi-network available");
        assertEquals("0", rec.status());
    }
}
