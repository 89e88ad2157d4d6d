package com.raltatia.weathersignal;

final class TimestampListener implements IntervalChangeListener {
   final MapFragment dashboard;

   TimestampListener(MapFragment dashboard) {
      this.dashboard = dashboard;
   }

   @Override
   public final void onTimestamp(long timestamp) {
      // Writes timeRangeSaved, not timeRange, which the loader actually queries.
      MapFragment.timeRangeSaved = timestamp;
   }
}
