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
		DoorsPickerLayout.setTouched(picker);
		if (picker.gestureDetector.onTouchEvent(event)) {
			return true;
		}
		// Actions 1 and 3 are ACTION_UP and ACTION_CANCEL. Example: offset 0, width 100, scroll 0,
		// view 300 picks index 1.
		if (event.getAction() == 1 || event.getAction() == 3) {
			int targetScrollx = picker.getScrollX();
			int cPos = picker.startOffset;
			int ds = 0;

			for (ds = 0; ds < picker.items.length; ds++) {
				cPos += picker.itemWidth;
				if (cPos > targetScrollx + picker.getWidth() / 2) {
					break;
				}
			}

			picker.selectedIndex = ds;
			// The loop can end at items.length, so the index is clamped into the labels range.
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
