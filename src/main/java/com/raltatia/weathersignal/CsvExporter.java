/*
 * Writes every row of one SQLite table to a new CSV file in the app's directory on external
 * storage. The constructor creates the directory and a timestamped file and opens a CsvRowWriter
 * on it; if storage is not writable or the file cannot be opened, the writer stays null.
 * exportTable then writes the column names as a header line, then each row's values as strings,
 * and closes the writer, so one exporter serves one export.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public final class CsvExporter
{
  private Context context;
  private SQLiteDatabase database;
  private CsvRowWriter writer;
  
  public CsvExporter(Context context, SQLiteDatabase database, String fileLabel)
  {
    this.context = context;
    this.database = database;
    if (Environment.getExternalStorageDirectory().canWrite())
    {
      // mkdir creates only the last directory level, and its result is not checked.
      File directory = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_directory_name) + "/");
      if (!directory.exists()) {
        directory.mkdir();
      }
      // Spaces become underscores, colons are removed and slashes become hyphens, turning the
      // locale's date-time text into a usable file name; the label is joined straight to the date
      // with no separator.
      String fileName = ("WeatherLog " + fileLabel + DateFormat.getDateTimeInstance().format(new Date()) + ".csv")
          .replaceAll(" ", "_").replaceAll(":", "").replaceAll("/", "-");
      File file = new File(directory, fileName);
      try
      {
        // A failure here is only logged; the stream below still tries to open the file and returns
        // on failure, leaving writer null.
        file.createNewFile();
      }
      catch (IOException e)
      {
        Log.e("DatabaseAssistant", "Unable to create new file");
        e.printStackTrace();
      }
      FileOutputStream stream;
      try
      {
        stream = new FileOutputStream(file);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        return;
      }
      writer = new CsvRowWriter(this, new BufferedOutputStream(stream));
    }
    else
    {
      Log.d("DatabaseAssistant", "Cannot write to this SDCard");
    }
  }
  
  public final boolean exportTable(String tableName)
  {
    Log.d("DatabaseAssistant", "Exporting Data");
    Cursor cursor = null;
    try
    {
      Log.d("DatabaseAssistant", this.database.getPath());
      // tableName is placed directly into the query text, so it must be a valid table name.
      cursor = this.database.rawQuery("select * from " + tableName, new String[0]);
      int columnCount = cursor.getColumnCount();
      if (writer != null)
      {
        Log.d("DatabaseAssistant", "Start exporting table " + tableName);
        for (int i = 0; i < columnCount; i++)
        {
          // isLast is true only for the final column, so the writer can end the row's last field
          // differently from the others.
          boolean isLast = i == columnCount - 1;
          writer.writeField(cursor.getColumnName(i), isLast);
        }
        writer.writeNewline();
        cursor.moveToFirst();
        int count = cursor.getCount();
        // AbstractCursor leaves the position equal to the count after moving past the last row,
        // which ends this loop; an empty table writes only the header.
        while (cursor.getPosition() < count)
        {
          for (int k = 0; k < columnCount; k++)
          {
            // getString gives the column as text, or null for SQL NULL, and that null is passed to
            // the writer as is.
            String value = cursor.getString(k);
            boolean isLast = k == columnCount - 1;
            writer.writeField(value, isLast);
          }
          writer.writeNewline();
          cursor.moveToNext();
        }
      }
      writer.close();
      return true;
    }
    catch (Exception e)
    {
      // A null writer (storage not writable, file not opened) or a failed write: the export failed.
      e.printStackTrace();
      try
      {
        if (writer != null) writer.close();
      }
      catch (IOException closeFailure) {}
      return false;
    }
    finally
    {
      // The cursor is closed on every path; if rawQuery itself throws, cursor is still null and
      // nothing is closed.
      if (cursor != null) cursor.close();
    }
  }
}
