/*
 * Maps a seek bar position onto a foreground collection interval. Each move updates AppConfig, the
 * settings label and the "collection_period_fg" preference, in that order.
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class CollectionPeriodSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final SharedPreferences.Editor editor;
    private final String label;
    final Settings settings;

    CollectionPeriodSeekBarListener(final Settings _settings, final String _label, final SharedPreferences.Editor _editor) {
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
        // Progress is used directly as an index into both settings.fgIntervalMillis and
        // settings.fgIntervalLabels. The seek bar's maximum must therefore not exceed the last
        // index of either array, or this throws ArrayIndexOutOfBoundsException.
        AppConfig.setCollectionPeriodFg(settings.fgIntervalMillis[progress]);
        // The label reads as "<label>: every <interval label>", where the interval label is taken
        // at the same index as the stored millisecond value.
        settings.collectionFgFrequencyText.setText(new StringBuilder(String.valueOf(label)).append(": every ").append(settings.fgIntervalLabels[progress]).toString());
        editor.putInt("collection_period_fg", AppConfig.getCollectionPeriodFg());
        editor.commit();
    }
}
