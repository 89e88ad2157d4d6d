package com.raltatia.weathersignal;

import com.google.android.gms.maps.model.Marker;

/**
 * Entries always start visible. The loader fills index from cursor column 0 and weight from column
 * 3.
 */
final class MarkerEntry {
   public Marker point;
   public int index;
   public boolean visible;
   public float weight;

   public MarkerEntry(Marker point, int index, float weight) {
      this.point = point;
      this.index = index;
      this.visible = true;
      this.weight = weight;
   }
}
