/*
 * Dashboard tab fragment that shows the atmosphere and all-metrics layouts from one inflated view.
 * That view is kept across view recreations: it is detached from an old parent and reused. On
 * large screens the fragment also shows contribution counters and registers listeners on
 * SensorDataUploader and ReportFragment; the old listeners are removed before new ones are added,
 * and onDestroy removes the last ones. onResume and onPause pair up to start and stop live metric
 * updates and the detail-opening observer. The share menu item renders the dashboard into a JPEG
 * on external storage and passes it to SharingHelper.
 */
package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.SensorDataUploader;
import com.raltatia.weathersignal.datacollection.UploadListener;

import java.io.File;
import java.io.FileOutputStream;

public class Tab_Dashboard extends SherlockFragment {
	
	/**
	 * The activity when attached, otherwise the container's context; it is used for screen-size
	 * checks, toasts and menu handling.
	 */
	Context context;
	Button rightStatButton, leftStatButton;
	TextView manualReportsText, autoReadingsText;
	AllMetricsLayout allMetricsLayout;
	AtmosLayout atmosLayout;
	MetricSelectedListener metricSelectedListener;
	/**
	 * Inflated once and reused by later onCreateView calls.
	 */
	private View rootView; 
	/**
	 * Each large-screen onCreateView removes the listener held here before it adds a new one, so
	 * onDestroy removes the one left registered.
	 */
	private UploadListener uploadListener;
	private ReportSavedListener reportSavedListener;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.activity = this.getActivity();
		context = activity;
		// If no activity is attached yet, the container's context is used; this assumes a non-null
		// container in that case.
		if (context == null) {
			context = container.getContext();
		}
		
	    // A reused view still attached to another parent is removed from it first, because a view
	    // can have only one parent.
	    if (rootView != null) {
	        ViewGroup parent = (ViewGroup) rootView.getParent();
	        if (parent != null && parent != container) {
	            parent.removeView(rootView);
	        }
	    } else {
			// Inflated without a parent so the view can later be detached and reused.
			rootView = inflater.inflate(R.layout.tab_dashboard, null, false);
		}
		
		atmosLayout = (AtmosLayout) rootView.findViewById(R.id.atmos_layout);
		// The atmos layout is given the root view to work with.
		atmosLayout.setRootView(rootView);
		allMetricsLayout = (AllMetricsLayout) rootView.findViewById(R.id.all_metrics_layout);
			
		if (AppConfig.isLargeScreen(context)) {
			autoReadingsText = (TextView) rootView.findViewById(R.id.auto_readings_contr);
			manualReportsText = (TextView) rootView.findViewById(R.id.manual_reports_contr);
			
			// Swapping the listeners on each view creation keeps one updater per fragment
			// registered with each static registry.
			SensorDataUploader.removeListener(uploadListener);
			uploadListener = new AutoReadingsUpdater(this);
			SensorDataUploader.addListener(uploadListener);
			ReportFragment.removeListener(reportSavedListener);
			reportSavedListener = new ManualReadingsUpdater(this);
			ReportFragment.addListener(reportSavedListener);
			
			String manualReports = getResources().getString(R.string.manual_reports_contr);
			manualReportsText.setText(manualReports + " " + AppConfig.getManualReportsCounter());
			String autoReadings = getResources().getString(R.string.auto_readings_contr);
			autoReadingsText.setText(autoReadings + " " + AppConfig.getAutoReadingsCounter());
			leftStatButton = (Button) rootView.findViewById(R.id.row0LeftStat_button);
			leftStatButton.setOnClickListener(new AutoReadingsClickListener(this));
			rightStatButton = (Button) rootView.findViewById(R.id.row0RightStat_button);
			rightStatButton.setOnClickListener(new ManualReadingsClickListener(this));
			
			// The stat buttons are handed to the metrics layout, which manages them along with the
			// metric views.
			allMetricsLayout.addStatButton(leftStatButton);
			allMetricsLayout.addStatButton(rightStatButton);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new SensorDetailOpener is built on every resume and removed in onPause, so only one
		// observer is attached while the fragment is visible.
		allMetricsLayout.reset();
		metricSelectedListener = new SensorDetailOpener(this);
		allMetricsLayout.addObserver(metricSelectedListener);
		atmosLayout.resume();
		allMetricsLayout.startLiveUpdating();
	}
	
