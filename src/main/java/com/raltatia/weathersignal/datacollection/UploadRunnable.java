/*
 * When run, starts the sensor upload and the screen upload as two separate AsyncTasks and returns
 * at once. The database reads, JSON building and network requests happen in the tasks' background
 * work.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;

final class UploadRunnable implements Runnable
{
   private final Context context;
   final SendDataToServerHeartbeatReceiver receiver;

   UploadRunnable(SendDataToServerHeartbeatReceiver receiver, Context context)
   {
      this.receiver = receiver;
      this.context = context;
   }

   public void run()
   {
      new SensorDataUploader(context).execute();
      new ScreenDataUploader(context).execute();
   }
}
