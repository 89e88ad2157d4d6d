package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling picker of where the readings were taken, for the map filter. values are
 * the map's where filters: 0 indoors (dim light, nothing near), 1 outdoors (bright light), 2 in a
 * pocket (dark, something near), 3 everywhere (no filter). Dragging, flinging or tapping moves the
 * wheel; the selected item is centred and bold.
 */
public class DoorsPickerLayout extends HorizontalScrollView {
	/**
	 * values, labels and items are indexed by selectedIndex and must stay the same length, 4.
	 */
	int[] values = new int[]{0, 1, 2, 3};
	// Must match values
	int[] labels = new int[]{
			R.string.indoors,
			R.string.outdoors,
			R.string.pocket,
			R.string.all_places
	};
	TextView[] items = new TextView[labels.length];

	/**
	 * Index 3 is "everywhere", no where filter.
	 */
	int selectedIndex = 3;
	private boolean initialized = false;
	/**
	 * Set once the user touches the picker. Until then every new size re-centres the selection,
	 * and listeners are notified only after it is set.
	 */
	private boolean touched = false;
	private Context context;
	int itemWidth = 200;
	private int halfItemWidth = 105;
	/**
	 * Blank views this wide sit before and after the items, so the first and last items can
	 * still be scrolled to the centre.
	 */
	int startOffset = 2000;
	private List listeners = new ArrayList();
	GestureDetector gestureDetector;

	public DoorsPickerLayout(Context context) {
		super(context);
		this.context = context;
	}

	public DoorsPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DoorsPickerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int width, int height) {
		super.onMeasure(width, height);

		// The child views are built once, on the first measure, and measured at once.
		if (!initialized) {
			setItems();
			initialized = true;
			super.onMeasure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A layout that moves or sizes the picker re-centres, once the items have their places,
		// until the user touches it.
		if (changed && !touched) {
			scrollToSelected();
		}
	}

	/**
	 * Adds a view for each item between the two blank padding views.
	 */
	private void setItems() {
		Context context = getContext();
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		itemWidth = (int) this.context.getResources().getDimension(R.dimen.picker_width);
		halfItemWidth = (int) this.context.getResources().getDimension(R.dimen.picker_width_div2);
		int itemHeight = (int) this.context.getResources().getDimension(R.dimen.picker_height);

		// A HorizontalScrollView takes one child only
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(layout);
		// start padding
		TextView view = new TextView(context);
		view.setWidth(startOffset);
		layout.addView(view);

		for (int i = 0; i < labels.length; i++) {
			view = new TextView(context);
			view.setText(labels[i]);
			view.setWidth(itemWidth);
			view.setHeight(itemHeight);
			view.setGravity(Gravity.CENTER);
			view.setOnClickListener(new DoorsPickerClickListener(this, i));
			items[i] = view;
			layout.addView(view);
		}
		// end padding
		view = new TextView(context);
		view.setWidth(startOffset);
		layout.addView(view);

		this.setOnTouchListener(new DoorsPickerTouchListener(this));
		gestureDetector = new GestureDetector(context, new DoorsPickerFlingListener(this));

		this.invalidate();
	}

	/**
	 * Centres the selected item, makes it bold and, once the user has touched the picker, tells
	 * the listeners the selected where value.
	 */
	public final void scrollToSelected() {
		int position = startOffset + this.selectedIndex * itemWidth + halfItemWidth - this.getWidth() / 2;
		this.smoothScrollTo(position, 0);
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].setTypeface(null, Typeface.NORMAL);
				items[i].setTextColor(0xFF333333);
			}
		}
		if (items[this.selectedIndex] != null) {
			items[this.selectedIndex].setTypeface(null, Typeface.BOLD);
			items[this.selectedIndex].setTextColor(Color.BLACK);
		}
		if (touched) {
			int where = values[this.selectedIndex];
			for (IndexSelectionListener listener : (List<IndexSelectionListener>) this.listeners) {
				listener.onSelected(where);
			}
		}
		this.invalidate();
	}

	/**
	 * Selects the item holding the given where value. With no match, selectedIndex stays unchanged.
	 */
	public final void selectWhere(int where) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == where) {
				selectedIndex = i;
			}
		}
		scrollToSelected();
	}

	public final void addSelectionListener(IndexSelectionListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Called by the item and touch listeners: from now on a selection is the user's and reaches
	 * the listeners.
	 */
	static void setTouched(DoorsPickerLayout picker) {
		picker.touched = true;
	}
}
