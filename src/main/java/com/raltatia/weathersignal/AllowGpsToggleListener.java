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
    public final void onCheckedChanged(final CompoundButton arg0, final boolean arg1) {
        // The flag is inverted, not copied from arg1, so the switch has to be initialised from the
        // stored value to stay in step.
        AppConfig.setAllowGps(AppConfig.isAllowGps() ? false : true);
        editor.putBoolean("allow_gps", AppConfig.isAllowGps());
        editor.commit();
    }
}
