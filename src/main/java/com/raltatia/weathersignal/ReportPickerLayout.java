package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal picker of four weather reports: rain, no rain, snow and hail. It works like the
 * metric picker, with edge padding so any cell can be centred. reportViews, reportLabels and
 * reportValues must all have the same length.
 */
public class ReportPickerLayout extends HorizontalScrollView {

    private Context context;

    /**
     * width of a report cell
     */
    private static int reportWidth;

    // detects gestures on the picker
    GestureDetector gestureDetector;

    // value for each report option
    private int[] reportValues = new int[] { 0, 1, 2, 3
    };

    // text views for each selectable option
    TextView[] reportViews = new TextView[4];

    // keep array of strings labeling each report cell
    int[] reportLabels = new int[] { R.string.rain, R.string.no_rain, R.string.snow, R.string.hail
    };

    // keep array of ints indicating pixel width of each cell
    int[] reportWidths = new int[reportLabels.length];

    // no rain is selected by default
    int selectedIndex = 1;

    // flag for layout
    private boolean laidOut = false;

    // set once the picker is touched or the delayed scroll has run
    boolean touched = false;

    // default cell width in pixels, overwritten by the dimension on layout
    int cellWidth = 200;

    // half cell width is used to centre the selected cell
    private int halfCellWidth = 105;

    // big default padding
    int edgePadding = 2000;

    // array holding all report selection listeners
    private List selectionListeners = new ArrayList<ReportSelectionListener>();

    public ReportPickerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ReportPickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ReportPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // if not layed out already
        if (!laidOut) {

            // disable bars
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);

            // cell width
            cellWidth = (int) context.getResources().getDimension(
                    R.dimen.picker_width);

            // half cell width is used to centre the selected cell
            halfCellWidth = (int) context.getResources().getDimension(
                    R.dimen.picker_width_div2);

            // all cells exactly the same height
            int cellHeight = (int) context.getResources().getDimension(
                    R.dimen.picker_height);

            // report cell width
            reportWidth = (int) context.getResources().getDimension(
                    R.dimen.picker_width_report);

            // on layout, horizontalScrollView can only have one child
            LinearLayout l = new LinearLayout(getContext());
            l.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            l.setOrientation(LinearLayout.HORIZONTAL);
            // Guarded by laidOut because a HorizontalScrollView accepts only one child.
            addView(l);

            // initialise a view for the start padding
            TextView firstPlaceHolder = new TextView(getContext());
            firstPlaceHolder.setWidth(edgePadding);
            l.addView(firstPlaceHolder);

            // create a table cell for each report in the picker UI
            for (int i = 0; i < reportLabels.length; i++) {

                reportViews[i] = new TextView(getContext());
                reportViews[i].setText(reportLabels[i]);

                reportViews[i].setWidth(cellWidth);

                reportViews[i].setHeight(cellHeight);

                reportViews[i].setGravity(Gravity.CENTER);

                reportViews[i].setOnClickListener(new ReportClickListener(this, i));

                // add cell to layout
                l.addView(reportViews[i]);

                // stores width
                reportWidths[i] = reportViews[i].getWidth();

            }

            // add more padding to right side, so that cell can be centred
            TextView lastPlaceHolder = new TextView(getContext());
            lastPlaceHolder.setWidth(edgePadding);
            l.addView(lastPlaceHolder);

            // sets listener for touch events
            setOnTouchListener(new ReportTouchListener(this));

            // LISTEN FOR CHANGES
            gestureDetector = new GestureDetector(
                    new ReportGestureListener(this));

            invalidate();

            laidOut = true;

            // measures the cells just added
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } // end of laid out if should be

        // until the picker is touched, keep the selection centred
        if (touched == false) {

            // Centre now, then once more after 200 ms.
            this.updateSelection();
            // updates once more after a short delay
            Handler handler = new Handler();

            // The Handler binds to the thread calling onMeasure. Each measure pass before that
            // posts another run, so several can queue.
            handler.postDelayed(new ReportScrollRunnable(this), 200);

        }

    }

    /**
     * Updates selection by scrolling and making the selected cell bold.
     */
    final void updateSelection() {

        // Same centring formula as the metric picker. With the default index 1, cellWidth 200,
        // half 105 and width 600: 2000 + 200 + 105 - 300 = 2005.
        this.smoothScrollTo(edgePadding + (this.selectedIndex * cellWidth)
                + halfCellWidth - (this.getWidth() / 2), 0);

        // updates text styling
        TextView tempView;
        for (int i = 0; i < reportViews.length; i++) {

            tempView = reportViews[i];
            tempView.setTypeface(null, Typeface.NORMAL);

            tempView.setTextColor(0xff333333);

        }

        // updates selected dash tab to bold font
        TextView selectedView = reportViews[selectedIndex];
        selectedView.setTypeface(null, Typeface.BOLD);

        selectedView.setTextColor(0xff000000);

        // listeners are iterated but not called
        if (touched) {
            for (Object listen : selectionListeners) {
            }
        }

        this.invalidate();

    }

    /**
     * @return index of currently selected report
     */
    public final int getSelectedIndex() {
        // Range is 0 to 3, in label order: rain, no rain, snow, hail.
        return selectedIndex;
    }

    // METHODS TO LISTEN TO PICKER

    /**
     * Adds an object to be notifed on report selection.
     *
     * @param call
     *            the object to be notified
     */
    public final void addSelectionListener(ReportSelectionListener call) {

        // No duplicate check, and touched is not set here.
        this.selectionListeners.add(call);

    }

    /**
     * Called when the user taps or touches the picker, and by the delayed scroll: ends the
     * auto-centring in onMeasure and lets updateSelection reach the listeners.
     */
    static void setTouched(ReportPickerLayout layout) {
        layout.touched = true;
    }

}
