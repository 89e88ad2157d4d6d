package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class ShowAccelerationToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    ShowAccelerationToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The flag is flipped instead of copied from isChecked. The switch has to be initialised from
        // it for the two to stay in step.
        AppConfig.setShowAcceleration(!AppConfig.isShowAcceleration());
        editor.putBoolean("show_acceleration", AppConfig.isShowAcceleration());
        editor.commit();
    }
}
