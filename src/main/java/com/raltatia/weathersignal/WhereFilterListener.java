/*
 * Stores the selected index in MapFragment's static whereFilterSaved without reloading the map.
 */
package com.raltatia.weathersignal;

final class WhereFilterListener implements IndexSelectionListener {
   final MapFragment fragment;

   WhereFilterListener(MapFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onSelected(int index) {
      MapFragment.whereFilterSaved = index;
   }
}
