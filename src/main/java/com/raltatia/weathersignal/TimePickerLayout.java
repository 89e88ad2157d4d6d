package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling picker of time intervals.
 * Dragging left and right will move the wheel
 */

public class TimePickerLayout extends HorizontalScrollView {
	/**
	 * segmentIds, segmentLabels, intervalMillis and timespans are all indexed by
	 * selectedIndex and must stay the same length, 7.
	 */
	int [] segmentIds = new int[]{
			R.id.month,
			R.id.week,
			R.id.day,
			R.id.twelve_hour,
			R.id.hour,
			R.id.ten_min,
			R.id.now
	};
	// Must match above
	private int [] segmentLabels = new int[]{
			R.string.month,
			R.string.week,
			R.string.day,
			R.string.twelve_hour,
			R.string.hour,
			R.string.ten_min,
			R.string.now
	};
	TextView[] segmentViews = new TextView[segmentIds.length];
	int [] segmentWidths = new int[segmentIds.length];
	
	/**
	 * Names the unit for each interval rather than the interval itself. For example, 12 hours maps
	 * to "day" and 10 minutes to "hour".
	 */
	private static String[] timespans = new String[]{"week", "week", "day", "day", "hour", "hour", "hour"};
	// Must match timespans above
	private static long [] intervalMillis = new long []{
												30L * 24L * 60L * 60L * 1000L, 
												7L * 24L * 60L * 60L * 1000L, 
												24L * 60L * 60L * 1000L, 
												12L * 60L * 60L * 1000L, 
												1L * 60L * 60L * 1000L, 
												10L * 60L * 1000L, 
												0L
	};
	
	
	/**
	 * Index 2 is the 24 hour interval.
	 */
	int selectedIndex = 2;
	private boolean initialized = false;
	boolean selectionMade = false;
	private Context context;
	int itemWidth = 200;
	private int halfItemWidth = 105;
	/**
	 * Blank views this wide sit before and after the segments, so the first and last items can
	 * still be scrolled to the centre.
	 */
	int padding = 2000;
	private List listeners = new ArrayList();
	GestureDetector gestureDetector;

	/**
	 * Public constructor
	 *
	 * @param context the context to use
	 */
	public TimePickerLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Public constructor
	 *
	 * @param context the context to use
	 * @param attrs the Attribute set
	 */
	public TimePickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}



	/**
	 * Public constructor
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public TimePickerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure (int width, int height) {
		super.onMeasure(width, height);

		// The child views are built once, on the first measure, and measured at once.
		if (!initialized) {
			setItems(width, height);
			initialized = true;
			super.onMeasure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A layout that moves or sizes the picker re-centres, once the items have their places,
		// until a selection is made.
		if (changed && !selectionMade) {
			Log.e("XY", "scrollToSelected with value " + selectedIndex);
			scrollToSelected();
		} else {
			Log.e("XY", "already scrolled ");
		}
	}

	/**
	 * Dynamically adds views for each of the segments
	 *
	 * @param width the width measure spec
	 * @param height the height measure spec
	 */
	private void setItems(int width, int height) {
		Context context = getContext();
		Log.d("XY", "setItems ");
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		
		itemWidth = (int) this.context.getResources().getDimension(R.dimen.picker_width);
		halfItemWidth = (int) this.context.getResources().getDimension(R.dimen.picker_width_div2);
		int itemHeight = (int) this.context.getResources().getDimension(R.dimen.picker_height);

		Log.e("XY", "view w/h " + itemWidth + " " + itemHeight);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(layout);
		// start padding
		TextView view  = new TextView(context);
		view.setWidth(padding);
		layout.addView(view);
		
		for (int i = 0; i < segmentLabels.length; i++) {

			view = new TextView(context);
			view.setText(segmentLabels[i]);
  			view.setWidth(itemWidth);
  			view.setHeight(itemHeight);
  			view.setGravity(Gravity.CENTER);
  			segmentViews[i] = view;
			// A click clears selectionMade, and the posted run sets it again before
			// scrolling. This path and a fling notify listeners.
			final int finalI = i;
			view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedIndex = finalI;
						selectionMade = false;
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								selectionMade = true;
								scrollToSelected();
							}
						});
					}

			});
			layout.addView(view);
			segmentWidths[i] = view.getWidth();
		}
		// end padding
		view  = new TextView(getContext());
		view.setWidth(padding);
		layout.addView(view);
		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else {
					// Always slide by full units
					scrollToSelected();
					return false;
				}

			}

		});
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings slower than 200 px/s either way are ignored. A leftward fling (negative
				// velocity) moves to the next item, clamped to 0..6.
				int fling = 200;
				try {
					if (velocityX > -1 * fling && velocityX < fling ) {
						return false;
					} else if (velocityX < 0) {
						selectedIndex++;
						if (selectedIndex > segmentIds.length - 1) {
							selectedIndex = segmentIds.length - 1;
						}
					} else {
						selectedIndex--;
						if (selectedIndex < 0) {
							selectedIndex = 0;
						}
					}
					Log.e("XY", "onFling(), selectedIndex="+selectedIndex);
				} catch (Exception ex) {
					Log.e("XY", "onFling(), exception", ex);
				}
				// Setting the flag makes the re-centring notify listeners, as a tap does.
				selectionMade = true;
				scrollToSelected();
				return true;
			}
		});

		this.invalidate();
	}


	public final void scrollToSelected() {
		// Scroll so that the selected option is in the middle of the wheel
		int position = padding + this.selectedIndex * itemWidth + halfItemWidth - this.getWidth() / 2;
		this.smoothScrollTo(position, 0);
		for (int i = 0; i < segmentViews.length; i++) {
			if (segmentViews[i] != null) {
				segmentViews[i].setTypeface(null, Typeface.NORMAL);
				segmentViews[i].setTextColor(0xFF333333);
			}
		}
		if (segmentViews[this.selectedIndex] != null) {
			segmentViews[this.selectedIndex].setTypeface(null, Typeface.BOLD);
			segmentViews[this.selectedIndex].setTextColor(Color.BLACK);
		}
		// Listeners receive the interval only when selectionMade is true.
		if (selectionMade) {
			long millis = intervalMillis[this.selectedIndex];
			for (IntervalChangeListener listener : (List<IntervalChangeListener>)this.listeners) {
				listener.onIntervalSelected(millis);
				
				
			}
		}
		this.invalidate();
	}
	
	/**
	 * Scrolls once for each entry, so the final scroll shows the match. With no match,
	 * selectedIndex stays unchanged.
	 */
	public final void selectInterval(long millis) {
		for (int i =  0; i < intervalMillis.length; i++) {
			if (intervalMillis[i] == millis) {
				selectedIndex = i;
			} 
			Log.e("XY", "selected " + selectedIndex);
			try {
				scrollToSelected();
			} catch(Exception ex) {
				// Ignored
			}
		}
		
	}
	
	/**
	 * Lets the next scrollToSelected notify the listeners, as the click Runnable does.
	 */
	static void setSelectionMade(TimePickerLayout layout) {
		layout.selectionMade = true;
	}

	public final void addIntervalListener(IntervalChangeListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * An unmatched value falls back to "day". For example, 600000 ms gives "hour".
	 */
	public static String timespanFor(long millis) {
		
		for (int i = 0; i < intervalMillis.length; i++) {
			if (intervalMillis[i] == millis) {
				return timespans[i];
			} 
		}
		return "day";
		
	}

}
