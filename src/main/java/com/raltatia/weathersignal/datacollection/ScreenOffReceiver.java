/*
 * On screen off, records screen state 2 through ScanDataBG when data collection is set to 2, and
 * separately cancels the widget alarm when ScanDataBG needs the widget routine.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if(AppConfig.getDataCollection() == 2) {
            SensorStateCache.setScreenState(2);
            ScanDataBG.updateScreenDb(context);
        }
        if(ScanDataBG.isWidgetRoutineNeeded()) {
            ScanDataBG.cancelWidgetAlarm(context);
        }
    }
}
