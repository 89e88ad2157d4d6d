/*
 * Picks a message from the number of manual weather reports stored in AppConfig, using a chain of
 * rising thresholds.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class ManualReportMessageProvider implements MessageProvider {
    @Override
    public final String getMessage() {
        final int readings = AppConfig.getManualReportsCounter();
        // The thresholds are 0, then below 5, 10 and 20. For example, 7 fails the under-5 test and
        // passes under 10, giving "Nice sharing! You've sent 7 manual weather reports!". Any count
        // of 20 or more gives the final message.
        if (readings == 0) {
            return "You haven't contributed any manual weather reports yet, quit slacking!";
        }
        if (readings < 5) {
            return "Not bad! you've sent " + readings + " manual weather reports!";
        }
        if (readings < 10) {
            return "Nice sharing! You've sent " + readings + " manual weather reports!";
        }
        if (readings < 20) {
            return "Impressive, - You've contributed " + readings + " manual weather reports!";
        }
        return "You're a crowdsourcing king - You've contributed " + readings + " manual reports!";
    }
}
