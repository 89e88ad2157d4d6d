/*
 * Stores the data-sharing choice from a switch as an int in AppConfig and in the "data_sharing"
 * preference.
 */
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
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // A checked switch maps to 1 and an unchecked one to 0.
        AppConfig.setDataSharing(isChecked ? 1 : 0);
        // Saves the value read back from AppConfig, not isChecked.
        editor.putInt("data_sharing", AppConfig.getDataSharing());
        editor.commit();
    }
}
