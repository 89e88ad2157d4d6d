/*
 * Uploads stored screen rows in the background as one JSON POST, at most once a week and only when
 * enough unsent rows exist. Under a lock on the ScreenDatabase singleton it reads up to 500 unsent
 * rows and builds {"upload":{"installation":{...},"sensor_data":[...]}}, recording each row's _id
 * in sentRowIds. It releases the lock before the network call and marks rows sent only after the
 * server reports error_internal 0. Afterwards, onPostExecute may start a metrics fetch.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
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

public final class ScreenDataUploader extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so every instance shares it; it is cleared at the start of each batch and after rows
     * are marked sent.
     */
    private static List<Long> sentRowIds = new ArrayList<Long>();
    Context context;

    public ScreenDataUploader(Context context) {
        this.context = context;
    }
    
    private Void uploadScreenData() {
        if (AppConfig.getDataSharing() <= 0)
            return null;

        JSONObject result = new JSONObject();
        // Locking on the singleton keeps other holders of the same lock from using the database
        // between open and release.
        synchronized (ScreenDatabase.getInstance(context)) {
            ScreenDatabase.getInstance(context).openDatabase();
            Cursor cursor = ScreenDatabase.getInstance(context).queryUnsent(500);

            int count = cursor.getCount();
            SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            long lastsendTimestamp = settings.getLong("last_send_time", 0);
            long currenttime = System.currentTimeMillis();
            // only upload with enough rows and at most once a week
            if (count < 200 || currenttime - lastsendTimestamp < 7 * 24 * 60 * 60 * 1000) {
                Log.e("SendScreenData", "Not attempting screens");
                cursor.close();
                ScreenDatabase.getInstance(context).releaseDatabase();
                return null;
            }
            // The send time is stored before the request, so a failed upload still waits a full
            // week before the next attempt.
            settings.edit().putLong("last_send_time", currenttime).commit();

            Log.i("SendScreenData", "doInBackground");
            Log.i("SendScreenData", "nr rows " + cursor.getCount());

            if (cursor.moveToFirst()) {
                sentRowIds.clear();

                JSONObject upload = new JSONObject();
                JSONObject installation = new JSONObject();

                try {

                    installation.put("dev_id",
                            DeviceInfo.getDeviceHash(context));
                    installation.put("mdl", DeviceInfo.getDeviceModel());
                    installation.put("scrn_h",
                            DeviceInfo.getScreenHeight(context));
                    installation.put("scrn_w",
                            DeviceInfo.getScreenWidth(context));
                    installation.put("scrn_r",
                            DeviceInfo.getScreenResolution(context));
                    installation.put("bat_tech",
                            DeviceInfo.getBatteryTech(context));
                    installation.put("bat_scl",
                            DeviceInfo.getBatteryScale(context));

                    upload.put("installation", installation);

                    JSONArray jsonSensorData = new JSONArray();

                    do {
                        JSONObject sensor = new JSONObject();

                        int i = 0;
                        // The index i follows the order of getColumnNames, so each value is read
                        // from the matching column.
                        for (String col : cursor.getColumnNames()) {
                            if (col.equalsIgnoreCase("_id"))
                                sentRowIds.add(Long.valueOf(cursor.getLong(i)));
                            else
                                if (col.equalsIgnoreCase("sent"))
                                    // no need to send this to the server
                                    ;
                                else
                                    if (col.equalsIgnoreCase("lat")
                                            || col.equalsIgnoreCase("lng"))
                                        sensor.put(col, cursor.getFloat(i));
                                    else
                                        sensor.put(col, cursor.getString(i));

                            i++;
                        }

                        jsonSensorData.put(sensor);
                    } while (cursor.moveToNext());

                    upload.put("sensor_data", jsonSensorData);

                    result.put("upload", upload);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            cursor.close();
            ScreenDatabase.getInstance(context).releaseDatabase();
        }

        // The lock has been released, so the HTTP request does not hold up other database users.
        Log.i("SendScreenData", "JSON " + result.toString());
        
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(
                    AppConfig.getScreenUploadUrl());

            StringEntity se = new StringEntity(result.toString());

            Log.i("SendScreenData", "JSON " + result.toString());

            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the response body is parsed as the JSON reply.
            String json = reader.readLine();
            JSONTokener tokener = new JSONTokener(json);
            JSONObject res = new JSONObject(tokener);

            int statusCode = response.getStatusLine().getStatusCode();

            JSONObject meta = (JSONObject) res.get("meta");
            meta.get("code");
            // A missing meta or error_internal key, or a non-integer value, throws and falls
            // through to the catch, leaving the rows unsent.
            Integer error_internal = (Integer) meta.get("error_internal");

            Log.i("SendScreenData", "error_internal: " + error_internal);

            if (error_internal.intValue() == 0) {
                // data has been saved on the server

                for (Long id : sentRowIds) {
                    // Each markSent takes the lock and opens and releases the database on its own.
                    synchronized (ScreenDatabase.getInstance(context)) {
                        ScreenDatabase.getInstance(context).openDatabase();
                        ScreenDatabase.getInstance(context).markSent(id.longValue());
                        ScreenDatabase.getInstance(context).releaseDatabase();
                    }
                }

                sentRowIds.clear();
            }

        } catch (Exception e) {
            Log.e("SendScreenData", "Exception sending", e);
        }

        return null;
    }

    protected Void doInBackground(Void... params) {
        return uploadScreenData();
    }

    /**
     * Runs on the main thread after the background work, whatever its outcome.
     */
    protected void onPostExecute(Void result) {
        if (AppConfig.isWidgetTemperatureEnabled() && AppConfig.isUseModerator())
            FetchScheduler.fetchIfDue(context);
    }

}
