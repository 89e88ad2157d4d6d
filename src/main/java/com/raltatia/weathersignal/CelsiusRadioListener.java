/*
 * Keeps the temperature unit in AppConfig and the "cels_not_fahr" preference in step with a radio
 * group. Each check change sets the AppConfig flag first, then commits the value read back from
 * AppConfig.
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class CelsiusRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    CelsiusRadioListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Only R.id.cels sets Celsius. Every other checked id, including -1 when the group is
        // cleared, stores false.
        switch (checkedId) {
            case R.id.cels:
                AppConfig.setCelsiusNotFahrenheit(true);
                break;
            default:
                AppConfig.setCelsiusNotFahrenheit(false);
                break;
        }
        editor.putBoolean("cels_not_fahr", AppConfig.isCelsiusNotFahrenheit());
        editor.commit();
    }
}
