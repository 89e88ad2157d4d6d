package com.raltatia.weathersignal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Line graph of one sensor, the live buffer or a stored history, drawn as a polyline over a value
 * axis and a time axis. The series is held in the overview chart (a SignalChartView drawn along
 * the bottom fifth), whose band, like a pinch (ZoomScaleListener), picks the part of the time
 * axis shown above it.
 */
public final class GraphView extends View {
  /** Zoom of the time axis: 1 shows the whole series, 5 a fifth of it. */
  float scale = 1.0f;
  /** scale when the current pinch began. */
  float scaleAtStart = 1.0f;
  /** The scale last asked for by a pinch or the band, before clamping. */
  float displayScale = 1.0f;
  /** Upper bound of the zoom. */
  float maxScale = 5.0f;
  /** Pinch focus now and when the pinch began, in view pixels. */
  float focusX;
  float focusStartX;
  /** Fraction of the series at the left edge of the plot while no pinch is running. */
  float rangeStart = 0.0f;

  final SignalChartView overview;
  private final ScaleGestureDetector scaleDetector;
  /** Length of the time axis, in the timestamps' units (ms for history, slots for live). */
  private long span = 1;
  /** Sensor key of the last history, used to label the value axis in display units. */
  private String key;
  private boolean touchInBand;
  private final Path path = new Path();
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public GraphView(Context context) {
    this(context, null);
  }

