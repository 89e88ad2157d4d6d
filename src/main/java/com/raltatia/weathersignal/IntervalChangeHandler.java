/*
 * Switches a SensorGraph between history and live display when an interval is picked. A positive
 * interval stops the live refresh and fills the min, average and max labels from database
 * statistics. It also shows the average as a percent above or below a typical value, loads
 * down-sampled history into the graph and shows a comparison string. Zero or less hides that
 * string and restarts the live timer. Both database steps lock on the shared adapter instance, and
 * the database opened in the first step is released only at the end of the second.
 */
package com.raltatia.weathersignal;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;

final class IntervalChangeHandler implements IntervalChangeListener{
final SensorGraph fragment;

    IntervalChangeHandler(SensorGraph fragment) {
    this.fragment = fragment;
}

    @Override
    public final void onIntervalSelected(long interval) {
    int comparisonStringId = R.string.temp_eg;
    if(interval > 0) {

        //Stop the data colleciton refresh
        SensorGraph owner = this.fragment;
        // Stops live refresh while history is shown, with any live update already posted, which
        // would draw over the history. The else branch restarts it.
        owner.timer.cancel();
        owner.handler.removeCallbacksAndMessages(null);
        int sampleCount;
        // Locking on the adapter singleton keeps the open and the query together with respect to
        // any other block that locks the same instance.
        synchronized(MetricsDbAdapter.getInstance(fragment.context)) {
            MetricsDbAdapter.getInstance(fragment.context).openDatabase();
            Cursor statsCursor;
            // Column 0 is read as the minimum, 1 as the average, 2 as the maximum and 3 as the
            // sample count. The three shown values go through convertValue with the moderator
            // adjustment.
            statsCursor = MetricsDbAdapter.getInstance(fragment.context).queryStats(this.fragment.valueKey, interval);
            sampleCount = 0;
            if(statsCursor.moveToFirst()) {
                this.fragment.minText.setText(SensorGraph.dec.format(LevelCalculator.convertValue(this.fragment.valueKey, statsCursor.getFloat(0), true)));
                this.fragment.avgText.setText(SensorGraph.dec.format(LevelCalculator.convertValue(this.fragment.valueKey, statsCursor.getFloat(1), true)));
                this.fragment.maxText.setText(SensorGraph.dec.format(LevelCalculator.convertValue(this.fragment.valueKey, statsCursor.getFloat(2), true)));
                TextView readingView = this.fragment.reading;
                // The percent figure starts from the raw database average, not the converted value
                // shown in avgText.
                float ratio = statsCursor.getFloat(1);
                String key = this.fragment.valueKey;
                float typicalValue;
                if(key.equalsIgnoreCase("pre")) {
                    typicalValue = 1000.0F;
                } else if(key.equalsIgnoreCase("lig")) {
                    typicalValue = 400.0F;
                } else if(key.equalsIgnoreCase("amb_tem")) {
                    // Temperatures are compared with 22 in Celsius or 72 in Fahrenheit, so the
                    // average goes through toFahrenheit to reach the same unit. For example, 25
                    // becomes 77 and is then compared with 72.
                    typicalValue = AppConfig.isCelsiusNotFahrenheit()?22.0F:72.0F;
                    ratio = LevelCalculator.toFahrenheit(ratio);
                } else if(key.equalsIgnoreCase("bat_tem")) {
                    typicalValue = AppConfig.isCelsiusNotFahrenheit()?22.0F:72.0F;
                    ratio = LevelCalculator.toFahrenheit(ratio);
                } else if(key.equalsIgnoreCase("acc_mag")) {
                    typicalValue = 9.81F;
                } else if(key.equalsIgnoreCase("hum")) {
                    typicalValue = 83.0F;
                } else if(key.equalsIgnoreCase("mag_mag")) {
                    typicalValue = 50.0F;
                } else {
                    typicalValue = 0.0F;
                }

                // Example: a pressure average of 1010 gives 1.01 and the text "+1%", while 950
                // gives 0.95 and "-5%". A ratio of exactly 1 takes the else branch and shows
                // "-0%".
                ratio /= typicalValue;
                String diffString;
                if(ratio > 1.0F) {
                    diffString = "+" + SensorGraph.dec.format((ratio - 1.0F) * 100.0F) + "%";
                } else {
                    diffString = "-" + SensorGraph.dec.format((1.0F - ratio) * 100.0F) + "%";
                }

                readingView.setText(diffString);
                // sampleCount stays 0 when the cursor is empty, which leaves downSample at 1
                // below.
                sampleCount = statsCursor.getInt(3);
            }

            statsCursor.close();
        }

        int downSample = 1;
        // Counts below 2000 pass 1. Above it, integer division applies: 5000 samples pass 2.
        if(sampleCount >= 2000) {
            downSample = sampleCount / 2000;
        }

        synchronized(MetricsDbAdapter.getInstance(fragment.context)) {
            Cursor recentCursor;
            // The stats cursor is already closed here, and the graph receives this second cursor
            // together with the interval and key.
            recentCursor = MetricsDbAdapter.getInstance(fragment.context).queryRecent(this.fragment.valueKey, interval, downSample);
            this.fragment.graph.setHistoryData(recentCursor,interval, this.fragment.valueKey);
            // Released while the lock is still held, after the graph has taken the cursor.
            MetricsDbAdapter.getInstance(fragment.context).releaseDatabase();
        }

        this.fragment.comparison.setVisibility(View.VISIBLE);
        TextView comparisonView = this.fragment.comparison;
        String sensorKey = this.fragment.valueKey;
        // Both temperature keys share temp_eg, and keys outside the known list set the id to 0.
        if(sensorKey.equalsIgnoreCase("pre")) {
            comparisonStringId = R.string.pressure_eg;
        } else if(sensorKey.equalsIgnoreCase("lig")) {
            comparisonStringId = R.string.light_eg;
        } else if(!sensorKey.equalsIgnoreCase("amb_tem") && !sensorKey.equalsIgnoreCase("bat_tem")) {
            if(sensorKey.equalsIgnoreCase("acc_mag")) {
                comparisonStringId = R.string.acceleration_eg;
            } else if(sensorKey.equalsIgnoreCase("hum")) {
                comparisonStringId = R.string.humidity_eg;
            } else if(sensorKey.equalsIgnoreCase("mag_mag")) {
                comparisonStringId = R.string.magnetic_eg;
            } else {
                comparisonStringId = 0;
            }
        } else {
            comparisonStringId = R.string.temp_eg;
        }

        comparisonView.setText(comparisonStringId);
    } else {
        //Show live gauge
        this.fragment.comparison.setVisibility(View.INVISIBLE);
        // startRefreshTimer cancels any timer that is left, builds a new handler and timer, and
        // rebinds the live buffer to the graph.
        this.fragment.startRefreshTimer();
    }

}
}
