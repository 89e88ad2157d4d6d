/*
 * Maps a seek bar position onto the background scan interval. Each move updates AppConfig and the
 * settings label, then commits "scan_data_bg_period".
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class ScanPeriodSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final SharedPreferences.Editor editor;
    private final String label;
    final Settings settings;

    ScanPeriodSeekBarListener(final Settings _settings, final String _label, final SharedPreferences.Editor _editor) {
        settings = _settings;
        label = _label;
        editor = _editor;
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress indexes both settings.intervalMillis and settings.intervalLabels. Each array
        // needs an entry for every seek bar position, or this throws
        // ArrayIndexOutOfBoundsException.
        AppConfig.setScanDataBgPeriod(settings.intervalMillis[progress]);
        settings.collectionFrequencyText.setText(new StringBuilder(String.valueOf(label)).append(": every ").append(settings.intervalLabels[progress]).toString());
        editor.putInt("scan_data_bg_period", AppConfig.getScanDataBgPeriod());
        editor.commit();
    }
}
