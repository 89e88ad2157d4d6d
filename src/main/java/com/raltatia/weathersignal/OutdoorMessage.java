/*
 * Picks a comment from the light level and the local hour: readings of 1200 or more count as
 * outdoors and get hour-specific praise, and other readings may get a nudge to go out.
 */
package com.raltatia.weathersignal;

import android.text.format.Time;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

/**
 * Comment on whether user is outdoors.
 */
final class OutdoorMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        Float light = SensorStateCache.getLight();
        // Bright light suggests being outdoors.
        boolean outdoors = light != null && !(light < 1200);

        String message = "";
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // A null light reading counts as indoors, so it can still produce the nudge.
        if (outdoors) {
            // The hour is an int, so the fractional bounds select hours 5–6, 7–14, 15–16, 17–18
            // and 19–23; outdoors during hours 0 to 4 gives no message.
            if (today.hour < 6.1 && today.hour > 4) {
                message = "The sun's just up and you're already outside.";
            } else if (today.hour < 15 && today.hour > 6) {
                message = "Ahh, the great outdoors.";
            } else if (today.hour < 17 && today.hour > 14.9) {
                message = "Lovely to be outside during the afternoon, thanks for taking me out.";
            } else if (today.hour < 19 && today.hour > 16.9) {
                message = "The early evening, a fine time to be outside indeed, good plan.";
            } else if (today.hour > 18.9) {
                message = "So nice that it's still this bright outside at this hour";
            }
        } else {
            // The nudge appears only during hours 10 to 15.
            if (today.hour < 16 && today.hour > 9) {
                message = "Don't be a lazybones, why not go outside?";
            }
        }
        return message;
    }
}
