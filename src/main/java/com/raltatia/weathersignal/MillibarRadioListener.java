/*
 * Keeps the pressure-unit flag in AppConfig and the "mb_not_hg" preference in step with a radio
 * group. The flag is set first and then read back for saving.
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class MillibarRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    MillibarRadioListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Only R.id.mbar sets the flag to true. Any other checked id, including -1 when the group
        // is cleared, sets it to false.
        switch (checkedId) {
            case R.id.mbar:
                AppConfig.setPressureInMb(true);
                break;
            default:
                AppConfig.setPressureInMb(false);
                break;
        }
        editor.putBoolean("mb_not_hg", AppConfig.isPressureInMb());
        editor.commit();
    }
}
