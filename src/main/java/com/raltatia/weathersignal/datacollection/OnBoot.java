package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 
 *  Receives boot notification and starts ScanDataBG with the BOOT flag
 *         
 */
public class OnBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The BOOT extra makes onStartCommand set the boot delay and record a screen row.
		Intent serviceIntent = new Intent(context, ScanDataBG.class);
		serviceIntent.putExtra("BOOT", true);
		context.startService(serviceIntent);
	}
}
