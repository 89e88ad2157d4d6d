/*
 * On screen on, records screen state 1 through ScanDataBG when data collection is set to 2 and,
 * regardless of that setting, schedules the widget alarm when ScanDataBG needs the widget routine.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        int dataColl = AppConfig.getDataCollection();
        if(dataColl == 2) {
            Log.d("Screen", "Screen Data collection on");
            SensorStateCache.setScreenState(1);
            ScanDataBG.updateScreenDb(context);
        }
        if(ScanDataBG.isWidgetRoutineNeeded()){
            ScanDataBG.scheduleWidgetAlarm(context);
        }
    }
}
