/*
 * Home-screen widget that shows the magnetic field magnitude. On the deleted, enabled and disabled
 * actions it updates the stored flag, mirrors it into AppConfig, and registers or unregisters the
 * screen receivers. After the base class runs, it sets the flag again from the number of live
 * instances. It then builds a fresh RemoteViews from the cached magnitude and pushes it to every
 * instance. Unlike the light widget, it does not reload the config first, and the context and
 * manager are shared through static fields.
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

public class WidgetProviderMagnetic extends WeatherWidgetProvider {

	private static Context context;

	private static String enabledPrefKey = "widget_magnetic_enabled";

	private static AppWidgetManager appWidgetManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("ScanDataBG", "Received!");

		// Stored in a static field, so the instance-count check below uses this broadcast's
		// context.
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
			AppConfig.setWidgetMagneticEnabled(true);

			ScanDataBG.registerScreenReceivers(this.context);

		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, false).commit();
			AppConfig.setWidgetMagneticEnabled(false);

			ScanDataBG.unregisterScreenReceivers(context);
			// onDisabled is called directly here, before super.onReceive runs.
			onDisabled(context);
		}

		super.onReceive(context, intent);

		if (this.appWidgetManager == null) {
			// The manager is fetched once and then reused from the static field.
			this.appWidgetManager = AppWidgetManager.getInstance(context);
		}
		if (appWidgetManager != null) {

			ComponentName thisWidget = new ComponentName(context, WidgetProviderMagnetic.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			// This runs on every broadcast, so zero instances stores false and any instance stores
			// true, even after an enabled or disabled action above.
			if (appWidgetIds.length <= 0) {

				this.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, false).commit();
				AppConfig.setWidgetMagneticEnabled(false);

			} else {
				this.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(enabledPrefKey, true).commit();
				AppConfig.setWidgetMagneticEnabled(true);

			}
			Log.i("ScanDataBG", "Updaing multiple UIs MAGNETIC!");

			RemoteViews remoteViews = new RemoteViews("com.raltatia.weathersignal", R.layout.widget_layout);

			// -998f means no reading, and it stays when there is no magnetometer.
			Float sensorValue = -998f;

			if (SensorHub.hasMagnetometer) {
				sensorValue = SensorStateCache.getMagneticMagnitude();
			}

			// A null or -998f value leaves the text and icon at their layout defaults.
			if (sensorValue != null && sensorValue.floatValue() != -998f) {

				remoteViews.setTextViewText(R.id.widget_text, format.format(sensorValue) + context.getResources().getString(MetricsDbAdapter.getSensorUnit("mag_mag")));
				remoteViews.setFloat(R.id.widget_text, "setTextSize", getTextSize(context, sensorValue));

				remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_magenetic_clip);
				// The icon's clip level is scaled from the same raw magnitude shown in the text.
				remoteViews.setInt(R.id.icon, "setImageLevel", LevelCalculator.scaleForSensor("mag_mag", sensorValue));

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
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}

}
