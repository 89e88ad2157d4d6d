package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.IntCallback;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.SensorEventCallback;
import com.raltatia.weathersignal.datacollection.SensorHub;

import java.text.DecimalFormat;
import java.util.Timer;

/**
 * Shows one sensor live or over a chosen interval. readings is a 120-slot buffer shifted by
 * GraphRefreshTask. Null slots mean no value yet, and min, max and average skip them.
 */
public final class SensorGraph extends SherlockFragment {
    public static String[] sensorKeys = new String[]{"bat_tem", "pre", "amb_tem", "hum", "lig", "pro", "mag_mag", "mag_x", "mag_y", "mag_z"};
    public Context context;
    Handler handler;
    int period;
	GraphView graph;
	public Resources resources;
	TimePickerLayout periodPickerLayout;
    TextView minText;
    TextView maxText;
    TextView comparison;
    TextView avgText;
    static DecimalFormat dec = new DecimalFormat("#.#");
	int refreshPeriod;
	Timer timer;
	/**
	 * Written by sensor callbacks and read on the timer thread. Null until the first reading
	 * arrives.
	 */
	Float lastReading = null;
	int period_size = 6;
	int prevVal = 0;
	/** Live refresh runs since the labels were last refreshed (SensorUpdateTask). */
	int tickCount = 0;
	/**
	 * Raised on each start of the live graph. SensorUpdateTask keeps the value of its previous run
	 * in previousMode, so its first run after a start rescales the graph.
	 */
	int currentMode = 0;
	int previousMode = 0;
    private TextView avgKey;
    private TextView maxKey;
    private TextView minKey;
    private String bufferKey = "bat_tem";
    TextView reading;
    String valueKey = "bat_tem";
    private String unit = "";
    int keyIndex = 1;
    private String measuredValue = "";
    private View view;
    private String[] sensorAbbrvs = {"temperature", "pressure", "amb_temp", "\t\t\t\t\t\thumidity", "light", "proximity",
            "magnetic_magnitude", "acceleration_magnitude"};
    Integer[] axisSteps = {5, 10, 5, 5, 10, 5, 30, 20};
    private Boolean[] probeUpdatable = {false, false, false, false, true, false, false, false};
    private Integer[] sensorTypes = {-1, 6, 13, 12, 5, 8, 2, 1};
    private Integer[] listenerKinds = {0, 1, 1, 1, 1, 1, 2, 2};
    Float[] readings = new Float[120];

    /**
     * Android recreates fragments through this constructor. That leaves valueKey at bat_tem and
     * unit and measuredValue empty.
     */
    public SensorGraph() {
    }

    public SensorGraph(String valueKey, String unit, String measuredValue){
        this.valueKey = valueKey;
        this.measuredValue = measuredValue;
        this.unit = unit;
    }

    private SensorEventCallback singleValueListener = new SingleValueListener(this);

    private SensorEventCallback vectorMagnitudeListener = new VectorMagnitudeListener(this);

