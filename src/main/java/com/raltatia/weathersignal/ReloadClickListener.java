/*
 * A click asks the map fragment to refresh its data, passing true for both refreshMapData
 * arguments.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
   final MapFragment fragment;

   ReloadClickListener(MapFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      this.fragment.refreshMapData(true, true);
   }
}
