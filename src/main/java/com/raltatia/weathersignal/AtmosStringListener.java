package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.StatementCallback;

final class AtmosStringListener implements StatementCallback {
    final AtmosLayout layout;

    AtmosStringListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onStringReceived(String statement) {
        // Writes a static field, so every AtmosLayout shares the latest text.
        AtmosLayout.statusText = statement;
    }
}
