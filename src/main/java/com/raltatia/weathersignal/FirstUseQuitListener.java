package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

/** Cancel: marks first use (the dialog comes back next time) and finishes the activity */
final class FirstUseQuitListener implements View.OnClickListener {
  final MainDash dash;
  private final Context context;
  private final Activity activity;
  private final StyledDialog dialog;

  FirstUseQuitListener( MainDash dash, Context context, Activity activity, StyledDialog dialog ) {
    this.dash = dash;
    this.context = context;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = settings.edit();
    // Uses the same "default" file and "first_use" key as the OK path.
    editor.putBoolean("first_use", true);
    editor.commit();

    // finish does not end this method, so AppConfig and the dismiss still run after it.
    activity.finish();
    AppConfig.setFirstUse(true);
    dialog.dismiss();
  }
}
