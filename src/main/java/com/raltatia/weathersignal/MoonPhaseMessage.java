/*
 * Works out today's lunar phase from the current Calendar and, on a phase value of 4 only, returns
 * a full-moon comment chosen by the local hour.
 */
package com.raltatia.weathersignal;

import android.text.format.Time;

import java.util.Calendar;

/**
 * Compute lunar phase and offer a comment about it.
 */
final class MoonPhaseMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        Calendar gc = Calendar.getInstance();
        Astronomy.MoonCalendar moon = new Astronomy.MoonCalendar(gc);
        int phase = moon.getPhase();
        String funMessage = "";

        // Any other phase value returns an empty string.
        if (phase == 4) {

            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();

            // Hours 20 to 23 and 0 to 4 get the full-moon text, hours 12 to 19 get the warning,
            // and hours 5 to 11 get nothing.
            if (today.hour > 19 || today.hour < 5) {
                funMessage = "There's a full moon, don't miss it!";
            } else if (today.hour > 11) {
                funMessage = "Werewolf alert: there'll  be a full moon tonight.";
            }
        }

        return funMessage;
    }
}
