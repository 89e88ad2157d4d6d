/*
 * Copies the checkbox state into the static MainDash.createShortcutChecked, which
 * ShortcutCreateListener reads when the button is pressed.
 */
package com.raltatia.weathersignal;

import android.widget.CompoundButton;

final class ShortcutToggleListener implements CompoundButton.OnCheckedChangeListener {
  final MainDash dash;

  ShortcutToggleListener( MainDash dash ) {
    this.dash = dash;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    MainDash.createShortcutChecked = isChecked;
  }
}
