/*
 * Timer task that stops SensorHub's sensors when the timer fires.
 */
package com.raltatia.weathersignal.datacollection;

import java.util.TimerTask;

final class SampleTimerTask extends TimerTask {
    @Override
    public final void run() {
        SensorHub.stopSensors();
    }
}
