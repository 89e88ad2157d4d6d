/*
 * Broadcast receiver that, whatever broadcast triggered it, only starts UpdateConfigService with
 * an explicit intent carrying no extras.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
        * 
        * Starts UpdateConfigService
        */
public class UpdateConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, UpdateConfigService.class);
        context.startService(serviceIntent);
    }

}
