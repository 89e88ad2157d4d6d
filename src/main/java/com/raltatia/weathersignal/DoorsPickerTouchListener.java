/*
 * Handles raw touches on the picker. Flings go to the gesture detector, and on release or cancel
 * the selection snaps to the item under the centre of the view.
 */
package com.raltatia.weathersignal;

import android.view.MotionEvent;
import android.view.View;

final class DoorsPickerTouchListener implements View.OnTouchListener {
	final DoorsPickerLayout picker;

	DoorsPickerTouchListener(DoorsPickerLayout picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Every touch, including one the detector consumes, marks the picker as touched.
		DoorsPickerLayout.setTouched(picker);
		if (picker.gestureDetector.onTouchEvent(event)) {
			return true;
		}
		// On release, the item under the centre is chosen. Example: offset 0, width 100, scroll 0,
		// view 300 picks index 1.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			int scrollX = picker.getScrollX();
			int edge = picker.startOffset;
			int index = 0;

			// edge is the right edge of item index; if no edge passes the centre, index ends at
			// items.length.
			for (index = 0; index < picker.items.length; index++) {
				edge += picker.itemWidth;
				if (edge > scrollX + picker.getWidth() / 2) {
					break;
				}
			}

			picker.selectedIndex = index;
			// The upper clamp uses labels.length, so the index stays valid for labels even when
			// the loop ran past every item.
			if (picker.selectedIndex > picker.labels.length - 1) {
				picker.selectedIndex = picker.labels.length - 1;
			}
			if (picker.selectedIndex < 0) {
				picker.selectedIndex = 0;
			}
			picker.scrollToSelected();
			return true;
		}
		return false;
	}
}
