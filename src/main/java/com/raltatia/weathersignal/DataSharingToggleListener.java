package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class DataSharingToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    DataSharingToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton arg0, final boolean arg1) {
        final boolean b = arg1;
        // Stored as 1 for on and 0 for off, while data collection uses 2 for on.
        AppConfig.setDataSharing(b ? 1 : 0);
        // Saves the value read back from AppConfig, not arg1.
        editor.putInt("data_sharing", AppConfig.getDataSharing());
        editor.commit();
    }
}
