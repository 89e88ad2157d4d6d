/*
 * Shows the app's settings screen, filled from the current AppConfig values, and wires each
 * control to a listener that records changes. onCreate finds every widget, converts stored values
 * into seek bar positions and labels, checks the matching toggles and radio buttons, and only then
 * attaches the listeners. Every listener gets this activity and one SharedPreferences editor on
 * the "default" file, so all of them write through the same editor. saveAltitude and
 * setGpsButtonsEnabled are package-level helpers on the activity. onStop ends analytics tracking
 * and removes any registered location listener.
 */
package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltatia.weathersignal.datacollection.AppConfig;

public class Settings extends Activity {

	SeekBar graphFrequencySeek, collectionFrequencySeek, maxRowsSeek, collectionFgFrequencySeek;
	ToggleButton collectionToggle, sharingToggle, autoSaveToggle, accelerationToggle, 
				fuseToggle, gpsToggle, adjPressureToggle;
	TextView maxRowsText, collectionFrequencyText, collectionFgFrequencyText, graphFrequencyText;
	EditText altitudeEdit;
	Button resetButton, exportButton, deleteButton, saveAltitudeButton, getGpsButton;
	RadioGroup temperatureGroup, pressureGroup, rebaseGroup, precisionGroup;
	RadioButton celsiusRadio, fahrenheitRadio, mbarRadio, hgRadio,
	subtractGRadio, noSubtractGRadio, zeroDpRadio, oneDpRadio;
	/**
	 * Static, and set to this activity in onCreate; onStop casts it back to Activity for the
	 * analytics call.
	 */
	static Context appContext;
	
	/**
	 * Only read in onStop, where a non-null manager has locationListener removed from it.
	 */
	LocationManager locationManager;
	LocationListener locationListener;

	/**
	 * A seek position is an index into this array and into intervalMillis. Entries run from the
	 * longest period to the shortest, so moving the bar right makes background collection more
	 * frequent.
	 */
	String[] intervalLabels = new String[]{"day", "12 hours", "6 hours", "4 hours", "2 hours", "hour", "30 minutes", "10 minute", "5 minutes", "minute"};
	// Must match intervalLabels above
	int [] intervalMillis = new int []{24 * 60 * 60 * 1000, 12 * 60 * 60 * 1000, 6 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 2 * 60 * 60 * 1000, 60 * 60 * 1000, 30 * 60 * 1000, 10 * 60 * 1000, 5 * 60 * 1000, 60 * 1000};
	

