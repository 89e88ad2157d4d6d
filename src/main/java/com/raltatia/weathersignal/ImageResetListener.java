/*
 * Listens to an animation and, when it ends, sets the given ImageView back to the stored drawable
 * resource; start, repeat and cancel are ignored.
 */
package com.raltatia.weathersignal;

import android.widget.ImageView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

final class ImageResetListener
  implements Animator.AnimatorListener
{
  final AtmosLayout layout;
  private final ImageView imageView;
  private final int resId;
  
  ImageResetListener(AtmosLayout parent, ImageView imageView, int resId)
  {
    this.layout = parent;
    this.imageView = imageView;
    this.resId = resId;
  }
  
  public void onAnimationCancel(Animator animation) {}
  
  /**
   * An Animator also reports end after a cancel, so the image is reset in both cases.
   */
  public void onAnimationEnd(Animator animation)
  {
    this.imageView.setImageResource(this.resId);
  }
  
  public void onAnimationRepeat(Animator animation) {}
  
  public void onAnimationStart(Animator animation) {}
}
