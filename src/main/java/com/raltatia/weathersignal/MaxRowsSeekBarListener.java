/*
 * Sets the maximum number of stored rows from a seek bar. Each move updates AppConfig and the
 * settings label, then commits "max_rows_to_store".
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class MaxRowsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final SharedPreferences.Editor editor;
    private final String label;
    final Settings settings;

    MaxRowsSeekBarListener(final Settings _settings, final String _label, final SharedPreferences.Editor _editor) {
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
        // The raw progress is stored, so 0 is a valid setting.
        AppConfig.setMaxRowsToStore(progress);
        // The label shows progress itself, while the saved int is the value AppConfig returns
        // after the set.
        settings.maxRowsText.setText(new StringBuilder(String.valueOf(label)).append(": ").append(progress).toString());
        editor.putInt("max_rows_to_store", AppConfig.getMaxRowsToStore());
        editor.commit();
    }
}
