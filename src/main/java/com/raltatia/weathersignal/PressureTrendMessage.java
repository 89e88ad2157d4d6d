/*
 * Compares the cached current pressure with the recent average of stored "pre" values from
 * MetricsDbAdapter and describes the trend. The database is opened, averaged and released while
 * holding the adapter instance's lock. A missing current reading or an unusable average yields an
 * empty string; otherwise exactly one of five trend messages is returned.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.SensorStateCache;

import java.text.DecimalFormat;

/**
 * Compute trend in pressure and comment on it.
 */
final class PressureTrendMessage implements MessageProvider {
    @Override
    public final String getMessage() {

        String funMessage = "";
        Float pressure = 0f;
        float pressureDiff;

        // Without a current reading there is nothing to compare, so the database is not touched.
        if (SensorStateCache.getPressure() == null) {
            return funMessage;
        } else {

            // Open, average and release all run inside one block locked on the same adapter
            // instance, so any other code locking that instance cannot interleave with them.
            synchronized (MetricsDbAdapter.getInstance(AppContextHolder.appContext)) {

                MetricsDbAdapter.getInstance(AppContextHolder.appContext).openDatabase();
                pressure = MetricsDbAdapter.getInstance(AppContextHolder.appContext).averageRecent("pre");
                MetricsDbAdapter.getInstance(AppContextHolder.appContext).releaseDatabase();
            }

            // A null, zero or negative average leaves no usable baseline. averageRecent gives 0
            // when the hour holds no stored "pre" value.
            if (pressure == null || pressure <= 0) {
                return funMessage;
            }

            // The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 2.0 prints
            // as "2" and 0.46 prints as "0.5".
            DecimalFormat df = new DecimalFormat("#.#");

            // If we've dropped extremely fast. Definite changeable weather.
            if (SensorStateCache.getPressure().floatValue() < pressure - 6f) {
                pressureDiff = pressure - SensorStateCache.getPressure();
                funMessage = "Very fast pressure drop (" + df.format(pressureDiff) + "mb). Stormy.";

            } else if (SensorStateCache.getPressure().floatValue() < pressure - 1.5) {
                pressureDiff = pressure - SensorStateCache.getPressure();
                funMessage = "Sharp pressure decrease (" + df.format(pressureDiff)
                        + "mb). Bad weather coming quick.";
            } else if (SensorStateCache.getPressure().floatValue() > pressure + 0.3) {
                pressureDiff = SensorStateCache.getPressure() - pressure;
                funMessage = "Pressure has increased around "
                        + df.format(pressureDiff) + "mb in the last hour. Fine weather ahead.";
            } else if (SensorStateCache.getPressure().floatValue() < pressure - 0.3) {
                pressureDiff = pressure - SensorStateCache.getPressure();
                funMessage = "Pressure has decreased around "
                        + df.format(pressureDiff)
                        + "mb in the last hour. Uhoh, bad weather ahead.";
            } else {
                // A difference of exactly 0.3 either way passes none of the strict tests and lands
                // here.
                funMessage = "Pressure has been fairly constant across the last hour";
            }
        }

        return funMessage;
    }
}
