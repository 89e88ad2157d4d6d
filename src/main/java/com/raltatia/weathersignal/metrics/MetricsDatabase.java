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

    private MetricsDatabase(Context paramContext) {
        this.context = paramContext;
        m_metrics_dbHelper = new MetricsDbHelper(paramContext);
    }

    public static long insertMetric(JSONObject itemObj, int paramInt) {
        ContentValues localContentValues = new ContentValues();
        try {
            long lTime = (itemObj.getLong("max_row_time"));
            localContentValues.put("row_tim", Long.valueOf(lTime));
            JSONObject loc_jo = itemObj.getJSONObject("geometry");
            JSONArray point = loc_jo.getJSONArray("coordinates");
            double lat = point.getDouble(1);
            double lng = point.getDouble(0);
            localContentValues.put("lat", Double.valueOf(lat));
            localContentValues.put("lng", Double.valueOf(lng));
            localContentValues.put("doo", itemObj.getString("doors"));
            double weatherVal = ((JSONObject) itemObj.getJSONObject("weather")).getDouble("size");
            localContentValues.put("weath", Double.valueOf(weatherVal));
            double levelVal = ((JSONObject) itemObj.getJSONObject("pressure")).getDouble("size");
            localContentValues.put("pre", Double.valueOf(levelVal));
            double tempVal = ((JSONObject) itemObj.getJSONObject("temperature")).getDouble("size");
            localContentValues.put("amb_tem", Double.valueOf(tempVal));
            double humiVal = ((JSONObject) itemObj.getJSONObject("humidity")).getDouble("size");
            localContentValues.put("hum", Double.valueOf(humiVal));
            double magVal = ((JSONObject) itemObj.getJSONObject("magnetic")).getDouble("size");
            localContentValues.put("mag_mag", Double.valueOf(magVal));
            int nrVal = itemObj.getInt("count");
            localContentValues.put("nr", Integer.valueOf(nrVal));
            localContentValues.put("zoom", Integer.valueOf(paramInt));
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            return 0L;
        }
        long l = 0L;
        try {
            l = m_database.insert("metrics_table", null, localContentValues);
        } catch (Exception localException) {
        }
        return l;
    }

    public final SensorDatabase getDatabase() {
        return open();
    }

    public final MetricsDatabase open() {
        if ((m_database != null) && (m_database.isOpen())) {
            try {
                m_metrics_dbHelper.close();
                is_open = Boolean.valueOf(false);
                Log.e("DB_received", "DB closed and is_open set to false");
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        try {
            m_database = m_metrics_dbHelper.getWritableDatabase();
            is_open = Boolean.valueOf(true);
        } catch (Exception localException) {
            Log.e("DBA", "Exception with create SQL");
            try {
                m_database.execSQL("create table metrics_table (id INTEGER PRIMARY KEY, row_tim long,weath float,doo text,amb_tem float,pre float,hum float,lig float,mag_mag float,zoom integer,lat double,lng double,nr integer);");
            } catch (Exception localException2) {
            }
            m_database = m_metrics_dbHelper.getWritableDatabase();
        }
        return this;
    }

    public final void releaseDatabase() {
        m_metrics_dbHelper.close();
    }

    // keeps only the newest rows once the table holds 400 or more
    public static void trimOldRows() {
        long count = DatabaseUtils.longForQuery(m_database, "SELECT COUNT(*) FROM metrics_table;", null);
        if (count >= 400L) {
            // the first id to keep lies count-400 rows from the oldest
            Cursor localCursor = m_database.rawQuery("Select id from metrics_table order by id asc limit ?,1", new String[] { String.valueOf(count - 400L) });
            if (localCursor.moveToFirst()) {
                long i = localCursor.getLong(0);
                localCursor.close();
                m_database.execSQL("delete from metrics_table where id<" + i);
            } else {
                localCursor.close();
            }
        }
    }

    public static MetricsDatabase getInstance(Context paramContext) {
        if (m_instance == null) {
            m_instance = new MetricsDatabase(paramContext);
            m_metrics_dbHelper.close();
        }
        return m_instance;
    }

    public static int countRows() {
        return (int) DatabaseUtils.longForQuery(m_database, "SELECT COUNT(*) FROM metrics_table;", null);
    }

    public static float queryAverageTemperature(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4) {
        String str = "SELECT sum(amb_tem*nr)/sum(nr) as avg_temp FROM metrics_table WHERE lat<" + paramDouble3 + " AND lat>" + paramDouble1 + " AND lng<" + paramDouble4 + " AND lng>" + paramDouble2;
        Cursor localCursor = m_database.rawQuery(str, null);
        try {
            if (localCursor.moveToFirst() && !localCursor.isNull(0)) {
                float f = localCursor.getFloat(0);
                localCursor.close();
                return f;
            }
            localCursor.close();
            return -998.0F;
        } catch (Exception localException) {
        }
        return -998.0F;
    }

    public static Cursor queryMetrics(String paramString, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, long paramLong) {
        String str = "SELECT id, lat,lng," + paramString + ", " + paramString + ", " + paramString + " FROM metrics_table WHERE lat<" + paramDouble3 + " AND lat>" + paramDouble1 + " AND lng<" + paramDouble4 + " AND lng>" + paramDouble2 + " AND row_tim>" + (System.currentTimeMillis() - paramLong);
        return m_database.rawQuery(str, null);
    }

    public final Cursor queryRows(int paramInt) {
        return m_database.rawQuery("SELECT * FROM metrics_table WHERE id=" + paramInt, null);
    }
}
