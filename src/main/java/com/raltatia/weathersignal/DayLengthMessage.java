package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.TimeUtils;

import java.util.Random;

/**
 * Comment on the day and night length.
 */
final class DayLengthMessage implements NamedItem {
    @Override
    public final String getLabel() {
        String str;
        // A change of zero falls into the decreasing branch. Negative changes are negated before
        // formatting, so the formatted duration is never negative.
        long dayLengthChange = MainDash.currentOverlay.getDayLengthChange();

        if (dayLengthChange > 0) {
            str = "The day length is increasing by "
                    + TimeUtils.formatDuration(dayLengthChange) + " each day.";
        } else {
            str = "The day length is decreasing by "
                    + TimeUtils.formatDuration(dayLengthChange * -1) + " each day.";
        }

        String[] funMessageArray = { "Today the day length is "
                + TimeUtils.formatDuration(MainDash.currentOverlay.getDayLength()),
                "Today the night length is "
                        + TimeUtils.formatDuration(MainDash.currentOverlay.getNightLength()),
                str};

        // Each call picks one of the three messages uniformly at random.
        return funMessageArray[new Random().nextInt(funMessageArray.length)];
    }
}
