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
      
      int scrollX = layout.getScrollX();
      // The cellWidth is uniform, and cellWidths only bounds the count. With padding 20, width
      // 100, scroll 0 and view width 400, the middle is 200: 120 ≤ 200 gives index 1, and 220 stops,
      // so index is 1.
      int edge = 0 + layout.edgePadding;
      int index = 0;
      // find the first cell whose right edge passes the middle of the visible area
      while( index < layout.cellWidths.length && 
             (edge += (layout.cellWidth) ) <= (scrollX + (layout.getWidth() / 2) )
             ) {
        index++;
      }
      
      layout.selectedIndex = index;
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
