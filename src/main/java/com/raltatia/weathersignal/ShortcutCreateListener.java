/*
 * Button handler for the shortcut dialog: if the static checkbox flag is set, it broadcasts a
 * launcher request to add a home-screen shortcut that starts MainDash. Either way it then closes
 * the dialog and finishes the activity.
 */
package com.raltatia.weathersignal;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

final class ShortcutCreateListener implements View.OnClickListener {
  final MainDash dash;
  private final StyledDialog dialog;

  ShortcutCreateListener( MainDash dash, StyledDialog dialog ) {
    this.dash = dash;
    this.dialog = dialog;
  }

  @Override
  public void onClick( View v ) {
    if( MainDash.createShortcutChecked ) {
      final Intent shortcutIntent = new Intent( dash.getApplicationContext(),
                                                MainDash.class);
      shortcutIntent.setAction("android.intent.action.MAIN");

      Intent intent = new Intent();
      intent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      // The label has no space on large screens and a space otherwise.
      intent.putExtra( Intent.EXTRA_SHORTCUT_NAME,
                       AppConfig.isLargeScreen(dash) ? "WeatherSignal" : "Weather Signal" );
      Parcelable iconResource =
        Intent.ShortcutIconResource.fromContext( dash.getApplicationContext(), R.drawable.ic_launcher );
      intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                      iconResource);

      // The request goes out as a launcher broadcast with the target intent, the label and the
      // icon as extras.
      intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      dash.getApplicationContext().sendBroadcast(intent);
    }

    dialog.dismiss();
    dash.finish();
  }
}
