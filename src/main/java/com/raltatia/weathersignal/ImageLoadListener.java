package com.raltatia.weathersignal;

import com.image.loader.LoadCallback;
import com.image.loader.LoadedImage;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;

final class ImageLoadListener implements LoadCallback {
   final MapFragment dashboard;
   private final String text;
   private final boolean showDescription;

   ImageLoadListener(MapFragment dashboard, String text, boolean showDescription) {
      this.dashboard = dashboard;
      this.text = text;
      this.showDescription = showDescription;
   }

   /**
    * Progress is ignored. The views change only in onImageLoaded.
    */
   @Override
   public final void onLoadingProgress(LoadedImage imgLoadingProgress) {
   }

   @Override
   public final void onImageLoaded(LoadedImage img) {
      // 0 is View.VISIBLE. The icon and the label are both looked up from the same stored key.
      MapFragment.metricIcon.setVisibility(0);
      MapFragment.metricIcon.setImageResource(MetricsDbAdapter.getSensorIcon(this.text));
      // Markers are shown again only when the listener was built with showDescription.
      if(this.showDescription) {
         MapFragment.showMarkers();
      }

      MapFragment.metricNameView.setText(MetricsDbAdapter.getSensorLabel(this.text));
   }
}
