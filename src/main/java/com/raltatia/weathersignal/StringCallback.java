/*
 * A single-method callback that receives one String.
 */
package com.raltatia.weathersignal;

public interface StringCallback
{
  void accept(String s);
}
