/*
 * Toggles the map fragment's filter: a click opens it when filterOpen is false and closes it
 * otherwise, using MapFragment's static helpers.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class FilterClickListener implements View.OnClickListener {
   final MapFragment fragment;

   FilterClickListener(MapFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      if(!this.fragment.filterOpen) {
         MapFragment.openFilter(this.fragment);
      } else {
         MapFragment.closeFilter(this.fragment);
      }

   }
}
