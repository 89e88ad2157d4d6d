/*
 * Home-screen widget that shows the cached pressure reading. On the deleted, enabled and disabled
 * actions it updates the stored enabled flag, mirrors it into AppConfig, and registers or
 * unregisters the screen receivers. After the base class runs, it builds a fresh RemoteViews and
 * pushes it to all instances of this provider. Here the context is an instance field, while the
 * widget manager is a static field shared across instances.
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

public class WidgetProviderPressure extends WeatherWidgetProvider {

	Context context;

	private static String enabledPrefKey = "widget_pressure_enabled";

	private static AppWidgetManager appWidgetManager;

	@Override
	public void onReceive(Context context, Intent intent) {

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
			AppConfig.setWidgetPressureEnabled(true);

			ScanDataBG.registerScreenReceivers(this.context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, false).commit();
			AppConfig.setWidgetPressureEnabled(false);

			ScanDataBG.unregisterScreenReceivers(context);
		}

		super.onReceive(context, intent);

		// The manager is fetched once and reused through the static field.
		if (this.appWidgetManager == null) {
			this.appWidgetManager = AppWidgetManager.getInstance(context);
		}
		if (appWidgetManager != null) {

			Log.i("ScanDataBG", "Updaing multiple UIs!");

			RemoteViews remoteViews = new RemoteViews("com.raltatia.weathersignal", R.layout.widget_layout);

			// -998f means no reading, and it stays when there is no pressure sensor.
			Float sensorValue = -998f;

			if (SensorHub.hasPressure) {
				sensorValue = SensorStateCache.getPressure();
			}

			// A null from getPressure also skips the text and icon, which leaves the layout
			// defaults.
			if (sensorValue != null && sensorValue.floatValue() != -998f) {

				// Only the displayed text goes through convertValue; the text size and icon level
				// below use the raw reading.
				remoteViews.setTextViewText(R.id.widget_text, format.format(LevelCalculator.convertValue("pre", sensorValue.floatValue(), true)) + context.getResources().getString(MetricsDbAdapter.getSensorUnit("pre")));
				remoteViews.setFloat(R.id.widget_text, "setTextSize", getTextSize(context, sensorValue));

				remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_pressure_clip);
				remoteViews.setInt(R.id.icon, "setImageLevel", LevelCalculator.scaleForSensor("pre", sensorValue));

			}

			// Tapping the widget opens MainDash.
			remoteViews.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 0, new Intent(context, MainDash.class), 0));

			if (appWidgetManager == null) {
				Log.i("ScanDataBG", "mAppWidgetManager==null");
			}
			if (appWidgetManager != null) {
				Log.i("ScanDataBG", "mAppWidgetManager!=null");
			}

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(new ComponentName(context, WidgetProviderPressure.class), remoteViews);
		}
	}

}