    private IntCallback intValueListener = new IntValueListener(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sensor_detail, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        // container must be non-null, and its context must be an Activity.
        Activity activity = (Activity)container.getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        MainDash.setScale(metrics.density);

        this.context = container.getContext();
        resources = getResources();
        graph = (GraphView) view.findViewById(R.id.graph);
        comparison = (TextView) view.findViewById(R.id.comparison_string);
        minText = (TextView) view.findViewById(R.id.min);
        maxText = (TextView) view.findViewById(R.id.max);
        avgText = (TextView) view.findViewById(R.id.avg);
        reading = (TextView) view.findViewById(R.id.value);
        minKey = (TextView) view.findViewById(R.id.min_key);
        maxKey = (TextView) view.findViewById(R.id.max_key);
        avgKey = (TextView) view.findViewById(R.id.avg_key);



        // Calls scrollToSelected 100 ms later on this thread's looper.
        new Handler().postDelayed(new ScrollToSelectedRunnable(this),100);

        periodPickerLayout = (TimePickerLayout) view.findViewById(R.id.time_picker);
        periodPickerLayout.selectInterval(0);
        periodPickerLayout.addIntervalListener(new IntervalChangeHandler(this));


        String unitText = this.unit.equalsIgnoreCase(resources.getString(R.string.magentic_unit))?this.unit:this.unit.toUpperCase();
        ((TextView) view.findViewById(R.id.value_key)).setText((this.measuredValue.toUpperCase())+" "+unitText);
        // keyIndex is valueKey's position in MetricsDbAdapter.sensorKeys, and it then indexes
        // sensorTypes and listenerKinds. Those arrays must keep the same order.
        keyIndex = 0;
        for(String key: MetricsDbAdapter.sensorKeys){
            if(key.equals(valueKey))break;
            keyIndex++;

        }
        // The buffer is cleared only when the key changes.
        if(!bufferKey.equals(valueKey)){
            readings = new Float[120];
            bufferKey = valueKey;
        }


        // Position 0 takes raw integers. Otherwise a listenerKinds entry of 1 picks the single-value
        // listener, and any other value picks the vector magnitude one.
        if(keyIndex==0){
            SensorHub.addGlobalListener(intValueListener);
        }
        else{
            SensorHub.addListener(sensorTypes[keyIndex],(listenerKinds[keyIndex])==1?singleValueListener:vectorMagnitudeListener);
        }

        startRefreshTimer();

        return  view;
    }

	@Override
	public final void onStart() {
		super.onStart();
	}
	@Override
	public final void onResume() {
		super.onResume();
	}
	@Override
	public final void onStop() {
		super.onStop();
	}

	/*
	 * Smallest reading in the live buffer, 0 if there is none
	 */
	final float getMinReading() {
		// Starts from readings[0], which may be null. The first non-null value replaces it.
		Float min = readings[0];
		for (Float value : readings) {
			if (value != null) {
				if (min == null) {
					min = value;
				}
				if (value < min) {
					min = value;
				}
			}
		}
		return min == null ? 0.0F : min.floatValue();
	}

	/*
	 * Largest reading in the live buffer, 0 if there is none
	 */
	final float getMaxReading() {
		Float max = readings[0];
		for (Float value : readings) {
			if (value != null) {
				if (max == null) {
					max = value;
				}
				if (value > max) {
					max = value;
				}
			}
		}
		return max == null ? 0.0F : max.floatValue();
	}

	/*
	 * Mean of the readings in the live buffer, 0 if there is none
	 */
	final float getAverageReading() {
		Float sum = 0.0F;
		int count = 0;
		for (Float value : readings) {
			if (value != null) {
				if (sum == null) {
					sum = value;
				}
				sum = sum + value;
				count++;
			}
		}
		return sum == null || count == 0 ? 0.0F : sum.floatValue() / count;
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
        if(keyIndex ==0){

            SensorHub.removeGlobalListener(intValueListener);

        }
        else{

            // Must remove the same listener that onCreateView chose.
            SensorHub.removeListener(sensorTypes[keyIndex],(listenerKinds[keyIndex])==1?singleValueListener:vectorMagnitudeListener);
        }
        // timer is set by startRefreshTimer, which onCreateView calls.
        timer.cancel();
		}

	final void startRefreshTimer(){



        // Frequency is floored at 10, so the period is at most 100 ms. A frequency of 20 gives 50
        // ms.
        refreshPeriod = Math.min(1000/Math.max(AppConfig.graphUpdateFrequency, 10),1000);

		currentMode++;
		graph.setLiveData(readings,new float[]{1,2},true);
		// Ensures only one refresh timer runs at a time.
		if(timer != null){
			timer.cancel();
		}
		// Created on the calling thread. The timer task posts its UI work to this handler.
		handler = new Handler();
		GraphRefreshTask refreshTask = new GraphRefreshTask(this);
		timer = new Timer();
		timer.schedule(refreshTask, refreshPeriod, refreshPeriod);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

}
