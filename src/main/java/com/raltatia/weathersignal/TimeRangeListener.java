package com.raltatia.weathersignal;

final class TimeRangeListener implements IntervalChangeListener {
   final MapFragment dashboard;

   TimeRangeListener(MapFragment dashboard) {
      this.dashboard = dashboard;
   }

   @Override
   public final void onTimestamp(long timestamp) {
      // Writes timeRangeSaved, not timeRange, which the loader actually queries.
      MapFragment.timeRangeSaved = timestamp;
   }
}
