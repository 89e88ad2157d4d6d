/*
 * Returns a comment chosen by the local hour, testing ranges in a fixed order so that the first
 * match wins.
 */
package com.raltatia.weathersignal;

import android.text.format.Time;

/**
 * Comments about the time of day.
 */
final class TimeOfDayMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String funMessage = "";
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // The hour is an int, and earlier branches take the shared hours. That leaves 5–6 early,
        // 3–4 middle of the night, 1–2 late, 12–13 lunch, 7–8 breakfast, 11 peak brain, 10 brunch,
        // 15–16 walk, 17–22 dinner and 23 bed.
        if (today.hour < 6.1 && today.hour > 4) {
            funMessage = "You're up early.";
        } else if (today.hour < 5.1 && today.hour > 2.9) {
            funMessage = "It's the middle of the night - go to sleep!";
        } else if (today.hour < 3.1 && today.hour > 0.9) {
            funMessage = "It's rather late, yawwwn.";
        } else if (today.hour < 13.1 && today.hour > 11.9) {
            funMessage = "Is it lunchtime yet?";
        } else if (today.hour < 9 && today.hour > 5.9) {
            funMessage = "I fancy some breakfast.";
        } else if (today.hour < 12 && today.hour > 10.9) {
            funMessage = "11am to 12 noon is when the brain is at its peak. Put your phone away!";
        } else if (today.hour < 12.1 && today.hour > 9.9) {
            funMessage = "Is it brunchtime yet?";
        } else if (today.hour < 16.1 && today.hour > 14.9) {
            funMessage = "I fancy an afternoon walk.";
        } else if (today.hour < 22.1 && today.hour > 16.1) {
            funMessage = "When's dinner?";
        } else if (today.hour < 24.1 && today.hour > 22.9) {
            // Hours 0, 9 and 14 match no range and return an empty string.
            funMessage = "It's time for me to get to bed.";
        }

        return funMessage;
    }
}
