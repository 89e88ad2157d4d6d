/*
 * Maps the cached magnetic field magnitude to a comment, using banded thresholds on the value
 * rounded to an integer; a missing reading yields an empty string.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.SensorStateCache;

/**
 * Comment on the magnetic flux.
 */
final class MagneticFluxMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        Float magneticFlux = SensorStateCache.getMagneticMagnitude();
        String message = "";

        // Null, or any value below -997, counts as no reading and leaves the message empty.
        if (magneticFlux != null && !(magneticFlux < -997f)) {
            // Math.round rounds halves up, so 24.5 becomes 25 and lands in the "pretty low" band
            // rather than "very low".
            int mag = Math.round(magneticFlux);

            // Bands run upward and the first match wins; 1000 and above reaches the final message.
            if (mag < 25) {
                message = "Very low magentic flux.";
            } else if (mag < 40) {
                message = "Pretty low magentic flux.";
            } else if (mag < 70) {
                message = "How dull, magentic flux is pretty much average.";
            } else if (mag < 100) {
                message = "Pretty high magenntic flux, but nothing to brag about.";
            } else if (mag < 200) {
                message = "High magnetic flux - am I near some metal?";
            } else if (mag < 500) {
                message = "Woooh, this magentic flux is really quite high.";
            } else if (mag < 1000) {
                message = "The force [magnetic flux] is high with this one.";
            } else {
                message = "Magentic flux is through roof, am I next to a Tesla coil?!";
            }
        }

        return message;
    }

}
