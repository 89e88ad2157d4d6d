/*
 * Tapping a metric cell selects the position fixed at construction in MetricPickerLayout, marks
 * the layout as touched and refreshes its selection.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class MetricClickListener implements View.OnClickListener {
  final MetricPickerLayout layout;
  private final int index;

  MetricClickListener( MetricPickerLayout layout, int i ) {
    this.layout = layout;
    this.index = i;
  }
  
  @Override
  public void onClick(View v) {
    // The index is set before setTouched and updateSelection run.
    layout.selectedIndex = this.index;
    layout.setTouched();
    layout.updateSelection();
    
  }
}
