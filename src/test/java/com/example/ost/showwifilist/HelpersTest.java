/*
 * Checks the module's smaller methods through UniAppHost: time reformatting, the two test calls,
 * opening Wi-Fi settings, the location permission check, and which activity results the module
 * handles itself.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final UniAppHost host = new UniAppHost();
    private final Recorder rec = new Recorder();

    @Test
    public void timeIsShortDateAndMediumTimeAndABadTimeGivesNoCallback() throws Exception {
        // The locale is fixed to US so the format is predictable: 03/15/2024 14:05:09 becomes
        // "3/15/24,2:05:09 PM", a short date and a medium time joined by a comma.
        Locale.setDefault(Locale.US);
        host.call("Timetransformation", JSON.parseObject("{\"time\":\"03/15/2024 14:05:09\"}"), rec);
        assertEquals("3/15/24,2:05:09 PM", rec.next().getString("time"));
        // A time in another layout is expected to give no callback at all.
        host.call("Timetransformation", JSON.parseObject("{\"time\":\"2024-03-15 14:05\"}"), rec);
        rec.none();
    }

    @Test
    public void testCallsAnswerSuccess() throws Exception {
        host.call("testAsyncFunc", new JSONObject(), rec);
        assertEquals("success", rec.next().getString("code"));
        assertEquals("success", ((JSONObject) host.call("testSyncFunc", null, null)).getString("code"));
    }

    @Test
    public void jumpphonesettingsOpensWifiSettings() throws Exception {
        // Expected to return 0 and start the Wi-Fi settings activity.
        assertEquals(0, host.call("Jumpphonesettings", null, null));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void checkPermAsksForLocationUntilGranted() throws Exception {
        // Before the grant, checkPerm returns a non-empty string and requests both location
        // permissions; after granting both, it returns "".
        assertNotEquals("", host.call("checkPerm", null, null));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        host.line("grant " + Manifest.permission.ACCESS_FINE_LOCATION + " " + Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("", host.call("checkPerm", null, null));
    }

    @Test
    public void activityResultWithRespondIsTakenOthersGoOnToUniModule() throws Exception {
        // Only a result with REQUEST_CODE and a respond extra is logged under TestModule. The
        // other two, one without the extra and one with another code, each add one UniModule log.
        host.module.onActivityResult(TestWifilist.REQUEST_CODE, 0, new Intent().putExtra("respond", "page says hi"));
        assertEquals("原生页面返回----page says hi", ShadowLog.getLogsForTag("TestModule").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("UniModule").isEmpty());
        host.module.onActivityResult(TestWifilist.REQUEST_CODE, 0, new Intent());
        host.module.onActivityResult(7, 0, new Intent().putExtra("respond", "x"));
        assertEquals(2, ShadowLog.getLogsForTag("UniModule").size());
    }
}
