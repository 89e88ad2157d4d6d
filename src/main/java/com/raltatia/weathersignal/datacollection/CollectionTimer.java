package com.raltatia.weathersignal.datacollection;

import android.content.Context;

import java.util.Timer;

public final class CollectionTimer {
    private static Timer timer;

    /**
     * The first run comes after one scanPeriod, then every scanPeriod milliseconds with fixed
     * delay. Each call cancels the timer of an earlier call and replaces it with the one that
     * stopTimer cancels.
     */
    public static void startPeriodicScan(final Context context, final long scanPeriod) {
        stopTimer();
        timer = new Timer();
        PeriodicScanTask periodicScanTask = new PeriodicScanTask(context);
        timer.schedule(periodicScanTask, scanPeriod, scanPeriod);
    }

    public static void startBackgroundSend(final Context context) {
        // its own timer, so a background send never takes the periodic scan's timer from stopTimer
        Timer timer = new Timer();
        BackgroundSendTask backgroundSendTask = new BackgroundSendTask(context);
        // runs once, one second after the minimum period
        timer.schedule(backgroundSendTask, AppConfig.getMinPeriod() + 1000);
    }

    public static void stopTimer(){
        try {
            timer.cancel();
        }catch (Exception e) {
            // ignored, e.g. when no timer was started
        }
    }
}
