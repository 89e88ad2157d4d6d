/*
 * Home-screen widget that shows a temperature. It uses the ambient sensor when there is one, and
 * otherwise a value derived from the battery temperature and clamped to 0..40. Each broadcast
 * reloads the config, then handles the deleted, enabled and disabled actions by saving a
 * preference flag, updating AppConfig, and registering or unregistering the screen receivers.
 * After the base class runs, it builds a fresh RemoteViews and pushes it to every instance.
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

public class WidgetProviderTemperature extends WeatherWidgetProvider {

	Context context;

	private static String enabledPrefKey = "widget_temperature_enabled";

	private static AppWidgetManager appWidgetManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("ScanDataBG", "Received!");

		// Loaded on every broadcast, before the enabled-flag setters below change it.
		AppConfig.loadConfig(context);
		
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
			AppConfig.setWidgetTemperatureEnabled(true);

			ScanDataBG.registerScreenReceivers(this.context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, false).commit();
			AppConfig.setWidgetTemperatureEnabled(false);

			ScanDataBG.unregisterScreenReceivers(context);
		}

		super.onReceive(context, intent);

		if (this.appWidgetManager == null) {
			// The manager is fetched once and reused through the static field.
			this.appWidgetManager = AppWidgetManager.getInstance(context);
		}
		if (appWidgetManager != null) {

			Log.i("ScanDataBG", "Updaing multiple UIs!");

			RemoteViews remoteViews = new RemoteViews("com.raltatia.weathersignal", R.layout.widget_layout);

			// -998f marks "no reading". It survives only when getBatteryTemperature returns null.
			Float sensorValue = -998f;

			// With an ambient sensor the value comes from getAmbientTemperature; otherwise it is estimated
			// from getBatteryTemperature.
			if (SensorHub.hasAmbientTemperature) {
				// A null from here skips the text and icon, which leave the layout defaults.
				sensorValue = SensorStateCache.getAmbientTemperature();
			} else {

				Float batteryTemperature = SensorStateCache.getBatteryTemperature();

				if (batteryTemperature != null) {
					// no ambient sensor: rescale the fallback reading into an estimate clamped to 0..40
					sensorValue = Math.max(Math.min((float) ((Math.round(batteryTemperature.floatValue()) / 10f - 30.9) * 2.3f + 30.9f - 12.3f), 40f), 0f);
				}
			}

			if (sensorValue != null && sensorValue.floatValue() != -998f) {

				// Only the displayed text goes through convertValue. Text size and icon
				// level use the unconverted value.
				remoteViews.setTextViewText(R.id.widget_text, format.format(LevelCalculator.convertValue("amb_tem", sensorValue.floatValue(), true)) + context.getResources().getString(MetricsDbAdapter.getSensorUnit("amb_tem")));
				remoteViews.setFloat(R.id.widget_text, "setTextSize", getTextSize(context, sensorValue));

				remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_temperature_clip);
				// The icon level is scaled from the unconverted value, so for the battery path it
				// is already clamped to 0..40.
				remoteViews.setInt(R.id.icon, "setImageLevel", LevelCalculator.scaleForSensor("amb_tem", sensorValue));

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
			appWidgetManager.updateAppWidget(new ComponentName(context, WidgetProviderTemperature.class), remoteViews);
		}
	}

}
