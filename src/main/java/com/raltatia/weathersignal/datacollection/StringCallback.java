/*
 * Callback interface that hands a single String result to whoever implements it.
 */
package com.raltatia.weathersignal.datacollection;

public interface StringCallback {
    void onStringReceived(String result);
}
