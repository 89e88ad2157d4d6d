/*
 * Picks an encouraging message from the number of automatic readings stored in AppConfig. The
 * count is tested against rising thresholds, and the first one it falls below wins.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class ContributionMessageProvider implements MessageProvider {
    @Override
    public final String getMessage() {
        final int readings = AppConfig.getAutoReadingsCounter();
        // Thresholds are checked in order: 0, then below 10, 50, 100, 500, 1000, 5000, 10000,
        // 15000 and 20000. For example, 250 fails the test for under 100 but passes the one for
        // under 500, giving "This is crowdsourcing - You've contributed 250 weather scans!". A
        // count of 20000 or more falls through to the last message. A negative count matches the
        // under-10 branch.
        if (readings == 0) {
            return "You haven't contributed any data to WeatherSignal yet :(:";
        }
        if (readings < 10) {
            return "Good start - you've contributed " + readings + " weather scans!";
        }
        if (readings < 50) {
            return "Sharing is caring! You've contributed " + readings + " weather scans!";
        }
        if (readings < 100) {
            return "You're helping science happen - You've contributed " + readings + " weather scans!";
        }
        if (readings < 500) {
            return "This is crowdsourcing - You've contributed " + readings + " weather scans!";
        }
        if (readings < 1000) {
            return "You've contributed " + readings + " weather scans! - more data than the Library of Congress";
        }
        if (readings < 5000) {
            return "You've contributed " + readings + " weather scans! - more data than the whole internet";
        }
        if (readings < 10000) {
            return "You've contributed " + readings + " weather scans! U MAKE SCIENCE ROCK!";
        }
        if (readings < 15000) {
            return "You've contributed " + readings + " weather scans! U R SCIENCTIZT!";
        }
        if (readings < 20000) {
            return "You've contributed " + readings + " weather scans! I <3 YOU SO MUCH.";
        }
        return "You've contributed " + readings + " weather scans! U R a WeatherEinstein!";
    }
}
