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
    public final void onCheckedChanged(final CompoundButton arg0, final boolean arg1) {
        // The flag is flipped instead of copied from arg1. The switch has to be initialised from
        // it for the two to stay in step.
        AppConfig.setShowAcceleration(AppConfig.isShowAcceleration() ? false : true);
        editor.putBoolean("show_acceleration", AppConfig.isShowAcceleration());
        editor.commit();
    }
}
