/*
 * Button handler that turns off the rating prompt: it stores rating_message_shown as true in the
 * "default" preferences and tells AppConfig, then dismisses the dialog.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

final class RatingDismissListener implements View.OnClickListener {
  final MainDash dash;
  private final Context context;
  private final StyledDialog dialog;

  RatingDismissListener( MainDash dash, Context context, StyledDialog dialog ) {
    this.dash = dash;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public void onClick( View v ) {
    // disable rating alert
    SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("rating_message_shown", true);
    editor.commit();
    AppConfig.markRatingMessageShown();
    dialog.dismiss();
  }
}
