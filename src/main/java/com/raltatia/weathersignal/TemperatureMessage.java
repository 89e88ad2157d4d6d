/*
 * Maps the cached battery temperature to a comment through twelve ascending bands on the
 * whole-degree value; a missing reading yields an empty string.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

/**
 * Return comments on a temperature value.
 */
final class TemperatureMessage implements MessageProvider {

    @Override
    public final String getMessage() {
        Float temperature = SensorStateCache.getBatteryTemperature();
        String funMessage = "";
        int temp = 0;

        // Null, or any value below -997, counts as no reading, and the message stays empty.
        if (temperature != null && !(temperature < -997f)) {
            // The battery reports tenths of a degree Celsius, so -4 is -0.4 degrees, which rounds
            // to 0 and reads as "Brrr. Cold." rather than freezing.
            temp = Math.round(temperature / 10f);

            // The first matching band wins: 240 tenths becomes 24 and reads as room temperature,
            // while 265 rounds to 27 and reads as "hotting up".
            if (temp < 0) {
                funMessage = "Put me in your pocket right now. It's freezing.";
            } else if (temp < 5) {
                funMessage = "Brrr. Cold.";
            } else if (temp < 10) {
                funMessage = "It's rather cold isn't it?";
            } else if (temp < 14) {
                funMessage = "I'm on the chilly side";
            } else if (temp < 18) {
                funMessage = "Could be warmer, but not bad";
            } else if (temp < 25) {
                funMessage = "Ahh, room temperature. Can't complain.";
            } else if (temp < 27) {
                funMessage = "It's pleasantly hot";
            } else if (temp < 30) {
                funMessage = "It's hotting up!,";
            } else if (temp < 33) {
                funMessage = "Feeling hot hot hot.";
            } else if (temp < 35) {
                funMessage = "It's hotter than a Vindaloo right now";
            } else if (temp < 37) {
                funMessage = "I'm sweltering.";
            } else {
                // Any rounded value of 37 or more gets this text.
                funMessage = "This heat's too hot to handle.";
            }
        }

        return funMessage;
    }
}
