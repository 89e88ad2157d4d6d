/*
 * Shared helpers for the collection tests. They install shadow sensors and deliver events to the
 * app's listeners, leave a GPS fix as last known, and set the sticky ACTION_BATTERY_CHANGED intent
 * the app samples. They also read back metrics_table and screen_table rows through the app's own
 * database singletons, opening and releasing each one around its query, and provide assertions for
 * numeric and age columns.
 */
package com.raltatia.weathersignal.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.SparseArray;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** Shared by the collection tests: a phone's sensors, its sticky battery intent, the rows the app wrote. */
final class CollectionFixture {
    /**
     * The ten sensor types addSensors installs, covering the readings that
     * ForegroundCollectionTest asserts column by column.
     */
    static final int[] TYPES = { Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY,
            Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_STEP_COUNTER };

    /**
     * Creates one shadow sensor per type and adds it to the shadow SensorManager so the app can
     * find it there; the returned array is keyed by type so tests can pick the sensor to send
     * events for.
     */
    static SparseArray<Sensor> addSensors(Context ctx) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        SparseArray<Sensor> sensors = new SparseArray<>();
        for (int type : TYPES) {
            sensors.put(type, ShadowSensor.newInstance(type));
            shadowOf(sm).addSensor(sensors.get(type));
        }
        return sensors;
    }

    /**
     * Delivers one event to the listeners registered for that sensor; values are varargs, e.g.
     * three axes for the magnetometer or one value for pressure, stamped with the current
     * nanoTime.
     */
    static void send(Context ctx, Sensor sensor, int accuracy, float... values) {
        shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setAccuracy(accuracy).setTimestamp(System.nanoTime()).build(), sensor);
    }

    /** A GPS fix with an altitude (so no elevation lookup), left as the last known one. */
    static void lastKnownFix(Context ctx, double lat, double lng, double alt) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat); fix.setLongitude(lng); fix.setAltitude(alt); fix.setTime(System.currentTimeMillis());
        // Set on the shadow as the GPS provider's last known location, where a lookup of the last
        // fix finds it.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The intent the system keeps sticky for ACTION_BATTERY_CHANGED. */
    static void battery(Context ctx, int level, int tenthsCelsius) {
        // A scale of 100 makes level a percentage, and temperature is in tenths, so 312 means 31.2
        // °C; voltage 3900 and status, health and plugged 2, 2, 1 are the fixed values the battery
        // column assertions expect.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("temperature", tenthsCelsius).putExtra("scale", 100).putExtra("voltage", 3900)
                .putExtra("status", 2).putExtra("health", 2).putExtra("plugged", 1).putExtra("technology", "Li-ion"));
    }

    /** metrics_table rows written since the given time, newest first, read through the app's adapter. */
    static List<ContentValues> metricsRows(Context ctx, long since) {
        // Locking the adapter singleton keeps this read from overlapping other code that holds the
        // same lock around the database.
        synchronized (MetricsDbAdapter.getInstance(ctx)) {
            MetricsDbAdapter.getInstance(ctx).openDatabase();
            try {
                // since is passed as a string bind argument; ordering by _id descending puts the
                // newest row at index 0.
                return rows(MetricsDbAdapter.getSqliteDatabase().rawQuery(
                        "select * from metrics_table where row_tim>=? order by _id desc", new String[] { "" + since }));
            } finally {
                // Release runs in finally so a failing query still pairs every open with a
                // release.
                MetricsDbAdapter.getInstance(ctx).releaseDatabase();
            }
        }
    }

    /**
     * clearMetrics works on the static database, so the adapter is opened around it and released
     * afterwards.
     */
    static void clearMetrics(Context ctx) {
        MetricsDbAdapter.getInstance(ctx).openDatabase();
        MetricsDbAdapter.clearMetrics();
        MetricsDbAdapter.getInstance(ctx).releaseDatabase();
    }

    /** screen_table rows written since the given time, oldest first, read through the app's ScreenDatabase. */
    static List<ContentValues> screenRows(Context ctx, long since) {
        ScreenDatabase.getInstance(ctx).openDatabase();
        try {
            // Ascending _id order, unlike metricsRows, so index 0 is the oldest screen row.
            return rows(ScreenDatabase.getSqliteDatabase().rawQuery(
                    "select * from screen_table where row_tim>=? order by _id", new String[] { "" + since }));
        } finally {
            ScreenDatabase.getInstance(ctx).releaseDatabase();
        }
    }

    /**
     * Copies each remaining row into its own ContentValues and closes the cursor; an empty result
     * gives an empty list.
     */
    static List<ContentValues> rows(Cursor c) {
        List<ContentValues> out = new ArrayList<>();
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            out.add(v);
        }
        c.close();
        return out;
    }

    /** Pairs of column and expected number. */
    static void assertColumns(ContentValues row, Object... pairs) {
        // Pairs must alternate column name and Number; each value is read as a string and parsed,
        // so integer and real columns compare alike as doubles within 1e-3, e.g. "pre", 990.25.
        for (int i = 0; i < pairs.length; i += 2) {
            String col = (String) pairs[i];
            // A null column fails with the whole row in the message, which shows what was written
            // instead.
            assertTrue(col + " missing: " + row, row.getAsString(col) != null);
            assertEquals(col, ((Number) pairs[i + 1]).doubleValue(), Double.parseDouble(row.getAsString(col)), 1e-3);
        }
    }

    /** Each age column holds a real age, not the -998 of "never sensed". */
    static void assertAged(ContentValues row, String... cols) {
        for (String col : cols) {
            // getAsLong >= 0 rejects the -998 marker as well as any other negative value.
            assertTrue(col + "=" + row.getAsString(col), row.getAsString(col) != null && row.getAsLong(col) >= 0);
        }
    }
}
