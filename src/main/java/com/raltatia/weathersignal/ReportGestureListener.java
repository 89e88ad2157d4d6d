/*
 * Turns horizontal flings on a ReportPickerLayout into jumps of several cells, clamped to the
 * first and last report label.
 */
package com.raltatia.weathersignal;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listen for fling gestures
 */
final class ReportGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final ReportPickerLayout layout;
	
	ReportGestureListener(ReportPickerLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public final boolean onFling(MotionEvent v1, MotionEvent v2, float velocityX, float velocityY) {		
		try {
			int distance;

			// A fling must travel more than 5 px and exceed 300 px/s. Each full 300 px/s adds one
			// cell, so 1000 px/s moves 3. Moving the finger left advances the index.
			if (v1.getX() - v2.getX() > 5.0F && Math.abs(velocityX) > 300.0F) {
				distance = (int) Math.abs(velocityX) / 300;
				layout.selectedIndex = (layout.selectedIndex< layout.reportLabels.length - distance? this.layout.selectedIndex + distance: this.layout.reportLabels.length - 1);
				layout.updateSelection();
				return true;
			}
			else if (v2.getX() - v1.getX() > 5.0F && Math.abs(velocityX) > 300.0F) {
				distance = (int)Math.abs(velocityX) / 300;
				layout.selectedIndex = (layout.selectedIndex > distance? layout.selectedIndex- distance: 0);
				layout.updateSelection();
				return true;
			}
		} catch (Exception e) {}
		
		// Reached when the fling is too short or slow, or when any exception was swallowed above.
		return false;
	}
}
