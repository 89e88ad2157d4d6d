/*
 * Describes how far away sunrise is, using the difference between MainDash's sunrise time and now,
 * in milliseconds.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.DurationFormatter;

/**
 * Comment upon time to sunrise.
 */
final class SunriseMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String message = "";

        long rise = MainDash.sunTimes.getSunriseMillis() - System.currentTimeMillis();
        // Under 3600000 ms (one hour) it says "just"; within 1200000 ms (20 minutes) after sunrise
        // it says the sun is rising; later than an hour ahead it gives the full wait. A difference
        // of exactly zero, or 20 minutes or more after, gives an empty string.
        if (rise < 3600000 && rise > 0) {
            message = "Sunrise is in just " + DurationFormatter.formatDurationCompact(rise);
        } else if (rise > -1200000 && rise < 0) {
            message = "The sun is rising, don't miss it!";
        } else if (rise > 0) {
            message = DurationFormatter.formatDurationCompact(rise) + " left till the sun comes up.";
        }

        return message;
    }
}
