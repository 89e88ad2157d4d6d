/*
 * Reports how long has passed since the install time stored in AppConfig, then appends a praise
 * line chosen by that duration.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.DurationFormatter;

/**
 * Measure time since app first used.
 */
final class UsageDurationMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String message = "";

        // Time since the app was installed.
        long install = AppConfig.getInstallTime();
        long diff = System.currentTimeMillis() - install;
        // The full duration text always appears; only the suffix depends on the bands below.
        message = "You've been using WeatherSignal for " + DurationFormatter.formatDurationFull(diff) + ". ";

        // The thresholds are in milliseconds: one minute, ten minutes, one hour, two hours, one
        // day, seven days and 31 days. For example, 90 minutes is 5400000 ms and gets "Keep it
        // up."
        if (diff < 60000) {
            // Nothing more to add during the first minute.
        } else if (diff < 600000) {
            message += "Welcome aboard rookie.";
        } else if (diff < 3600000) {
            message += "Good start.";
        } else if (diff < 7200000) {
            message += "Keep it up.";
        } else if (diff < 86400000) {
            message += "Thanks for coming back.";
        } else if (diff < 604800000) {
            message += "Sweet.";
        } else if (diff < 2678400000L) {
            message += "Good work buddy.";
        } else {
            message += "You're a pro.";
        }

        return message;
    }
}
