/*
 * On shutdown, records screen state 20 and hands it to ScanDataBG.updateScreenDb, without the
 * data-collection check the screen receivers make.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
    final ScanDataBG scanService;

    ShutdownReceiver(ScanDataBG service) {
        scanService = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SensorStateCache.setScreenState(20);
        ScanDataBG.updateScreenDb(context);
    }
}
