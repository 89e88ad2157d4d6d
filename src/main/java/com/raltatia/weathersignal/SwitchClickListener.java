package com.raltatia.weathersignal;

import android.view.View;

final class SwitchClickListener
  implements View.OnClickListener
{
  final CustSwitchView switchView;
  
  SwitchClickListener(CustSwitchView paramCustSwitchView)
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
