/*
 * Sets how many times per second the graph updates, from a seek bar. The value goes to AppConfig,
 * is shown in the label and is saved to "graph_update_frequency".
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class GraphFrequencySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final SharedPreferences.Editor editor;
    private final String label;
    final Settings settings;

    GraphFrequencySeekBarListener(final Settings _settings, final String _label, final SharedPreferences.Editor _editor) {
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
        // Progress is clamped to at least 1, so the rate never reaches zero. For example, position
        // 0 stores 1 and the label reads "<label>: 1 per second", while position 4 stores 4.
        AppConfig.graphUpdateFrequency = Math.max(1, progress);
        settings.graphFrequencyText.setText(new StringBuilder(String.valueOf(label)).append(": ").append(AppConfig.graphUpdateFrequency).append(" per second").toString());
        // The clamped value is saved, not the raw progress.
        editor.putInt("graph_update_frequency", AppConfig.graphUpdateFrequency);
        editor.commit();
    }
}
