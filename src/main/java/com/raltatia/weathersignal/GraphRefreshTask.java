/*
 * Advances the live graph buffer by one slot on the timer thread and appends the latest reading.
 * It then posts a SensorUpdateTask to the fragment's handler, which does the drawing.
 */
package com.raltatia.weathersignal;

import java.util.TimerTask;

final class GraphRefreshTask extends TimerTask{
    final SensorGraph fragment;

    GraphRefreshTask(SensorGraph fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int cursor;
        for(cursor = 0; cursor < this.fragment.readings.length - 1; ++cursor) {
            this.fragment.readings[cursor] = this.fragment.readings[cursor + 1];
        }

        // A null lastReading leaves the final slot unchanged, so after the shift it repeats the
        // previous newest value.
        if(this.fragment.lastReading != null) {
            this.fragment.readings[this.fragment.readings.length - 1] = this.fragment.lastReading;
        }

        this.fragment.handler.post(new SensorUpdateTask(this));
    }
}
