/*
 * Called by ReportFragment.notifyReportSaved after each saved report.
 */
package com.raltatia.weathersignal;

public abstract interface ReportSavedListener {
   abstract public void onReportSaved();
}
