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
  
  AppListAdapter(CustomSharingList activity, PackageManager paramPackageManager, List<ResolveInfo> paramList)
  {
    super(activity, R.layout.row, paramList);
    this.list = activity;
    this.packageManager = paramPackageManager;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null) {
      paramView = list.getLayoutInflater().inflate(R.layout.row, paramViewGroup, false);
    }
    ((TextView)paramView.findViewById(R.id.label)).setText(((ResolveInfo)getItem(paramInt)).loadLabel(this.packageManager));
    ((ImageView)paramView.findViewById(R.id.icon)).setImageDrawable(((ResolveInfo)getItem(paramInt)).loadIcon(this.packageManager));
    return paramView;
  }
}
