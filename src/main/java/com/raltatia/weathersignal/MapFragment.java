/*
 * Shows sensor readings on a Google map as two marker sets: primary markers loaded after
 * MetricsDbAdapter builds aggregates, and secondary markers whose rows MarkerClickListener reads
 * from MetricsDatabase after WeatherFetchTask runs, chosen by the who filter. Camera idle, a
 * delayed start-up run and closing the filter panel all call refreshMapData, which pads the
 * visible area, rebuilds aggregates or fetches weather when the view or filters changed enough,
 * and starts MapDataLoader tasks. Filter choices sit in static *Saved fields until a refresh
 * copies them into the live fields. Most view references and state are static, so every instance
 * shares them and they survive view recreation; a bottom readings panel and a top filter panel
 * slide over the map.
 */
package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.DeviceInfo;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.SensorDatabase;
import com.raltatia.weathersignal.datacollection.SensorHub;
import com.raltatia.weathersignal.metrics.MetricsDatabase;
import com.raltatia.weathersignal.metrics.WeatherFetchTask;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class MapFragment extends SherlockFragment
{

    /**
     * Shared by every instance; set from the activity in onCreateView, or from the container when
     * no activity is attached yet.
     */
    static Context context;
    GoogleMap googleMap;
    AllMetricsLayout allMetricsLayout;
    View filterLayout;
    Button filterButton;
    /**
     * Each filter has a *Saved copy holding the pending choice and a live copy that refreshMapData
     * overwrites from it, so the live copy holds the filter of the last refresh and closeFilter
     * finds a change by comparing the two. Time ranges are in milliseconds.
     */
    static long timeRangeSaved;
    static long timeRange;

    /**
     * Compared with the camera zoom in refreshMapData, where any difference counts as a screen
     * change; moveToCurrentLocation also zooms to it.
     */
    float zoomLevel = 10; // The higher the number, the more zoomed-in it is

    static String metricNameSaved;
    static String metricName;
    static int metricTitleRes;

    static int whereFilterSaved;
    static int whereFilter;
    static int whoFilterSaved;
    static int whoFilter;

    private MapDataLoader primaryLoader;
    MapDataLoader secondaryLoader;

    /**
     * Lists of MarkerEntry for the two marker sources, which setMarkerFlag addresses as cache
     * slots 0 and 1; the flag, sweep and average methods lock on each list while walking it.
     */
    static List primaryMarkers = new ArrayList();
    static List secondaryMarkers = new ArrayList();
    /**
     * Keeps at most one decimal and drops a trailing zero: 21.46 shows as 21.5 and 15.0 as 15.
     */
    static DecimalFormat valueFormat = new DecimalFormat("#.#");

    /**
     * Corners of the visible region at the last refresh, used for the loader bounds and the padded
     * box.
     */
    LatLng northWest;
    LatLng southEast;

    static List secondaryMarkerCache = new ArrayList();
    static List primaryMarkerCache = new ArrayList();
    boolean filterOpen = false;
    /**
     * Computed once per instance on the first aggregate rebuild and reused afterwards.
     */
    private Float lngScale = null;
    private Float latScale = null;

    /**
     * Divides the scaled span in refreshMapData to get the cell size in degrees.
     */
    private int gridSize = 10; // How big the squares which combine multiple marker points are.

    private int lastStatus = 0;
    private float lastValue = 0;

    /**
     * Visible area grown by a quarter of its span on each side. Starting at -999 makes the first
     * refresh count as a screen change, since any latitude exceeds it.
     */
    private double paddedMaxLat = -999;
    private double paddedMinLng = -999;
    private double paddedMinLat = -999;
    private double paddedMaxLng = -999;

    private static Activity activity;
    /**
     * Kept across instances so a recreated fragment reuses the inflated layout and its MapView
     * instead of inflating again.
     */
    private static View rootView;
    static RelativeLayout mapLayout;
    static RelativeLayout statLayout;
    private static float slideIconOffset;
    /**
     * True while the readings panel is raised; expandPanel and collapsePanel only animate on a
     * change of this flag, and showAverage writes nothing while it is true.
     */
    static boolean panelVisible = false;
    static ImageView metricIcon;
    private static String metricUnit;
    static int minValue;
    static int maxValue;
    static int levelMax;
    static int levelMin;
    static boolean logScale;
    static TextView metricNameView;
    static TextView metricValueView;
    static TextView metricStatsView;
    static Button closeReadingsButton;
    BackKeyListener backHandler = new MapBackHandler(this);

    /**
     * Pixel sizes read from dimension resources in initViews and used as animation offsets.
     */
    static float mapHeight;
    static float mapHeightHalf;
    static float filterHeight;
    static View mapHider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getActivity can return null when no activity is attached, so the container's context
        // serves instead.
        MapFragment.activity = getActivity();
        MapFragment.context = activity;
        if(MapFragment.context == null)
        {
            MapFragment.context = container.getContext();
        }

        if (rootView != null)
        {
            // The shared root can still sit in an earlier fragment's parent; an Android view may
            // have only one parent, so it is detached before being handed to the new container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null && parent != container)
            {
                parent.removeView(rootView);
            }

            // A fresh instance has no googleMap yet, so the shared MapView is put back into the
            // cleared map container.
            if (this.googleMap == null)
            {
                // Let's add our map
                RelativeLayout mapContainer = (RelativeLayout) rootView.findViewById(R.id.map);
                mapContainer.removeAllViews();

                mapContainer.addView(MainDash.mapView);
            }

            // Views and filters are set up on every creation, which resets all filters to their
            // defaults.
            this.initViews(rootView);
            this.setupMap();
            return rootView;
        }
        else
        {
            // Inflated without a parent; the fragment machinery attaches the returned view.
            MapFragment.rootView = (RelativeLayout) inflater.inflate(R.layout.tab_map, null, false);
            this.initViews(rootView);
            this.setupMap();

            RelativeLayout mapContainer = (RelativeLayout) rootView.findViewById(R.id.map);
            mapContainer.addView(MainDash.mapView);
            return rootView;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Recentres on the last known location each time the fragment starts.
        this.moveToCurrentLocation();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Raises the readings panel over the lower part of the map.
     */
    static void expandPanel(MapFragment fragment)
    {
        if (!MapFragment.panelVisible)
        {
            // The stat strip rises by the full panel height and the map by half of it, while the
            // readings panel slides up from mapHeight below to its resting place; all four
            // animations run together.
            ObjectAnimator raise_stat_layout = ObjectAnimator.ofFloat(MapFragment.statLayout, "translationY", 0f, MapFragment.mapHeight * -1);
            ObjectAnimator raise_map = ObjectAnimator.ofFloat(MapFragment.mapLayout, "translationY", 0f, MapFragment.mapHeightHalf * -1);
            ObjectAnimator expand_readings_panel = ObjectAnimator.ofFloat(fragment.allMetricsLayout, "translationY", MapFragment.mapHeight, 0f);
            ObjectAnimator show_close_btn = ObjectAnimator.ofFloat(MapFragment.closeReadingsButton, "alpha", 0f, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(raise_stat_layout, raise_map, expand_readings_panel, show_close_btn);
            animatorSet.start();
        }
        // Set even when already true, so a second marker tap does not replay the animation.
        MapFragment.panelVisible = true;
    }

    final void collapsePanel()
    {
        if (MapFragment.panelVisible)
        {
            // showReadings replaced the header with a reading time; the current metric is animated
            // back in, with snapback true handed to its fade-in listener.
            this.switchMetric(MapFragment.context, MapFragment.metricName, true);
            // Reverses the four animations of expandPanel from the same offsets.
            ObjectAnimator lower_stat_layout = ObjectAnimator.ofFloat(MapFragment.statLayout, "translationY", MapFragment.mapHeight * -1, 0f);
            ObjectAnimator lower_map = ObjectAnimator.ofFloat(MapFragment.mapLayout, "translationY", MapFragment.mapHeightHalf * -1, 0f);
            ObjectAnimator hide_readings_panel = ObjectAnimator.ofFloat(this.allMetricsLayout, "translationY", 0f, 1 * MapFragment.mapHeight);
            ObjectAnimator hide_close_btn = ObjectAnimator.ofFloat(MapFragment.closeReadingsButton, "alpha", 1f, 0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(lower_stat_layout, lower_map, hide_readings_panel, hide_close_btn);
            animatorSet.start();
        }
        MapFragment.panelVisible = false;
    }

    private void initViews(View view)
    {
        // Cached in statics because the panel animations in other methods need them.
        MapFragment.mapHeight = this.getResources().getDimension(R.dimen.allMetricsLayout_map_height);
        MapFragment.mapHeightHalf = this.getResources().getDimension(R.dimen.allMetricsLayout_map_height_divid_2);
        MapFragment.filterHeight = this.getResources().getDimension(R.dimen.filter_height);
        MapFragment.slideIconOffset = this.getResources().getDimension(R.dimen.slide_icon_to_left);

        MapFragment.mapLayout = (RelativeLayout) view.findViewById(R.id.map);
        MapFragment.statLayout = (RelativeLayout) view.findViewById(R.id.stat_layout);
        MapFragment.mapHider = view.findViewById(R.id.map_hider);
        MapFragment.closeReadingsButton = (Button) view.findViewById(R.id.close_readings);
        // A zero-length animator sets the alpha at once, hiding the close button until the panel
        // opens.
        ObjectAnimator.ofFloat(MapFragment.closeReadingsButton, "alpha", 1f, 0f).setDuration(0L).start();

        MapFragment.closeReadingsButton.setOnClickListener(new CloseReadingsClickListener(this));

        MapFragment.metricNameView = (TextView) view.findViewById(R.id.metric_name);
        MapFragment.metricValueView = (TextView) view.findViewById(R.id.metric_value);
        MapFragment.metricIcon = (ImageView) view.findViewById(R.id.metric_icon);
        MapFragment.metricStatsView = (TextView) view.findViewById(R.id.metric_stats);
        this.allMetricsLayout = (AllMetricsLayout) view.findViewById(R.id.all_metrics_layout);

        this.filterLayout = view.findViewById(R.id.filter_layout);

        // With one value an animator runs from the current translation, so the readings panel ends
        // mapHeight below and the filter panel filterHeight above their layout positions.
        ObjectAnimator hide_readings_panel = ObjectAnimator.ofFloat(this.allMetricsLayout, "translationY", 1 * MapFragment.mapHeight);
        ObjectAnimator hide_filter_panel = ObjectAnimator.ofFloat(this.filterLayout, "translationY", -1 * MapFragment.filterHeight);
        hide_filter_panel.setDuration(0L);
        // If starting throws, the error is ignored and the panel keeps its layout position.
        try
        {
            hide_filter_panel.start();
        } catch (Exception e)
        {
            // Do nothing
        }

        // The grey mask over the map starts fully transparent; openFilter fades it in.
        ObjectAnimator hide_map_hider = ObjectAnimator.ofFloat(MapFragment.mapHider, "alpha", 1f, 0f);
        hide_map_hider.setDuration(0L).start();

        hide_readings_panel.setDuration(0L);
        try
        {
            hide_readings_panel.start();
        } catch (Exception e)
        {
            // Do nothing
        }

        // Initialize time range (12 hours)
        SensorHub.detectSensors(MapFragment.context);
        timeRangeSaved = 43200000L;
        timeRange = 43200000L;

        // In refreshMapData who 0 or 2 loads primary markers and 1 or 2 secondary ones, so the
        // default 2 shows both.
        whoFilterSaved = 2;
        whoFilter = 2;

        // Devices without an ambient temperature sensor default to battery temperature.
        String default_metric = SensorHub.hasAmbientTemperature ? "amb_tem" : "bat_tem";

        metricNameSaved = default_metric;
        metricName = default_metric;
        metricTitleRes = R.string.amb_temp;

        // 3 matches none of the where branches in refreshMapData, so the aggregate query gets an
        // empty clause.
        whereFilterSaved = 3;
        whereFilter = 3;

        MapFragment.metricNameView.setText(MetricsDbAdapter.getSensorLabel(MapFragment.metricName));

        // Level bounds for the default metric; logScale keeps its previous value until
        // switchMetric sets it.
        MapFragment.metricUnit = this.getResources().getString(MetricsDbAdapter.getSensorUnit(MapFragment.metricName));
        MapFragment.levelMin = LevelCalculator.getOutputMin(MapFragment.metricName);
        MapFragment.levelMax = LevelCalculator.getOutputMax(MapFragment.metricName);
        MapFragment.maxValue = LevelCalculator.getMaxValue(MapFragment.metricName);
        MapFragment.minValue = LevelCalculator.getMinValue(MapFragment.metricName);

        // Setup panel buttons etc

        // Who switch
        final CustSwitchView whoSwitch = (CustSwitchView) view.findViewById(R.id.who_switch);
        // Checked unless both sources are shown, so with the default 2 it starts unchecked.
        whoSwitch.setChecked(whoFilter != 2);
        whoSwitch.addSwitchListener(new WhoSwitchListener(this, whoSwitch));

        // Where picker
        DoorsPickerLayout wherePicker = (DoorsPickerLayout) view.findViewById(R.id.where_picker);
        // Each picker first shows the current filter value, then reports changes to its listener.
        wherePicker.selectWhere(MapFragment.whereFilter);
        wherePicker.addSelectionListener(new WhereFilterListener(this));

        // Time picker
        TimePickerLayout timePicker = (TimePickerLayout) view.findViewById(R.id.time_picker);
        timePicker.selectInterval(MapFragment.timeRange);
        timePicker.addIntervalListener(new TimeRangeListener(this));

        // Metric picker
        final MetricPickerLayout metricPicker = (MetricPickerLayout) view.findViewById(R.id.metric_picker);
        metricPicker.selectMetric(MapFragment.metricName);
        metricPicker.addSelectionListener(new MetricSelectionListener(this));

        // Filter controllers
        this.filterButton = (Button) view.findViewById(R.id.filter);
        this.filterButton.setOnClickListener(new FilterClickListener(this));

        Button refreshButton = (Button) view.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new ReloadClickListener(this));

    }

    /**
     * Picker entry point; snapback false tells the fade-in listener this is a new choice rather
     * than the collapsePanel call.
     */
    static void selectMetric(MapFragment fragment, Context context, String metricName)
    {
        fragment.switchMetric(context, metricName, false);
    }

    /**
     * Swaps the header to another metric: the icon slides left by slideIconOffset while name and
     * value fade, then all come back, and the colour bounds switch to the new metric.
     */
    final void switchMetric(Context context, final String metricName, boolean snapback)
    {
        ObjectAnimator slideout_icon = ObjectAnimator.ofFloat(MapFragment.metricIcon, "translationX", 0, MapFragment.slideIconOffset * -1);
        ObjectAnimator slidein_icon = ObjectAnimator.ofFloat(MapFragment.metricIcon, "translationX", MapFragment.slideIconOffset * -1, 0);
        ObjectAnimator fadeout_value = ObjectAnimator.ofFloat(MapFragment.metricValueView, "alpha", 1f, 0f);
        ObjectAnimator fadein_value = ObjectAnimator.ofFloat(MapFragment.metricValueView, "alpha", 0f, 1f);
        ObjectAnimator fadeout_name = ObjectAnimator.ofFloat(MapFragment.metricNameView, "alpha", 1f, 0f);
        ObjectAnimator fadein_name = ObjectAnimator.ofFloat(MapFragment.metricNameView, "alpha", 0f, 1f);
        // The unit changes at once; this method sets no name or value text itself, only handing
        // metricName to the fade-in listener.
        MapFragment.metricUnit = context.getResources().getString(MetricsDbAdapter.getSensorUnit(metricName));

        // Attached to the slide-in, which starts only after the whole out set has ended.
        slidein_icon.addListener(new MetricFadeInListener(this, metricName, snapback));

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet animatorSet_out = new AnimatorSet();
        animatorSet_out.playTogether(slideout_icon, fadeout_value, fadeout_name);
        AnimatorSet animatorSet_in = new AnimatorSet();
        animatorSet_in.playTogether(slidein_icon, fadein_value, fadein_name);
        // The out set must finish before the in set reverses it, or the header would animate from
        // mid-fade.
        animatorSet.playSequentially(animatorSet_out, animatorSet_in);
        animatorSet.start();

        // update metric colours
        MapFragment.maxValue = LevelCalculator.getMaxValue(metricName);
        MapFragment.minValue = LevelCalculator.getMinValue(metricName);
        MapFragment.logScale = LevelCalculator.isLogScale(metricName);
        MapFragment.levelMax = LevelCalculator.getOutputMax(metricName);
        MapFragment.levelMin = LevelCalculator.getOutputMin(metricName);

        // Clears any reading time left in the stats line by showReadings.
        MapFragment.metricStatsView.setText("");
    }

    static void openFilter(MapFragment fragment)
    {
        // Collapsing the readings panel first keeps the two panels from being open together.
        fragment.collapsePanel();
        fragment.filterOpen = true;
        fragment.filterButton.setText(R.string.save);

        // Grey out the map and slide the filter panel in
        ObjectAnimator.ofFloat(MapFragment.mapHider, "alpha", 0f, 1f).setDuration(400L).start();
        ObjectAnimator.ofFloat(fragment.filterLayout, "translationY", -1 * MapFragment.filterHeight, 0f).setDuration(400L).start();
    }

    static void closeFilter(MapFragment fragment)
    {
        fragment.filterOpen = false;

        fragment.filterButton.setText(R.string.filter);

        // A live field that differs from its Saved copy is a choice refreshMapData has not yet
        // applied.
        boolean timeUpdated = MapFragment.timeRange != MapFragment.timeRangeSaved;
        boolean whereUpdated = MapFragment.whereFilter != MapFragment.whereFilterSaved;
        boolean whoUpdated = MapFragment.whoFilter != MapFragment.whoFilterSaved;
        boolean metricUpdated = !MapFragment.metricName.equals(MapFragment.metricNameSaved);

        ObjectAnimator remove_mask = ObjectAnimator.ofFloat(MapFragment.mapHider, "alpha", 1f, 0f);
        remove_mask.setDuration(400L).start();

        ObjectAnimator hide_filter_panel = ObjectAnimator.ofFloat(fragment.filterLayout, "translationY", 0f, -1 * MapFragment.filterHeight);
        hide_filter_panel.start();

        // Only a time or where change counts as substantial, which rebuilds aggregates and fetches
        // weather even if the view has not moved. Changing only the metric calls
        // refreshMapData(true, false), forcing marker reloads alone.
        if (timeUpdated || whereUpdated || whoUpdated || metricUpdated)
        {
            fragment.refreshMapData(true, timeUpdated || whereUpdated);
            // Runs after refreshMapData has copied the saved metric into metricName, so the header
            // animates in the new choice; with the panel already closed nothing animates.
            fragment.collapsePanel();
        }
    }

    private void setupMap()
    {
        if (MainDash.mapView != null)
        {
            // The MapView belongs to MainDash and is shared; getMap returns null while the map is
            // not ready, and then no listener is wired.
            this.googleMap = MainDash.mapView.getMap();

            if (googleMap != null)
            {
                googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
                googleMap.setOnCameraMoveStartedListener(new CameraMoveStartListener(this));
                MapsInitializer.initialize(MapFragment.context);

                if (this.googleMap != null)
                {
                    // Removes markers left on the shared map by an earlier instance.
                    this.googleMap.clear();

                    this.googleMap.setOnCameraIdleListener(new CameraIdleListener(this));

                    // Lets move the map to where the phone is.
                    this.moveToCurrentLocation();
                    // The first full refresh waits 4000 ms and runs with forceRefresh and
                    // substantialChange both true.
                    new Handler().postDelayed(new RefreshRunnable(this), 4000);
                }
            }

        }
    }

    /**
     * Any failure, such as no known location yet or no map, is swallowed and the camera stays
     * where it was.
     */
    private void moveToCurrentLocation()
    {
        try
        {
            LatLng startPoint = new LatLng(MainDash.lastLocation.getLatitude(), MainDash.lastLocation.getLongitude());
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, this.zoomLevel));
        } catch (Exception e)
        {

        }

    }

    /**
     * Fills the readings panel from one database row and turns the header into the time of that
     * reading.
     */
    static void showReadings(MapFragment fragment, SensorDatabase dba, int rowId)
    {
        // Let's get the row from the database and display the appropriate values
        synchronized (dba)
        {
            // Locking on the adapter matches the lock refreshMapData takes on the MetricsDbAdapter
            // instance, so the two do not use that database at once.
            dba.getDatabase();

            Cursor cursor = dba.queryRows(rowId);

            // If the row is missing nothing is shown, but the cursor is still closed and the
            // database released.
            if (cursor.moveToFirst())
            {
                // Rows from MetricsDatabase always read amb_tem; other rows read amb_tem only when
                // this device has an ambient temperature sensor, otherwise bat_tem.
                String type = dba.getClass().toString().equals(MetricsDatabase.class.toString()) ? "amb_tem" : (SensorHub.hasAmbientTemperature ? "amb_tem" : "bat_tem");
                float temperature = cursor.getFloat(cursor.getColumnIndex(type));
                float light = cursor.getFloat(cursor.getColumnIndex("lig"));
                float humidity = cursor.getFloat(cursor.getColumnIndex("hum"));
                float pressure = cursor.getFloat(cursor.getColumnIndex("pre"));
                float magnetic = cursor.getFloat(cursor.getColumnIndex("mag_mag"));

                fragment.allMetricsLayout.updateValues(temperature, light, humidity, pressure, magnetic);

                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MapFragment.context);

                // The time is 24-hour HH:mm in the default time zone and goes before the date in
                // the locale's short date format.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getDefault());

                long unixTime = cursor.getLong(cursor.getColumnIndex("row_tim"));

                Date timeDate = new Date(unixTime);

                String dateString = dateFormat.format(timeDate);
                String timeString = sdf.format(timeDate);

                String readingsCopy = timeString + " " + dateString;

                // The header is repurposed until collapsePanel replays the metric: icon hidden,
                // name turned into a label and the timestamp put in the stats line.
                MapFragment.metricIcon.setVisibility(View.INVISIBLE);
                MapFragment.metricNameView.setText("Readings taken at:");
                MapFragment.metricValueView.setText("");
                MapFragment.metricStatsView.setText(readingsCopy);
            }

            cursor.close();
            dba.releaseDatabase();
        }
    }

    /**
     * Linear scan by equality; the first match wins, and null means the marker is not a primary
     * one.
     */
    static Integer findPrimaryMarkerId(Marker marker)
    {
        for (MarkerEntry markerEntry : (List<MarkerEntry>) MapFragment.primaryMarkers)
        {
            if (markerEntry.marker.equals(marker))
            {
                return markerEntry.id;
            }
        }
        return null;
    }

    static Integer findSecondaryMarkerId(Marker marker)
    {
        for (MarkerEntry markerEntry : (List<MarkerEntry>) MapFragment.secondaryMarkers)
        {
            if (markerEntry.marker.equals(marker))
            {
                return markerEntry.id;
            }
        }
        return null;
    }

    /**
     * Marks the entry with the given row id in slot 0 (primaryMarkers) or 1 (secondaryMarkers) as
     * active and reports whether it was found.
     */
    static boolean setMarkerFlag(int cacheSlot, int rowId)
    {
        MarkerEntry markerEntry;
        if (cacheSlot == 0)
        {
            synchronized (MapFragment.primaryMarkers)
            {
                Iterator<MarkerEntry> iterator = MapFragment.primaryMarkers.iterator();

                while (iterator.hasNext())
                {
                    markerEntry = iterator.next();
                    if (markerEntry.id == rowId)
                    {
                        markerEntry.active = true;
                        return true;
                    }
                }
            }
        }

        // Any slot other than 0 or 1, or an id absent from the list, returns false.
        if (cacheSlot == 1)
        {
            synchronized (MapFragment.secondaryMarkers)
            {
                Iterator<MarkerEntry> iterator = MapFragment.secondaryMarkers.iterator();

                while (iterator.hasNext())
                {
                    markerEntry = iterator.next();
                    if (markerEntry.id == rowId)
                    {
                        markerEntry.active = true;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * With setMarkerFlag and removeInactiveMarkers this forms a mark-and-sweep: an entry survives
     * the sweep only if it was flagged since the last clear.
     */
    static void clearPrimaryFlags()
    {
        synchronized (MapFragment.primaryMarkers)
        {
            Iterator iterator = MapFragment.primaryMarkers.iterator();
            while (iterator.hasNext())
            {
                ((MarkerEntry) iterator.next()).active = false;
            }
        }
    }

    static void clearSecondaryFlags()
    {
        synchronized (MapFragment.secondaryMarkers)
        {
            Iterator iterator = MapFragment.secondaryMarkers.iterator();
            while (iterator.hasNext())
            {
                ((MarkerEntry) iterator.next()).active = false;
            }
        }
    }

    /**
     * Sweeps both lists whatever slot was flagged, so a list whose flags were cleared and never
     * re-set is emptied.
     */
    static void removeInactiveMarkers()
    {
        synchronized (MapFragment.primaryMarkers)
        {
            Iterator iterator = MapFragment.primaryMarkers.iterator();
            while (iterator.hasNext())
            {
                MarkerEntry markerEntry = (MarkerEntry) iterator.next();
                if (!markerEntry.active)
                {
                    // Removed from the map and the list together, so neither keeps a marker the
                    // other has dropped.
                    markerEntry.marker.remove();
                    iterator.remove();
                }
            }
        }
        synchronized (MapFragment.secondaryMarkers)
        {
            Iterator iterator = MapFragment.secondaryMarkers.iterator();
            while (iterator.hasNext())
            {
                MarkerEntry markerEntry = (MarkerEntry) iterator.next();
                if (!markerEntry.active)
                {
                    markerEntry.marker.remove();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Writes the mean of all valid marker values from both lists into the header and sets the icon
     * level from it.
     */
    static void showAverage()
    {
        // While the readings panel is up the header shows a reading time, so no average is
        // written.
        if (!MapFragment.panelVisible)
        {
            int count;
            float total;
            synchronized (MapFragment.primaryMarkers)
            {
                count = 0;
                total = 0.0F;
                for (MarkerEntry markerEntry : (List<MarkerEntry>) MapFragment.primaryMarkers)
                {
                    // Markers without a value (0 from a NULL average, or -998) are left out of both
                    // count and total; sub-zero readings count. For example, 10, 20 and 0 average to 15.
                    if (markerEntry.value > -998.0F && markerEntry.value != 0.0F)
                    {
                        count++;
                        total += markerEntry.value;
                    }
                }
            }
            synchronized (MapFragment.secondaryMarkers)
            {
                for (MarkerEntry markerEntry : (List<MarkerEntry>) MapFragment.secondaryMarkers)
                {
                    if (markerEntry.value > -998.0F && markerEntry.value != 0.0F)
                    {
                        total = markerEntry.value + total;
                        count++;
                    }
                }
            }
            Log.e("Tab_Map", "total " + total);
            Log.e("Tab_Map", "denom " + count);
            Log.e("Tab_Map", "total/denom " + total / count);
            Log.e("Tab_Map", "denom/denom formatted " + MapFragment.valueFormat.format(total / count));
            if (count == 0)
            {
                // No value in the area: no average to show, and an empty icon.
                MapFragment.metricValueView.setText("");
                ((LayerDrawable) MapFragment.metricIcon.getDrawable()).getDrawable(1).setLevel(0);
                return;
            }
            // The shown number is converted per metric by LevelCalculator, while the icon level is
            // interpolated from the raw mean, mapping minValue..maxValue onto levelMin..levelMax.
            MapFragment.metricValueView.setText(MapFragment.valueFormat.format(LevelCalculator.convertValue(MapFragment.metricName, total / count, false))
                    + " " + MapFragment.context.getResources().getString(MetricsDbAdapter.getSensorUnit(MapFragment.metricName)));
            ((LayerDrawable) MapFragment.metricIcon.getDrawable()).getDrawable(1).setLevel(
                    LevelCalculator.interpolate(MapFragment.minValue, MapFragment.maxValue, MapFragment.levelMin, MapFragment.levelMax, total / count, MapFragment.logScale));
        }
    }

    /**
     * Applies the saved filters and reloads what the current view needs; returns false if any step
     * throws.
     */
    final boolean refreshMapData(boolean forceRefresh, boolean substantialChange)
    {
        // Retrieve the filtering data copies that we'll use for this operation
        MapFragment.metricName = MapFragment.metricNameSaved;
        MapFragment.whereFilter = MapFragment.whereFilterSaved;
        MapFragment.whoFilter = MapFragment.whoFilterSaved;
        MapFragment.timeRange = MapFragment.timeRangeSaved;
        MapFragment.metricTitleRes = MetricsDbAdapter.getSensorLabel(MapFragment.metricName);

        try
        {
            Log.i("Tab_Map", "Success getting projection");
            // farLeft and nearRight are the top-left and bottom-right corners of the visible
            // region.
            this.northWest = googleMap.getProjection().getVisibleRegion().farLeft;
            this.southEast = googleMap.getProjection().getVisibleRegion().nearRight;

            float zoom = this.googleMap.getCameraPosition().zoom;
            // Exact float comparison, so any zoom change, however small, counts.
            boolean zoomChanged = this.zoomLevel != zoom;
            this.zoomLevel = zoom;

            // The view counts as moved once it reaches past the padded box of the last rebuild.
            // Example: visible latitude 50 to 51 gave a padded 49.75 to 51.25; panning until the
            // top edge is 51.3 triggers a rebuild, while 51.2 does not.
            boolean screenChanged = zoomChanged || this.northWest.latitude > this.paddedMaxLat || this.northWest.longitude < this.paddedMinLng || this.southEast.latitude < this.paddedMinLat || this.southEast.longitude > this.paddedMaxLng;

            if (screenChanged || substantialChange)
            {
                double latSpan = (this.northWest.latitude - this.southEast.latitude);
                double lngSpan = (this.southEast.longitude - this.northWest.longitude);

                // Each side grows by a quarter of the span, so the box is 1.5 times the visible
                // area in each direction.
                this.paddedMinLat = this.southEast.latitude - (latSpan / 4);
                this.paddedMinLng = this.northWest.longitude - (lngSpan / 4);
                this.paddedMaxLat = this.northWest.latitude + (latSpan / 4);
                this.paddedMaxLng = this.southEast.longitude + (lngSpan / 4);

                if (MapFragment.whoFilter == 2 || MapFragment.whoFilter == 0)
                {
                    String where_clause = "";
                    // whereFilter picks a condition on the lig and pro columns; any other value,
                    // such as the default 3, leaves the clause empty.
                    if (MapFragment.whereFilter == 2)
                    {
                        where_clause = "lig<5 AND pro<1";
                    }
                    else if (MapFragment.whereFilter == 0)
                    {
                        where_clause = "lig<1200 AND pro<>0";
                    }
                    else if (MapFragment.whereFilter == 1)
                    {
                        where_clause = "lig>1200";
                    }

                    double minLat = this.paddedMinLat;
                    double minLng = this.paddedMinLng;
                    double maxLat = this.paddedMaxLat;
                    double maxLng = this.paddedMaxLng;
                    long time_range = MapFragment.timeRange;

                    // Holding the adapter's lock keeps other code that locks on it out between
                    // open and release.
                    synchronized (MetricsDbAdapter.getInstance(MapFragment.context))
                    {
                        MetricsDbAdapter.getInstance(MapFragment.context).openDatabase();

                        if (this.latScale == null)
                        {
                            // latScale is the screen height from DeviceInfo divided by its
                            // resolution times 160.
                            this.latScale = DeviceInfo.getScreenHeight(MapFragment.context) / (DeviceInfo.getScreenResolution(MapFragment.context) * 160.0F);
                        }

                        // Cell height in degrees: with latSpan 1.0, latScale 2 and gridSize 10 it
                        // is 1.0 / 20 = 0.05.
                        double latStep = latSpan / (latScale * this.gridSize);

                        if (this.lngScale == null)
                        {
                            this.lngScale = DeviceInfo.getScreenHeight(MapFragment.context) / (DeviceInfo.getScreenResolution(MapFragment.context) * 160.0F);
                        }

                        double lngStep = lngSpan / (lngScale * this.gridSize);

                        // Only readings newer than this timestamp count; the range is in
                        // milliseconds.
                        long timeOffset = System.currentTimeMillis() - time_range;

                        // Aggregates cover the padded box rather than the visible area, so small
                        // pans inside it need no rebuild.
                        MetricsDbAdapter.buildAggregates(where_clause, latStep, lngStep, minLat, minLng, maxLat, maxLng, timeOffset);

                        // Now release the db so others can use it
                        MetricsDbAdapter.getInstance(MapFragment.context).releaseDatabase();
                    }
                }

                // Weather is fetched only on a substantial change; a pan or zoom that leaves the
                // padded box rebuilds aggregates but starts neither a fetch nor a secondary loader
                // here.
                if (substantialChange)
                {
                    // Initiate a weather refresh.
                    if (MapFragment.whoFilter == 2 || MapFragment.whoFilter == 1)
                    {
                        DataCallback callback = new DataCallback(this, forceRefresh, substantialChange);
                        // The fetch covers the padded box narrowed to floats, with zoom clamped at
                        // 0 and the time range turned into a timespan by TimePickerLayout;
                        // DataCallback receives this call's flags.
                        new WeatherFetchTask(MapFragment.context, callback, (float) this.paddedMinLat, (float) this.paddedMinLng, (float) this.paddedMaxLat, (float) this.paddedMaxLng, Math.max(0, (int) this.zoomLevel),
                                TimePickerLayout.timespanFor(MapFragment.timeRange)).execute();
                    }

                }
            }
            else
            {
                // Reload the weather markers for the unchanged area
                if (MapFragment.whoFilter == 2 || MapFragment.whoFilter == 1)
                {
                    // Any previous secondary load is cancelled before a new one starts. Slot 1 is
                    // the number setMarkerFlag uses for secondaryMarkers, and the bounds are the
                    // visible area, not the padded box.
                    MapFragment.cancelLoader(this.secondaryLoader);
                    this.secondaryLoader = new MapDataLoader(this, (int) this.zoomLevel, 1, this.googleMap, forceRefresh || substantialChange, MapFragment.metricName, this.southEast.latitude, this.northWest.longitude, this.northWest.latitude, this.southEast.longitude);
                    this.secondaryLoader.execute();
                }
            }

            // Update the participants' data
            if (MapFragment.whoFilter == 2 || MapFragment.whoFilter == 0)
            {
                // Primary markers load on every successful call with who 0 or 2, whether or not
                // aggregates were rebuilt; slot 0 is the primaryMarkers slot.
                MapFragment.cancelLoader(this.primaryLoader);
                this.primaryLoader = new MapDataLoader(this, (int) this.zoomLevel, 0, this.googleMap, forceRefresh || substantialChange, MapFragment.metricName, this.southEast.latitude, this.northWest.longitude, this.northWest.latitude, this.southEast.longitude);
                this.primaryLoader.execute();
            }

            return true;
        } catch (Exception e)
        {
            // Any exception, for example a null googleMap before setupMap found one, reports
            // false; the filter fields have already been copied by then.
            return false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.setUserVisibleHint(false);
    }

    /**
     * Maps a value onto a half-turn from -45 to 135 degrees, with negatives wrapped to 315..360;
     * values above max pin to 135 and below min to 315.
     */
    static float valueToDegrees(float value, float max, float min, boolean logarithmic)
    {
        float degrees;
        if (value > max)
        {
            degrees = 135.0F;
        }
        else if (value < min)
        {
            degrees = 315.0F;
        }
        else
        {
            if (logarithmic)
            {
                // The log branch needs min and value above zero. Example: min 1, max 1000, value
                // 10 gives (1 - 0) / 3 * 180 - 45 = 15.
                degrees = (float) ((Math.log10(value) - Math.log10(min)) / (Math.log10(max) - Math.log10(min)) * 180.0 - 45.0);
            }
            else
            {
                // Example: min 0, max 100, value 50 gives 0.5 * 180 - 45 = 45; value 0 gives -45.
                degrees = (float) ((value - min) / (max - min) * 180.0 - 45.0);
            }
            // Wraps negatives into 0..360, so -45 becomes 315.
            if (degrees < 0.0F)
            {
                degrees += 360.0F;
            }
            Log.i("Tab_Map", "deg " + degrees);
        }
        return degrees;
    }

    /**
     * A null loader is skipped; otherwise both of its cancel methods are called.
     */
    static void cancelLoader(MapDataLoader loader)
    {
        if(loader != null)
        {
            loader.cancel(true);
            loader.cancel();
        }
    }

    @Override
    public void onResume()
    {
        // The back handler is registered only on screens that are not large, and onPause removes
        // it under the same test, keeping add and remove paired.
        if (!AppConfig.isLargeScreen(MapFragment.context))
        {
            MainDash.addKeyListener(this.backHandler);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (!AppConfig.isLargeScreen(MapFragment.context))
        {
            MainDash.removeKeyListener(this.backHandler);
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.activity_main, menu);
        // The shared menu is inflated with its share item removed.
        menu.removeItem(R.id.share);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // On large screens this fragment adds no options menu.
        if (!AppConfig.isLargeScreen(MapFragment.context))
        {
            setHasOptionsMenu(true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        MenuActionHandler.handle(item.getItemId(), MapFragment.context);
        // Returns false whatever MenuActionHandler did with the item.
        return false;
    }

}
