/*
 * Each update of the widget, not only its placement, runs the base handling and then starts
 * ClockService again.
 */
package com.example.ost.showwifilist;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget that ClockService redraws; placing it starts ClockService.
 */
public class ClockProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starting a service that is already running only delivers another start command.
        context.startService(new Intent(context, ClockService.class));
    }
}
