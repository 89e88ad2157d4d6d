/*
 * Hides the temperature info button when the user confirms in its dialog. The change is applied to
 * the layout, to AppConfig and to the "default" preferences, and then the dialog is closed.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

final class HideTemperatureInfoClickListener implements View.OnClickListener {
    private final StyledDialog dialog;
    final TemperatureDetailClickListener dialogHolder;

    HideTemperatureInfoClickListener(final TemperatureDetailClickListener _dialogHolder, final StyledDialog _dialog) {
        dialogHolder = _dialogHolder;
        dialog = _dialog;
    }

    @Override
    public final void onClick(final View v) {
        // The preferences come from the layout's context through the
        // TemperatureDetailClickListener that owns the dialog. The file is opened in MODE_PRIVATE.
        final SharedPreferences prefs = dialogHolder.layout.context.getSharedPreferences("default", Context.MODE_PRIVATE);
        dialogHolder.layout.hideTemperatureInfo();
        AppConfig.hideTemperatureInfoButton();
        final SharedPreferences.Editor editor = prefs.edit();
        // Writes false under "show_temperature_info_button" to match the in-memory AppConfig
        // change made above.
        editor.putBoolean("show_temperature_info_button", false);
        editor.commit();
        dialog.dismiss();
    }
}
