/*
 * Exports the metrics table and the screen table to CSV on a background thread. Each database
 * singleton is locked, opened, exported and released in turn. In interactive mode a spinner shows
 * during the export and a toast reports the result. In silent mode nothing is shown, and old
 * metric rows are trimmed after the export. The result is true only if both tables were written.
 */
package com.raltatia.weathersignal;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.ScreenDatabase;

public final class ExportTask extends AsyncTask<Object, Object, Object> {
	Context context;

	/**
	 * Created only in onPreExecute and only when not silent, so it stays null in silent mode.
	 */
	ProgressDialog progressDialog;

	boolean silent = false;
	
	@Override
	protected final Object doInBackground(Object... args) {
		return exportData();
	}

	@Override
	protected final void onPostExecute(Object result) {

		if (!silent) {
			progressDialog.dismiss();
			// Boolean.TRUE.equals also maps a null result to the failure message.
			Toast.makeText(context, Boolean.TRUE.equals(result) ? "Data written to WeatherSignal folder" : "Export failed", Toast.LENGTH_LONG).show();		
		}

		if (silent) {
			try {
				// Trimming runs whether or not the export succeeded, under the same lock as the
				// export, and any failure is ignored.
				synchronized (MetricsDbAdapter.getInstance(context)) {
					MetricsDbAdapter.getInstance(context).openDatabase();
					MetricsDbAdapter.trimOldRows();
					MetricsDbAdapter.getInstance(context).releaseDatabase();
				}
			} catch (Exception e) {
			}
		}
	}

	public ExportTask(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}

	@Override
	protected final void onPreExecute() {
		if (!silent) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Exporting ... ");
			progressDialog.show();
		}
	}

	private Boolean exportData() {
		boolean sensorsWritten, screensWritten;
		// Blocks synchronized on this same instance cannot interleave with the open, export and
		// release below.
		synchronized (MetricsDbAdapter.getInstance(context)) {

			MetricsDbAdapter.getInstance(context).openDatabase();
			SQLiteDatabase db = MetricsDbAdapter.getSqliteDatabase();
			CsvExporter exporter = new CsvExporter(context, db, "Sensors");
			sensorsWritten = exporter.exportTable("metrics_table");
			MetricsDbAdapter.getInstance(context).releaseDatabase();
					
		}

		// The screen table is exported even when the metrics export failed.
		synchronized (ScreenDatabase.getInstance(context)) {

			ScreenDatabase.getInstance(context).openDatabase();
			SQLiteDatabase db = ScreenDatabase.getSqliteDatabase();
			CsvExporter exporter = new CsvExporter(context, db, "Screens");
			screensWritten = exporter.exportTable("screen_table");
			ScreenDatabase.getInstance(context).releaseDatabase();
								
		}

		return sensorsWritten && screensWritten;
	}

}
