package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class RebasePressureToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    RebasePressureToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The flag is inverted rather than set from isChecked, so the switch has to start from the
        // stored value.
        AppConfig.setRebasePressure(!AppConfig.isRebasePressure());
        editor.putBoolean("rebase_pressure", AppConfig.isRebasePressure());
        editor.commit();
        // The GPS buttons are enabled only while pressure rebasing is on.
        settings.setGpsButtonsEnabled(AppConfig.isRebasePressure());
    }
}
