/*
 * Returns a comment on how many sessions AppConfig has counted, using ascending bands.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;

/**
 * Fun comment about the number of times the app was opened.
 */
final class OpenCountMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        final int openCount = AppConfig.sessionNumber;

        String message = "";

        // Fewer than ten sessions gives an empty string, so nothing is shown early on.
        if (openCount < 10) {
            message = "";
        } else if (openCount < 20) {
            // The bands check upper limits in order: 25 sessions fail the tests for 10 and 20 but
            // pass the one for 30, and get "Awesome".
            message = "You've opened the app " + openCount + "  times. U like me.";
        } else if (openCount < 30) {
            message = "You've opened WeatherSignal " + openCount + " times. Awesome.";
        } else if (openCount < 50) {
            message = "You've opened WeatherSignal " + openCount + " times, u love us.";
        } else if (openCount < 80) {
            message = "You've opened WeatherSignal " + openCount + " times,  u geeky monkey.";
        } else if (openCount < 100) {
            message = "You've opened WeatherSignal " + openCount + " times, nice to see you again.";
        } else {
            // 100 sessions and above all share this text.
            message = "You've opened WeatherSignal " + openCount + " times, your dedication is off the scale.";
        }

        return message;
    }
}
