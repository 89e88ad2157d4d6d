/*
 * Turns horizontal flings on the picker into moves of several items at once and scrolls to the new
 * selection.
 */
package com.raltatia.weathersignal;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoorsPickerFlingListener extends GestureDetector.SimpleOnGestureListener {
	final DoorsPickerLayout picker;

	DoorsPickerFlingListener(DoorsPickerLayout picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int distance = 5;
		int velocity = 300;
		try {
			// A fling that ends left of where it began, by more than 5 px and faster than 300
			// px/s, moves forward.
			if ((e1.getX() - e2.getX()) > distance && Math.abs(velocityX) > velocity) {
				// One step per whole 300 px/s of speed; for example, velocityX -1000 gives 3
				// steps.
				int steps = (int) Math.abs(velocityX) / velocity;
				// Forward moves stop at the last item, and backward moves stop at 0.
				picker.selectedIndex = picker.selectedIndex < picker.values.length - steps ? picker.selectedIndex + steps : picker.values.length - 1;
				picker.scrollToSelected();
				return true;
			} else if ((e2.getX() - e1.getX()) > distance && Math.abs(velocityX) > velocity) {
				int steps = (int) Math.abs(velocityX) / velocity;
				// For example, index 2 with 3 steps goes to 0.
				picker.selectedIndex = picker.selectedIndex > steps ? picker.selectedIndex - steps : 0;
				picker.scrollToSelected();
				return true;
			}
		} catch (Exception e) {
		}
		// Reached for short or slow flings and when an exception was swallowed; returning false
		// leaves the event unconsumed.
		return false;
	}
}
