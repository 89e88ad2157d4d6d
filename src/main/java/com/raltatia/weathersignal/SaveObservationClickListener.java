/*
 * Saves a manual observation on click. The comment text, the current time, indoors or outdoors
 * from the doors switch and the picked precipitation go into SensorStateCache. Then a toast
 * confirms the save, the manual report counter is incremented and ReportFragment's listeners are
 * notified.
 */
package com.raltatia.weathersignal;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.SensorStateCache;

final class SaveObservationClickListener implements View.OnClickListener {
   final ReportFragment fragment;
   private final EditText commentBox;

   SaveObservationClickListener(ReportFragment fragment, EditText commentBox) {
      this.fragment = fragment;
      this.commentBox = commentBox;
   }

   @Override
   public final void onClick(View view) {
      Long ts = Long.valueOf(System.currentTimeMillis());
      SensorStateCache.setNote(this.commentBox.getText().toString());
      SensorStateCache.setReportTime(ts);
      // Checked means indoors.
      SensorStateCache.setDoors(ReportFragment.doorsSwitch.isChecked()?"indoors":"outdoors");
      // The picker index selects from conditions; for example, index 2 saves snow.
      SensorStateCache.setPrecipitation(ReportFragment.conditions[ReportFragment.reportPicker.getSelectedIndex()]);
      Toast.makeText(this.fragment.context, "Saved observation!", Toast.LENGTH_LONG).show();
      AppConfig.incrementManualReportsCounter(this.fragment.context);
      ReportFragment.notifyReportSaved();
   }
}
