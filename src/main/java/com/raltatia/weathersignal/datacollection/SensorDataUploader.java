/*
 * Sends every unsent sensor reading, up to 500 per run, to the upload URL as one JSON POST and
 * then reports the result. It holds the MetricsDbAdapter singleton's lock only while reading rows
 * and while marking each accepted row sent, never during the network call. A row counts as
 * uploaded only when the server's meta.error_internal is 0; then its _id is marked sent and the
 * batch size is added to uploadedCount. onPostExecute adds that count to the stored auto-readings
 * counter, notifies every registered UploadListener and may start a metrics fetch.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.raltatia.weathersignal.metrics.FetchScheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SensorDataUploader extends AsyncTask<Void, Void, Void>
{    
   /**
    * Static and shared by all instances; filled while the cursor is read and cleared before each
    * batch and after marking.
    */
   private static List<Long> sentRowIds = new ArrayList<Long>();
   /**
    * Static and shared; an ArrayList, so a listener added twice is notified twice.
    */
   private static List<UploadListener> listeners = new ArrayList<UploadListener>();
   Context context;
   /**
    * Stays 0 unless the server accepts the batch, so a failed run adds nothing to the counter.
    */
   private int uploadedCount = 0;
   
   public static void addListener(final UploadListener listener)
   {
      listeners.add(listener);
   }

   public SensorDataUploader(Context context)
   {
      this.context = context;
   }

   private Void uploadSensorData()
   {
      if (AppConfig.getDataSharing() <= 0)
         return null;

      JSONObject result = new JSONObject();

      int count;
      synchronized (MetricsDbAdapter.getInstance(context))
      {
         MetricsDbAdapter.getInstance(context).openDatabase();
         Cursor cursor = MetricsDbAdapter.getInstance(context).queryUnsent(500);
         // Holds the number of rows in this batch, at most 500, and is added to uploadedCount only
         // after success.
         count = cursor.getCount();

         Log.i("SendData", "doInBackground");
         Log.i("SendData", "nr rows " + cursor.getCount());

         if (cursor.moveToFirst())
         {
            sentRowIds.clear();

            JSONObject upload = new JSONObject();
            JSONObject installation = new JSONObject();

            try
            {
               installation.put("dev_id", DeviceInfo.getDeviceHash(context));
               installation.put("mdl", DeviceInfo.getDeviceModel());
               installation.put("scrn_h", DeviceInfo.getScreenHeight(context));
               installation.put("scrn_w", DeviceInfo.getScreenWidth(context));
               installation.put("scrn_r", DeviceInfo.getScreenResolution(context));
               installation.put("bat_tech", DeviceInfo.getBatteryTech(context));
               installation.put("bat_scl", DeviceInfo.getBatteryScale(context));

               upload.put("installation", installation);

               JSONArray jsonSensorData = new JSONArray();

               do
               {
                  JSONObject sensor = new JSONObject();

                  int i = 0;
                  for (String col : cursor.getColumnNames())
                  {
                     if (col.equalsIgnoreCase("_id"))
                        sentRowIds.add(Long.valueOf(cursor.getLong(i)));
                     else
                        if (col.equalsIgnoreCase("sent") || col.equalsIgnoreCase("weath"))
                           // no need to send this to the server
                           ;
                        else
                           if (col.equalsIgnoreCase("lat") || col.equalsIgnoreCase("lng"))
                              sensor.put(col, cursor.getFloat(i));
                           else
                              if (col.equalsIgnoreCase("note"))
                                 sensor.put("not", cursor.getString(i));
                              else
                                 sensor.put(col, cursor.getString(i));

                     i++;
                  }

                  jsonSensorData.put(sensor);
               } while (cursor.moveToNext());

               upload.put("sensor_data", jsonSensorData);

               result.put("upload", upload);
            }
            catch (JSONException e)
            {
               // If any put fails, "upload" is never added to result, so the request carries an
               // empty object and no row is marked sent or counted.
               sentRowIds.clear();
               count = 0;
               e.printStackTrace();
            }
         }

         cursor.close();
         MetricsDbAdapter.getInstance(context).releaseDatabase();
      }

      // With no unsent rows the body is {}, and success then marks nothing and adds zero.
      try
      {
         DefaultHttpClient httpClient = new DefaultHttpClient();
         String url = AppConfig.getUploadUrl();
         HttpPost post = new HttpPost(url);

         StringEntity se = new StringEntity(result.toString(), "UTF-8");

         Log.i("SendData", "JSON " + result.toString());

         post.setEntity(se);
         post.setHeader("Accept", "application/json");
         post.setHeader("Content-type", "application/json");

         HttpResponse response = httpClient.execute(post);

         BufferedReader reader = new BufferedReader (new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
         // Only the first line of the response body is parsed as the JSON reply.
         String json = reader.readLine();
         JSONTokener tokener = new JSONTokener(json);
         JSONObject res = new JSONObject(tokener);

         int statusCode = response.getStatusLine().getStatusCode();

         JSONObject meta = (JSONObject)res.get("meta");
         meta.get("code");
         Integer error_internal = (Integer)meta.get("error_internal");

         Log.i("SendData", "error_internal: " + error_internal);

         // A nonzero code leaves the rows unsent so the next run picks them up again. A missing
         // key or a wrong type throws into the catch with the same effect.
         if (error_internal.intValue() != 0)
            return null;

         for (Long id : sentRowIds)
         {
            synchronized (MetricsDbAdapter.getInstance(context))
            {
               MetricsDbAdapter.getInstance(context).openDatabase();
               MetricsDbAdapter.getInstance(context).markSent(id.longValue());
               MetricsDbAdapter.getInstance(context).releaseDatabase();
            }
         }

         sentRowIds.clear();
         
         // For example, a batch of 120 accepted rows marks all 120 sent and adds 120 here.
         uploadedCount += count;
      }
      catch (Exception e)
      {
         Log.e("SendData", "Exception sending", e);
      }

      return null;
   }

   protected Void doInBackground(Void... params)
   {
      return uploadSensorData();
   }

   /**
    * Runs on the main thread. Listeners are notified even when uploading was disabled, nothing was
    * sent or the request failed.
    */
   protected void onPostExecute(Void result)
   {
      // The counter goes up by the rows the server accepted in this run.
      AppConfig.setAutoReadingsCounter(AppConfig.getAutoReadingsCounter() + uploadedCount, context);
      
      for (UploadListener listener : listeners)
         listener.onUploadFinished();
      
      if (AppConfig.isWidgetTemperatureEnabled() && AppConfig.isUseModerator())
            FetchScheduler.fetchIfDue(context);
   }
   
   public static void removeListener(UploadListener listener)
   {
      listeners.remove(listener);
   }

}
