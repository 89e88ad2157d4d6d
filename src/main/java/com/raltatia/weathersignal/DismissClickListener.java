/*
 * Button handler that only dismisses the StyledDialog given at construction; the clicked view is
 * ignored.
 */
package com.raltatia.weathersignal;

import android.view.View;

import com.widget.dialog.core.StyledDialog;

final class DismissClickListener implements View.OnClickListener {
  final TemperatureDetailClickListener owner;
  private final StyledDialog dialog;

  DismissClickListener( TemperatureDetailClickListener owner, StyledDialog dialog ) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick( View v ) {
    dialog.dismiss();
  }
}
