/*
 * Opens a styled info dialog when the temperature detail is tapped. The dialog's text depends on
 * whether an ambient temperature sensor exists. One button dismisses the dialog and the other goes
 * to the hide-info listener.
 */
package com.raltatia.weathersignal;

import android.view.View;

import com.widget.dialog.core.StyledDialog;
import com.raltatia.weathersignal.datacollection.SensorHub;

final class TemperatureDetailClickListener implements View.OnClickListener {
	final AllMetricsLayout layout;

	TemperatureDetailClickListener(AllMetricsLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		final StyledDialog dialog = new StyledDialog(layout.context);

		dialog.setup(SensorHub.hasAmbientTemperature ? R.string.temp_dialog_detail_ambient : R.string.temp_dialog_detail_battery, R.string.temp_dialog_title, true, null, R.string.positive_button, new DismissClickListener(this, dialog), R.string.dont_show,
				new HideTemperatureInfoClickListener(this, dialog), 0, null);
		dialog.show();
	}
}
