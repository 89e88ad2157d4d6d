/*
 * Maps the cached light reading to a comment through eleven ascending thresholds; a missing
 * reading yields an empty string.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

/**
 * Comment on the light level.
 */
final class LightLevelMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        Float light = SensorStateCache.getLight();
        String message = "";

        // Null, or any value below -997, counts as no reading and leaves the message empty.
        if (light != null && !(light < -997f)) {
            // The raw float is compared without rounding, so 3.9 reads as very dark and 4.0 as
            // rather low; the first band that matches wins.
            if (light < 4) {
                message = "It's very dark right now!";
            } else if (light < 20) {
                message = "The light is rather low.";
            } else if (light < 50) {
                message = "It's not very bright.";
            } else if (light < 100) {
                message = "Have you turned the lights down?";
            } else if (light < 800) {
                message = "It's quite bright in here";
            } else if (light < 2000) {
                message = "During the daytime it's almost always brighter outdoors than in, even when it's overcast.";
            } else if (light < 3000) {
                message = "Little bit of sun, that's nice";
            } else if (light < 20000) {
                message = "It's really quite bright right now. Or should that be right bright now?";
            } else if (light < 50000) {
                message = "Sun is out, I'm loving it.";
            } else if (light < 100000) {
                message = "Oh boy, it's sunny here. Can u even see the screen?";
            } else {
                // Only readings of 100000 or more reach this branch.
                message = "Are we on the surface of the sun? This light is seriously intense.";
            }
        }

        return message;
    }
}
