/*
 * Base widget provider that offers a one-decimal number format and picks a text size that shrinks
 * as the shown value grows.
 */
package com.raltatia.weathersignal;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.text.DecimalFormat;

public class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * The pattern gives at most one decimal, so 12.34 becomes "12.3" and 12.0 becomes "12".
     */
    protected static DecimalFormat format =
        new DecimalFormat( "#.#" );
    protected static float getTextSize(Context context, float value) {
      // getDimension returns pixels, and dividing by scaledDensity gives sp. The thresholds are
      // strict, so 1500 gets small_text while exactly 1000 gets medium_text.
      if( value > 10000f )
          return context.getResources().getDimension( R.dimen.smallest_text ) / context.getResources().getDisplayMetrics().scaledDensity;
      else if( value > 1000f )
          return context.getResources().getDimension( R.dimen.small_text ) / context.getResources().getDisplayMetrics().scaledDensity;
      else if( value > 100f )
          return context.getResources().getDimension( R.dimen.medium_text ) / context.getResources().getDisplayMetrics().scaledDensity;
      else
          return context.getResources().getDimension( R.dimen.large_text ) / context.getResources().getDisplayMetrics().scaledDensity;
    }

}
