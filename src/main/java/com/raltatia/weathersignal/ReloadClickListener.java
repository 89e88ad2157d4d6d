package com.raltatia.weathersignal;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
   final MapFragment dashboard;

   ReloadClickListener(MapFragment dashboard) {
      this.dashboard = dashboard;
   }

   @Override
   public final void onClick(View view) {
      // Every click passes true for both refreshMapData flags.
      this.dashboard.refreshMapData(true, true);
   }
}
