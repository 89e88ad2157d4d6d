/*
 * Asks each enabled home-screen widget provider to refresh by broadcasting an explicit
 * ACTION_APPWIDGET_UPDATE intent to it. The five providers are checked independently against their
 * AppConfig flags, so any mix of them can be refreshed in one run, and none when all flags are
 * off.
 */
package com.raltatia.weathersignal.datacollection;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.raltatia.weathersignal.WidgetProviderHumidity;
import com.raltatia.weathersignal.WidgetProviderLight;
import com.raltatia.weathersignal.WidgetProviderMagnetic;
import com.raltatia.weathersignal.WidgetProviderPressure;
import com.raltatia.weathersignal.WidgetProviderTemperature;

final class WidgetUpdateTask implements Runnable {
    private final Context context;

    WidgetUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Flags are read on every run, so a widget switched on or off takes effect at the next run
        // without rebuilding the task.
        boolean widgetTemperatureEnabled = AppConfig.isWidgetTemperatureEnabled();
        if(widgetTemperatureEnabled) {
            // Naming the provider class makes the intent explicit, so only that provider receives
            // it; the remaining blocks repeat this pattern, and a new widget type needs its own
            // flag and block.
            Intent widgetUpdateIntent = new Intent(context, WidgetProviderTemperature.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The intent is built from the stored context but sent through that context's
            // application context.
            context.getApplicationContext().sendBroadcast(widgetUpdateIntent);
        }
        boolean widgetLightEnabled = AppConfig.isWidgetLightEnabled();
        if(widgetLightEnabled) {
            Intent widgetUpdateIntent = new Intent(context, WidgetProviderLight.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.getApplicationContext().sendBroadcast(widgetUpdateIntent);
        }
        boolean widgetHumidityEnabled = AppConfig.isWidgetHumidityEnabled();
        if(widgetHumidityEnabled) {
            Intent widgetUpdateIntent = new Intent(context, WidgetProviderHumidity.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.getApplicationContext().sendBroadcast(widgetUpdateIntent);
        }
        boolean widgetPressureEnabled = AppConfig.isWidgetPressureEnabled();
        if(widgetPressureEnabled) {
            Intent widgetUpdateIntent = new Intent(context, WidgetProviderPressure.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.getApplicationContext().sendBroadcast(widgetUpdateIntent);
        }
        boolean widgetMagneticEnabled = AppConfig.isWidgetMagneticEnabled();
        if(widgetMagneticEnabled){
            Intent widgetUpdateIntent = new Intent(context, WidgetProviderMagnetic.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.getApplicationContext().sendBroadcast(widgetUpdateIntent);
        }
    }
}
