package com.raltatia.weathersignal;

/**
 * A single yes/no check supplied by the implementer.
 */
public interface ValidityCheck {
  boolean isValid();
}
