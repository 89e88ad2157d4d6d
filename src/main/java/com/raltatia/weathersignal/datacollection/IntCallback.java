/*
 * Callback interface that delivers a single int value to whoever implements it.
 */
package com.raltatia.weathersignal.datacollection;

public interface IntCallback {
    void onIntReceived(final int value);
}
