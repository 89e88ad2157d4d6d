package com.raltatia.weathersignal;

import com.google.android.gms.maps.model.Marker;

/**
 * Entries always start active. The loader fills id from cursor column 0 and value from column
 * 3.
 */
final class MarkerEntry {
   public Marker marker;
   public int id;
   public boolean active;
   public float value;

   public MarkerEntry(Marker marker, int id, float value) {
      this.marker = marker;
      this.id = id;
      this.active = true;
      this.value = value;
   }
}
