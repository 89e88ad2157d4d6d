/*
 * Stores each selected interval in MapFragment's static timeRangeSaved; nothing is reloaded here.
 */
package com.raltatia.weathersignal;

final class TimeRangeListener implements IntervalChangeListener {
   final MapFragment fragment;

   TimeRangeListener(MapFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onIntervalSelected(long interval) {
      MapFragment.timeRangeSaved = interval;
   }
}
