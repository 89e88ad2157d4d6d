/*
 * Handles a tap on one picker item: it stores that item's index as the selection, marks the picker
 * as touched, then scrolls to the selection.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class DoorsPickerClickListener implements View.OnClickListener {
	final DoorsPickerLayout picker;

	DoorsPickerClickListener(DoorsPickerLayout picker, int index) {
		this.picker = picker;
		this.index = index;
	}

	private final int index;

	@Override
	public final void onClick(View v) {
		picker.selectedIndex = index;
		DoorsPickerLayout.setTouched(this.picker);
		picker.scrollToSelected();
	}
}
