/*
 * On click, opens the rating link from the string resources with a VIEW intent in a new task, then
 * shows a short toast. Any exception, such as no app able to handle the link, is caught and
 * ignored, and because the toast comes after startActivity it is not shown then.
 */
package com.raltatia.weathersignal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class RateAppClickListener
  implements View.OnClickListener
{
  final CustomSharingList list;
  
  RateAppClickListener(CustomSharingList activity)
  {
    this.list = activity;
  }
  
  public final void onClick(View v)
  {
      try
      {
          String uri = list.getResources().getString(R.string.link_for_rating);
          Intent viewIntent = new Intent("android.intent.action.VIEW");
          viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          viewIntent.setData(Uri.parse(uri));
          list.startActivity(viewIntent);
          Toast.makeText(list, list.getResources().getString(R.string.taking_you_to_play), Toast.LENGTH_SHORT).show();
          return;
      }
      catch (Exception e) {}
      
  }
}
