package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class AutoSaveCsvToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    AutoSaveCsvToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The stored flag is inverted rather than set from isChecked, so the switch must start from
        // this same flag for the two to agree.
        AppConfig.setAutoSaveCsv(!AppConfig.isAutoSaveCsv());
        editor.putBoolean("auto_save_csv", AppConfig.isAutoSaveCsv());
        editor.commit();
    }
}
