package com.raltatia.weathersignal.datacollection;

import android.database.Cursor;

/**
 * Contract for a row store: queryRows takes a row id, getDatabase returns a SensorDatabase,
 * releaseDatabase ends a use.
 */
public interface SensorDatabase {
    
    Cursor queryRows(int id);

    SensorDatabase getDatabase();

    void releaseDatabase();

}
