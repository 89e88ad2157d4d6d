/*
 * Callback that SensorDataUploader invokes after each upload task, successful or not.
 */
package com.raltatia.weathersignal.datacollection;

public interface UploadListener
{

   void onUploadFinished();

}
