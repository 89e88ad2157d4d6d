package com.raltatia.weathersignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.widget.dialog.core.StyledDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.CollectionTimer;
import com.raltatia.weathersignal.datacollection.DeviceInfo;
import com.raltatia.weathersignal.datacollection.HeartbeatAlarmScheduler;
import com.raltatia.weathersignal.datacollection.LocationScanner;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.ScanDataBG;
import com.raltatia.weathersignal.datacollection.SensorDataUploader;
import com.raltatia.weathersignal.datacollection.SensorHub;
import com.raltatia.weathersignal.metrics.FetchScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Main dashboard activity. The map view, last location, sun times and tab host are static, so they
 * are shared across the process and outlive any one instance; each onCreate replaces mapView.
 */
@SuppressWarnings("deprecation")
public class MainDash extends SherlockFragmentActivity {
    private static final String tag = "MainDash";

    // Google Maps
    public static MapView mapView;
    private MapFragment tabletFragment = null;

    // last updated location
    public static Location lastLocation;

    ViewPager viewPager;

    private static Resources appResources;

    /**
     * Holds the resources captured by the latest onCreate, so it is null until an instance has
     * been created.
     */
    public static Resources getAppResources() {
        return appResources;
    }

    // sun times for the last location
    public static LevelCalculator sunTimes = null;

    // required to make tabs
    public static TabHost tabHost;

    // screen scale
    private static float scale;

    public static void setScale(float scale) {
        MainDash.scale = scale;
    }

    // KEY LISTENING LOGIC
     private static List<BackKeyListener> keyListeners = new ArrayList<>();

    /**
     * Reloaded from preferences on every back press, so this static only keeps the last value
     * read.
     */
    private static boolean shownWidgetDialog = false;

    static boolean createShortcutChecked = true;

    // OVERRIDDEN ANDROID METHODS

    // ONCREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // try to get actionbar
        ActionBar ab = getSupportActionBar();

        // no action bar tabs
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // increment session number
        AppConfig.nextSessionNumber(this);

        // refersh configuration values
        AppConfig.loadConfig(this);

        // application context for code that has no Context of its own
        AppContextHolder.appContext = getApplicationContext();

        // Kept in a static so code without a Context can reach resources; each onCreate overwrites
        // it.
        appResources = getResources();

        //Get Map View
        MainDash.mapView = (MapView) getLayoutInflater().inflate(R.layout.raw_mapview_demo,
                null);
        // error state
        try {
            // Any exception from the map view is dropped so the dashboard still opens; mapView
            // stays assigned either way.
            MainDash.mapView.onCreate(savedInstanceState);
        } catch (Exception e) {
        }

        // we grab the screen size
        if (!AppConfig.isLargeScreen(this)) {
            // small screen
            // set the UI view to main
            setContentView(R.layout.main);
            // set activity to portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setContentView(R.layout.main_tablet);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            final String mapTag = "2131099764";
                // tabletFragment is an instance field and onCreate runs once per instance, so a
                // new MapFragment is always made here.
                if (tabletFragment == null) {
                    tabletFragment = new MapFragment();
                }
                MapFragment fragment = tabletFragment;

                // Transaction to commit Fragment
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                // Added into the tablet's detail pane, under the tag the dashboard's pane switches use.
                transaction.add(R.id.detail_container, fragment, mapTag);
                transaction.commit();
        }

        // Stops the Background scanning service from the Main UI
        Intent stopDataCollector = new Intent();
        // Stops the background collector while the UI is in front; onDestroy restarts it with the
        // same action string, so both strings must stay identical.
        stopDataCollector
                .setAction("com.raltatia.weathersignal.datacollection.ScanDataBG");
        // the platform takes service intents only when explicit: the app's own package
        stopDataCollector.setPackage(getPackageName());
        stopService(stopDataCollector);

        // setup Action Bar
        if (getResources().getBoolean(R.bool.small_screen)) {
            // hide home button only on small screen devices
            getSupportActionBar().hide();
        } else {
            // Action bar visibility follows the small_screen resource flag, not isLargeScreen,
            // which picks the layout above.
            getSupportActionBar().setTitle(R.string.app_name);
        }

        // Gets & saves screen size & dpi info to device info
        DeviceInfo.saveScreenMetrics(this, this);

