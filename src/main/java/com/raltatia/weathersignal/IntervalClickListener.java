package com.raltatia.weathersignal;

import android.view.View;

final class IntervalClickListener implements View.OnClickListener {
   final TimePickerLayout2 layout;
   private final int index;

   IntervalClickListener(TimePickerLayout2 layout, int index) {
      this.layout = layout;
      this.index = index;
   }

   @Override
   public final void onClick(View view) {
      // The index is set before updateSegments so the tapped segment is drawn as selected, then
      // the view scrolls to it.
      layout.selectedIndex = this.index;
      TimePickerLayout2.updateSegments(layout);
      layout.scrollToSelected();
   }
}
