package com.raltatia.weathersignal;

import android.view.MotionEvent;
import android.view.View;

final class MetricTouchListener implements View.OnTouchListener {
  final MetricPickerLayout layout;

  MetricTouchListener( MetricPickerLayout layout ) {
    this.layout = layout;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    layout.setTouched();

    // The gesture detector gets the first pass. A handled fling ends here.
    if( layout.gestureDetector.onTouchEvent(event) )
      return true;
    
    if( event.getAction() == MotionEvent.ACTION_UP ||
        event.getAction() == MotionEvent.ACTION_CANCEL) {
      
      int x = layout.getScrollX();
      // The cellWidth is uniform, and cellWidths only bounds the count. With padding 20, width
      // 100, scroll 0 and view width 400, the middle is 200: 120 ≤ 200 gives i 1, and 220 stops,
      // so i is 1.
      int min = 0 + layout.edgePadding;
      int i = 0;
      // find the first cell whose right edge passes the middle of the visible area
      while( i < layout.cellWidths.length && 
             (min += (layout.cellWidth) ) <= (x + (layout.getWidth() / 2) )
             ) {
        i++;
      }
      
      layout.selectedIndex = i;
      // Clamped to the valid metricViews range.
      if( layout.selectedIndex > layout.metricViews.length - 1 ) {
        layout.selectedIndex = layout.metricViews.length - 1;
      }

      if( layout.selectedIndex < 0 ) {
        layout.selectedIndex = 0;
      }

      layout.updateSelection();

      
      return true;
    }
    // Returning false leaves other events to the view itself.
    return false;
  }
}
