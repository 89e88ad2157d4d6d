/*
 * Draws values against timestamps as a filled area under a line, with a translucent full-height
 * band that the user moves or resizes by touch. onMeasure records the size, resets the band and
 * builds every Paint, so onDraw depends on a measure pass having run first. values, timestamps,
 * timeOffset, bounds, xScale and yScale are only read here, and nothing is drawn while values is
 * null. Each touch or scrollBy clamps the band to the view, and touches also report it to graph as
 * a start fraction and a zoom factor.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class SignalChartView extends View {

  private static int ONE = 1;
  private static int TWO = 2;
  private static int ZERO = 0;
  
  private Matrix matrix;
  private Matrix scaleMatrix;
  GraphView graph;

  int strokeWidth;
  private Path path = new Path();
  private Paint fillPaint, linePaint, glowPaint, highlightPaint, pointPaint, labelPaint, textPaint, titlePaint;
  private int height;
  private int width;
  float rotation;

  RectF selection = new RectF();
  float lastX;

  Float[] values;
  Long[] timestamps;

  /**
   * These are pixel x positions of the band's two edges. Either may become the larger after edge
   * drags, so readers use min and abs.
   */
  float[] selectedRange = new float[] {0,0};
  long timeOffset;
  float[] bounds = new float[] {0,0};
  float xScale;
  float yScale;

  public SignalChartView(Context context) {
    super(context);
  }

  public SignalChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    setMeasuredDimension(width, height);

    this.width = width;
    this.height = height;

    selectedRange[0] = 0;
    // The band starts as the first tenth of the width, 0..40 for a 400 px view, and every measure
    // pass resets it.
    selectedRange[1] = width / 10;

    titlePaint = new Paint();
    titlePaint.setARGB(255,255,255,255);
    titlePaint.setAntiAlias(true);
    titlePaint.setFakeBoldText(true);
    
    pointPaint = new Paint();
    pointPaint.setARGB(255,255,255,255);
    pointPaint.setStyle(Paint.Style.FILL);
    pointPaint.setDither( true );
    pointPaint.setAntiAlias(true);
    pointPaint.setStrokeCap(Paint.Cap.ROUND);

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setARGB(255,250,255,250);
    linePaint.setStrokeWidth(4);
    linePaint.setDither( true );

    labelPaint = new Paint();
    labelPaint.setColor( 0x892E435C );
    labelPaint.setAntiAlias( true );
    labelPaint.setFakeBoldText( true );

    fillPaint = new Paint();
    fillPaint.setARGB(255, 0, 0, 0);
    fillPaint.setColor( 0x89DDEEDD );
    fillPaint.setAntiAlias( true );
    fillPaint.setFakeBoldText( true );
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setStrokeWidth(3);

    textPaint = new Paint();
    textPaint.setARGB(255,240,240,240);
    textPaint.setAntiAlias( true );
    textPaint.setFakeBoldText( true );
    textPaint.setTextSize(25);

    
    highlightPaint = new Paint();
    highlightPaint.setAntiAlias( true );
    highlightPaint.setARGB(150, 150,255,255);

    glowPaint = new Paint();
    glowPaint.setShader(new RadialGradient(8.0f, 8.0f, width, 0xff505050, 0xffffffff, Shader.TileMode.CLAMP));
    glowPaint.setAntiAlias( true );
    glowPaint.setFakeBoldText( true );

    scaleMatrix = new Matrix();
    matrix = new Matrix();

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  
  /**
   * This only stores the angle; super is not called, so View's own rotation is not applied.
   */
  @Override
  public void setRotation( float rotation )
  {
    this.rotation = rotation;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    canvas.save();

    // Integer division halves the width, so a strokeWidth of 5 draws 2 px lines.
    linePaint.setStrokeWidth(strokeWidth/2);
    if( values != null )
    {
      path.reset();
      // The path starts at the bottom-left, runs through every point and then to the bottom-right
      // before closing, which fills the area under the curve.
      path.moveTo( 0, height );

      for( int i = 0; i < values.length; i++ )
      {
        // Each point maps to x = (timestamp - timeOffset) * xScale and y = (bounds[1] - value) *
        // yScale, so timestamps needs at least as many entries as values. With bounds[1] 30, value
        // 20 and yScale 10, the point sits 100 px from the top.
        path.lineTo( (float)(timestamps[i] - timeOffset) * xScale,
                         (float)(bounds[1] - values[i]) * yScale
                         );
      }
      path.lineTo(width, height);
      path.close();

      canvas.drawPath(path, fillPaint);

      // n values give n - 1 segments, so a single value draws only the fill.
      for( int i = 0; i < values.length - 1; i++ )
      {
        
        float xStart = (float) (timestamps[i] - timeOffset) * xScale;
        float yStart =  (float)(bounds[1] - values[i]) * yScale;
        float xEnd = (float) (timestamps[i+1] - timeOffset) * xScale;
        float yEnd = (bounds[1] - values[i+1]) * yScale;
        canvas.drawLine( xStart, yStart, xEnd, yEnd, linePaint);
      }
      selection.bottom = height;
      selection.top = 0;
      selection.right = selectedRange[0];
      selection.left = selectedRange[1];
      canvas.drawRect(selection, highlightPaint);

      
      super.onDraw(canvas);
    }
    canvas.restore();
  }

  @Override
  public boolean onTouchEvent( MotionEvent event )
  {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // A new gesture clears lastX, so the first drag event only records a position.
      lastX = 0;
    }
    final int count = event.getPointerCount();
    for (int i = 0; i < count; i++) {
      final int id = event.getPointerId(i);
      // Only pointer ids 0 and 1 act, and the loop stops at the first pointer with a higher id.
      if( id < 2 )
      {
        float xpos = event.getX(i);
        // For a band of 100..300, middle is 200 and halfWidth is 100, so the drag zone is 150..250.
        float middle = (selectedRange[0] + selectedRange[1])/2;
        float halfWidth = (selectedRange[1] - selectedRange[0])/2;
        // the middle half of the selection drags it, elsewhere the nearest edge moves
        float min = middle - halfWidth/2;
        float max = middle + halfWidth/2;
        // The comparisons are strict, so a zero-width band has no drag zone and every touch moves
        // an edge.
        if( xpos < max && xpos > min )
        {
          // A lastX of 0 counts as no previous position.
          if( lastX > 0 )
          {
            float delta = xpos - lastX;
            selectedRange[0] += delta;
            selectedRange[1] += delta;
          }
          lastX = xpos;
        }
        else if(Math.abs(xpos - selectedRange[0]) < Math.abs(xpos - selectedRange[1]))
        {
          selectedRange[0] = xpos;
        }
        else
        {
          selectedRange[1] = xpos;
        }
      }
      else
      {
        break;
      }
    }
    clampRange();
    this.invalidate();
    // For a 400 px view and a band of 100..300 this passes 0.25 and 2, while a zero-width band
    // passes Infinity as the factor.
    graph.setRange(Math.min(selectedRange[1], selectedRange[0]) / width, width / Math.abs(selectedRange[1] - selectedRange[0]));
    return true;
  }

  private void clampRange() {
    selectedRange[0] = Math.max(selectedRange[0], 0);
    selectedRange[1] = Math.min(selectedRange[1], width);
  }

  public void scrollBy( float xpos )
  {
    // A positive xpos moves the band left. Unlike a touch, this does not report to graph.
    selectedRange[0] -= xpos;
    selectedRange[1] -= xpos;
    clampRange();
    invalidate();
  }


}
