/*
 * On each click, reads the switch state and stores 0 in MapFragment's static whoFilterSaved when
 * checked, or 2 when not.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class WhoSwitchListener implements View.OnClickListener {
   final MapFragment fragment;
   private final CustSwitchView switchView;

   WhoSwitchListener(MapFragment fragment, CustSwitchView switchView) {
      this.fragment = fragment;
      this.switchView = switchView;
   }

   @Override
   public final void onClick(View view) {
      // Reads the switch passed at construction, not the clicked view.
      if(this.switchView.isChecked()) {
         MapFragment.whoFilterSaved = 0;
      } else {
         MapFragment.whoFilterSaved = 2;
      }

   }
}
