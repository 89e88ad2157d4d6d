/*
 * Builds one of three day-length messages from the shared sun times in MainDash: today's daylight
 * length, today's night length, or how fast the day length is changing. The three strings are all
 * formatted on each call and one is returned at random.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.DurationFormatter;

import java.util.Random;

/**
 * Comment on the day and night length.
 */
final class DayLengthMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String changeMessage;
        long dayLengthChange = MainDash.sunTimes.getDayDifference();

        // A change of exactly zero falls to the "decreasing" branch and reads as decreasing by a
        // zero duration.
        if (dayLengthChange > 0) {
            changeMessage = "The day length is increasing by "
                    + DurationFormatter.formatDurationCompact(dayLengthChange) + " each day.";
        } else {
            // Negating the change hands the formatter a positive duration, so a change of -120000
            // ms is formatted as 120000 ms.
            changeMessage = "The day length is decreasing by "
                    + DurationFormatter.formatDurationCompact(dayLengthChange * -1) + " each day.";
        }

        String[] funMessageArray = { "Today the day length is "
                + DurationFormatter.formatDurationCompact(MainDash.sunTimes.getDaylightMillis()),
                "Today the night length is "
                        + DurationFormatter.formatDurationCompact(MainDash.sunTimes.getNightLengthMillis()),
                changeMessage};

        // Each of the three entries has an equal chance of being picked.
        return funMessageArray[new Random().nextInt(funMessageArray.length)];
    }
}
