/*
 * Button handler for the first-use dialog's agree action: it clears the first_use flag and then
 * closes the dialog.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

/**
 * OK stores first_use as false in the "default" preferences and in AppConfig, then closes the
 * dialog.
 */
final class FirstUseAgreeListener implements View.OnClickListener {
  final MainDash dash;
  private final Context context;
  private final StyledDialog dialog;

  FirstUseAgreeListener( MainDash dash, Context context, StyledDialog dialog ) {
    this.dash = dash;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("first_use", false);
    // commit writes synchronously, so the flag is stored before AppConfig gets the same value and
    // before the dialog closes.
    editor.commit();

    AppConfig.setFirstUse(false);
    dialog.dismiss();
  }
}
