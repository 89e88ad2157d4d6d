package com.raltatia.weathersignal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain on/off switch. A track with a thumb: checked puts the thumb on the right over a green
 * track with the word "On" on the left, unchecked puts it on the left over a grey track with "Off"
 * on the right. A tap toggles it (SwitchToggleListener), redraws it and tells the one listener
 * added with addSwitchListener.
 */
public class CustSwitchView extends View {
   boolean checked = false;
   View.OnClickListener listener;

   private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final RectF rect = new RectF();
   private String onText;
   private String offText;
   private float density;

   public CustSwitchView(Context context) {
      super(context);
      init(context);
   }

   public CustSwitchView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   private void init(Context context) {
      this.density = context.getResources().getDisplayMetrics().density;
      this.onText = context.getResources().getString(R.string.on);
      this.offText = context.getResources().getString(R.string.off);
      this.thumbPaint.setColor(0xFFFFFFFF);
      this.textPaint.setColor(0xFFFFFFFF);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setTextSize(13 * this.density);
      this.setClickable(true);
      this.setOnClickListener(new SwitchToggleListener(this));
      this.updateView();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // 80 x 32 dp unless the layout sets the size
      setMeasuredDimension(resolveSize((int) (80 * this.density), widthMeasureSpec),
            resolveSize((int) (32 * this.density), heightMeasureSpec));
   }

   @Override
   protected void onDraw(Canvas canvas) {
      float width = getWidth();
      float height = Math.min(getHeight(), 32 * this.density);
      float top = (getHeight() - height) / 2;
      float radius = height / 2;

      this.trackPaint.setColor(this.checked ? 0xFF4CAF50 : 0xFF9E9E9E);
      this.rect.set(0, top, width, top + height);
      canvas.drawRoundRect(this.rect, radius, radius, this.trackPaint);

      float inset = 2 * this.density;
      float half = width / 2;
      if (this.checked) {
         this.rect.set(half + inset, top + inset, width - inset, top + height - inset);
      } else {
         this.rect.set(inset, top + inset, half - inset, top + height - inset);
      }
      canvas.drawRoundRect(this.rect, radius - inset, radius - inset, this.thumbPaint);

      // The word sits on the half the thumb leaves free
      float textY = top + height / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2;
      canvas.drawText(this.checked ? this.onText : this.offText, this.checked ? half / 2 : half + half / 2, textY, this.textPaint);
   }

   /**
    * Redraws the switch in its current state.
    */
   final void updateView() {
      this.setContentDescription(this.checked ? this.onText : this.offText);
      this.invalidate();
   }

   public final boolean isChecked() {
      return this.checked;
   }

   /**
    * Sets the state and redraws; the listener is not told, only a tap tells it.
    */
   public final void setChecked(boolean checked) {
      this.checked = checked;
      this.updateView();
   }

   /**
    * The switch holds one listener; a later call replaces it.
    */
   public final void addSwitchListener(View.OnClickListener listener) {
      this.listener = listener;
   }

   /**
    * Tells the listener that a tap changed the state.
    */
   final void notifySwitchListener() {
      this.listener.onClick(this);
   }
}
