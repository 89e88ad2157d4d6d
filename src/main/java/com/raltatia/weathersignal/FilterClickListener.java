package com.raltatia.weathersignal;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
   final MapFragment dashboard;

   FilterClickListener(MapFragment dashboard) {
      this.dashboard = dashboard;
   }

   @Override
   public final void onClick(View view) {
      // The choice depends on filterOpen, so that flag must match the panel's real state.
      if(!this.dashboard.filterOpen) {
         MapFragment.openFilter(this.dashboard);
      } else {
         MapFragment.closeFilter(this.dashboard);
      }

   }
}
