/*
 * Runs a one-off location and sensor scan each time its broadcast arrives, including the repeating
 * alarm that ScanDataBG schedules.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanDataBGReceiver extends BroadcastReceiver {
	private final String tag = this.getClass().toString();
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		ScanDataBG.initiateOneOffScan(context);
	}
}
