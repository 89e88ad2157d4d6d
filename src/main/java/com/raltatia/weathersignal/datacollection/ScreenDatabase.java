/*
 * Records one row of screen-state and location data per call into screen_table of the
 * "screen_metrics" file, and returns unsent rows as cursors. A single instance owns the
 * ScreenDbHelper, while the SQLiteDatabase handle and the open flag are static and shared by the
 * static insert, query and markSent methods. openDatabase (or getDatabase) must therefore run
 * before any of those, or they use a null handle. Each insert first stores in the previous row how
 * long it lasted, then adds the new row with sent set to 0; markSent sets sent to 1 for a given
 * id.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * A database to store screen state metrics
 */
public final class ScreenDatabase implements SensorDatabase {

	private final Context context;
	private static ScreenDatabase instance;
	/**
	 * True between a successful getWritableDatabase and the next close; openDatabase uses it to
	 * close the old handle before reopening.
	 */
	private static Boolean isOpen = false;
	private static SQLiteDatabase database = null;

	@Override
	public SensorDatabase getDatabase() {
		return openDatabase();
	}

	private static ScreenDbHelper screenHelper;

	private ScreenDatabase(final Context context) {
		this.context = context;
		screenHelper = new ScreenDbHelper(this.context);
	}

	public static SQLiteDatabase getSqliteDatabase() {
		return database;
	}

	public ScreenDatabase openDatabase() {
		// Closing first means each call hands out a fresh handle, and any handle obtained earlier
		// through getSqliteDatabase is closed by it.
		if (ScreenDatabase.isOpen) {
			try {
				ScreenDatabase.screenHelper.close();
				ScreenDatabase.isOpen = false;
				Log.e("Screen", "DB closed and is_open set to false");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			ScreenDatabase.database = ScreenDatabase.screenHelper
					.getWritableDatabase();
			ScreenDatabase.isOpen = true;
		} catch (Exception e) {
			Log.e("DBA", "Exception with create SQL");
			// Try to create the table on the current handle, then reopen
			try {
				ScreenDatabase.database
						.execSQL("create table screen_table (_id integer primary key autoincrement, fg_bg int,row_tim long,tim_ofs long,lat double,lng double,loc_src text,loc_acc float,loc_spe float,loc_alt float,loc_alt_src text,loc_bea float,loc_age long,loc_sat int, screen_state int, time_at int, apv text, api text, sent text );");
			} catch (Exception ex) {
			}
			ScreenDatabase.database = ScreenDatabase.screenHelper
					.getWritableDatabase();
		}
		return this;
	}

	@Override
	public void releaseDatabase() {
		ScreenDatabase.isOpen = false;
		ScreenDatabase.screenHelper.close();
	}

	public static long insertCurrentMetrics() {
		Log.d("Screen", "updateWithCurrentMetrics");
		final long now_millis = System.currentTimeMillis();
		final ContentValues values = new ContentValues();
		values.put("row_tim", now_millis);
		values.put("tim_ofs", DurationFormatter.getRawZoneOffset());
		values.put("fg_bg", SensorStateCache.getForegroundBackground());
		values.put("lat", SensorStateCache.getLatitude());
		values.put("lng", SensorStateCache.getLongitude());
		values.put("loc_src", SensorStateCache.getLocationSource());
		values.put("loc_acc", SensorStateCache.getLocationAccuracy());
		values.put("loc_spe", SensorStateCache.getLocationSpeed());
		values.put("loc_alt", SensorStateCache.getLocationAltitude());
		values.put("loc_alt_src", SensorStateCache.getAltitudeSource());
		values.put("loc_bea", SensorStateCache.getLocationBearing());
		values.put("loc_age", SensorStateCache.elapsedSinceLocation(now_millis));
		values.put("loc_sat", SensorStateCache.getSatelliteCount());
		values.put("screen_state", SensorStateCache.getScreenState());
		// The newest row keeps "-1" in time_at until the next insert fills it in.
		values.put("time_at", "-1");
		values.put("apv", "3.3");
		values.put("api", AppConfig.sdkVersion);
		values.put("sent", 0);

		// Example: if the latest row has row_tim 1000 and now_millis is 4000, its time_at becomes
		// 3000, the milliseconds the previous state lasted before this one.
		final Long max_row =  queryMaxRowId();

		// A failed max query gives null, which skips the update, but the new row is still
		// inserted.
		if ( (max_row != null) && (max_row > -1) ) {
			database.execSQL("UPDATE screen_table SET time_at = " + now_millis
					+ " - row_tim WHERE _id =" + max_row + ";");
		}
		Log.d("Screen", "updated last row");
		// insert returns the new row id, or -1 if the insert fails.
		return database.insert("screen_table", null, values);
	}

	public static ScreenDatabase getInstance(final Context context) {
		if (ScreenDatabase.instance == null) {
			ScreenDatabase.instance = new ScreenDatabase(context);
			// The new instance is released at once, so nothing is open until a caller runs
			// openDatabase or getDatabase.
			ScreenDatabase.instance.releaseDatabase();
		}
		return ScreenDatabase.instance;
	}

	private static Long queryMaxRowId() {
		final String query = "SELECT max(_id) FROM screen_table;";

		Long max_row_id;
		try {
			max_row_id = DatabaseUtils.longForQuery(database, query, null);
			Log.d("Screen", "max row id is " + max_row_id);
		} catch (Exception e) {
			max_row_id = null;
			Log.d("Screen", "max row id is null");
		}
		return max_row_id;
	}

	/**
	 * Newest rows come first, limit becomes the LIMIT clause text, and the caller must close the
	 * returned cursor.
	 */
	public static Cursor queryUnsent(final Integer limit) {
		final boolean distinct = false;
		final String table = "screen_table";
		final String[] columns = null;
		final String selection = "sent=0";
		final String[] selectionArgs = null;
		final String groupBy = null;
		final String having = null;
		final String orderBy = "_id desc";
		final String limitClause = limit + "";
		return database.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limitClause);
	}



	public static void markSent(final long row_id) {
		final ContentValues values = new ContentValues();
		values.put("sent", "1");
		// row_id is passed as a bound argument rather than concatenated into the SQL.
		database.update("screen_table", values, "_id=?",
				new String[] { "" + row_id });
	}

	@Override
	public Cursor queryRows(int id) {
		// id is an int, so concatenating it can only form a numeric literal; the caller must close
		// the returned cursor.
		final String query = "SELECT * FROM screen_table WHERE _id=" + id;
		return database.rawQuery(query, null);
	}
}
