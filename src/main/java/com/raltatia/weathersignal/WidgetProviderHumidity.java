/*
 * Keeps the humidity home-screen widget in sync with the cached sensor value. On the enable and
 * disable broadcasts it saves a flag in the "default" preferences, mirrors it in AppConfig, and
 * registers or unregisters ScanDataBG's screen receivers. After the superclass handles the
 * broadcast, every broadcast rebuilds one RemoteViews showing the cached humidity, with a tap that
 * opens MainDash. It then pushes that view to every widget of this provider.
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

public class WidgetProviderHumidity extends WeatherWidgetProvider {
	 /**
	  * Preference key that records whether any humidity widget is enabled.
	  */
	 private static String humidityPrefKey = "widget_humidity_enabled";
	 Context context;
	 /**
	  * Static, so the manager is looked up once and reused by later receiver instances.
	  */
	 private static AppWidgetManager appWidgetManager;
	  @Override
	    public void onReceive(Context context, Intent intent) {
	        Log.i("ScanDataBG", "Received!");
	        this.context = context;
		    String action = intent.getAction();
		    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
		        final int appWidgetId = intent.getExtras().getInt(
		                AppWidgetManager.EXTRA_APPWIDGET_ID,
		                AppWidgetManager.INVALID_APPWIDGET_ID);
		        // A delete broadcast without a valid widget id is ignored.
		        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
		            this.onDeleted(context, new int[] { appWidgetId });
		        }
		    } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
		    	 // commit writes the flag synchronously, before the screen receivers are
		    	 // registered.
		    	 this.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(humidityPrefKey, true).commit();
		    	 AppConfig.setWidgetHumidityEnabled(true);
		    	 ScanDataBG.registerScreenReceivers(this.context);
		    } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
		    	 context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(humidityPrefKey, false).commit();
		    	 AppConfig.setWidgetHumidityEnabled(false);
		    	 ScanDataBG.unregisterScreenReceivers(context);
		    }
		      // The superclass still receives every broadcast after the enable, disable and delete
		      // handling above.
		      super.onReceive(context, intent);
		      
		      if (appWidgetManager == null) {
		    	  appWidgetManager = AppWidgetManager.getInstance(context);
		      }
		        if (appWidgetManager != null) {
		        	Log.i("ScanDataBG", "Updaing multiple UIs!");
		        		 RemoteViews remoteViews = new RemoteViews("com.raltatia.weathersignal", R.layout.widget_layout);
		        		 // -998.0 stands for no reading. It stays when the device has no humidity
		        		 // sensor, and then the text and icon are left unset.
		        		 Float value = -998.0F;
		        		 if (SensorHub.hasHumidity) {
		        			 value = SensorStateCache.getHumidity();
		        		 }
		        		 
		    	  		if (value != null && value != -998.0F) {
		    	  			 // The value is formatted with the inherited format and followed by
		    	  			 // the unit string for "hum".
		    	  			 remoteViews.setTextViewText(R.id.widget_text, format.format(value) + context.getResources().getString(MetricsDbAdapter.getSensorUnit("hum")));
		    	             remoteViews.setFloat(R.id.widget_text, "setTextSize", getTextSize(context, value));
		    	             remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_humidity_clip);
		    	             // The icon's image level comes from LevelCalculator scaling the
		    	             // humidity for the "hum" sensor.
		    	             remoteViews.setInt(R.id.icon, "setImageLevel", LevelCalculator.scaleForSensor("hum", value));
		    	  		}
		    	  		
		    	         Intent clickIntent = new Intent(context, MainDash.class);
		    	         // Request code 0 and no flags are used, so a tap opens MainDash.
		    	         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
		    	         remoteViews.setOnClickPendingIntent(R.id.root, pendingIntent);
		    	  		
			        	  if (appWidgetManager == null) {
			        		  Log.i("ScanDataBG", "mAppWidgetManager==null");
			        	  }
			        	  
			        	  if (appWidgetManager != null) {
			        		  Log.i("ScanDataBG", "mAppWidgetManager!=null");
			        	  }
			              // Addressing the provider's ComponentName updates every humidity widget
			              // instance with the same views.
			              appWidgetManager.updateAppWidget(new ComponentName(context, WidgetProviderHumidity.class), remoteViews);
		        
		        }
	   } 
}
