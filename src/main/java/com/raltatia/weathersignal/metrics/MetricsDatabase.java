/*
 * Holds metric points received from the server in metrics_table of the "received_metrics"
 * database, as a singleton. The static members all share one SQLiteDatabase handle that open sets,
 * so callers must call open before insertMetric, trimOldRows, countRows or the queries, and
 * releaseDatabase afterwards; callers synchronize on the instance to keep these steps together.
 * Each open closes any handle it already has and reopens a writable one.
 */
package com.raltatia.weathersignal.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.raltatia.weathersignal.datacollection.SensorDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsDatabase implements SensorDatabase {
    private static Boolean is_open;
    private static MetricsDatabase m_instance;
    private static SQLiteDatabase m_database;
    private static MetricsDbHelper m_metrics_dbHelper;
    private final Context context;

    static {
        is_open = Boolean.valueOf(false);
        m_database = null;
    }

    /**
     * The helper is a static field, so it is built from the first Context passed to getInstance
     * and kept for the life of the process.
     */
    private MetricsDatabase(Context context) {
        this.context = context;
        m_metrics_dbHelper = new MetricsDbHelper(context);
    }

    /**
     * Maps one feature object to a row: max_row_time to row_tim, coordinates as [lng, lat]
     * (longitude first) to lng and lat, the "size" of weather, pressure, temperature, humidity and
     * magnetic to their columns, count to nr, plus the given zoom. A missing or mistyped field
     * returns 0 without inserting; otherwise it returns insert's row id, which SQLiteDatabase
     * gives as -1 on failure, and an exception from insert leaves 0.
     */
    public static long insertMetric(JSONObject itemObj, int zoom) {
        ContentValues values = new ContentValues();
        try {
            long lTime = itemObj.getLong("max_row_time");
            values.put("row_tim", Long.valueOf(lTime));
            JSONObject geometry = itemObj.getJSONObject("geometry");
            JSONArray point = geometry.getJSONArray("coordinates");
            double lat = point.getDouble(1);
            double lng = point.getDouble(0);
            values.put("lat", Double.valueOf(lat));
            values.put("lng", Double.valueOf(lng));
            values.put("doo", itemObj.getString("doors"));
            double weatherVal = itemObj.getJSONObject("weather").getDouble("size");
            values.put("weath", Double.valueOf(weatherVal));
            double pressureVal = itemObj.getJSONObject("pressure").getDouble("size");
            values.put("pre", Double.valueOf(pressureVal));
            double tempVal = itemObj.getJSONObject("temperature").getDouble("size");
            values.put("amb_tem", Double.valueOf(tempVal));
            double humiVal = itemObj.getJSONObject("humidity").getDouble("size");
            values.put("hum", Double.valueOf(humiVal));
            double magVal = itemObj.getJSONObject("magnetic").getDouble("size");
            values.put("mag_mag", Double.valueOf(magVal));
            int nrVal = itemObj.getInt("count");
            values.put("nr", Integer.valueOf(nrVal));
            values.put("zoom", Integer.valueOf(zoom));
        } catch (JSONException e) {
            e.printStackTrace();
            return 0L;
        }
        long rowId = 0L;
        try {
            rowId = m_database.insert("metrics_table", null, values);
        } catch (Exception e) {
        }
        return rowId;
    }

    public final SensorDatabase getDatabase() {
        return open();
    }

    /**
     * Closing the helper first invalidates any cursor from an earlier open. If getWritableDatabase
     * throws, it tries to create the table on the previous handle, ignoring any error, and then
     * calls getWritableDatabase again, which may throw to the caller.
     */
    public final MetricsDatabase open() {
        if ((m_database != null) && (m_database.isOpen())) {
            try {
                m_metrics_dbHelper.close();
                is_open = Boolean.valueOf(false);
                Log.e("DB_received", "DB closed and is_open set to false");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            m_database = m_metrics_dbHelper.getWritableDatabase();
            is_open = Boolean.valueOf(true);
        } catch (Exception e) {
            Log.e("DBA", "Exception with create SQL");
            try {
                m_database.execSQL("create table metrics_table (id INTEGER PRIMARY KEY, row_tim long,weath float,doo text,amb_tem float,pre float,hum float,lig float,mag_mag float,zoom integer,lat double,lng double,nr integer);");
            } catch (Exception e2) {
            }
            m_database = m_metrics_dbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Closing the helper closes the shared handle too, so later static calls need a fresh open.
     */
    public final void releaseDatabase() {
        m_metrics_dbHelper.close();
    }

    // keeps only the newest rows once the table holds 400 or more
    public static void trimOldRows() {
        long count = DatabaseUtils.longForQuery(m_database, "SELECT COUNT(*) FROM metrics_table;", null);
        if (count >= 400L) {
            // the first id to keep lies count-400 rows from the oldest
            Cursor cursor = m_database.rawQuery("Select id from metrics_table order by id asc limit ?,1", new String[] { String.valueOf(count - 400L) });
            if (cursor.moveToFirst()) {
                long firstKeptId = cursor.getLong(0);
                cursor.close();
                m_database.execSQL("delete from metrics_table where id<" + firstKeptId);
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Only the first call creates the instance, and later calls ignore their context; closing the
     * helper at once means the database is opened only by a later open.
     */
    public static MetricsDatabase getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new MetricsDatabase(context);
            m_metrics_dbHelper.close();
        }
        return m_instance;
    }

    public static int countRows() {
        return (int) DatabaseUtils.longForQuery(m_database, "SELECT COUNT(*) FROM metrics_table;", null);
    }

    /**
     * Averages amb_tem weighted by nr over rows strictly inside the box; e.g. rows (10, nr 1) and
     * (20, nr 3) give (10 + 60) / 4 = 17.5. With no matching rows the sum is NULL and -998 is
     * returned, as it is if reading the cursor throws.
     */
    public static float queryAverageTemperature(double minLat, double minLng, double maxLat, double maxLng) {
        String sql = "SELECT sum(amb_tem*nr)/sum(nr) as avg_temp FROM metrics_table WHERE lat<" + maxLat + " AND lat>" + minLat + " AND lng<" + maxLng + " AND lng>" + minLng;
        Cursor cursor = m_database.rawQuery(sql, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                float average = cursor.getFloat(0);
                cursor.close();
                return average;
            }
            cursor.close();
            return -998.0F;
        } catch (Exception e) {
        }
        return -998.0F;
    }

    /**
     * Selects id, lat, lng and the named column three times, for rows strictly inside the box
     * whose row_tim is within the last timeRange milliseconds. The column name goes directly into
     * the SQL, and the caller must close the cursor.
     */
    public static Cursor queryMetrics(String column, double minLat, double minLng, double maxLat, double maxLng, long timeRange) {
        String sql = "SELECT id, lat,lng," + column + ", " + column + ", " + column + " FROM metrics_table WHERE lat<" + maxLat + " AND lat>" + minLat + " AND lng<" + maxLng + " AND lng>" + minLng + " AND row_tim>" + (System.currentTimeMillis() - timeRange);
        return m_database.rawQuery(sql, null);
    }

    /**
     * Returns every column of the row with this id; the caller closes the cursor.
     */
    public final Cursor queryRows(int id) {
        return m_database.rawQuery("SELECT * FROM metrics_table WHERE id=" + id, null);
    }
}
