package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class AllowGpsToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    AllowGpsToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The flag is inverted, not copied from isChecked, so the switch has to be initialised from the
        // stored value to stay in step.
        AppConfig.setAllowGps(!AppConfig.isAllowGps());
        editor.putBoolean("allow_gps", AppConfig.isAllowGps());
        editor.commit();
    }
}
