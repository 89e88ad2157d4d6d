package com.raltatia.weathersignal;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Simple astronomical helpers.
 */
final class Astronomy {

    private Astronomy() {
    }

    /**
     * Moon phase for a moment, on an 8-step scale: 0 new moon, 1 waxing crescent, 2 first
     * quarter, 3 waxing gibbous, 4 full moon, 5 waning gibbous, 6 last quarter, 7 waning
     * crescent. Counted in mean synodic months from a known new moon.
     */
    static final class MoonCalendar {
        /** Mean length of a lunation, in days. */
        static final double SYNODIC_MONTH_DAYS = 29.530588853;
        /** A new moon: 2000-01-06 18:14 UTC. */
        static final long NEW_MOON_EPOCH_MILLIS;

        static {
            Calendar epoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            epoch.clear();
            epoch.set(2000, Calendar.JANUARY, 6, 18, 14, 0);
            NEW_MOON_EPOCH_MILLIS = epoch.getTimeInMillis();
        }

        private final long millis;

        MoonCalendar(Calendar calendar) {
            this.millis = calendar.getTimeInMillis();
        }

        /** Days since the last new moon, 0 up to the length of a lunation. */
        double getAge() {
            double days = (millis - NEW_MOON_EPOCH_MILLIS) / 86400000.0;
            double age = days % SYNODIC_MONTH_DAYS;
            if (age < 0) {
                age += SYNODIC_MONTH_DAYS;
            }
            return age;
        }

        /** The phase 0..7; each phase is centred on its point, so 4 spans full moon ± 1/16 lunation. */
        int getPhase() {
            return (int) Math.floor(getAge() / SYNODIC_MONTH_DAYS * 8 + 0.5) % 8;
        }
    }
}
