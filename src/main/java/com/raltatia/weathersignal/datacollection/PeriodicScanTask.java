/*
 * Stores one round of metrics each time CollectionTimer's periodic timer fires, opening and
 * releasing the database around the insert while holding the same adapter lock as
 * BackgroundSendTask.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;

import java.util.TimerTask;

final class PeriodicScanTask extends TimerTask {
    private final Context context;

    PeriodicScanTask(Context context) {
        //inject the context via the task constructor
        this.context = context;
    }

    @Override
    public final void run() {
        synchronized (MetricsDbAdapter.getInstance(context)) {
            // BackgroundSendTask writes 1 here instead.
            SensorStateCache.setForegroundBackground(0);

            MetricsDbAdapter.getInstance(context).openDatabase();
            MetricsDbAdapter.getInstance(context).insertMetrics(context);
            //close the database
            MetricsDbAdapter.getInstance(context).releaseDatabase();

        }
    }
}
