/*
 * Pinch-zoom handler for GraphView: the zoom is the scale at the gesture's start times the span
 * ratio, kept within 0.1..5.
 */
package com.raltatia.weathersignal;

import android.util.Log;
import android.view.ScaleGestureDetector;

final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  float previousSpan;
  final GraphView view;

  ZoomScaleListener( GraphView view ) {
    this.view = view;
  }

  @Override 
  public void onScaleEnd( ScaleGestureDetector detector ) {
    // The final scale becomes the base for the next pinch.
    view.scaleAtStart = view.scale;
  }
    
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    Log.e( "GV" , "scaline1" );
    previousSpan = detector.getPreviousSpan();
    view.focusStartX = detector.getFocusX();
    view.focusX = detector.getFocusX();
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector)
  {
    Log.e( "GV" , "scaline" );
    // previousSpan is captured once at onScaleBegin, so with a base of 1 and a span growing from
    // 200 to 400 the scale is 2. displayScale keeps this value before clamping, so a tenfold pinch
    // shows 10 while scale stops at 5.
    view.scale = view.scaleAtStart * detector.getCurrentSpan() / previousSpan;
    view.displayScale = view.scale;
    // scale is held within 0.1..5.
    view.scale = Math.max( 0.1f, Math.min( view.scale, 5.0f ) );
    view.invalidate();
    return true;
  }}
