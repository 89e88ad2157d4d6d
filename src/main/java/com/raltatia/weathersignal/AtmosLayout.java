package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.SensorHub;

import java.util.Timer;

/**
 * Atmos, the dashboard's mascot: a figure with a speech bubble that says one of the message
 * providers' texts every cycle (AtmosController, AtmosTextUpdater, AtmosFadeInRunner,
 * AtmosFadeOutRunner), leans with the phone's tilt, shows the temperature and the detected
 * activity, and has a share button for a screenshot of the dashboard. Its child views are built
 * here in code. The views that the runners reach are static, so they belong to the newest
 * instance.
 */
public class AtmosLayout extends LinearLayout {

    /** Period of the refresh tick (AtmosRefreshTask). */
    static final long REFRESH_PERIOD = 1000L;
    /** Ticks between the starts of two message cycles. */
    static final int CYCLE_TICKS = 20;

    // views the Atmos runners read
    static TextView temperatureText;
    static TextView activityText;
    static TextView nameText;
    static View backdropView;
    static TextView messageView;
    static View shareButton;
    /** Latest activity name from activity recognition (AtmosActivityListener). */
    static String statusText = "";

    /** Handler of the pending hide; AtmosController replaces it every cycle. */
    Handler handler;
    Runnable hideRunnable;
    /** Extra 4 s periods the message stays up after its first 5 s. */
    int cycles = 1;
    Context context;
    /** Line count of the message on show. */
    int lineCount;
    /** Temperature in degrees Celsius, from the ambient sensor or the battery estimate. */
    float temperature;
    /** Sideways acceleration (x axis) in m/s². */
    float accelerationX;
    /** The view captured by the share button: the whole dashboard once setRootView is called. */
    View dashboardView;

    private final ImageView mascotView;
    private final AtmosController controller;
    private Timer refreshTimer;
    private AtmosTiltListener tiltListener;
    private AtmosAmbientListener ambientListener;
    private AtmosBatteryListener batteryListener;
    private AtmosActivityListener statusListener;
    private boolean running = false;
    private int ticks = 0;
    private int temperatureBand = -1;

    public AtmosLayout(Context context) {
        this(context, null);
    }

