/*
 * Keeps the "rebase acceleration" flag in AppConfig and the "rebase_acceln" preference in step
 * with a radio group. The flag is set from the checked id, then read back from AppConfig and
 * committed.
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class SubtractGravityRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    SubtractGravityRadioListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Only R.id.subtract_g stores true. Every other id, including -1 when the group is
        // cleared, stores false.
        switch (checkedId) {
            case R.id.subtract_g:
                AppConfig.setRebaseAcceleration(true);
                break;
            default:
                AppConfig.setRebaseAcceleration(false);
                break;
        }
        editor.putBoolean("rebase_acceln", AppConfig.isRebaseAcceleration());
        editor.commit();
    }
}