	/**
	 * Same indexing scheme for the foreground period: position 0 is 10 seconds and position 4 is
	 * 500 ms.
	 */
	String[] fgIntervalLabels = new String[]{"10 seconds", "5 seconds", "2 seconds", "second", "0.5 seconds"};
	// Must match fgIntervalLabels above
	int [] fgIntervalMillis = new int []{10 * 1000, 5 * 1000, 2 * 1000, 1 * 1000, 500};
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.settings);
	    	graphFrequencySeek = (SeekBar) findViewById(R.id.graph_update_frequency_seek);
	    	collectionFrequencySeek = (SeekBar) findViewById(R.id.collection_frequency_seek);
	    	collectionFgFrequencySeek = (SeekBar) findViewById(R.id.collection_frequency_fg_seek);
	    	maxRowsSeek = (SeekBar) findViewById(R.id.max_rows_seek);
	    	altitudeEdit = (EditText) findViewById(R.id.altitude_manual);
	    	
	    	collectionToggle = (ToggleButton) findViewById(R.id.collection_on_toggle);
	    	sharingToggle = (ToggleButton) findViewById(R.id.sharing_on);
	    	autoSaveToggle = (ToggleButton) findViewById(R.id.auto_save_toggle);
	    	fuseToggle = (ToggleButton) findViewById(R.id.fuse_toggle);
	    	adjPressureToggle = (ToggleButton) findViewById(R.id.adj_pressure_toggle);
	    	gpsToggle = (ToggleButton) findViewById(R.id.gps_on_toggle);
	    	accelerationToggle = (ToggleButton) findViewById(R.id.show_accleration);
	    	
	    	
	    	resetButton = (Button) findViewById(R.id.reset);
	    	exportButton = (Button) findViewById(R.id.export_to_sd);
	    	deleteButton = (Button) findViewById(R.id.delete);
	    	saveAltitudeButton = (Button) findViewById(R.id.save_altitude);
	    	getGpsButton = (Button) findViewById(R.id.get_via_gps);
	    	
	    	temperatureGroup = (RadioGroup) findViewById(R.id.temperature_settings);
	    	pressureGroup = (RadioGroup) findViewById(R.id.pressure_settings);
	    	rebaseGroup = (RadioGroup) findViewById(R.id.rebase_acceln_group);
	    	
	    	celsiusRadio = (RadioButton) findViewById(R.id.cels);
	    	fahrenheitRadio = (RadioButton) findViewById(R.id.fahr);
	    	mbarRadio = (RadioButton) findViewById(R.id.mbar);
	    	hgRadio = (RadioButton) findViewById(R.id.hg);
	    	subtractGRadio= (RadioButton) findViewById(R.id.subtract_g);
	    	noSubtractGRadio= (RadioButton) findViewById(R.id.don_not_subtract_g);
	    	
	    	precisionGroup = (RadioGroup) findViewById(R.id.precision_settings);
	    	zeroDpRadio = (RadioButton) findViewById(R.id.zero_dp);
	    	oneDpRadio = (RadioButton) findViewById(R.id.one_dp);
	    	
	    	maxRowsText = (TextView) findViewById(R.id.max_rows_text);
	    	collectionFrequencyText = (TextView) findViewById(R.id.collection_frequency_text);
	    	collectionFgFrequencyText = (TextView) findViewById(R.id.collection_frequency_fg_text);
	    	graphFrequencyText = (TextView) findViewById(R.id.graph_update_frequency_text);
	    	
	    	// This button is kept only as a local; its UploadClickListener gets the activity.
	    	Button forceUpload = (Button) findViewById(R.id.force);
	    	forceUpload.setOnClickListener(new UploadClickListener(this));
	    	
	    	// One editor is created here and passed to every listener below, so all settings
	    	// changes go through it.
	    	SharedPreferences sharedPreferences = this.getSharedPreferences("default",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor pEditor = sharedPreferences.edit();
	    	
	    	// Stored before any listener is built, so code reading the static context sees this
	    	// instance.
	    	appContext = this;
	    	// The row-limit bar runs from 0 to 40000 and starts at the configured maximum.
	    	maxRowsSeek.setMax(40000);
	    	maxRowsSeek.setProgress(AppConfig.getMaxRowsToStore());
	    	
	    	// Graph rate runs from 0 to 100, and the label shows it as updates per second.
	    	graphFrequencySeek.setMax(100);
	    	graphFrequencySeek.setProgress(AppConfig.graphUpdateFrequency);
	    	
	    	String maxRowsTxt = getResources().getString(R.string.max_rows);
	    	String graphUpdateTxt = getResources().getString(R.string.graph_update_freq);
	    	String collectionFreqTxt = getResources().getString(R.string.collection_freq);
	    	String collectionFreqFgTxt = getResources().getString(R.string.collection_freq_fg);
	    	maxRowsText.setText(maxRowsTxt + ": " + AppConfig.getMaxRowsToStore());
	    	graphFrequencyText.setText(graphUpdateTxt + ": " + AppConfig.graphUpdateFrequency + " per second");
	    	
	    	// The stored background period must equal an entry exactly. For example, 30 * 60 *
	    	// 1000 = 1800000 ms gives position 6, "30 minutes". With no match, scanPeriodPosition ends at
	    	// intervalMillis.length.
	    	int scanPeriodPosition = 0; 
	    	// Compares with ==, so the stored period must equal an int entry exactly.
	    	for(int i : intervalMillis) {
	    		if (i == AppConfig.getScanDataBgPeriod()) {
	    			break;
	    		}
	    		scanPeriodPosition++;
	    	}
	    	// 9 is the last index of the ten-entry interval arrays, so each bar position maps to
	    	// one label.
	    	collectionFrequencySeek.setMax(9);
	    	collectionFrequencySeek.setProgress(scanPeriodPosition);
	    	collectionFrequencyText.setText(collectionFreqTxt + ": every " + intervalLabels[scanPeriodPosition]);
	    	
	    	// Same exact-match scan over fgIntervalMillis; for example, a stored 2000 ms stops at
	    	// position 2, "2 seconds", and with no match the position ends at
	    	// fgIntervalMillis.length.
	    	int fgPeriodPosition = 0; 
	    	for(int i : fgIntervalMillis) {
	    		if (i == AppConfig.getCollectionPeriodFg()) {
	    			break;
	    		}
	    		fgPeriodPosition++;
	    	}
	    	// 4 is the last index of the five foreground entries.
	    	collectionFgFrequencySeek.setMax(4);
	    	collectionFgFrequencySeek.setProgress(fgPeriodPosition);
	    	collectionFgFrequencyText.setText(collectionFreqFgTxt + ": every " + fgIntervalLabels[fgPeriodPosition]);

	    	// The seek listeners are attached only after the initial progress is set, so the
	    	// setProgress calls above do not reach them.
	    	maxRowsSeek.setOnSeekBarChangeListener(
	        		new MaxRowsSeekBarListener(this, maxRowsTxt, pEditor));
	    	graphFrequencySeek.setOnSeekBarChangeListener(
	        		new GraphFrequencySeekBarListener(this, graphUpdateTxt, pEditor));
	    	collectionFrequencySeek.setOnSeekBarChangeListener(
	        		new ScanPeriodSeekBarListener(this, collectionFreqTxt, pEditor));
	    	collectionFgFrequencySeek.setOnSeekBarChangeListener(
	        		new CollectionPeriodSeekBarListener(this, collectionFreqFgTxt, pEditor));
	    	
	    	// Both radios of each group are set from one boolean before the group listener is
	    	// attached. This keeps loading the screen from being reported as a user change.
	    	celsiusRadio.setChecked(AppConfig.isCelsiusNotFahrenheit());
	    	fahrenheitRadio.setChecked(!AppConfig.isCelsiusNotFahrenheit());
	    	temperatureGroup.setOnCheckedChangeListener(
	    			new CelsiusRadioListener(this, pEditor));
	    	
	    	mbarRadio.setChecked(AppConfig.isPressureInMb());
	    	hgRadio.setChecked(!AppConfig.isPressureInMb());
	    	pressureGroup.setOnCheckedChangeListener(
	    			new MillibarRadioListener(this, pEditor));
	    	
	    	subtractGRadio.setChecked(AppConfig.isRebaseAcceleration());
	    	noSubtractGRadio.setChecked(!AppConfig.isRebaseAcceleration());
	    	rebaseGroup.setOnCheckedChangeListener(
	    			new SubtractGravityRadioListener(this, pEditor));
	    	
	    	zeroDpRadio.setChecked(AppConfig.isZeroDp());
	    	oneDpRadio.setChecked(!AppConfig.isZeroDp());
	    	precisionGroup.setOnCheckedChangeListener(
	    			new ZeroDpRadioListener(this, pEditor));

	    	// Collection and sharing are stored as numbers, and any value above 0 counts as on.
	    	collectionToggle.setChecked(AppConfig.getDataCollection() > 0);
	    	collectionToggle.setOnCheckedChangeListener(new DataCollectionToggleListener(this, pEditor));
	    	
	    	sharingToggle.setChecked(AppConfig.getDataSharing() > 0);
	    	sharingToggle.setOnCheckedChangeListener(new DataSharingToggleListener(this, pEditor));
	    	autoSaveToggle.setChecked(AppConfig.isAutoSaveCsv());
	    	autoSaveToggle.setOnCheckedChangeListener(new AutoSaveCsvToggleListener(this, pEditor));
	    	
	    	accelerationToggle.setChecked(AppConfig.isShowAcceleration());
	    	accelerationToggle.setOnCheckedChangeListener(new ShowAccelerationToggleListener(this, pEditor));
	    	
	    	fuseToggle.setChecked(AppConfig.isUseModerator());
	    	fuseToggle.setOnCheckedChangeListener(new UseModeratorToggleListener(this, pEditor));
	    	
	    	// An altitude of -998.0 leaves the field empty; any other value is shown as its float
	    	// string.
	    	altitudeEdit.setText(AppConfig.getAltitude() != -998.0F 
	    			? AppConfig.getAltitude() + "" 
	    			: "");
	    	adjPressureToggle.setChecked(AppConfig.isRebasePressure());
	    	saveAltitudeButton.setOnClickListener(new SaveAltitudeClickListener(this));
	    	getGpsButton.setOnClickListener(new GpsClickListener(this));
	    	// The GPS and save-altitude buttons start usable only when pressure rebasing is on.
	    	// This runs before the rebase listener is attached, so it reflects the stored state.
	    	setGpsButtonsEnabled(AppConfig.isRebasePressure());
	    	adjPressureToggle.setOnCheckedChangeListener(new RebasePressureToggleListener(this, pEditor));
	    	
	    	gpsToggle.setChecked(AppConfig.isAllowGps());
	    	gpsToggle.setOnCheckedChangeListener(new AllowGpsToggleListener(this, pEditor));
	    	// Export and delete listeners take only the activity, with no preferences editor.
	    	exportButton.setOnClickListener(new ExportClickListener(this));
	    	deleteButton.setOnClickListener(new DeleteDataClickListener(this));
	 }
	         
	// Stores the altitude in the preferences and the config, and shows it in the text field
	final void saveAltitude(float altitude) {
		// This is the same "default" file that onCreate reads, and commit writes it synchronously.
		SharedPreferences.Editor editor = getSharedPreferences("default", Context.MODE_PRIVATE).edit();
		editor.putFloat("altitude", altitude);
		editor.commit();
		AppConfig.setAltitude(altitude);
		altitudeEdit.setText(String.valueOf(altitude));
	}
	
	/**
	 * Toggles clickability and greys the text rather than calling setEnabled; black means usable
	 * and gray means blocked.
	 */
	final void setGpsButtonsEnabled(boolean enabled) {
		getGpsButton.setClickable(enabled);
    	saveAltitudeButton.setClickable(enabled);
		getGpsButton.setTextColor(enabled ? Color.BLACK : Color.GRAY );
		saveAltitudeButton.setTextColor(enabled ? Color.BLACK : Color.GRAY );
	}
	
	@Override
	public void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Uses the static appContext rather than this, so it refers to the most recently created
		// Settings instance.
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop((Activity) appContext);
		// Location updates are removed only when a manager has been stored. Any exception from the
		// removal is swallowed, so stopping always completes.
		try {		
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch(Exception e) {
				
		}
	}
}
