/*
 * Stores snapshots of sensor readings in a local SQLite table and serves them back for charts,
 * statistics, uploading and map aggregation. One shared adapter owns a static helper and a static
 * database handle, and every static method that reads or writes rows goes through that handle, so
 * openDatabase or getDatabase must run first; releaseDatabase closes it again. insertMetrics
 * copies the values held in SensorStateCache into one metrics_table row, isOverLimit and
 * trimOldRows bound the row count, and queryUnsent with markSent track which rows have gone out.
 * buildAggregates groups metrics_table rows into lat/lng grid cells in agg_table, which
 * queryAggregates and queryRows read back.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.raltatia.weathersignal.R;

/**
 * Mixes static state and methods with a few instance methods from SensorDatabase; the instance
 * methods only manage or read the same static handle.
 */
public final class MetricsDbAdapter
  implements SensorDatabase
{
  /**
   * Static and replaced by every constructor call, so the helper of the most recently built
   * adapter is the one that openDatabase and releaseDatabase use.
   */
  private static MetricsDbHelper dbHelper;
  private static MetricsDbAdapter sharedInstance;
  /**
   * Index i in sensorKeys lines up with index i in sensorIcons, sensorUnits and sensorLabels, so a
   * new key must be added at the same position in all four arrays. A 0 entry, as for pro, means no
   * icon or unit.
   */
  public static String[] sensorKeys = { "bat_tem", "pre", "amb_tem", "hum", "lig", "pro", "mag_mag", "acc_mag" };
  public static Integer[] sensorIcons = { R.drawable.icon_temperature_clip, R.drawable.icon_pressure_clip, R.drawable.icon_temperature_clip, R.drawable.icon_humidity_clip, R.drawable.icon_light_clip, 0, R.drawable.icon_magenetic_clip, R.drawable.icon_acceleration_clip };
  public static Integer[] sensorUnits = { R.string.temp_unit_cent, R.string.pressure_unit_mb, R.string.temp_unit_cent, R.string.humidity_unit, R.string.light_unit, 0, R.string.magentic_unit, R.string.acceleration_unit };
  public static int[] sensorLabels = { R.string.amb_temp, R.string.pressure, R.string.amb_temp, R.string.humidity_short, R.string.light, R.string.proximity, R.string.magentic, R.string.acceleration };
  /**
   * Tracks whether openDatabase last obtained the handle, so the next openDatabase call closes the
   * helper before reopening.
   */
  private static Boolean isOpen = false;
  /**
   * Null until openDatabase succeeds; static methods called before that fail when they use it.
   */
  private static SQLiteDatabase database = null;
  private final Context context;

  // Schema of the raw sensor readings table
  static final String CREATE_METRICS_TABLE = "create table metrics_table (_id integer primary key autoincrement, fg_bg int,row_tim long,tim_ofs long,note text,not_age long,prec text,prec_age long,doo text,doo_age long,bat_tem float,bat_sts int,bat_plg int,bat_lvl int,bat_hlt int,bat_vol int,bat_tem_acc float,bat_tem_age long,amb_tem float,amb_tem_acc int,amb_tem_age long,pre float,pre_acc int,pre_age long,hum float,hum_acc int,hum_age long,pro float,pro_acc int,pro_age long,lig float,lig_acc int,lig_age long,mag_mag float,mag_x float,mag_y float,mag_z float,mag_acc int,mag_age long,mag_uncal_mag float,mag_uncal_x float,mag_uncal_y float,mag_uncal_z float,mag_uncal_acc int,mag_uncal_age long,acc_mag float,acc_x float,acc_y float,acc_z float,acc_acc int,acc_age long,rgb_hex varchar,rgb_w float,rgb_r float,rgb_g float,rgb_b float,rgb_acc int,rgb_age long,IR_hex varchar,IR_a float,IR_b float,IR_c float,IR_D float,IR_acc int,IR_age long,rtv_mag float,rtv_x float,rtv_y float,rtv_z float,rtv_acc int,rtv_age long,rot_x float,rot_y float,rot_z float,rot_time long,lat double,lng double,loc_src text,loc_acc float,loc_spe float,loc_alt float,loc_alt_src text,loc_bea float,loc_age long,act_type integer,act_con integer,act_age long,step_tot_boot long,step_since_last integer,step_last_age long,step_age long,loc_sat int, apv text, api text, sent text );";

  // Schema of the table holding readings aggregated on a lat/lng grid
  static final String CREATE_AGG_TABLE = "create table agg_table (_id integer primary key autoincrement, row_tim long,row_timmin long,row_timmax long,tim_ofs long,note text,prec text,doo text,doomin text,doomax text,doo_age long,bat_tem float,bat_temmin float,bat_temmax float,amb_tem float,amb_temmin float,amb_temmax float,pre float,premin float,premax float,hum float,hummin float,hummax float,pro float,promin float,promax float,lig float,ligmin float,ligmax float,mag_mag float,mag_magmin float,mag_magmax float,acc_mag float,acc_magmin float,acc_magmax float,rtv_mag float,rtv_magmin float,rtv_magmax float,lat double,lng double,loc_spe float,loc_spemin float,loc_spemax float);";

  public MetricsDbAdapter(Context context)
  {
    this.context = context;
    dbHelper = new MetricsDbHelper(this.context);
  }

  /**
   * Package-private accessors so other code in this package can reuse the schema text.
   */
  static String getMetricsCreateSql()
  {
    return CREATE_METRICS_TABLE;
  }

  static String getAggCreateSql()
  {
    return CREATE_AGG_TABLE;
  }

  public static SQLiteDatabase getSqliteDatabase()
  {
    return database;
  }

  /**
   * Counts every row whatever its sent flag; the long from longForQuery is narrowed to int.
   */
  private static int countMetrics()
  {
    return (int)DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM metrics_table;", null);
  }

  /**
   * Lazily creates the single adapter and immediately releases its connection, so the returned
   * adapter is closed until a caller invokes openDatabase or getDatabase. The context passed on
   * later calls is ignored.
   */
  public static MetricsDbAdapter getInstance(Context context)
  {
    if (sharedInstance == null)
    {
      sharedInstance = new MetricsDbAdapter(context);
      sharedInstance.releaseDatabase();
    }
    return sharedInstance;
  }

  /**
   * Linear, case-insensitive search over sensorKeys; an unknown or null key falls through to 0,
   * which callers receive as no icon.
   */
  public static int getSensorIcon(String key)
  {
    int icon = 0;
    for (int index = 0; index < sensorKeys.length; index++)
    {
      if (sensorKeys[index].equalsIgnoreCase(key))
      {
        icon = sensorIcons[index].intValue();
        break;
      }
    }
    return icon;
  }

  /**
   * Same lookup as getSensorIcon but into sensorLabels; bat_tem and amb_tem share the ambient
   * temperature label, and an unknown key gives 0.
   */
  public static int getSensorLabel(String key)
  {
    int label = 0;
    for (int index = 0; index < sensorKeys.length; index++)
    {
      if (sensorKeys[index].equalsIgnoreCase(key))
      {
        label = sensorLabels[index];
        break;
      }
    }
    return label;
  }

  /**
   * Temperature and pressure units come from the current AppConfig choice on each call rather than
   * from sensorUnits, so changing the setting changes the result without touching the table. Other
   * keys use the table, giving 0 for pro or an unknown key. A null key throws here, unlike the
   * other lookups.
   */
  public static int getSensorUnit(String key)
  {
    int unit = 0;
    if ((key.equalsIgnoreCase("bat_tem")) || (key.equalsIgnoreCase("amb_tem")))
    {
      unit = AppConfig.isCelsiusNotFahrenheit() ? R.string.temp_unit_cent : R.string.temp_unit_fahr;
    }
    else if (key.equalsIgnoreCase("pre"))
    {
      unit = AppConfig.isPressureInMb() ? R.string.pressure_unit_mb : R.string.pressure_unit_hg;
    }
    else
    {
      for (int index = 0; index < sensorKeys.length; index++)
      {
        if (sensorKeys[index].equalsIgnoreCase(key)) {
          return sensorUnits[index].intValue();
        }
      }
    }
    return unit;
  }

  public static long insertMetrics(Context context)
  {
    // One timestamp is shared by every age column so all ages in the row are measured against the
    // same instant.
    long now = System.currentTimeMillis();
    ContentValues values = new ContentValues();
    // row_tim takes its own clock reading, separate from now, so it can be a few milliseconds
    // later than the instant the ages refer to.
    values.put("row_tim", Long.valueOf(System.currentTimeMillis()));
    values.put("tim_ofs", DurationFormatter.getRawZoneOffset());
    values.put("fg_bg", SensorStateCache.getForegroundBackground());
    values.put("note", SensorStateCache.getNote());
    values.put("not_age", SensorStateCache.elapsedSinceNote(now));
    values.put("prec", SensorStateCache.getPrecipitation());
    values.put("prec_age", SensorStateCache.elapsedSincePrecipitation(now));
    values.put("doo", SensorStateCache.getDoors());
    values.put("doo_age", SensorStateCache.elapsedSinceDoors(now));
    values.put("bat_tem", SensorStateCache.getBatteryTemperature());
    values.put("bat_sts", SensorStateCache.getBatteryStatus());
    values.put("bat_plg", SensorStateCache.getBatteryPlugged());
    values.put("bat_lvl", SensorStateCache.getBatteryLevel());
    values.put("bat_hlt", SensorStateCache.getBatteryHealth());
    values.put("bat_vol", SensorStateCache.getBatteryVoltage());
    values.put("bat_tem_acc", SensorStateCache.getBatteryTemperatureAccuracy());
    values.put("bat_tem_age", SensorStateCache.elapsedSinceBatteryTemperature(now));
    values.put("amb_tem", SensorStateCache.getAmbientTemperature());
    values.put("amb_tem_acc", SensorStateCache.getAmbientTemperatureAccuracy());
    values.put("amb_tem_age", SensorStateCache.elapsedSinceAmbientTemperature(now));
    values.put("pre", SensorStateCache.getPressure());
    values.put("pre_acc", SensorStateCache.getPressureAccuracy());
    values.put("pre_age", SensorStateCache.elapsedSincePressure(now));
    values.put("hum", SensorStateCache.getHumidity());
    values.put("hum_acc", SensorStateCache.getHumidityAccuracy());
    values.put("hum_age", SensorStateCache.elapsedSinceHumidity(now));
    values.put("pro", SensorStateCache.getProximity());
    values.put("pro_acc", SensorStateCache.getProximityAccuracy());
    values.put("pro_age", SensorStateCache.elapsedSinceProximity(now));
    values.put("lig", SensorStateCache.getLight());
    values.put("lig_acc", SensorStateCache.getLightAccuracy());
    values.put("lig_age", SensorStateCache.elapsedSinceLight(now));
    values.put("mag_mag", SensorStateCache.getMagneticMagnitude());
    values.put("mag_x", SensorStateCache.getMagneticX());
    values.put("mag_y", SensorStateCache.getMagneticY());
    values.put("mag_z", SensorStateCache.getMagneticZ());
    values.put("mag_acc", SensorStateCache.getMagneticAccuracy());
    values.put("mag_age", SensorStateCache.elapsedSinceMagnetic(now));
    values.put("mag_uncal_mag", SensorStateCache.getUncalibratedMagneticMagnitude());
    values.put("mag_uncal_x", SensorStateCache.getUncalibratedMagneticX());
    values.put("mag_uncal_y", SensorStateCache.getUncalibratedMagneticY());
    values.put("mag_uncal_z", SensorStateCache.getUncalibratedMagneticZ());
    values.put("mag_uncal_acc", SensorStateCache.getUncalibratedMagneticAccuracy());
    values.put("mag_uncal_age", SensorStateCache.elapsedSinceUncalibratedMagnetic(now));
    values.put("rgb_acc", SensorStateCache.getRgbAccuracy());
    values.put("rgb_r", SensorStateCache.getRgbRed());
    values.put("rgb_g", SensorStateCache.getRgbGreen());
    values.put("rgb_b", SensorStateCache.getRgbBlue());
    values.put("rgb_w", SensorStateCache.getRgbWhite());
    values.put("rgb_hex", SensorStateCache.getRgbHex());
    values.put("rgb_age", SensorStateCache.elapsedSinceRgb(now));
    values.put("IR_acc", SensorStateCache.getIrAccuracy());
    values.put("IR_a", SensorStateCache.getIrA());
    values.put("IR_b", SensorStateCache.getIrB());
    values.put("IR_c", SensorStateCache.getIrC());
    values.put("IR_D", SensorStateCache.getIrD());
    values.put("IR_hex", SensorStateCache.getIrHex());
    values.put("IR_age", SensorStateCache.elapsedSinceIr(now));
    values.put("acc_mag", SensorStateCache.getAccelerationMagnitude());
    values.put("acc_x", SensorStateCache.getAccelerationX());
    values.put("acc_y", SensorStateCache.getAccelerationY());
    values.put("acc_z", SensorStateCache.getAccelerationZ());
    values.put("acc_acc", SensorStateCache.getAccelerationAccuracy());
    values.put("acc_age", SensorStateCache.elapsedSinceAcceleration(now));
    values.put("rtv_mag", SensorStateCache.getGyroscopeMagnitude());
    values.put("rtv_x", SensorStateCache.getGyroscopeX());
    values.put("rtv_y", SensorStateCache.getGyroscopeY());
    values.put("rtv_z", SensorStateCache.getGyroscopeZ());
    values.put("rtv_acc", SensorStateCache.getGyroscopeAccuracy());
    values.put("rtv_age", SensorStateCache.elapsedSinceGyroscope(now));
    values.put("rot_x", SensorStateCache.getAzimuth());
    values.put("rot_y", SensorStateCache.getPitch());
    values.put("rot_z", SensorStateCache.getRoll());
    values.put("rot_time", SensorStateCache.elapsedSinceOrientation(now));
    values.put("lat", SensorStateCache.getLatitude());
    values.put("lng", SensorStateCache.getLongitude());
    values.put("loc_src", SensorStateCache.getLocationSource());
    values.put("loc_acc", SensorStateCache.getLocationAccuracy());
    values.put("loc_spe", SensorStateCache.getLocationSpeed());
    values.put("loc_alt", SensorStateCache.getLocationAltitude());
    values.put("loc_alt_src", SensorStateCache.getAltitudeSource());
    values.put("loc_bea", SensorStateCache.getLocationBearing());
    values.put("loc_age", SensorStateCache.elapsedSinceLocation(now));
    values.put("loc_sat", SensorStateCache.getSatelliteCount());
    values.put("step_tot_boot", SensorStateCache.getStepCount());
    // Both deltas are read before saveStepCount and saveStepTime store the current count and time
    // below, so moving the saves above these lines could change what the deltas see.
    values.put("step_last_age", Long.valueOf(SensorStateCache.stepTimeDelta(context, now)));
    values.put("step_since_last", Long.valueOf(SensorStateCache.stepCountDelta(context)));
    values.put("step_age", SensorStateCache.elapsedSinceStep(now));
    SensorStateCache.saveStepCount(context, SensorStateCache.getStepCount().longValue());
    SensorStateCache.saveStepTime(context, SensorStateCache.getStepTime().longValue());
    values.put("act_age", SensorStateCache.elapsedSinceActivity(now));
    values.put("act_type", SensorStateCache.getActivityType());
    values.put("act_con", SensorStateCache.getActivityConfidence());
    // The fixed app version text and the SDK level are stored with each row, and every new row
    // starts unsent (0) so queryUnsent returns it until markSent runs.
    values.put("apv", "3.3");
    values.put("api", Integer.valueOf(AppConfig.sdkVersion));
    values.put("sent", Integer.valueOf(0));
    // One-off user inputs are cleared once they have been stored with a row
    SensorStateCache.setNote(null);
    // Clearing happens before the insert, on values already copied into ContentValues, so a failed
    // insert still leaves these inputs cleared.
    SensorStateCache.setNoteTime(null);
    SensorStateCache.setPrecipitation(null);
    SensorStateCache.clearPrecipitationTime();
    SensorStateCache.setDoors(null);
    SensorStateCache.clearDoorsTime();
    // Returns the new row's _id, or -1 when SQLiteDatabase.insert fails.
    return database.insert("metrics_table", null, values);
  }

  /**
   * Removes every reading, sent or not; agg_table is left as it was.
   */
  public static void clearMetrics()
  {
    database.execSQL("DELETE FROM metrics_table;");
  }

  // Readings of -998 mean "no value"; battery temperature is corrected to approximate ambient temperature
  public static Cursor queryRecent(String column, Long period, int step)
  {
    // With step 5 the filter keeps only rows whose _id is 5, 10, 15 and so on, thinning a long
    // series; step 0 or 1 keeps every row.
    String stepFilter = "";
    if (step > 1) {
      stepFilter = " and _id%" + step + "=0 ";
    }
    // period arrives as a length of time in milliseconds and is turned into the cutoff timestamp;
    // only rows strictly newer than it are returned, oldest first, as columns _id, row_tim and the
    // value.
    period = Long.valueOf(System.currentTimeMillis() - period.longValue());
    if (column.equals("bat_tem")) {
      // The stored battery value is scaled by the corrective formula; for bat_tem 350 it gives
      // ((35.0-30.9)*2.3)+30.9-12.3 = 28.03.
      return database.rawQuery("Select _id, row_tim, (((bat_tem/10)-30.9)*2.3+30.9-12.3) from metrics_table where row_tim>" + period + " and " + column + ">-998" + stepFilter + " order by row_tim asc", null);
    }
    return database.rawQuery("Select _id, row_tim, " + column + " from metrics_table where row_tim>" + period + " and " + column + ">-998" + stepFilter + " order by row_tim asc", null);
  }

  public static Cursor queryStats(String column, Long period)
  {
    // Returns one row of min, average, max and count over readings newer than the cutoff that are
    // not -998; count covers only those valid rows.
    long since = System.currentTimeMillis() - period;
    if (column.equals("bat_tem")) {
      // Applies the same battery correction as queryRecent inside each aggregate, so the stats
      // match the plotted series.
      return database.rawQuery("Select min((((bat_tem/10)-30.9)*2.3+30.9-12.3)), avg((((bat_tem/10)-30.9)*2.3+30.9-12.3)), max((((bat_tem/10)-30.9)*2.3+30.9-12.3)), count(*) from metrics_table where row_tim>" + since + " and " + column + ">-998 order by row_tim asc", null);
    }
    return database.rawQuery("Select min(" + column + "), avg(" + column + "), max(" + column + "), count(*) from metrics_table where row_tim>" + since + " and " + column + ">-998 order by row_tim asc", null);
  }

  public static Cursor queryUnsent(Integer limit)
  {
    // Newest unsent rows first, all columns, at most limit rows; the limit is passed as text.
    return database.query(false, "metrics_table", null, "sent=0", null, null, null, "_id desc", "" + limit);
  }

  public static boolean isOverLimit()
  {
    // True only when the count strictly exceeds the configured maximum, so a table at exactly the
    // limit is not over it.
    return countMetrics() > AppConfig.getMaxRowsToStore();
  }

  // Deletes the oldest rows so that at most the configured number remains
  public static void trimOldRows()
  {
    // Zero or negative when the table is within the limit, in which case nothing is deleted.
    int excessRows = countMetrics() - AppConfig.getMaxRowsToStore();
    if (excessRows > 0) {
      // With 1050 rows and a limit of 1000, excessRows is 50. Offset 49 picks the 50th oldest _id, and
      // deleting up to it removes exactly the 50 oldest rows, a limit of 0 included.
      long lastId = database.compileStatement("SELECT _id FROM metrics_table order by _id asc limit " + (excessRows - 1) + ",1").simpleQueryForLong();
      database.delete("metrics_table", "_id<=" + lastId, null);
    }
  }

  public static void markSent(long id)
  {
    ContentValues values = new ContentValues();
    // Sets the flag to 1 so the row no longer matches the sent=0 filter in queryUnsent.
    values.put("sent", "1");
    database.update("metrics_table", values, "_id=?", new String[] { "" + id });
  }

  /**
   * Reads grid cells strictly inside the bounds and returns _id, lat, lng and the column's
   * average, max and min; column must be one that agg_table holds with min and max variants, such
   * as pre giving pre, premax and premin.
   */
  public static Cursor queryAggregates(String column, double minLat, double minLng, double maxLat, double maxLng)
  {
    return database.rawQuery("SELECT _id, lat,lng," + column + ", " + column + "max, " + column + "min FROM agg_table WHERE lat<" + maxLat + " AND lat>" + minLat + " AND lng<" + maxLng + " AND lng>" + minLng, null);
  }

  // Refills agg_table with readings averaged per lat/lng grid cell
  public static void buildAggregates(String filter, double latStep, double lngStep, double minLat, double minLng, double maxLat, double maxLng, long since)
  {
    // The aggregate table is emptied first, so it holds only the cells of the latest call.
    database.execSQL("DELETE FROM agg_table;");
    // The selected values fill agg_table by position, so their order must match its schema: _id,
    // three row_tim figures, tim_ofs, note, prec, four doo fields, three per sensor (average, min,
    // max), then lat, lng and three zeros for loc_spe. Each average divides the sum of valid
    // readings by their count, leaving -998 out; min and max swap -998 for Integer max or min so a
    // missing reading never wins. Acceleration is averaged as its distance from 9.81, while its
    // min and max stay raw. Rounding lat/step back onto the step puts 51.37 with step 0.5 in cell
    // 51.5, and rows group by those rounded pairs. A non-empty filter is added verbatim as one
    // more AND condition.
    database.execSQL(new StringBuilder("INSERT INTO agg_table SELECT null, avg(row_tim), min(row_tim), max(row_tim), min(tim_ofs), max(note),max(prec),max(doo),max(doo),max(doo),max(doo),sum(case when bat_tem<>-998 then (((bat_tem/10)-30.9)*2.3+30.9-12.3) else 0 end)*1.000/sum(case when bat_tem=-998 then 0 else 1 end),min(case when bat_tem=-998 then 2147483647 else (((bat_tem/10)-30.9)*2.3+30.9-12.3) end),max(case when bat_tem=-998")
        .append(" then -2147483648 else (((bat_tem/10)-30.9)*2.3+30.9-12.3) end),sum(case when amb_tem<>-998 then amb_tem else 0 end)*1.000/sum(case when amb_tem=-998 then 0 else 1 end),min(case when amb_tem=-998")
        .append(" then 2147483647 else amb_tem end),max(case when amb_tem=-998 then -2147483648 else amb_tem end),sum(case when pre<>-998")
        .append(" then pre else 0 end)*1.000/sum(case when pre=-998 then 0 else 1 end),min(case when pre=-998 then 2147483647 else pre end),max(case when pre=-998")
        .append(" then -2147483648 else pre end),sum(case when hum<>-998 then hum else 0 end)*1.000/sum(case when hum=-998 then 0 else 1 end),min(case when hum=-998")
        .append(" then 2147483647 else hum end),max(case when hum=-998 then -2147483648 else hum end),sum(case when pro<>-998")
        .append(" then pro else 0 end)*1.000/sum(case when pro=-998 then 0 else 1 end),min(case when pro=-998 then 2147483647 else pro end),max(case when pro=-998")
        .append(" then -2147483648 else pro end),sum(case when lig<>-998 then lig else 0 end)*1.000/sum(case when lig=-998 then 0 else 1 end),min(case when lig=-998")
        .append(" then 2147483647 else lig end),max(case when lig=-998 then -2147483648 else lig end),sum(case when mag_mag<>-998")
        .append(" then mag_mag else 0 end)*1.000/sum(case when mag_mag=-998 then 0 else 1 end),min(case when mag_mag=-998 then 2147483647 else mag_mag end),max(case when mag_mag=-998")
        .append(" then -2147483648 else mag_mag end),sum(case when acc_mag<>-998 then abs(acc_mag-9.81) else 0 end)*1.000/sum(case when acc_mag=-998 then 0 else 1 end),min(case when acc_mag=-998")
        .append(" then 2147483647 else acc_mag end),max(case when acc_mag=-998 then -2147483648 else acc_mag end),sum(case when rtv_mag<>-998")
        .append(" then rtv_mag else 0 end)*1.000/sum(case when rtv_mag=-998 then 0 else 1 end),min(case when rtv_mag=-998 then 2147483647 else rtv_mag end),max(case when rtv_mag=-998")
        .append(" then -2147483648 else rtv_mag end),round(lat/").append(latStep).append(")*").append(latStep)
        .append(" as lat_rnded,round(lng/").append(lngStep).append(")*").append(lngStep)
        .append(" as lng_rnded,0,0,0 FROM metrics_table WHERE lat<").append(maxLat).append(" AND lat>").append(minLat)
        .append(" AND lng<").append(maxLng).append(" AND lng>").append(minLng).append(" AND row_tim>").append(since)
        .append(filter.equals("") ? "" : " AND " + filter).append(" GROUP BY lat_rnded, lng_rnded").toString());
    // Writes a debug-level log of an aggregation insert statement built from the same parameters,
    // under tag DBAdapter.
    Log.d("DBAdapter", new StringBuilder("INSERT INTO agg_table SELECT null, avg(row_tim), min(row_tim), max(row_tim), min(tim_ofs), max(note),max(prec),max(doo),max(doo),max(doo),max(doo),sum(case when bat_tem<>-998 then (((bat_tem/10)-30.9)*2.3+30.9-12.3) else 0 end)*1.000/sum(case when bat_tem=-998 then 0 else 1 end),min(case when bat_tem=-998 then 2147483647 else (((bat_tem/10)-30.9)*2.3+30.9-12.3) end),max(case when bat_tem=-998")
        .append(" then -2147483648 else (((bat_tem/10)-30.9)*2.3+30.9-12.3) end),sum(case when amb_tem<>-998 then amb_tem else 0 end)*1.000/sum(case when amb_tem=-998 then 0 else 1 end),min(case when amb_tem=-998")
        .append(" then 2147483647 else amb_tem end),max(case when amb_tem=-998 then -2147483648 else amb_tem end),sum(case when pre<>-998")
        .append(" then pre else 0 end)*1.000/sum(case when pre=-998 then 0 else 1 end),min(case when pre=-998 then 2147483647 else pre end),max(case when pre=-998")
        .append(" then -2147483648 else pre end),sum(case when hum<>-998 then hum else 0 end)*1.000/sum(case when hum=-998 then 0 else 1 end),min(case when hum=-998")
        .append(" then 2147483647 else hum end),max(case when hum=-998 then -2147483648 else hum end),sum(case when pro<>-998")
        .append(" then pro else 0 end)*1.000/sum(case when pro=-998 then 0 else 1 end),min(case when pro=-998 then 2147483647 else pro end),max(case when pro=-998")
        .append(" then -2147483648 else pro end),sum(case when lig<>-998 then lig else 0 end)*1.000/sum(case when lig=-998 then 0 else 1 end),min(case when lig=-998")
        .append(" then 2147483647 else lig end),max(case when lig=-998 then -2147483648 else lig end),sum(case when mag_mag<>-998")
        .append(" then mag_mag else 0 end)*1.000/sum(case when mag_mag=-998 then 0 else 1 end),min(case when mag_mag=-998 then 2147483647 else mag_mag end),max(case when mag_mag=-998")
        .append(" then -2147483648 else mag_mag end),sum(case when acc_mag<>-998 then acc_mag else 0 end)*1.000/sum(case when acc_mag=-998 then 0 else 1 end),min(case when acc_mag=-998")
        .append(" then 2147483647 else acc_mag end),max(case when acc_mag=-998 then -2147483648 else acc_mag end),sum(case when rtv_mag<>-998")
        .append(" then rtv_mag else 0 end)*1.000/sum(case when rtv_mag=-998 then 0 else 1 end),min(case when rtv_mag=-998 then 2147483647 else rtv_mag end),max(case when rtv_mag=-998")
        .append(" then -2147483648 else rtv_mag end),round(lat/").append(latStep).append(")*").append(latStep)
        .append(" as lat_rnded,round(lng/").append(lngStep).append(")*").append(lngStep)
        .append(" as lng_rnded,0,0,0 FROM metrics_table WHERE lat<").append(maxLat).append(" AND lat>").append(minLat)
        .append(" AND lng<").append(maxLng).append(" AND lng>").append(minLng).append(" AND row_tim>").append(since)
        .append(filter.equals("") ? "" : " AND " + filter).append(" GROUP BY lat_rnded, lng_rnded").toString());
  }

  // Average over the hour ending 15 minutes ago
  public static float averageRecent(String column)
  {
    // 900000 ms is 15 minutes and 3600000 ms is one hour; only readings strictly between the two
    // bounds and not -998 count.
    long windowEnd = System.currentTimeMillis() - 900000L;
    // Multiplying by 1000 before the long conversion and dividing after keeps three decimal
    // places: an average of 21.4567 becomes 21456 and then 21.456.
    return (float)DatabaseUtils.longForQuery(database, "select avg((" + column + "*1000)) from metrics_table where row_tim>" + (windowEnd - 3600000L) + " and row_tim<" + windowEnd + " and " + column + ">-998;", null) / 1000.0F;
  }

  @Override
  public final Cursor queryRows(int id)
  {
    // Returns every column of the agg_table cell with that _id, not of a raw metrics row.
    return database.rawQuery("SELECT * FROM agg_table WHERE _id=" + id, null);
  }

  public final MetricsDbAdapter openDatabase()
  {
    // An already open connection is closed first, so each call yields a fresh writable handle.
    if (isOpen.booleanValue()) {
      try
      {
        dbHelper.close();
        isOpen = Boolean.valueOf(false);
        Log.e("DBAdapter", "DB closed and is_open set to false");
      }
      catch (Exception closeException)
      {
        closeException.printStackTrace();
      }
    }
    try
    {
      // getWritableDatabase creates or upgrades the file through the helper as needed.
      database = dbHelper.getWritableDatabase();
      isOpen = Boolean.valueOf(true);
    }
    catch (Exception openException)
    {
      Log.e("DBA", "Exception with create SQL");
      try
      {
        // Runs the metrics schema on whatever handle database held before; a null or closed handle
        // throws and the empty catch ignores it.
        database.execSQL("create table metrics_table (_id integer primary key autoincrement, fg_bg int,row_tim long,tim_ofs long,note text,not_age long,prec text,prec_age long,doo text,doo_age long,bat_tem float,bat_sts int,bat_plg int,bat_lvl int,bat_hlt int,bat_vol int,bat_tem_acc float,bat_tem_age long,amb_tem float,amb_tem_acc int,amb_tem_age long,pre float,pre_acc int,pre_age long,hum float,hum_acc int,hum_age long,pro float,pro_acc int,pro_age long,lig float,lig_acc int,lig_age long,mag_mag float,mag_x float,mag_y float,mag_z float,mag_acc int,mag_age long,mag_uncal_mag float,mag_uncal_x float,mag_uncal_y float,mag_uncal_z float,mag_uncal_acc int,mag_uncal_age long,acc_mag float,acc_x float,acc_y float,acc_z float,acc_acc int,acc_age long,rgb_hex varchar,rgb_w float,rgb_r float,rgb_g float,rgb_b float,rgb_acc int,rgb_age long,IR_hex varchar,IR_a float,IR_b float,IR_c float,IR_D float,IR_acc int,IR_age long,rtv_mag float,rtv_x float,rtv_y float,rtv_z float,rtv_acc int,rtv_age long,rot_x float,rot_y float,rot_z float,rot_time long,lat double,lng double,loc_src text,loc_acc float,loc_spe float,loc_alt float,loc_alt_src text,loc_bea float,loc_age long,act_type integer,act_con integer,act_age long,step_tot_boot long,step_since_last integer,step_last_age long,step_age long,loc_sat int, apv text, api text, sent text );");
      }
      catch (Exception createException)
      {
      }
      // Second attempt; an exception here is not caught and reaches the caller.
      database = dbHelper.getWritableDatabase();
    }
    return this;
  }

  @Override
  public final SensorDatabase getDatabase()
  {
    // Every call reopens the connection through openDatabase, closing any open one first.
    return openDatabase();
  }

  @Override
  public final void releaseDatabase()
  {
    // Closing the helper closes the handle held in database, but the field still points to it, so
    // static methods must not run until the next openDatabase.
    isOpen = Boolean.valueOf(false);
    dbHelper.close();
  }
}
