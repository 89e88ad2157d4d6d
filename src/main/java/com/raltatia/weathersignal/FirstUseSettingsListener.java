package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;

/** Marks first use and opens the settings activity */
final class FirstUseSettingsListener implements View.OnClickListener {
  final MainDash dash;
  private final Context context;
  private final Activity activity;

  FirstUseSettingsListener( MainDash dash, Context context, Activity activity ) {
    this.dash = dash;
    this.context = context;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = settings.edit();
    // Uses the same file and key as the quit path.
    editor.putBoolean("first_use", true);
    editor.commit();

    AppConfig.setFirstUse(true);
    // Unlike quit, the current activity stays open and Settings opens on top of it.
    activity.startActivity( new Intent(context, Settings.class) );
  }
}
