package com.raltatia.weathersignal;

import android.view.View;

import com.dialoglib.ui.dialogs.InfoDialog;
import com.raltatia.weathersignal.datacollection.SensorAvailability;

final class TemperatureDetailClickListener implements View.OnClickListener {
	final AllMetricsLayout layout;

	TemperatureDetailClickListener(AllMetricsLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		final InfoDialog libDialog = new InfoDialog(layout.context);

		// The dialog body depends on whether an ambient temperature sensor exists. The positive
		// button dismisses, and "don't show" goes to HideTemperatureInfoClickListener.
		libDialog.configure(SensorAvailability.hasAmbientTemperature ? R.string.temp_dialog_detail_ambient : R.string.temp_dialog_detail_battery, R.string.temp_dialog_title, true, null, R.string.positive_button, new DismissClickListener(this, libDialog), R.string.dont_show,
				new HideTemperatureInfoClickListener(this, libDialog), 0, null);
		libDialog.show();
	}
}
