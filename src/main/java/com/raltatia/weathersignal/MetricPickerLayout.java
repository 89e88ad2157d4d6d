package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltatia.weathersignal.datacollection.SensorHub;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal picker of metric cells. Padding of edgePadding on each side lets the first and last
 * cells scroll to the centre. The selected cell is centred and bold. The first key is fixed when
 * the view is constructed, from SensorHub.hasAmbientTemperature at that moment.
 */
public class MetricPickerLayout extends HorizontalScrollView {

    private Context context;

    // detects flings on the picker
    GestureDetector gestureDetector;

    /**
     * array of identifying integers for the ID of each metric picker cell
     */
    int[] metricIds = { R.id.temp, R.id.light, R.id.humidity,
            R.id.pressure, R.id.magnetic,
    };

    // key to identify each metric with

    // chooses between ambient and battery temperature for the first cell
    private String[] metricKeys = new String[] { SensorHub.hasAmbientTemperature ? "amb_tem" : "bat_tem",
            "lig", "hum", "pre",
            "mag_mag"
    };

    // text views reference as into view id array above
    TextView[] metricViews = new TextView[metricIds.length];

    // keep array of strings labeling each metric cell
    private int[] metricLabels = new int[] { R.string.amb_temp_short,
            R.string.light, R.string.humidity_short, R.string.pressure,
            R.string.magentic
    };

    // keep array of ints indicating pixel width of each cell
    int[] cellWidths = new int[metricLabels.length + 2];

    /**
     * Starts on index 2, the humidity cell, key "hum".
     */
    int selectedIndex = 2;

    private boolean laidOut = false;

    boolean touched = false;

    /**
     * Defaults only; the first onMeasure replaces both from dimension resources.
     */
    int cellWidth = 200;
    private int halfCellWidth = 105;

    // big default padding
    int edgePadding = 2000;

    private List selectionListeners = new ArrayList<StringCallback>();

    public MetricPickerLayout(Context context) {
        super(context);

        this.context = context;
    }

    public MetricPickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public MetricPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // onMeasure runs many times, so laidOut makes sure the children are built once. A
        // HorizontalScrollView throws if given a second child.
        if (!laidOut) {

            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);

            // cell width
            cellWidth = (int) context.getResources().getDimension(
                    R.dimen.picker_width);

            // half cell width is used to centre the selected cell
            halfCellWidth = (int) context.getResources().getDimension(
                    R.dimen.picker_width_div2);

            int cellHeight = (int) context.getResources().getDimension(
                    R.dimen.picker_height);

            // on layout, horizontalScrollView can only have one child
            LinearLayout l = new LinearLayout(getContext());
            l.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            l.setOrientation(LinearLayout.HORIZONTAL);
            addView(l);

            // initialise a view for the start padding
            TextView firstPlaceHolder = new TextView(getContext());
            // Start padding in pixels; the matching end padding is added after the cells.
            firstPlaceHolder.setWidth(edgePadding);
            l.addView(firstPlaceHolder);

            // create a table cell for each metric in the picker UI
            for (int i = 0; i < metricIds.length; i++) {

                metricViews[i] = new TextView(getContext());
                metricViews[i].setText(metricLabels[i]);
                metricViews[i].setWidth(cellWidth);
                metricViews[i].setHeight(cellHeight);
                metricViews[i].setGravity(Gravity.CENTER);

                metricViews[i].setOnClickListener(new MetricClickListener(this, i));

                // add cell to layout
                l.addView(metricViews[i]);

                // stores width
                cellWidths[i] = metricViews[i].getWidth();

            }

            // add more padding to right side, so that cell can be centred
            TextView lastPlaceHolder = new TextView(getContext());
            lastPlaceHolder.setWidth(edgePadding);
            l.addView(lastPlaceHolder);

            // sets touch listener on the picker
            setOnTouchListener(new MetricTouchListener(this));

            // detects flings on the picker
            gestureDetector = new GestureDetector(
                    new MetricFlingListener(this));

            invalidate();

            laidOut = true;

            // measures the cells just added
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } // end of laid out if should be

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // until the picker is touched, keep the selection centred
        if (changed && touched == false) {

            // Until then, a layout that moves or sizes the picker re-centres, so
            // the selection stays centred once the cells have their places.
            this.updateSelection();

        }

    }

    /**
     * Updates selection by scrolling and making the selected cell bold
     */
    final void updateSelection() {

        // Target x is the centre of the selected cell minus half the view width. With edgePadding
        // 2000, index 2, cellWidth 200, half 105 and width 600: 2000 + 400 + 105 - 300 = 2205.
        // This assumes every cell is cellWidth wide.
        this.smoothScrollTo(edgePadding + (this.selectedIndex * cellWidth)
                + halfCellWidth - (this.getWidth() / 2), 0);

        // updates text styling
        TextView tempView;
        for (int i = 0; i < metricViews.length; i++) {

            tempView = metricViews[i];
            tempView.setTypeface(null, Typeface.NORMAL);
            tempView.setTextColor(0xff333333);

        }

        // updates selected dash tab to bold font
        TextView selectedView = metricViews[selectedIndex];
        selectedView.setTypeface(null, Typeface.BOLD);
        selectedView.setTextColor(0xff000000);

        // calls listeners once the picker is touched
        if (touched) {

            // Listeners receive the metric key string, not the index.
            String selectedMetric = metricKeys[selectedIndex];

            for (StringCallback sel : (List<StringCallback>)
                    this.selectionListeners) {

                sel.accept(selectedMetric);
            }
        }

        this.invalidate();

    }

    // ALLOWS SCROLL TO METRIC

    /**
     * Selects particular metric
     */
    public final void selectMetric(String key) {

        for (int i = 0; i < metricKeys.length; i++) {

            // If no key matches, the selection is unchanged; if keys repeat, the last match wins.
            // This does not scroll or restyle, so callers need updateSelection afterwards.
            if (metricKeys[i].equals(key)) {

                this.selectedIndex = i;

            }

        }

    }

    // METHODS TO LISTEN TO PICKER

    /**
     * Adds an object to be notifed on metric selection
     */
    public final void addSelectionListener(StringCallback call) {

        // No duplicate check, and touched is not set here.
        this.selectionListeners.add(call);

    }

    /**
     * Called when the user taps or touches the picker: ends the auto-centring in onMeasure and
     * lets updateSelection notify the listeners.
     */
    final void setTouched() {
        this.touched = true;
    }
}
