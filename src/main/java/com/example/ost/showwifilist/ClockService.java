/*
 * A background service that refreshes a home-screen widget every second with the four strings held
 * in Globa's static fields. onCreate starts a Timer that fires at once and then every 1000 ms.
 * Each tick builds fresh RemoteViews and pushes them to all widget instances of ClockProvider.
 * START_STICKY asks the system to recreate the service after it is killed, and onDestroy cancels
 * the timer.
 */
package com.example.ost.showwifilist;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ClockService extends Service {

    private Globa globa = new Globa();
    private Timer timer;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // The task runs on the Timer's own thread, not the main thread. It starts with delay 0, so
        // the widget fills immediately.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateView();
            }
        }, 0, 1000);
    }


    private void updateView() {
        sdf.format(new Date());
        //刷新小部件中TextView控件的内容


        RemoteViews update_remoteView = new RemoteViews(getPackageName(), R.layout.app_widget);

        // The four text views show Globa's current values. Until a setter is called, each one is
        // an empty string.
        update_remoteView.setTextViewText(R.id.tv_gw_wuid,Globa.getWu_id());
        update_remoteView.setTextViewText(R.id.tv_gw_wutime,Globa.getWu_time());
        update_remoteView.setTextViewText(R.id.tv_gw_wutemp,Globa.getWu_temp());
        update_remoteView.setTextViewText(R.id.tv_gw_wuhumi,Globa.getWu_humi());


        ComponentName componentName = new ComponentName(getApplicationContext(), ClockProvider.class);

        AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(componentName,update_remoteView);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops future ticks, so no widget updates follow the service's destruction.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
