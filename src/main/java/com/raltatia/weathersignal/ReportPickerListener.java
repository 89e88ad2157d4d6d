/*
 * Selection listener for the report picker that only holds a reference to its fragment.
 */
package com.raltatia.weathersignal;

final class ReportPickerListener implements ReportSelectionListener {
   final ReportFragment fragment;

   ReportPickerListener(ReportFragment fragment) {
      this.fragment = fragment;
   }
}
