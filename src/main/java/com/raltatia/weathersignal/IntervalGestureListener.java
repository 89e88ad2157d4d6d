/*
 * Turns a horizontal fling on the time picker into a jump of several segments. The faster the
 * fling, the further selectedIndex moves, then the layout scrolls to it.
 */
package com.raltatia.weathersignal;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class IntervalGestureListener extends GestureDetector.SimpleOnGestureListener {
   final TimePickerLayout layout;

   IntervalGestureListener(TimePickerLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      try {
         float e1x = e1.getX();
         float e2x = e2.getX();
         int offset;
         // A fling to the left (start x more than 5 px right of end x) moves the index forward.
         if(e1x - e2x > 5.0F && Math.abs(velocityX) > 300.0F) {
            // Example: a velocity of -900 gives 900 / 300 = 3 segments.
            offset = (int)Math.abs(velocityX) / 300;
            // Near the end, the index stops at the last segment.
            this.layout.selectedIndex = this.layout.selectedIndex < this.layout.segmentIds.length - offset?this.layout.selectedIndex + offset:this.layout.segmentIds.length - 1;
            this.layout.scrollToSelected();
            return true;
         }

         if(e2x - e1x > 5.0F && Math.abs(velocityX) > 300.0F) {
            offset = (int)Math.abs(velocityX) / 300;
            // Moving back, the index stops at 0.
            this.layout.selectedIndex = this.layout.selectedIndex > offset?this.layout.selectedIndex - offset:0;
            this.layout.scrollToSelected();
            return true;
         }
      } catch (Exception ignored) {
      }

      // Slow or short flings, and any exception, leave the index unchanged and report the fling as
      // unhandled.
      return false;
   }
}
