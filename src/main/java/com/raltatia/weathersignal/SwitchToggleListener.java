package com.raltatia.weathersignal;

import android.view.View;

final class SwitchToggleListener
  implements View.OnClickListener
{
  final CustSwitchView switchView;
  
  SwitchToggleListener(CustSwitchView paramCustSwitchView)
  {
    this.switchView = paramCustSwitchView;
  }
  
  public final void onClick(View paramView)
  {
    switchView.checked = (!switchView.checked);
    switchView.updateView();
    if (switchView.listener != null) {
      switchView.notifySwitchListener();
    }
  }
}