        // stuff for Creating fragments and tabs
        // we grab the screen size and compare to the min size of a large tablet
        if (!AppConfig.isLargeScreen(this)) {

            // small screen

            // viewPager & tabHost
            viewPager = (ViewPager) findViewById(R.id.pager);
            // setup() must run before any tab is added, because this TabHost comes from
            // findViewById rather than a TabActivity.
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();

            // tabsAdapter, which displays my fragments
            TabPagerAdapter tabsAdapter = new TabPagerAdapter(this, tabHost,
                    viewPager);
            // Tabs are added in page order: dashboard, map, then report.
            tabsAdapter.addTab(
                    tabHost.newTabSpec("Dahs").setIndicator(
                            createTabView(R.string.dash, this)), Tab_Dashboard.class);
            tabsAdapter.addTab(tabHost.newTabSpec("Map")
                            .setIndicator(createTabView(R.string.map, this)),
                    MapFragment.class);
            tabsAdapter.addTab(
                    tabHost.newTabSpec("Report").setIndicator(
                            createTabView(R.string.report, this)), ReportFragment.class);

            // The page listener is attached only after all three tabs exist.
            viewPager.setOnPageChangeListener(new TabPageListener(this));
        }
    }

    // ONLOWMEMORY EVENT HANLDER
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MainDash.mapView.onLowMemory();
    }

    // ON RESUME EVENT HANDLER
    @Override
    protected void onResume() {
        super.onResume();

        // start location updates
        LocationScanner.startLocationUpdates(this);

        // handle map
        LatLng geoPoints = null;
        // Without a fix the sun times are worked out for latitude and longitude 0, 0, so they never
        // get a null point.
        if (MainDash.lastLocation != null) {
            double lat, lng;
            lat = MainDash.lastLocation.getLatitude();
            lng = MainDash.lastLocation.getLongitude();
            geoPoints = new LatLng(lat, lng);
        } else {
            geoPoints = new LatLng(0d, 0d);
        }

        // sun times for the position
        MainDash.sunTimes = new LevelCalculator(geoPoints);

        // Re-inflated if null so the call below always has a view to work on.
        if (MainDash.mapView == null) {
            MainDash.mapView = (MapView) getLayoutInflater().inflate(
                    R.layout.raw_mapview_demo, null);
        }
        // error state
        try {

            MainDash.mapView.onResume();
        } catch (Exception e) {
        }

        // start sensor values
        SensorHub.startSensors(this, false, false);

        // start sensor scanning timer
        CollectionTimer.startPeriodicScan(this, AppConfig.getCollectionPeriodFg());

        // schedule heart beats
        HeartbeatAlarmScheduler.scheduleHeartbeat(this, true);

        // shows the first start dialog on first use
        if (AppConfig.isFirstUse()) {

            // At most one dialog per resume: first use wins, and the rating prompt is checked only
            // when it is not first use.
            final StyledDialog alert = new StyledDialog(this);
            alert.setup(R.string.on_first_start_message, R.string.on_first_start_title, false, null, R.string.positive_button,  new FirstUseAgreeListener(this, this, alert), R.string.cancel,
                    new FirstUseQuitListener(this, this, this, alert), R.string.settings, new FirstUseSettingsListener(this, this, this));

            // fail safe
            try {
                // Any exception from showing the dialog is dropped so the rest of onResume still
                // runs.
                alert.show();
            } catch (Exception e) {
            }

        } else if (!AppConfig.isRatingMessageShown()
                && AppConfig.getInstallTime() + AppConfig.getWeekMillis() < System
                .currentTimeMillis()) {
            // show rating message if a week has passed since first install and
            // the rating message has never been shown

            final StyledDialog alert = new StyledDialog(this);
            // The fourth button slot is left empty, with label 0 and no listener.
            alert.setup(R.string.rate_message, R.string.rate_now, true, new RatingCancelListener(this, this, alert), R.string.positive_button,
                    new RatingShareListener(this, this, alert), R.string.cancel,
                     new RatingDismissListener(this, this, alert), 0, null);

            try {
                alert.show();
            } catch (Exception e) {
                // Unlike the first-use dialog, a failure here is logged.
                Log.e(tag, "AHAHHAAH", e);
            }

        }

        // Runs on every resume, whether or not a dialog was shown.
        FetchScheduler.fetchIfDue(this);

    }

    // ON START
    @Override
    protected void onStart() {

        // Analytics start here is paired with the stop in onStop.
        super.onStart();

        // Google Analytics
        EasyTracker.getInstance().activityStart(this);

    }

    @Override
    protected void onPause() {
        // Each step below undoes one started in onResume: location updates, sensors, the
        // collection timer and heartbeats. Keep both sides matched when adding a step.
        super.onPause();

        try {
            MainDash.mapView.onPause();
        } catch (Exception e) {
        }

        LocationScanner.stopLocationUpdates();

        SensorHub.stopSensors();

        CollectionTimer.stopTimer();

        //cancel heart beat alarms
        HeartbeatAlarmScheduler.cancelHeartbeat(this);

    }

    // ON STOP event handler (for Google Analytics)
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    // SAVING INSTANCE STATE FOR ORIENTATION
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no state is saved
    }

    // ON DETROY EVENT HANDLER
    @Override
    protected void onDestroy() {
        // Order: check the database size, trim or export, optionally upload, restart the
        // background service, then tear down the map.
        super.onDestroy();

        // flag indicating if database has many rows
        boolean hasExcessRows;

        // check database size
        synchronized (MetricsDbAdapter.getInstance(this)) {

            // Open, check and release happen under the lock on the shared adapter, so other code
            // locking the same instance can't close the database in between. Every open here is
            // paired with a release.
            MetricsDbAdapter.getInstance(this).openDatabase();
            hasExcessRows = MetricsDbAdapter.getInstance(this)
                    .isOverLimit();
            MetricsDbAdapter.getInstance(this).releaseDatabase();

        }

        // if it has too many rows, action must be taken
        if (hasExcessRows == true) {

            // if auto save locally is enabled, save as a CSV with deletion
            if (AppConfig.isAutoSaveCsv()) {

                // automatically SAVE and delete Datbase
                ExportTask exportTask = new ExportTask(this, true);
                // Export replaces trimming only when auto-save CSV is on; the true flag hands
                // deletion to the export.
                exportTask.execute();

            } else {

                // auto save not enabled. Just delet excess rows
                synchronized (MetricsDbAdapter.getInstance(this)) {

                    MetricsDbAdapter.getInstance(this).openDatabase();
                    // Same open, work, release pattern under the same lock as the size check.
                    MetricsDbAdapter.getInstance(this).trimOldRows();
                    MetricsDbAdapter.getInstance(this).releaseDatabase();

                }

            }

        }

        // consider sending datadump at this point if config says so
        if (AppConfig.isSendDataOnClose()) {

            // sends data dump
            SensorDataUploader sensorDataUploader = new SensorDataUploader(
                    this);
            // The upload is made only when send-on-close is configured.
            sensorDataUploader.execute();

        }

        // starts the background scanning service
        Intent startDataCollector = new Intent();
        startDataCollector
                .setAction("com.raltatia.weathersignal.datacollection.ScanDataBG");
        startDataCollector.setPackage(getPackageName());
        // The background scan resumes once the UI goes away, mirroring the stopService call in
        // onCreate.
        startService(startDataCollector);

        // try to destroy map
        try {

            // The map is torn down last; any exception is dropped.
            MainDash.mapView.onDestroy();
        } catch (Exception e) {
        }

    }

    // HANDLE KEY PRESS events
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // detect back key press
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The "default" preferences file; key names must match wherever else they are read.
            SharedPreferences prefs = this.getSharedPreferences("default",
                    MODE_PRIVATE);

            // check if widget creation dialog has been shown before
            shownWidgetDialog = prefs.getBoolean("shown_widget_dialogue",
                    false);

            // we only show dialog once
            if (!shownWidgetDialog && !ScanDataBG.isWidgetRoutineNeeded()) {

                // The flag is written before the dialog is shown, so it never reappears even if
                // showing fails or the user backs out.
                prefs.edit().putBoolean("shown_widget_dialogue", true).commit();

                RelativeLayout checkBoxLayout = (RelativeLayout)
                getLayoutInflater().inflate(R.layout.widget_dialogue, null);

                ((CheckBox) checkBoxLayout.findViewById(R.id.create_shortcut))
                        .setOnCheckedChangeListener(
                                new ShortcutToggleListener(this)
                                );

                // show dialog asking if they want a widget
                StyledDialog widgetDialog = new StyledDialog(this);
                widgetDialog.setupWithView(true, 0,
                        R.string.widget_dialogue_title, true,
                        null, checkBoxLayout, R.string.positive_button,
                        new ShortcutCreateListener(this,
                                widgetDialog),
                        0, null, 0, null);

                // The back press is consumed below once the dialog is up, so the activity stays
                // open until a button of the dialog closes it.
                widgetDialog.show();

                // disables the survey dialogue
                SharedPreferences.Editor prefEditor = prefs.edit();
                // Showing the widget dialog also permanently turns off the survey dialog.
                prefEditor.putBoolean("show_survey_dialogue", false);
                prefEditor.commit();

                return true;

            }

            // asks every key listener whether going back is allowed; any
            // listener's refusal decides
            boolean valid = true;
            // With no listeners, valid stays true and back works normally.
            for (BackKeyListener listener : keyListeners) {

                valid &= listener.allowsBack();

            }

            // Returning true consumes the back press, so the activity stays open.
            if (valid) {

                // if they have been taken care of, then go back
                return super.onKeyDown(keyCode, event);

            } else {

                // if they have not been taken care of just ignore it
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The list is static, so listeners outlive the activity unless removed. Duplicates are
     * allowed.
     */
    public static void addKeyListener(BackKeyListener toAdd) {
            keyListeners.add(toAdd);
    }

    /**
     * Removes only the first equal entry.
     */
    public static void removeKeyListener(BackKeyListener toRemove) {

            keyListeners.remove(toRemove);

    }


    // CREATES STYLIZED TABS
    private static View createTabView(final int text, Context cont) {

        // get tab_layout design
        LayoutInflater inflater = LayoutInflater.from(cont);
        // Inflated with no parent, so layout params on the root of tab_bg_layout are not applied.
        View view = inflater.inflate(R.layout.tab_bg_layout, null);

        // get and set tab icon
        TextView tabsText = (TextView) view.findViewById(R.id.tabsText);
        // text is a string resource id; setText(int) resolves it.
        tabsText.setText(text);

        // return the styled tab
        return view;
    }

}
