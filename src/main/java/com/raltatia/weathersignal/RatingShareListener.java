/*
 * Button handler that turns off the rating prompt like the dismiss button, then opens the rating
 * link from resources in a browser and shows a short thank-you toast.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.widget.dialog.core.StyledDialog;

final class RatingShareListener implements View.OnClickListener {
  final MainDash dash;
  private final Context context;
  private final StyledDialog dialog;

  RatingShareListener( MainDash dash, Context context, StyledDialog dialog ) {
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
    // The flag is stored and the dialog closed before the browser launch, so the prompt stays off
    // even if that launch fails.
    editor.commit();
    AppConfig.markRatingMessageShown();
    dialog.dismiss();
    
    // Any exception from the resource lookup or startActivity is caught and ignored, and the toast
    // is skipped when the launch throws.
    try {
      String url = dash.getResources().getString( R.string.link_for_rating );
      Intent browse = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK lets the browser open in its own task.
      browse.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      browse.setData(Uri.parse(url)); 
      dash.startActivity(browse);
    
      Toast.makeText( dash, 
                      dash.getResources().getString( R.string.hope_you_like_it ), 
                      Toast.LENGTH_SHORT ).show();
    } catch( Exception e ) {
    }
  }
}
