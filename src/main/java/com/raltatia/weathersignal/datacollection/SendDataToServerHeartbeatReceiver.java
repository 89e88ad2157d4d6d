/*
 * On each heartbeat broadcast, builds an UploadRunnable from this receiver and the context, and
 * posts it to a Handler on the receiving thread to run 5000 ms later.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 
 * 
 *  Posts a delayed upload runnable on each heartbeat
 */
public class SendDataToServerHeartbeatReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UploadRunnable uploadRunnable = new UploadRunnable(this, context);  //creates runnable
		Handler handler = new Handler();
		handler.postDelayed(uploadRunnable, 5000);
	}
}
