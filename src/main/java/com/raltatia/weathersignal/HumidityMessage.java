/*
 * Maps the cached humidity reading to a comment, using banded thresholds on the value rounded to
 * an integer; it returns an empty string when there is no reading.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

/**
 * Comment on humidity.
 */
final class HumidityMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        Float humidity = SensorStateCache.getHumidity();
        String message = "";

        // Null, or any value below -997, counts as no reading and leaves the message empty.
        if (humidity != null && !(humidity < -997f)) {
            // Rounding happens before the comparisons, so 19.6 becomes 20 and gets the "too dry"
            // text rather than the "desert" one.
            int hum = Math.round(humidity);

            // The bands are checked from low to high and the first match wins; 90 and above falls
            // through to the last message.
            if (hum < 20) {
                message = "It's super dry, are we in the desert?";
            } else if (hum < 30) {
                message = "It's too dry, this is nosebleed climate!";
            } else if (hum < 40) {
                message = "The air is rather dry today.";
            } else if (hum < 60) {
                message = "Pretty ordinary humidity levels. Nothing to see here.";
            } else if (hum < 70) {
                message = "It's a little humid here";
            } else if (hum < 80) {
                message = "It's really rather humid here";
            } else if (hum < 90) {
                message = "Crikey it's clammy";
            } else {
                message = "Blimey, it's humid - are you in the shower?";
            }
        }

        return message;
    }
}
