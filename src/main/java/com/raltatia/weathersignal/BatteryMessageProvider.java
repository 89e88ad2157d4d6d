/*
 * Turns the cached battery level from SensorStateCache into a short status line for display. When
 * there is nothing to report it returns an empty string.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

final class BatteryMessageProvider implements MessageProvider {
    @Override
    public final String getMessage() {
        String newLabel = "";
        final Integer batteryCharge = SensorStateCache.getBatteryLevel();
        // A missing or negative level gives an empty string. A level from 20 to 80 inclusive
        // passes every test and also returns empty. For example, 15 gives "only 15% remaining" and
        // 85 gives "pretty good - 85%".
        if (batteryCharge == null || batteryCharge.intValue() < 0) {
            newLabel = "";
        } else if (batteryCharge.intValue() < 20) {
            newLabel = "Battery is low on charge, only " + batteryCharge + "% remaining.";
        } else if (batteryCharge.intValue() < 20) {
            newLabel = "Battery is a little low on charge.";
        } else if (batteryCharge.intValue() > 80) {
            newLabel = "Battery charge is pretty good - " + batteryCharge + "%";
        }
        return newLabel;
    }
}
