/*
 * Checks the home-screen widget: the wuid, wutime, wutemp and wuhumi strings passed to Setwidget
 * must show in the text views of the widget that ClockProvider serves, and an onUpdate call must
 * start ClockService.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetShowsTheTextsSetwidgetStores() throws Exception {
        UniAppHost host = new UniAppHost();
        // The index [0] below needs at least one ClockProvider widget, and this host line is
        // expected to supply it.
        host.line("widget-add");
        host.call("Setwidget", JSON.parseObject("{\"wuid\":\"ID1\",\"wutime\":\"12:00\",\"wutemp\":\"21.5\",\"wuhumi\":\"40\"}"), new Recorder());
        // The views are read only after the host's 1500 ms sleep line, so the widget update can
        // land first.
        host.line("sleep 1500");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The shadow gives the view built from the RemoteViews last applied to that widget id.
        View view = shadowOf(widgets).getViewFor(widgets.getAppWidgetIds(new android.content.ComponentName(app, ClockProvider.class))[0]);
        assertEquals("ID1", ((TextView) view.findViewById(R.id.tv_gw_wuid)).getText().toString());
        assertEquals("12:00", ((TextView) view.findViewById(R.id.tv_gw_wutime)).getText().toString());
        assertEquals("21.5", ((TextView) view.findViewById(R.id.tv_gw_wutemp)).getText().toString());
        assertEquals("40", ((TextView) view.findViewById(R.id.tv_gw_wuhumi)).getText().toString());
    }

    @Test
    public void placingTheWidgetStartsClockService() {
        // A single widget id is enough for onUpdate to start the service.
        new ClockProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{1});
        // getNextStartedService returns the Intent of the first service started and not yet taken.
        assertEquals(ClockService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
