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
	public void onReceive(Context context, Intent sync) {
		UploadRunnable r = new UploadRunnable(this, context);  //creates runnable
		// The upload runs 5000 ms after onReceive returns, on the receiving thread's Looper.
		Handler h = new Handler();
		h.postDelayed(r, 5000);
	}
}
