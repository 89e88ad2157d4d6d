/*
 * Flips a CustSwitchView's checked state on each click, redraws it with updateView, and after that
 * notifies its listener when one is set.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class SwitchToggleListener
  implements View.OnClickListener
{
  final CustSwitchView switchView;
  
  SwitchToggleListener(CustSwitchView switchView)
  {
    this.switchView = switchView;
  }
  
  public final void onClick(View view)
  {
    switchView.checked = (!switchView.checked);
    switchView.updateView();
    if (switchView.listener != null) {
      switchView.notifySwitchListener();
    }
  }
}
