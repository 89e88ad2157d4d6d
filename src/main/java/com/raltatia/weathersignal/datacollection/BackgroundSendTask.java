/*
 * Stores one round of metrics under the metrics adapter's lock, then decides whether to start the
 * sensor and screen uploaders. shouldUploadData requires a positive every-Nth-scan setting and
 * then defers to isTimeToSend, which keeps a background scan counter and a last-send time in the
 * "default" shared preferences.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimerTask;

final class BackgroundSendTask extends TimerTask {
    private final Context context;

    BackgroundSendTask(Context context) {

        //inject the context via the task constructor
        this.context = context;
    }

    @Override
    public final void run() {
        // PeriodicScanTask locks on the same getInstance result, so when both tasks get one
        // adapter their open, insert and release steps cannot overlap.
        synchronized (MetricsDbAdapter.getInstance(context)) {
            SensorStateCache.setForegroundBackground(1);
            MetricsDbAdapter.getInstance(context).openDatabase();
            MetricsDbAdapter.getInstance(context).insertMetrics(context);
            //close the database
            MetricsDbAdapter.getInstance(context).releaseDatabase();
            final boolean shouldUploadData = shouldUploadData(context);

            if(shouldUploadData){
                new SensorDataUploader(context).execute();
                new ScreenDataUploader(context).execute();
            }
        }
    }

    /**
     * A setting of zero or less disables uploads and leaves bg_scan_nr unchanged, since
     * isTimeToSend is not called.
     */
    private boolean shouldUploadData(Context context) {
        boolean shouldUploadData;
        boolean sendEveryNthMode = (AppConfig.getSendDataEveryNthBgScan() > 0);
        if (sendEveryNthMode) {
            shouldUploadData = isTimeToSend(context);
        } else {
            shouldUploadData = false;
        }
        return shouldUploadData;
    }

    private boolean isTimeToSend(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        int nThScanFromSettings = AppConfig.getSendDataEveryNthBgScan();
        int bgScanCount = prefs.getInt("bg_scan_nr", 0);
        boolean isTimeToSend = false;
        // Eligible once the saved counter has reached N-1, e.g. N=3 with counter 2. A send also
        // needs more than the minimum send period since last_sent, which defaults to 0 when
        // nothing was ever sent.
        if (bgScanCount >= (nThScanFromSettings - 1)) {
            long lastSent = prefs.getLong("last_sent", 0);
            long now = System.currentTimeMillis();
            boolean minPeriodPassed = now - lastSent > AppConfig.getSendDataMinPeriod();
            // If too little time has passed, bg_scan_nr is kept as it is, so the next run is
            // eligible again.
            if (minPeriodPassed) {
                prefs.edit().putLong("last_sent", System.currentTimeMillis()).commit();
                prefs.edit().putInt("bg_scan_nr", 0).commit();
                isTimeToSend = true;
            }
        } else {
            // With N=3 and a fresh counter, runs read 0 then 1 and store 1 then 2, so the third
            // run is the first eligible one.
            prefs.edit().putInt("bg_scan_nr", ++bgScanCount).commit();
        }
        return isTimeToSend;
    }
}
