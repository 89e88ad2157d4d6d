package com.raltatia.weathersignal;

/**
 * Asked by MainDash on the back key: false when the listener has used the press itself.
 */
public interface BackKeyListener {
  boolean allowsBack();
}
