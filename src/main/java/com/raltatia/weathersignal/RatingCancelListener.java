/*
 * Handles cancelling the rating dialog, for example by the back key, the same way as its dismiss
 * button: it stores rating_message_shown as true in the "default" preferences, tells AppConfig,
 * then dismisses.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

final class RatingCancelListener implements DialogInterface.OnCancelListener {
  final MainDash dash;
  private final Context context;
  private final StyledDialog dialog;

  RatingCancelListener( MainDash dash, Context context, StyledDialog dialog ) {
    this.dash = dash;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public void onCancel( DialogInterface dialog ) {
    // disable rating alert
    SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("rating_message_shown", true);
    editor.commit();
    AppConfig.markRatingMessageShown();
    // The parameter named dialog hides the field, so this. is needed to dismiss the StyledDialog
    // given at construction.
    this.dialog.dismiss();
  }
}
