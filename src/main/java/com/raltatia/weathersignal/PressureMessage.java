/*
 * Maps the cached pressure reading, compared in the same units as the mb figure quoted in the
 * final message, to a comment through ascending bands on the rounded value; a missing reading
 * yields an empty string.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

/**
 * Messages relating to current pressure.
 */
final class PressureMessage implements MessageProvider {

    @Override
    public final String getMessage() {
        Float pressure = SensorStateCache.getPressure();
        String funMessage = "";

        // Null, or any value below -997, counts as no reading and leaves the message empty.
        if (pressure != null && !(pressure < -997f)) {

            // Rounding comes before the band tests, so 999.5 becomes 1000 and reads as just above
            // average, while 999.4 reads as just below.
            int pre = Math.round(pressure);

            // The bands are tested from low to high and the first match wins, giving edges at 900,
            // 950, 970, 985, 995, 1000, 1005, 1010, 1015 and 1020.
            if (pre < 900) {
                funMessage = "Pressure is very low. Are up a mountain or in a tornado?";
            } else if (pre < 950) {
                funMessage = "Very low pressure. We're either up high or in the middle of a tempest";
            } else if (pre < 970) {
                funMessage = "Pressure is low, we are either up high or in a storm.";
            } else if (pre < 985) {
                funMessage = "Low pressure, we might see some windy weather.";
            } else if (pre < 995) {
                funMessage = "Pressure is on the low side, but nothing extreme.";
            } else if (pre < 1000) {
                funMessage = "It's just a little below average surface pressure. Boring.";
            } else if (pre < 1005) {
                funMessage = "Now it's just above average surface pressure. Yawn.";
            } else if (pre < 1010) {
                funMessage = "Pressure is on the high side.";
            } else if (pre < 1015) {
                funMessage = "Pressure is quite high, hopefully we'll see clear skies.";
            } else if (pre < 1020) {
                funMessage = "High pressure, fine weather.";
            } else {
                // Every rounded value of 1020 or more gets this text.
                funMessage = "High pressure, but a lot lower than the world record of 1086mb from Mongolia.";
            }
        }

        return funMessage;
    }

}
