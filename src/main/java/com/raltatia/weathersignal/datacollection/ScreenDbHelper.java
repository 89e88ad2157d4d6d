/*
 * Opens the "screen_metrics" file at version 2 and defines screen_table with the same column list
 * that ScreenDatabase falls back to. Any version change, up or down, runs onCreate, which drops
 * the table and rebuilds it with latitude and longitude indexes, so stored rows are lost.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ScreenDbHelper extends SQLiteOpenHelper {
	ScreenDbHelper(final Context context) {
		super(context, "screen_metrics", null, 2);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS screen_table");
		db.execSQL("create table screen_table (_id integer primary key autoincrement, fg_bg int,row_tim long,tim_ofs long,lat double,lng double,loc_src text,loc_acc float,loc_spe float,loc_alt float,loc_alt_src text,loc_bea float,loc_age long,loc_sat int, screen_state int, time_at int, apv text, api text, sent text );");
		db.execSQL("CREATE INDEX lat_idx ON screen_table (lat);");
		db.execSQL("CREATE INDEX lng_idx ON screen_table (lng);");

	}

	@Override
	public final void onDowngrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		onCreate(db);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int currentVersion) {
		onCreate(db);
	}
}
