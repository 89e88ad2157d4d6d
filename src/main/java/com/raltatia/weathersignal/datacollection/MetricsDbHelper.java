/*
 * Creates and migrates the "allmetrics" SQLite file at schema version 30, which holds
 * metrics_table and agg_table with CREATE statements taken from MetricsDbAdapter. onCreate drops
 * and rebuilds both tables with latitude and longitude indexes, which discards any rows. onUpgrade
 * adds groups of columns to metrics_table by version threshold, newest first, and falls back to a
 * full rebuild for very old files. onDowngrade reuses onUpgrade.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class MetricsDbHelper extends SQLiteOpenHelper {
	MetricsDbHelper(final Context context) {
		super(context, "allmetrics", null, 30);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS metrics_table");
		// In SQLite, dropping a table also drops its indexes, so the CREATE INDEX statements below
		// do not collide with names left from an earlier schema.
		db.execSQL(MetricsDbAdapter.getMetricsCreateSql());
        db.execSQL("DROP TABLE IF EXISTS agg_table");
        db.execSQL(MetricsDbAdapter.getAggCreateSql());
        db.execSQL("CREATE INDEX lat_idx ON metrics_table (lat);");
        db.execSQL("CREATE INDEX lng_idx ON metrics_table (lng);");
        db.execSQL("CREATE INDEX lat_idx1 ON agg_table (lat);");
        db.execSQL("CREATE INDEX lng_idx1 ON agg_table (lng);");
	}

	@Override
	public final void onDowngrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Every branch in onUpgrade needs an old version below 30, so a downgrade from a newer
		// file (say 31 to 30) runs none of them and leaves the schema unchanged.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
								final int currentVersion) {
		// The branches are independent and cumulative: a file at version 27 passes the tests < 30,
		// < 29 and < 28, so it gets the IR, rgb and mag_uncal columns and skips the rest. A new
		// schema version needs the constructor's 30 raised and its own branch here.
		if (oldVersion < 30) {
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_a float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_b float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_c float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_D float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_acc int;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_age long;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN IR_hex varchar;");
		}
		if (oldVersion < 29) {
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_w float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_r float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_g float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_b float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_acc int;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_age long;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN rgb_hex varchar;");
		}
		if (oldVersion < 28) {
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN mag_uncal_mag float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN mag_uncal_x float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN mag_uncal_y float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN mag_uncal_z float;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN mag_uncal_acc int;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN mag_uncal_age long;");
		}
		if (oldVersion < 27) {
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN step_tot_boot long;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN step_since_last integer;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN step_last_age long;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN step_age long;");
		}
		if (oldVersion < 26) {
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN loc_alt_src text;");
		}
		if (oldVersion < 25) {
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN act_age long;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN act_type integer;");
				db.execSQL("ALTER TABLE metrics_table ADD COLUMN act_con integer;");
		}
		// For files older than 21, every ALTER above runs first, then onCreate drops both tables,
		// so the result is the fresh version-30 schema with no data kept.
		if (oldVersion < 21) {
			onCreate(db);
		}

	}
}