  public GraphView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
    overview = new SignalChartView(context);
    overview.graph = this;
    float density = context.getResources().getDisplayMetrics().density;
    overview.strokeWidth = (int) (4 * density);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(2 * density);
    linePaint.setColor(0xFF2E435C);
    axisPaint.setColor(0xFF333333);
    axisPaint.setStrokeWidth(density);
    axisPaint.setTextSize(12 * density);
  }

  /**
   * Shows the live buffer: slot i at time i; null slots (no reading yet) are left out. yRange is
   * {bottom, top} of the value axis; rescale shows the whole buffer again.
   */
  public void setLiveData(Float[] samples, float[] yRange, boolean rescale) {
    int count = 0;
    for (Float value : samples) {
      if (value != null) {
        count++;
      }
    }
    Float[] values = new Float[count];
    Long[] timestamps = new Long[count];
    count = 0;
    for (int i = 0; i < samples.length; i++) {
      if (samples[i] != null) {
        values[count] = samples[i];
        timestamps[count] = (long) i;
        count++;
      }
    }
    setSeries(values, timestamps, 0, Math.max(samples.length - 1, 1), new float[] {yRange[0], yRange[1]}, rescale);
  }

  /**
   * Shows the rows (_id, row_tim, value) of the last intervalMs, oldest first, and closes the
   * cursor. The value axis spans the rows' lowest to highest value.
   */
  public void setHistoryData(Cursor cursor, long intervalMs, String key) {
    this.key = key;
    int count = cursor.getCount();
    Float[] values = new Float[count];
    Long[] timestamps = new Long[count];
    float[] range = new float[] {Float.MAX_VALUE, -Float.MAX_VALUE};
    int i = 0;
    while (cursor.moveToNext() && i < count) {
      timestamps[i] = cursor.getLong(1);
      values[i] = cursor.getFloat(2);
      range[0] = Math.min(range[0], values[i]);
      range[1] = Math.max(range[1], values[i]);
      i++;
    }
    cursor.close();
    if (i == 0) {
      range = new float[] {0, 1};
    }
    setSeries(values, timestamps, System.currentTimeMillis() - intervalMs, Math.max(intervalMs, 1), range, true);
  }

  /**
   * Shows the part of the series from startFraction (0..1) on, zoom times enlarged (width of the
   * whole series over the shown part), zoom held within 0.1..maxScale.
   */
  public void setRange(float startFraction, float zoom) {
    rangeStart = startFraction;
    displayScale = zoom;
    scale = Math.max(0.1f, Math.min(zoom, maxScale));
    scaleAtStart = scale;
    focusX = focusStartX;
    invalidate();
  }

  private void setSeries(Float[] values, Long[] timestamps, long timeOffset, long span, float[] bounds, boolean rescale) {
    if (bounds[1] <= bounds[0]) {
      bounds[1] = bounds[0] + 1;
    }
    this.span = span;
    overview.values = values;
    overview.timestamps = timestamps;
    overview.timeOffset = timeOffset;
    overview.bounds = bounds;
    setOverviewScales();
    if (rescale) {
      setRange(0, 1);
    }
    invalidate();
  }

  private void setOverviewScales() {
    overview.xScale = overview.getWidth() / (float) span;
    overview.yScale = overview.getHeight() / (overview.bounds[1] - overview.bounds[0]);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    int bandHeight = h / 5;
    overview.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(bandHeight, MeasureSpec.EXACTLY));
    overview.layout(0, 0, w, bandHeight);
    setOverviewScales();
  }

  private float plotLeft() {
    return axisPaint.getTextSize() * 4;
  }

  private float plotWidth() {
    return getWidth() - plotLeft();
  }

  /**
   * Fraction of the series at the plot's left edge: during a pinch, the point that was under
   * focusStartX at scaleAtStart is kept under focusX.
   */
  float visibleStart() {
    float width = plotWidth();
    if (width <= 0) {
      return rangeStart;
    }
    float start = rangeStart + (focusStartX - plotLeft()) / (width * scaleAtStart) - (focusX - plotLeft()) / (width * scale);
    return Math.max(0, Math.min(start, 1 - 1 / scale));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int bandTop = getHeight() - overview.getHeight();
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      touchInBand = event.getY() >= bandTop;
    }
    if ((touchInBand || event.getPointerCount() > 1) && getParent() != null) {
      // Keeps a surrounding pager from taking a band drag or a pinch as a page swipe.
      getParent().requestDisallowInterceptTouchEvent(true);
    }
    if (touchInBand) {
      // The band's own drag logic; it calls setRange.
      event.offsetLocation(0, -bandTop);
      overview.onTouchEvent(event);
      event.offsetLocation(0, bandTop);
      return true;
    }
    float start = visibleStart();
    scaleDetector.onTouchEvent(event);
    if (!scaleDetector.isInProgress()) {
      // Keeps where the last pinch left the plot once ZoomScaleListener.onScaleEnd has stored
      // the scale.
      rangeStart = start;
      focusX = focusStartX;
    }
    return true;
  }

  private String label(float value) {
    return SensorGraph.dec.format(key == null ? value : LevelCalculator.convertValue(key, value, true));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float textSize = axisPaint.getTextSize();
    float left = plotLeft();
    float right = getWidth();
    float top = textSize;
    float bottom = getHeight() - overview.getHeight() - textSize;
    float[] bounds = overview.bounds;

    // Axes, with the value axis' top and bottom labelled
    canvas.drawLine(left, top, left, bottom, axisPaint);
    canvas.drawLine(left, bottom, right, bottom, axisPaint);
    canvas.drawText(label(bounds[1]), 0, top + textSize / 2, axisPaint);
    canvas.drawText(label(bounds[0]), 0, bottom, axisPaint);

    Float[] values = overview.values;
    if (values == null || values.length == 0) {
      return;
    }
    float start = visibleStart();
    float xPerFraction = (right - left) * scale;
    float yPerValue = (bottom - top) / (bounds[1] - bounds[0]);
    path.reset();
    for (int i = 0; i < values.length; i++) {
      float fraction = (overview.timestamps[i] - overview.timeOffset) / (float) span;
      float x = left + (fraction - start) * xPerFraction;
      float y = bottom - (values[i] - bounds[0]) * yPerValue;
      if (i == 0) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
    }
    int saved = canvas.save();
    canvas.clipRect(left, 0, right, bottom);
    canvas.drawPath(path, linePaint);
    canvas.restoreToCount(saved);

    // The overview along the bottom, its band showing the part drawn above
    float overviewWidth = overview.getWidth();
    overview.selectedRange[0] = start * overviewWidth;
    overview.selectedRange[1] = (start + 1 / scale) * overviewWidth;
    saved = canvas.save();
    canvas.translate(0, getHeight() - overview.getHeight());
    overview.draw(canvas);
    canvas.restoreToCount(saved);
  }
}
