/*
 * Turns a horizontal fling into a jump of several metric positions in MetricPickerLayout, clamped
 * to the first and last item.
 */
package com.raltatia.weathersignal;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MetricFlingListener extends GestureDetector.SimpleOnGestureListener {
  final MetricPickerLayout layout;

  MetricFlingListener( MetricPickerLayout layout ) {
    this.layout = layout;
  }

  @Override
  public boolean onFling (MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) { 
    try {
      // fling towards the left: move forward by one item per 300 px/s
      if( e1.getX() - e2.getX() > 5 && Math.abs(velocityX) > 300 ) {
        // The cast happens before the division, so -950 px/s gives 950 / 300 = 3; with 10 ids and
        // index 3, 3 < 7 gives index 6, while index 8 stops at 9.
        int flingDelta = (int)Math.abs(velocityX) / 300;
        layout.selectedIndex = layout.selectedIndex < layout.metricIds.length - flingDelta ? 
          layout.selectedIndex + flingDelta :
          layout.metricIds.length - 1;
        layout.updateSelection();
        return true;
      }
      // fling towards the right: move back
      if( e2.getX() - e1.getX() > 5 && Math.abs(velocityX) > 300 ) {
        int flingDelta = (int)Math.abs(velocityX) / 300;
        // With delta 3 and index 3 the test is not strictly greater, so the index becomes 0.
        layout.selectedIndex = layout.selectedIndex > flingDelta ? 
          layout.selectedIndex - flingDelta :
          0;
        layout.updateSelection();
        return true;
      }
    } catch (final Exception e) {
      // Any exception, such as from a null start event, reports the fling as unhandled.
      return false;
    }
    return false;
  }
}
