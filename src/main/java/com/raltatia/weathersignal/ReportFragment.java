/*
 * Shows the manual weather report screen. onCreateView inflates the layout, records the screen
 * density and context, and wires the report picker and the submit button. The submit button saves
 * the report through SaveObservationClickListener. The picker and doors switch are kept in static
 * fields so that listener can read them, and are cleared when the view is destroyed. Static add
 * and remove methods keep a list of ReportSavedListener objects, and notifyReportSaved calls each
 * of them after a save.
 */
package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raltatia.weathersignal.datacollection.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends SherlockFragment {
   static ReportPickerLayout reportPicker;
   static CustSwitchView doorsSwitch;
   Context context;
   /**
    * The report picker's selected index is used as an index into this array, so it must stay
    * within 0 to 3.
    */
   static String[] conditions = new String[]{"rain", "no_rain", "snow", "hail"};
   /**
    * Static, so listeners stay registered across fragment instances until removeListener is
    * called.
    */
   static List<ReportSavedListener> listeners = new ArrayList();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.tab_report, container, false);
      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity)container.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      MainDash.setScale(metrics.density);
      this.context = container.getContext();
      EditText comment = (EditText)rootView.findViewById(R.id.comment);
      Button submit = (Button)rootView.findViewById(R.id.submit);
      doorsSwitch = (CustSwitchView)rootView.findViewById(R.id.doors_switch);
      reportPicker = (ReportPickerLayout)rootView.findViewById(R.id.report_picker);
      reportPicker.addSelectionListener(new ReportPickerListener(this));
      submit.setOnClickListener(new SaveObservationClickListener(this, comment));
      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The static views go with this view, so they keep no old activity alive.
      reportPicker = null;
      doorsSwitch = null;
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.activity_main, menu);
      // The main menu is reused without its share item.
      menu.removeItem(R.id.share);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Only small screens get this fragment's options menu.
      if(!AppConfig.isLargeScreen(this.getActivity())) {
         this.setHasOptionsMenu(true);
      }

      super.onCreate(savedInstanceState);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      MenuActionHandler.handle(item.getItemId(), this.context);
      // Returns false after the handler runs, so the item is not reported as consumed.
      return false;
   }

   public static void addListener(ReportSavedListener listener) {
      listeners.add(listener);
   }

   public static void removeListener(ReportSavedListener listener) {
      listeners.remove(listener);
   }

   static void notifyReportSaved() {
      // Listeners are called in the order they were added.
      for (ReportSavedListener listener : listeners) {
         AppConfig.getManualReportsCounter();
         listener.onReportSaved();
      }
   }
}
