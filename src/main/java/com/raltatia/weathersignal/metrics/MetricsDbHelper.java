/*
 * Opens the "received_metrics" database at schema version 11 and rebuilds it from scratch on
 * create, upgrade and downgrade. Each rebuild drops and recreates metrics_table and agg_table,
 * with lat and lng indexes on both, so all stored data is lost on any version change.
 */
package com.raltatia.weathersignal.metrics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class MetricsDbHelper
  extends SQLiteOpenHelper
{
  MetricsDbHelper(Context context)
  {
    super(context, "received_metrics", null, 11);
  }
  
  /**
   * Dropping each table first lets this same method rebuild over existing tables on upgrade or
   * downgrade; dropping a table also removes its indexes, so the CREATE INDEX statements below do
   * not clash.
   */
  public final void onCreate(SQLiteDatabase db)
  {
    db.execSQL("DROP TABLE IF EXISTS metrics_table");
    db.execSQL("create table metrics_table (id INTEGER PRIMARY KEY, row_tim long,weath float,doo text,amb_tem float,pre float,hum float,lig float,mag_mag float,zoom integer,lat double,lng double,nr integer);");
    db.execSQL("DROP TABLE IF EXISTS agg_table");
    db.execSQL("create table agg_table (_id integer primary key autoincrement, row_tim long,row_timmin long,row_timmax long,weath text,doo text,doomin text,doomax text,amb_tem float,amb_temmin float,amb_temmax float,pre float,premin float,premax float,hum float,hummin float,hummax float,lig float,ligmin float,ligmax float,mag_mag float,mag_magmin float,mag_magmax float,zoom integer,lat double,lng double);");
    db.execSQL("CREATE INDEX lat_idx ON metrics_table (lat);");
    db.execSQL("CREATE INDEX lng_idx ON metrics_table (lng);");
    db.execSQL("CREATE INDEX lat_idx1 ON agg_table (lat);");
    db.execSQL("CREATE INDEX lng_idx1 ON agg_table (lng);");
  }

    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
