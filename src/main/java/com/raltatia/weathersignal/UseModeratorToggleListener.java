package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class UseModeratorToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    UseModeratorToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The flag is inverted rather than taken from isChecked, so the switch and the setting agree
        // only if they start in agreement.
        AppConfig.setUseModerator(!AppConfig.isUseModerator());
        editor.putBoolean("use_moderator", AppConfig.isUseModerator());
        editor.commit();
    }
}
