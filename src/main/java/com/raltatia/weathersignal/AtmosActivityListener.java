/*
 * Copies each received string into AtmosLayout's statusText; the layout passed in is kept but not
 * read here.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.StringCallback;

final class AtmosActivityListener implements StringCallback {
    final AtmosLayout layout;

    AtmosActivityListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onStringReceived(String statement) {
        // statusText is static, so every AtmosLayout shares the last string received.
        AtmosLayout.statusText = statement;
    }
}
