/*
 * Fired by the widget alarm. It reloads AppConfig first so runWidgetRoutines sees the current
 * widget settings, then runs them with the application context.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetBGReceiver extends BroadcastReceiver {

	private final String tag = this.getClass().toString();

	@Override
	public void onReceive(Context context, Intent intent) {
		AppConfig.loadConfig(context);		

		ScanDataBG.runWidgetRoutines(context.getApplicationContext());
	}
}
