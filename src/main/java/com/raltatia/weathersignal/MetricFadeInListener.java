package com.raltatia.weathersignal;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;

final class MetricFadeInListener extends AnimatorListenerAdapter {
   final MapFragment fragment;
   private final String text;
   private final boolean showDescription;

   MetricFadeInListener(MapFragment fragment, String text, boolean showDescription) {
      this.fragment = fragment;
      this.text = text;
      this.showDescription = showDescription;
   }

   /**
    * Runs when the fade-in starts, after the fade-out, so the new icon and label come in with it.
    */
   @Override
   public final void onAnimationStart(Animator animation) {
      // The icon and the label are both looked up from the same stored key.
      MapFragment.metricIcon.setVisibility(View.VISIBLE);
      MapFragment.metricIcon.setImageResource(MetricsDbAdapter.getSensorIcon(this.text));
      // Markers are shown again only when the listener was built with showDescription.
      if(this.showDescription) {
         MapFragment.removeInactiveMarkers();
         MapFragment.showAverage();
      }

      MapFragment.metricNameView.setText(MetricsDbAdapter.getSensorLabel(this.text));
   }
}
