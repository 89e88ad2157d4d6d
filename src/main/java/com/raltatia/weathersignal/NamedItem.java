package com.raltatia.weathersignal;

/**
 * An item that supplies a display label.
 */
interface NamedItem {
  String getLabel();
}
