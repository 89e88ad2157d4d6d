/*
 * Home-screen widget that shows the latest light reading. Each broadcast reloads the config, then
 * handles the deleted, enabled and disabled actions. Enabling or disabling stores a flag in the
 * default preferences, mirrors it into AppConfig, and registers or unregisters the screen
 * receivers. After the base class runs, every broadcast builds a fresh RemoteViews from the cached
 * reading and pushes it to all instances of this provider.
 */
package com.raltatia.weathersignal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.ScanDataBG;
import com.raltatia.weathersignal.datacollection.SensorHub;
import com.raltatia.weathersignal.datacollection.SensorStateCache;

public class WidgetProviderLight extends WeatherWidgetProvider {

	/**
	 * Static, so every instance of this provider sees the context of the latest broadcast.
	 */
	private static Context context;

	private static String enabledPrefKey = "widget_light_enabled";

	private static AppWidgetManager appWidgetManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Loaded on every broadcast, before the enabled-flag setters below change it.
		AppConfig.loadConfig(context);
		Log.i("ScanDataBG", "Received!");

		this.context = context;

		final String action = intent.getAction();

		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// A missing widget id falls back to INVALID_APPWIDGET_ID, and then nothing is deleted.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			// commit writes synchronously, so the flag is saved before the screen receivers are
			// registered.
			this.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, true).commit();
			AppConfig.setWidgetLightEnabled(true);

			ScanDataBG.registerScreenReceivers(this.context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, false).commit();
			AppConfig.setWidgetLightEnabled(false);

			ScanDataBG.unregisterScreenReceivers(context);
		}

		super.onReceive(context, intent);

		// The manager is fetched once and reused by later broadcasts through the static field.
		if (this.appWidgetManager == null) {
			this.appWidgetManager = AppWidgetManager.getInstance(context);
		}
		if (appWidgetManager != null) {

			Log.i("ScanDataBG", "Updaing multiple UIs!");

			RemoteViews remoteViews = new RemoteViews("com.raltatia.weathersignal", R.layout.widget_layout);

			// -998f means no reading, and it stays when the device has no light sensor.
			Float sensorValue = -998f;

			if (SensorHub.hasLight) {
				sensorValue = SensorStateCache.getLight();
			}

			// When there is no reading, the text and icon keep their layout defaults, because the
			// RemoteViews is new on each broadcast.
			if (sensorValue != null && sensorValue.floatValue() != -998f) {

				remoteViews.setTextViewText(R.id.widget_text, format.format(sensorValue) + context.getResources().getString(MetricsDbAdapter.getSensorUnit("lig")));
				remoteViews.setFloat(R.id.widget_text, "setTextSize", getTextSize(context, sensorValue));

				remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_light_clip);
				// The icon's clip level is scaled from the same raw reading.
				remoteViews.setInt(R.id.icon, "setImageLevel", LevelCalculator.scaleForSensor("lig", sensorValue));

			}

			// Tapping anywhere on the widget opens MainDash.
			remoteViews.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 0, new Intent(context, MainDash.class), 0));

			if (appWidgetManager == null) {
				Log.i("ScanDataBG", "mAppWidgetManager==null");
			}
			if (appWidgetManager != null) {
				Log.i("ScanDataBG", "mAppWidgetManager!=null");
			}

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(new ComponentName(context, WidgetProviderLight.class), remoteViews);
		}
	}

}
