/*
 * Selects a fixed cell index on a ReportPickerLayout when its view is tapped. It then marks the
 * layout as touched through setTouched and lets updateSelection apply the new index.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class ReportClickListener implements View.OnClickListener {
	
	final ReportPickerLayout layout;
	private final int index;
	
	ReportClickListener(ReportPickerLayout layout, int index) {
		this.layout = layout;
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		layout.selectedIndex = this.index;
		ReportPickerLayout.setTouched(this.layout);
		layout.updateSelection();
	}
}
