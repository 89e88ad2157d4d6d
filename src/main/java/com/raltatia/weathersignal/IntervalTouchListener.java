package com.raltatia.weathersignal;

import android.view.MotionEvent;
import android.view.View;

final class IntervalTouchListener implements View.OnTouchListener {
   final TimePickerLayout layout;

   IntervalTouchListener(TimePickerLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      TimePickerLayout.setSelectionMade(this.layout);
      // Flings are handed to the gesture detector first; if it consumes the event, no snapping
      // happens.
      if(this.layout.gestureDetector.onTouchEvent(event)) {
         return true;
      } else if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
         return false;
      } else {
         int scrollX = this.layout.getScrollX();
         int edge = this.layout.padding;

         // Pick the segment under the horizontal centre of the view
         int index;
         for(index = 0; index < this.layout.segmentWidths.length; ++index) {
            edge += this.layout.itemWidth;
            // Example: padding 10, itemWidth 100, width 400, scrollX 0 gives a centre of 200. edge
            // becomes 110 at index 0, then 210 at index 1, so index 1 is chosen.
            if(edge > scrollX + this.layout.getWidth() / 2) {
               break;
            }
         }

         this.layout.selectedIndex = index;
         // The loop can end at segmentWidths.length, so the index is clamped to the valid range of
         // segmentViews.
         if(this.layout.selectedIndex > this.layout.segmentViews.length - 1) {
            this.layout.selectedIndex = this.layout.segmentViews.length - 1;
         }

         if(this.layout.selectedIndex < 0) {
            this.layout.selectedIndex = 0;
         }

         this.layout.scrollToSelected();
         return true;
      }
   }
}
