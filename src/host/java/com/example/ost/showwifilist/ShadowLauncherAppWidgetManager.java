package com.example.ost.showwifilist;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part that Robolectric leaves out: an update sent for a provider reaches each of
 * its placed widgets. Named in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowLauncherAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Each widget placed for this provider gets the same views through the per-id update, so
        // the launcher's fan-out happens here.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
