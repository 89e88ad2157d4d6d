/*
 * Handles a tap on a metric button: resets the layout, then passes the metric and description to
 * every observer registered with it. On large screens the button backgrounds are also reset and
 * the tapped view gets the selected background.
 */
package com.raltatia.weathersignal;

import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;

import java.util.Iterator;

final class NotifyClickListener implements View.OnClickListener {
   final AllMetricsLayout layout;
   private final String metric;
   private final String description;

   NotifyClickListener(AllMetricsLayout layout, String metric, String description) {
      this.layout = layout;
      this.metric = metric;
      this.description = description;
   }

   @Override
   public final void onClick(View view) {
      this.layout.reset();
      Iterator iterator = this.layout.observers.iterator();

      while(iterator.hasNext()) {
         MetricSelectedListener listener = (MetricSelectedListener)iterator.next();
         listener.onSelected(this.metric, this.description);
         // Done inside the observer loop, so with no observers the tapped button is not
         // highlighted.
         if(AppConfig.isLargeScreen(this.layout.context)) {
            this.layout.resetButtonBackgrounds();
            view.setBackgroundResource(R.drawable.stat_button_sel_selected);
         }
      }

   }
}
