/*
 * Keeps the zero-dp flag in AppConfig and the "zero_dp" preference in step with a radio group. The
 * flag is set first and then read back for saving.
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class ZeroDpRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    ZeroDpRadioListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Only R.id.zero_dp sets the flag to true. Any other checked id, including -1 for a
        // cleared group, sets it to false.
        switch (checkedId) {
            case R.id.zero_dp:
                AppConfig.setZeroDp(true);
                break;
            default:
                AppConfig.setZeroDp(false);
                break;
        }
        editor.putBoolean("zero_dp", AppConfig.isZeroDp());
        editor.commit();
    }
}
