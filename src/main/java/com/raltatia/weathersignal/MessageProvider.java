package com.raltatia.weathersignal;

/**
 * One kind of message that Atmos may say; an empty string means nothing to say now.
 */
interface MessageProvider {
  String getMessage();
}
