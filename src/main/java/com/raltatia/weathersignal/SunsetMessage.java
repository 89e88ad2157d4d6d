/*
 * Describes how far away sunset is, using the difference between MainDash's sunset time and now,
 * with the same one-hour and twenty-minute bands as the sunrise message.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.DurationFormatter;

/**
 * Comment upon time to sunset.
 */
final class SunsetMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String message = "";

        long set = MainDash.sunTimes.getSunsetMillis() - System.currentTimeMillis();
        // 3600000 ms is one hour and 1200000 ms is twenty minutes; a difference of exactly zero
        // matches no branch.
        if (set < 3600000 && set > 0) {
            message = "Sunset is in just " + DurationFormatter.formatDurationCompact(set);
        } else if (set > -1200000 && set < 0) {
            message = "The sun is setting, don't miss it!";
        } else if (set > 0) {
            // For a sunset more than an hour away, text appears only if the current time is
            // already past sunrise, so a pre-dawn reading gives an empty string.
            long rise = MainDash.sunTimes.getSunriseMillis();
            if (System.currentTimeMillis() > rise) {
                message = DurationFormatter.formatDurationCompact(set) + " left till the sun goes down.";
            }
        }

        return message;
    }
}