    public AtmosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.dashboardView = this;
        this.handler = new Handler();
        this.controller = new AtmosController(this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        final float density = getResources().getDisplayMetrics().density;
        final int pad = Math.round(6 * density);
        setPadding(pad, pad, pad, pad);

        // mascot and its name
        LinearLayout mascotColumn = new LinearLayout(context);
        mascotColumn.setOrientation(VERTICAL);
        mascotColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        mascotView = new ImageView(context);
        mascotView.setImageResource(R.drawable.ic_launcher);
        int mascotSize = Math.round(56 * density);
        mascotColumn.addView(mascotView, new LinearLayout.LayoutParams(mascotSize, mascotSize));
        nameText = new TextView(context);
        nameText.setText("Atmos");
        nameText.setVisibility(INVISIBLE);
        mascotColumn.addView(nameText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mascotColumn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // speech bubble: a rounded backdrop behind the message
        FrameLayout bubble = new FrameLayout(context);
        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setColor(Color.WHITE);
        bubbleShape.setCornerRadius(10 * density);
        bubbleShape.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
        backdropView = new View(context);
        backdropView.setBackgroundDrawable(bubbleShape);
        backdropView.setVisibility(INVISIBLE);
        bubble.addView(backdropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setPadding(pad * 2, pad, pad * 2, pad);
        messageView.setVisibility(INVISIBLE);
        bubble.addView(messageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bubbleParams.setMargins(pad, 0, pad, 0);
        addView(bubble, bubbleParams);

        // temperature, activity and the share button
        LinearLayout infoColumn = new LinearLayout(context);
        infoColumn.setOrientation(VERTICAL);
        infoColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        temperatureText = new TextView(context);
        temperatureText.setVisibility(INVISIBLE);
        infoColumn.addView(temperatureText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activityText = new TextView(context);
        activityText.setVisibility(INVISIBLE);
        infoColumn.addView(activityText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageButton share = new ImageButton(context);
        share.setImageResource(android.R.drawable.ic_menu_share);
        share.setOnClickListener(new ShareScreenshotClickListener(this, false));
        shareButton = share;
        infoColumn.addView(share, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(infoColumn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The view that the share button captures (the dashboard tab's root). */
    public void setRootView(View rootView) {
        this.dashboardView = rootView;
    }

    /**
     * Registers the listeners (tilt, temperature, activity), starts the refresh tick and the
     * first message cycle. Does nothing while already running.
     */
    public void resume() {
        if (running) {
            return;
        }
        running = true;

        tiltListener = new AtmosTiltListener(this);
        SensorHub.addListener(Sensor.TYPE_ACCELEROMETER, tiltListener);
        // temperature as the gauges take it: the ambient sensor, else the battery estimate
        if (SensorHub.hasAmbientTemperature) {
            ambientListener = new AtmosAmbientListener(this);
            SensorHub.addListener(Sensor.TYPE_AMBIENT_TEMPERATURE, ambientListener);
        } else {
            batteryListener = new AtmosBatteryListener(this);
            SensorHub.addGlobalListener(batteryListener);
        }
        statusListener = new AtmosActivityListener(this);
        SensorHub.addStringListener(statusListener);

        ticks = 0;
        // A cancelled Timer cannot be rescheduled, so every resume makes a new one.
        refreshTimer = new Timer();
        refreshTimer.schedule(new AtmosRefreshTask(this, new Handler()), REFRESH_PERIOD,
                REFRESH_PERIOD);
        startCycle();
    }

    /** Undoes resume: stops the tick, drops the listeners and the pending hide. */
    public void pause() {
        if (!running) {
            return;
        }
        running = false;
        refreshTimer.cancel();
        SensorHub.removeListener(Sensor.TYPE_ACCELEROMETER, tiltListener);
        if (ambientListener != null) {
            SensorHub.removeListener(Sensor.TYPE_AMBIENT_TEMPERATURE, ambientListener);
            ambientListener = null;
        }
        if (batteryListener != null) {
            SensorHub.removeGlobalListener(batteryListener);
            batteryListener = null;
        }
        SensorHub.removeStringListener(statusListener);
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * The refresh tick, run on the UI thread by AtmosRefreshRunnable: shows the temperature and
     * activity, leans the mascot with the tilt, holds up the thermometer when the temperature
     * moves into another band, and starts a new message cycle every CYCLE_TICKS ticks.
     */
    void refresh() {
        if (!running) {
            return;
        }
        int unit = AppConfig.isCelsiusNotFahrenheit() ? R.string.temp_unit_cent
                : R.string.temp_unit_fahr;
        temperatureText.setText((AppConfig.isZeroDp() ? AllMetricsLayout.wholeNumberFormat
                : AllMetricsLayout.decimalFormat).format(
                LevelCalculator.convertValue("amb_tem", temperature, true))
                + getResources().getString(unit));
        activityText.setText(statusText == null ? "" : statusText);

        // lean against the tilt, at most 30 degrees either way
        float lean = Math.max(-30f, Math.min(30f, -accelerationX * 3f));
        ObjectAnimator leanAnimator = ObjectAnimator.ofFloat(mascotView, "rotation",
                mascotView.getRotation(), lean);
        leanAnimator.setDuration(REFRESH_PERIOD / 2);
        leanAnimator.start();

        int band = temperature < 10 ? 0 : (temperature < 25 ? 1 : 2);
        if (temperatureBand != -1 && band != temperatureBand) {
            showThermometer();
        }
        temperatureBand = band;

        ticks++;
        if (ticks % CYCLE_TICKS == 0) {
            startCycle();
        }
    }

    /** The mascot shows a thermometer at the current temperature for a moment. */
    private void showThermometer() {
        mascotView.setImageResource(R.drawable.icon_temperature_clip);
        mascotView.setImageLevel(LevelCalculator.scaleForSensor("amb_tem", temperature));
        ObjectAnimator pulse = ObjectAnimator.ofFloat(mascotView, "scaleX", 1f, 1.2f, 1f);
        pulse.setDuration(1500L);
        pulse.addListener(new ImageResetListener(this, mascotView, R.drawable.ic_launcher));
        pulse.start();
    }

    /** The mascot hops; at the end of the hop AtmosController runs the message cycle. */
    private void startCycle() {
        float hop = -12f * getResources().getDisplayMetrics().density;
        ObjectAnimator hopAnimator = ObjectAnimator.ofFloat(mascotView, "translationY", 0f, hop,
                0f);
        hopAnimator.setDuration(800L);
        hopAnimator.addListener(controller);
        hopAnimator.start();
    }
}
