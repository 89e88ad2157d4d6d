/*
 * Shows up to six metric tiles in a scroll view, each with an icon whose inner layer level tracks
 * a reading, plus value, key and unit text. The mode is fixed at construction by the liveUpdating
 * flag. In live mode startLiveUpdating fills slots in order from whichever sensors SensorHub
 * reports, registers a SensorEventCallback per slot and keeps per-slot data in parallel lists. It
 * then schedules a RefreshTimerTask on a Timer, and stopLiveUpdating cancels the timer and
 * unregisters the callbacks. In static mode initViews caches fixed views, and callers push
 * readings through updateValues.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.hardware.Sensor;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltatia.weathersignal.datacollection.AccessorySensorData;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.IntCallback;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.SensorHub;
import com.raltatia.weathersignal.datacollection.SensorEventCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class AllMetricsLayout extends ScrollView {
	/**
	 * Six slots, ordered row 1 left, row 1 right, row 2 left and so on; the same index picks a
	 * slot's entry in imageIds, statButtonIds, valueIds, keyIds and unitIds.
	 */
	private Integer[] imageIds = { 
			R.id.row1LeftImage
			, R.id.row1RightImage
			, R.id.row2LeftImage
			, R.id.row2RightImage
			, R.id.row3LeftImage
			, R.id.row3RightImage };
	/**
	 * Left at package access because the static updateDisplayedValues reads it through a layout
	 * reference.
	 */
	Integer[] statButtonIds = { 
			R.id.row1LeftStat_button
			, R.id.row1RightStat_button
			, R.id.row2LeftStat_button
			, R.id.row2RightStat_button
			, R.id.row3LeftStat_button
			, R.id.row3RightStat_button };
	
	private Integer[] valueIds = { 
			R.id.row1LeftValue
			, R.id.row1RightValue
			, R.id.row2LeftValue
			, R.id.row2RightValue
			, R.id.row3LeftValue
			, R.id.row3RightValue };

	private Integer[] keyIds = { 
			R.id.row1LeftKey
			, R.id.row1RightKey
			, R.id.row2LeftKey
			, R.id.row2RightKey
			, R.id.row3LeftKey
			, R.id.row3RightKey };
	private Integer[] unitIds = { 
			R.id.row1LeftUnit
			, R.id.row1RightUnit
			, R.id.row2LeftUnit
			, R.id.row2RightUnit
			, R.id.row3LeftUnit
			, R.id.row3RightUnit };

 
	/**
	 * These are set only by the XML branch of initViews, each instance to its own views.
	 */
	private TextView row1LeftValue;
	private TextView row1RightValue;
	private TextView row2LeftValue;
	private TextView row2RightValue;
	private TextView row3LeftValue;
	private TextView row3RightValue;
	private TextView row1LeftUnit;
	private TextView row1RightUnit;
	private TextView row2LeftUnit;
	private TextView row2RightUnit;
	private TextView row3LeftUnit;
	private ClipDrawable row1LeftDrawable;
	private ClipDrawable row1RightDrawable;
	private ClipDrawable row2LeftDrawable;
	private ClipDrawable row3LeftDrawable;
	private RotateDrawable row2RightDrawable;

	private int lightRowCount = 0;
    private int rowCounter = 0;
	
	/**
	 * Entry i of valueViews, levelDrawables, the four bound lists, logScaleFlags and sensorNames
	 * all describe slot i, so they must stay the same length; updateDisplayedValues walks
	 * valueViews and indexes the others with the same counter.
	 */
	List valueViews = new ArrayList();
	/**
	 * One reading per slot, read by updateDisplayedValues at the slot's index.
	 */
	float[] sensorValues = new float[6];
	List levelDrawables = new ArrayList();
	List rawMinValues = new ArrayList();
	List rawMaxValues = new ArrayList();
	List scaleMaxValues = new ArrayList();
	List scaleMinValues = new ArrayList();
	List logScaleFlags = new ArrayList();
	List sensorNames = new ArrayList();

	Timer updateTimer;
    private boolean initialised;
    /**
     * The one-argument constructor never reads attributes, so it keeps this true and goes live at
     * once; the attribute constructors replace it with the XML value, which defaults to false.
     */
    private boolean liveUpdating = true;
    /**
     * listenerIds and listeners are paired with each other by index, not with slots: a slot 0
     * built without an ambient sensor adds to neither.
     */
    private List listenerIds = new ArrayList();
    private List listeners = new ArrayList();
	private IntCallback ambientTempListener;
	private boolean ambientRegistered = true;
	/**
	 * Guards start and stop so that a repeated start neither registers callbacks twice nor
	 * schedules a second Timer.
	 */
	private boolean updating = false;
	/**
	 * Starts true; reset sets it back to true and clearResetRequest sets it to false.
	 */
	boolean resetRequested = true;
	/**
	 * Buttons from addStatButton, restyled together with the six slot buttons by
	 * resetButtonBackgrounds.
	 */
	private List extraButtons = new ArrayList();
	List observers = new ArrayList();
	Context context;

	/**
	 * Inflation must come before initViews, because initViews looks up the inflated child views.
	 */
	public AllMetricsLayout(Context context) {
	    super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.all_metrics_layout, this);
        initViews();
    }
	
	
    public AllMetricsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // This must run before initViews, which branches on liveUpdating.
        readAttributes(attrs);
        LayoutInflater.from(context).inflate(R.layout.all_metrics_layout, this);
        initViews();
    }

    //-----------------------------------------------------------------------
    
    public AllMetricsLayout(Context context, AttributeSet attrs, int defStyle) {
        // Follows the same order as the two-argument constructor.
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
        LayoutInflater.from(context).inflate(R.layout.all_metrics_layout, this);
        initViews();
    }
    
    private void readAttributes(AttributeSet attrs) {
        // Reads index 0 of the styleable set; when the attribute is absent getBoolean returns
        // false, which selects static mode.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableIds.ALL_METRICS_LAYOUT);
        boolean live = arr.getBoolean(0, false);
        // recycle returns the TypedArray to the framework pool, so it may run only after the value
        // has been read.
        arr.recycle();
        liveUpdating  = live;
    }
    
    //-----------------------------------------------------------------------
    
    static DecimalFormat wholeNumberFormat = new DecimalFormat("#");
    /**
     * "#" rounds to a whole number and "#.#" keeps one decimal: 21.46 becomes "21" and "21.5"
     * respectively.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("#.#");
    
    private void initViews() {
        // Set before the live branch because startLiveUpdating returns early when this is still
        // false.
        initialised = true;
        if (liveUpdating) {
            startLiveUpdating();
        } else {
            //User has put the widget directly into XML
            hideTemperatureInfo();
            
            row1LeftValue = ((TextView) findViewById(R.id.row1LeftValue));
            row1LeftUnit = ((TextView) findViewById(R.id.row1LeftUnit));
            row1RightValue = ((TextView) findViewById(R.id.row1RightValue));
            row1RightUnit = ((TextView) findViewById(R.id.row1RightUnit));
            row2LeftValue = ((TextView) findViewById(R.id.row2LeftValue));
            row2LeftUnit = ((TextView) findViewById(R.id.row2LeftUnit));
            row2RightValue = ((TextView) findViewById(R.id.row2RightValue));
            row2RightUnit = ((TextView) findViewById(R.id.row2RightUnit));
            row3LeftValue = ((TextView) findViewById(R.id.row3LeftValue));
            row3LeftUnit = ((TextView) findViewById(R.id.row3LeftUnit));
            row3RightValue = ((TextView) findViewById(R.id.row3RightValue));
            Drawable row1LeftDrawable_outer = ((ImageView) findViewById(R.id.row1LeftImage)).getDrawable();
            // Layer 1 of each icon's LayerDrawable is the layer whose level shows the reading; the
            // casts assume the layout's drawables have exactly this shape and throw
            // ClassCastException if they do not.
            row1LeftDrawable = (ClipDrawable) ((LayerDrawable) row1LeftDrawable_outer).getDrawable(1);
            
            Drawable row1RightDrawable_outer = ((ImageView) findViewById(R.id.row1RightImage)).getDrawable();
            row1RightDrawable = (ClipDrawable) ((LayerDrawable) row1RightDrawable_outer).getDrawable(1);
            
            Drawable row2LeftDrawable_outer = ((ImageView) findViewById(R.id.row2LeftImage)).getDrawable();
            row2LeftDrawable = (ClipDrawable) ((LayerDrawable) row2LeftDrawable_outer).getDrawable(1);
            
            Drawable row2RightDrawable_outer = ((ImageView) findViewById(R.id.row2RightImage)).getDrawable();
            // The row 2 right icon rotates with its level instead of clipping.
            row2RightDrawable = (RotateDrawable) ((LayerDrawable) row2RightDrawable_outer).getDrawable(1);
            
            Drawable row3LeftDrawable_outer = ((ImageView) findViewById(R.id.row3LeftImage)).getDrawable();
            row3LeftDrawable = (ClipDrawable) ((LayerDrawable) row3LeftDrawable_outer).getDrawable(1);
        }
    }


    /**
     * Makes the info button invisible and unclickable, and also turns off the separate
     * dummy_info_click area, which would otherwise still take taps.
     */
    final void hideTemperatureInfo() {
        ((ImageView) this.findViewById(R.id.show_temperature_info_button)).setVisibility(INVISIBLE);
        ((ImageView) this.findViewById(R.id.show_temperature_info_button)).setClickable(false);
        this.findViewById(R.id.dummy_info_click).setClickable(false);
    }
    
    /**
     * Reverses the INVISIBLE state that a previous start gave to slots past the last metric used.
     */
    private void showAllRows() {
        for (int i = 0; i <  imageIds.length; i++) {
            ((ImageView)this.findViewById(imageIds[i])).setVisibility(VISIBLE);
            ((TextView)this.findViewById(valueIds[i])).setVisibility(VISIBLE);
            ((TextView)this.findViewById(keyIds[i])).setVisibility(VISIBLE);
            ((TextView)this.findViewById(unitIds[i])).setVisibility(VISIBLE);
        }
    }

    /**
     * Fills slot idx and appends one entry to every parallel list. Calls must therefore follow
     * slot order, after slot 0. When singleValue is true the readings go through SensorValueListener,
     * otherwise through MagnitudeSensorListener.
     */
    private void addMetric(Integer idx, String sensorName, int src, int rawMin, int rawMax, int scaleMin, int scaleMax, boolean logScale, int keyString, int unitString, boolean singleValue, int sensorType) {
        ImageView iw = (ImageView) this.findViewById(imageIds[idx]);
        iw.setImageResource(src);
        Drawable od = iw.getDrawable();
        // Keeps the level layer of the newly set icon; it must be read after setImageResource,
        // since the drawable changes with the resource.
        Drawable cd = ((LayerDrawable) od).getDrawable(1);

        levelDrawables.add(cd);
        rawMinValues.add(rawMin);
        rawMaxValues.add(rawMax);

        scaleMinValues.add(scaleMin);
        scaleMaxValues.add(scaleMax);

        logScaleFlags.add(Boolean.valueOf(logScale));

        TextView rv = (TextView) this.findViewById(valueIds[idx]);
        valueViews.add(rv);

        String label = getResources().getString(keyString);
        ((TextView)this.findViewById(keyIds[idx])).setText(label);

        String unit = getResources().getString(unitString);
        ((TextView)this.findViewById(unitIds[idx])).setText(unit);
        
        // listenerIds and listeners grow together here so that stopLiveUpdating can unregister
        // each callback with its matching sensor type.
        listenerIds.add(sensorType);
        
        SensorEventCallback l;
        if (singleValue) {
          l = new SensorValueListener(this, idx);
        } else {
          l = new MagnitudeSensorListener(this, idx);  
        }
   
        SensorHub.addListener(sensorType, l);
        listeners.add(l);
        sensorNames.add(sensorName );
                
        Button b = (Button) this.findViewById(statButtonIds[idx]);
        // The click listener is bound to both the sensor name and the label shown in the key view.
        View.OnClickListener ocl = createClickListener(sensorName, label);
        b.setOnClickListener(ocl);
    }

    /**
     * For each filled slot, formats the display-converted reading with zero or one decimal and
     * sets the level layer from the interpolated reading, using that slot's scale bounds, raw
     * bounds and log flag.
     */
    static void updateDisplayedValues(AllMetricsLayout layout) {
        int i = 0;
        for (TextView rv : (List<TextView>) layout.valueViews) {
            rv.setText((AppConfig.isZeroDp() ? wholeNumberFormat : decimalFormat)
                    .format(LevelCalculator.convertValue((String) layout.sensorNames.get(i), layout.sensorValues[i], true)));
            ((Drawable) layout.levelDrawables.get(i)).setLevel(LevelCalculator.interpolate(
                    ((Integer) layout.scaleMinValues.get(i)).intValue(),
                    ((Integer) layout.scaleMaxValues.get(i)).intValue(),
                    ((Integer) layout.rawMinValues.get(i)).intValue(),
                    ((Integer) layout.rawMaxValues.get(i)).intValue(),
                    layout.sensorValues[i],
                    ((Boolean) layout.logScaleFlags.get(i)).booleanValue()));
            // Accessory slots replace the single number with multi-line text in a smaller font.
            // They colour the stat button from the first six hex digits of the colour string; for
            // example "FF8000" gives argb(255, 255, 128, 0).
            if (((String) layout.sensorNames.get(i)).equalsIgnoreCase("rgb_w")) {
                rv.setTextSize(13.0F);
                rv.setText(AccessorySensorData.getRgbLine1() + "\n"
                        + AccessorySensorData.getRgbLine2() + "\n"
                        + AccessorySensorData.getRgbLine3());
                // Colour the stat button from the sensor's hex RGB value
                try {
                    ((Button) layout.findViewById(layout.statButtonIds[i])).setBackgroundColor(Color.argb(255,
                            Integer.parseInt(AccessorySensorData.getRgbHexColour().substring(0, 2), 16),
                            Integer.parseInt(AccessorySensorData.getRgbHexColour().substring(2, 4), 16),
                            Integer.parseInt(AccessorySensorData.getRgbHexColour().substring(4, 6), 16)));
                } catch (Exception e) {}
            }
            if (((String) layout.sensorNames.get(i)).equalsIgnoreCase("IR_D")) {
                rv.setTextSize(11.0F);
                rv.setText(AccessorySensorData.getIrLine1() + "\n"
                        + AccessorySensorData.getIrLine2() + "\n"
                        + AccessorySensorData.getIrLine3() + "\n"
                        + AccessorySensorData.getIrLine4());
                try {
                    ((Button) layout.findViewById(layout.statButtonIds[i])).setBackgroundColor(Color.argb(255,
                            Integer.parseInt(AccessorySensorData.getIrHexColour().substring(0, 2), 16),
                            Integer.parseInt(AccessorySensorData.getIrHexColour().substring(2, 4), 16),
                            Integer.parseInt(AccessorySensorData.getIrHexColour().substring(4, 6), 16)));
                } catch (Exception e) {}
            }
            // Advanced once per value view, keeping i aligned with the parallel lists.
            i++;
        }
    }

    /**
     * Static with package access so other classes in the package can clear the request flag.
     */
    static void clearResetRequest(AllMetricsLayout layout) {
        layout.resetRequested = false;
    }
    
    private View.OnClickListener createClickListener(String sensorName, String label) {
        // Each stat button gets its own NotifyClickListener holding this layout, the sensor name
        // and the label.
        return new NotifyClickListener(this, sensorName, label);
    }
   
    /**
     * Restores the default background on all six slot buttons and on every extra button, which
     * also removes any colour set for an accessory slot until the next refresh.
     */
    public final void resetButtonBackgrounds() {

        for(int i=0; i< statButtonIds.length; i++) {
            Button b = (Button) this.findViewById(statButtonIds[i]);
            b.setBackgroundResource(R.drawable.stat_button_sel);
        }
        
        for(Iterator i = this.extraButtons.iterator(); i.hasNext();) {
            Button nb = (Button)i.next();
            nb.setBackgroundResource(R.drawable.stat_button_sel);
        }
    }
     
    /**
     * Only records the button for background resets; no click listener is attached here.
     */
    public final void addStatButton(Button b) {
        
        this.extraButtons.add(b);
    }
    
    public final void startLiveUpdating() {

        // Constructors reach this only after initViews has set the flag, so a normal call gets
        // past this check.
        if (!this.initialised) {
            Log.d("AllMetricsLayout", "not initalised");
            return;
        }
        if (!this.updating) {
            Log.d("AllMetricsLayout", "startLiveUpdating success");

            if (AppConfig.isShowTemperatureInfoButton()) {
                TemperatureDetailClickListener infoClickListener = new TemperatureDetailClickListener(this);
                ((ImageView) this.findViewById(R.id.show_temperature_info_button)).setOnClickListener(infoClickListener);
                this.findViewById(R.id.dummy_info_click).setOnClickListener(infoClickListener);
            } else {
                hideTemperatureInfo();
            }

            // Set before the slots are built so a second call takes the "already updating" branch.
            this.updating = true;
            List enabledSensors = new ArrayList();

            // Clearing lets a restart rebuild from slot 0; without it, entries from the previous
            // run would stay ahead of the new ones and the refresh would index stale views.
            sensorNames.clear();
            listenerIds.clear();
            listeners.clear();
            valueViews.clear();
            levelDrawables.clear();
            rawMinValues.clear();
            rawMaxValues.clear();
            scaleMinValues.clear();
            scaleMaxValues.clear();
            logScaleFlags.clear();

            showAllRows();
            
            // Slot 0 always shows temperature, from the ambient sensor when the device has one.
            if (SensorHub.hasAmbientTemperature) {
        
                int units;
                if (AppConfig.isCelsiusNotFahrenheit())
                    units = R.string.temp_unit_cent;
                else {
                    units = R.string.temp_unit_fahr;
                }
                addMetric(0, "amb_tem", R.drawable.icon_temperature_clip, LevelCalculator.getOutputMin("amb_tem"), LevelCalculator.getOutputMax("amb_tem"), 0, 40, false, R.string.amb_temp, units, true, Sensor.TYPE_AMBIENT_TEMPERATURE);
        
            } else {
                // Without an ambient sensor, slot 0 is filled by hand with the same bounds and
                // labels. Readings come from a global AllMetricsBatteryListener, and nothing is
                // added to listenerIds or listeners. The stat button reports "bat_tem", while
                // display conversion still uses "amb_tem".
                ImageView iw = (ImageView) this.findViewById(imageIds[0]);
                iw.setImageResource(R.drawable.icon_temperature_clip);
                Drawable od = iw.getDrawable();
                Drawable cd = ((LayerDrawable) od).getDrawable(1);

                levelDrawables.add(cd);
                rawMinValues.add(LevelCalculator.getOutputMin("amb_tem"));
                rawMaxValues.add(LevelCalculator.getOutputMax("amb_tem"));

                scaleMinValues.add(0);
                scaleMaxValues.add(40);

                logScaleFlags.add(Boolean.valueOf(false));

                TextView rv = (TextView) this.findViewById(valueIds[0]);
                valueViews.add(rv);

                String label = getResources().getString(R.string.amb_temp);
                ((TextView)this.findViewById(keyIds[0])).setText(label);

                int units;
                if (AppConfig.isCelsiusNotFahrenheit())
                    units = R.string.temp_unit_cent;
                else
                    units = R.string.temp_unit_fahr;
                ((TextView)this.findViewById(unitIds[0])).setText(getResources().getString(units));
                sensorNames.add("amb_tem");
                ambientTempListener = new AllMetricsBatteryListener(this);
                SensorHub.addGlobalListener(ambientTempListener);
                ambientRegistered = true;
                
                Button b = (Button) this.findViewById(statButtonIds[0]);
                View.OnClickListener ocl = createClickListener("bat_tem", label);
                b.setOnClickListener(ocl);
            
            }
        
            // Starts at 1 because slot 0 is always filled; each optional metric takes the next
            // free slot, so a missing sensor moves later ones up. Slot 0 plus the five optional
            // metrics fit exactly in the six slots.
            int usedViews = 1;   
        
            //Walk through these and add rows for the ones which exist
            if (SensorHub.hasLight) {
                Log.d("AllMetricsLayout", "adding light sensor");
                this.lightRowCount = 1;
                // Light is the only metric drawn on a log scale, on a scale of 1 to 100000.
                addMetric(usedViews, "lig", R.drawable.icon_light_clip, LevelCalculator.getOutputMin("lig"), LevelCalculator.getOutputMax("lig"), 1, 100000, true, R.string.light, R.string.light_unit, true, Sensor.TYPE_LIGHT);
                usedViews++;
            }
        
            if (SensorHub.hasHumidity) {
                addMetric(usedViews, "hum", R.drawable.icon_humidity_clip, LevelCalculator.getOutputMin("hum"), LevelCalculator.getOutputMax("hum"), 0, 100, false, R.string.humidity_short, R.string.humidity_unit, true, Sensor.TYPE_RELATIVE_HUMIDITY);
                usedViews++;
            }
        
            if (SensorHub.hasPressure) {
                int units;
                if (AppConfig.isPressureInMb())
                    units = R.string.pressure_unit_mb;
                else
                    units = R.string.pressure_unit_hg;
                addMetric(usedViews, "pre", R.drawable.icon_pressure_clip, LevelCalculator.getOutputMin("pre"), LevelCalculator.getOutputMax("pre"), 950, 1050, false, R.string.pressure,
                        units, true, Sensor.TYPE_PRESSURE);
                usedViews++;
            }
        
            if (SensorHub.hasMagnetometer) {
                // Uses fixed raw bounds of 1000 and 9000 rather than LevelCalculator's, and routes
                // readings through MagnitudeSensorListener because singleValue is false.
                addMetric(usedViews, "mag_mag", R.drawable.icon_magenetic_clip, 1000, 9000, 0, 500, false, R.string.magentic, R.string.magentic_unit, false, Sensor.TYPE_MAGNETIC_FIELD);
                usedViews++;
            }
        
            if (SensorHub.hasAccelerometer) {
                // Acceleration needs both the sensor and the config switch, so a device with an
                // accelerometer can still leave it out.
                if (AppConfig.isShowAcceleration()) { 
                    enabledSensors.add("acc_mag");
                    addMetric(usedViews, "acc_mag", R.drawable.icon_acceleration_clip, LevelCalculator.getOutputMin("acc_mag"), LevelCalculator.getOutputMax("acc_mag"), 0, 25, false, R.string.acceleration, R.string.acceleration_unit , false, Sensor.TYPE_ACCELEROMETER);
                    usedViews++;
                }
            }
        
            // Hides every slot past the last one used; with only light and humidity, usedViews is
            // 3 and slots 3 to 5 are hidden.
            for (int i = usedViews; i < imageIds.length; i++) {
        
                ((ImageView) this.findViewById(imageIds[i])).setVisibility(INVISIBLE);
                ((TextView) this.findViewById(valueIds[i])).setVisibility(INVISIBLE);
                ((TextView) this.findViewById(keyIds[i])).setVisibility(INVISIBLE);
                ((TextView) this.findViewById(unitIds[i])).setVisibility(INVISIBLE);
            }
        
            // Example: graphUpdateFrequency 200 gives 5, which is clamped up to 10, for a 100 ms
            // period. graphUpdateFrequency 1 gives 1000, for a 10000 ms period. Above 1000 the
            // division gives 0, which is clamped to 10. A graphUpdateFrequency of 0 throws
            // ArithmeticException.
            int uFreq = 1000 / AppConfig.graphUpdateFrequency;
            uFreq = Math.max(uFreq, 10);
            uFreq = Math.min(uFreq, 1000);
        
            // Turns the clamped count into a period in milliseconds.
            int uInterval = uFreq * 10;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread; the Timer's own thread hands its work to it.
            Handler updater = new Handler();
            RefreshTimerTask task = new RefreshTimerTask(this, updater);
            updateTimer = new Timer();
            // The first run comes one interval after start, and later runs come every interval
            // after that.
            updateTimer.schedule(task, uInterval, uInterval);
        } else {
            Log.d("AllMetricsLayout", "already updating");
        }
    }
    
    public final void stopLiveUpdating() {
        
        // Does nothing when not updating. The parallel lists are left as they are, and the next
        // start clears them.
        if (this.updating) {
            
            this.updating = false;
            updateTimer.cancel();
            int i = 0;
            for (SensorEventCallback l :  (List<SensorEventCallback>) listeners) {
                // Each callback is removed under the sensor type stored at the same index when it
                // was added.
                SensorHub.removeListener((Integer) listenerIds.get(i), l);
                i++; 
            }
            if (this.ambientRegistered)
                SensorHub.removeGlobalListener(ambientTempListener);
        }
    }
    
    public final void reset() {
        // Only raises the flag; clearResetRequest lowers it again.
        this.resetRequested  = true;
    }

    
    /**
     * Relies on the views from the XML branch of initViews. They stay null unless this instance
     * has taken that branch. Ambient and pressure go through display conversion; the
     * other values are shown as given.
     */
    public final void updateValues(float ambient, float light, float humidity, float pressure, float magnetic) {
        DecimalFormat f;
        if (AppConfig.isZeroDp())
            f = wholeNumberFormat;
        else
            f = decimalFormat;
        row1LeftValue.setText(f.format(LevelCalculator.convertValue("amb_tem", ambient, true)));  
        // Both unit views are set again on every call, so a unit setting change appears on the
        // next update; the other unit views keep their layout text.
        row1LeftUnit.setText(MetricsDbAdapter.getSensorUnit("amb_tem"));
        row2RightUnit.setText(MetricsDbAdapter.getSensorUnit("pre"));
        // Levels here come from scaleForSensor by sensor name, rather than from the per-slot
        // bounds that live mode passes to interpolate.
        row1LeftDrawable.setLevel(LevelCalculator.scaleForSensor("amb_tem", ambient));
        
        row1RightValue.setText(f.format(light));
        row1RightDrawable.setLevel(LevelCalculator.scaleForSensor("lig", light));
        
        row2LeftValue.setText(f.format(humidity));
        row2LeftDrawable.setLevel(LevelCalculator.scaleForSensor("hum", humidity));

        row2RightValue.setText(f.format(LevelCalculator.convertValue("pre", pressure, true)));
        row2RightDrawable.setLevel(LevelCalculator.scaleForSensor("pre", pressure));

        row3LeftValue.setText(f.format(magnetic));
        row3LeftDrawable.setLevel(LevelCalculator.scaleForSensor("mag_mag", magnetic));
        // Requests a redraw so the new drawable levels are shown.
        invalidate();
    }
    
    public final void addObserver(MetricSelectedListener listener) {
        // A listener added twice is stored twice; ArrayList.remove in removeObserver takes out
        // only its first occurrence.
        this.observers.add(listener);
    }
    
    public final void removeObserver(MetricSelectedListener listener) {
        this.observers.remove(listener);
    }

 }