	// Puts the given fragment into the tablet's detail pane through a new transaction
	void showFragment(android.support.v4.app.Fragment fragment) {
		android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace removes whatever fragment is currently in the detail container.
		transaction.replace(R.id.detail_container, fragment, "2131099764");
		transaction.commit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		atmosLayout.pause();
		allMetricsLayout.stopLiveUpdating();
		allMetricsLayout.removeObserver(metricSelectedListener);
	}
	
	@Override
	public void onDestroy() {
		// Listeners were registered only on large screens, so they are removed under the same
		// check.
		if (AppConfig.isLargeScreen(context)) {
			ReportFragment.removeListener(reportSavedListener);
			SensorDataUploader.removeListener(uploadListener);
		}
		super.onDestroy();
	}
	
	 @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
	        menuInflater.inflate(R.menu.activity_main, menu);
	        // On small screens the share item is moved into the overflow menu rather than shown as
	        // an action.
	        if(getResources().getBoolean(R.bool.small_screen)){
	            int count = menu.size();
	            for (int i = 0; i < count; i++) {
	                MenuItem item = menu.getItem(i);
	                if (item.getItemId() == R.id.share) {
	                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	                }
	            }
	        }
	    }
	 
	 @Override
     public void onCreate(Bundle savedInstanceState) {
       // Without this flag the framework would not call onCreateOptionsMenu for this fragment.
       setHasOptionsMenu(true);
       super.onCreate(savedInstanceState);
       
     }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        if(item.getItemId() == R.id.share){
	               // The bitmap matches the root view's current size, so the view must already be
	               // laid out.
	               final Bitmap tBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
	               final Canvas canvas = new Canvas(tBitmap);
	               canvas.drawColor(0xFFC1D9E5);
	               // The background is swapped for the drawing only, then set transparent again,
	               // so the live screen keeps a clear background.
	               rootView.setBackgroundResource(R.drawable.bg_simple);
	               rootView.draw(canvas);
	               rootView.setBackgroundColor(Color.TRANSPARENT);
	               
	               // The image is overwritten on each share. If writing fails, the trace is
	               // printed, a toast tells so and nothing is shared.
	               File file = new File(Environment.getExternalStorageDirectory()+"/WeatherSignal");
	               file.mkdirs();
	               file = new File(file, "WeatherSignal_dashboard.jpg");
	               try(FileOutputStream out = new FileOutputStream(file)){
	                   // Compressed as JPEG at quality 70 into the file on external storage.
	                   tBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
	                   out.flush();
	               }catch(Exception e){
	                   e.printStackTrace();                      
	                   android.widget.Toast.makeText(context, "Could not save the screenshot", android.widget.Toast.LENGTH_LONG).show();
	                   return false;
	               }
	               Intent shareIntent = new Intent(Intent.ACTION_SEND);
	               shareIntent.setType("image/jpeg");
	               
	               // Given four message texts, the context, the saved image file and a tag string.
	               SharingHelper shareHelper = new SharingHelper("My @ExampleApp dash! Join me in the biggest #weather #crowdsourcing project https://play.google.com/store/apps/details?id=com.raltatia.weathersignal&referrer=androidtwitter", 
	            		   											"My phone is now a weather station! Get WeatherSignal on Android to help build crowdsourced weather maps https://play.google.com/store/apps/details?id=com.raltatia.weathersignal&referrer=androidfacebook", 
	            		   											"Check out WeatherSignal on Android: turns your phone into a mobile weather station. https://play.google.com/store/apps/details?id=com.raltatia.weathersignal&referrer=androidemail http://app.example", 
	            		   											"It can't make the sunshine, but...", 
	            		   											context, 
	            		   											file, 
	            		   											"opensignaltab0");
	 
	               shareHelper.share(context);
		
	        } else {
	            // Every other item is passed to the shared menu handler with this fragment's
	            // context.
	            MenuActionHandler.handle(item.getItemId(),context);
	        }
	        // Returns false after sharing as well as after delegation.
	        return false;
	    }
	 
	 
}
