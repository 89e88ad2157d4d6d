/*
 * Handles touches on a ReportPickerLayout. Every event marks the layout as touched, and gestures
 * go first to its detector. When a finger lifts, or the touch is cancelled without a gesture, the
 * cell under the horizontal centre becomes the selection.
 */
package com.raltatia.weathersignal;

import android.view.MotionEvent;
import android.view.View;

final class ReportTouchListener implements View.OnTouchListener {
	
	final ReportPickerLayout layout;
	
	ReportTouchListener(ReportPickerLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		boolean handled = false;
		ReportPickerLayout.setTouched(this.layout);
		if(layout.gestureDetector.onTouchEvent(ev)) {
			handled = true;
		}
		else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int scrollX = layout.getScrollX();
			int edge = layout.edgePadding;
			
			// find the cell under the centre of the view
			int index;
			// Example: edgePadding 100, cellWidth 200, scrollX 300 and width 400 put the centre at
			// 500. Edges 300 and 500 are not past it, but 700 is, so index 2 is chosen. Without a
			// break, the index ends at reportWidths.length and is clamped below.
			for (index = 0; index < layout.reportWidths.length; ++index) {
				edge += layout.cellWidth;
				if (edge > scrollX + this.layout.getWidth() / 2) {
					break;
				}
			}
			
			layout.selectedIndex = index;
			if (layout.selectedIndex> layout.reportViews.length - 1){
				layout.selectedIndex = layout.reportViews.length - 1;
			}
			
			if (layout.selectedIndex < 0){
				layout.selectedIndex = 0;
			}
			
			layout.updateSelection();
			handled = true;
		}
		
		return handled;
	}
}
