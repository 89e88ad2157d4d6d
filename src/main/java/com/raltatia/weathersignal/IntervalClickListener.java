package com.raltatia.weathersignal;

import android.view.View;

final class IntervalClickListener implements View.OnClickListener {
   final TimePickerLayout layout;
   private final int index;

   IntervalClickListener(TimePickerLayout layout, int index) {
      this.layout = layout;
      this.index = index;
   }

   @Override
   public final void onClick(View view) {
      // The index is set before setSelectionMade so the tapped segment is drawn as selected, then
      // the view scrolls to it.
      layout.selectedIndex = this.index;
      TimePickerLayout.setSelectionMade(layout);
      layout.scrollToSelected();
   }
}
