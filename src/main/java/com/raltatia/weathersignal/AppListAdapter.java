/*
 * Shows a list of apps, one row per ResolveInfo, built from R.layout.row with the app's label and
 * icon loaded through the given PackageManager; CustomSharingList supplies the layout inflater.
 */
package com.raltatia.weathersignal;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class AppListAdapter
  extends ArrayAdapter<ResolveInfo>
{
  final CustomSharingList list;
  private PackageManager packageManager = null;
  
  AppListAdapter(CustomSharingList activity, PackageManager packageManager, List<ResolveInfo> apps)
  {
    super(activity, R.layout.row, apps);
    this.list = activity;
    this.packageManager = packageManager;
  }
  
  /**
   * Inflates a new row only when the list hands back no recycled view; label and icon are reloaded
   * from the item on every call, so a recycled row never keeps another app's content.
   */
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = list.getLayoutInflater().inflate(R.layout.row, parent, false);
    }
    ((TextView)convertView.findViewById(R.id.label)).setText(getItem(position).loadLabel(this.packageManager));
    ((ImageView)convertView.findViewById(R.id.icon)).setImageDrawable(getItem(position).loadIcon(this.packageManager));
    return convertView;
  }
}
