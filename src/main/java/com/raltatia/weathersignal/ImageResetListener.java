package com.raltatia.weathersignal;

import android.widget.ImageView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

final class ImageResetListener
  implements Animator.AnimatorListener
{
  final AtmosLayout layout;
  private final ImageView imageView;
  private final int resId;
  
  ImageResetListener(AtmosLayout parent, ImageView paramImageView, int paramInt)
  {
    this.layout = parent;
    this.imageView = paramImageView;
    this.resId = paramInt;
  }
  
  public void onAnimationCancel(Animator paramAnimator) {}
  
  public void onAnimationEnd(Animator paramAnimator)
  {
    this.imageView.setImageResource(this.resId);
  }
  
  public void onAnimationRepeat(Animator paramAnimator) {}
  
  public void onAnimationStart(Animator paramAnimator) {}
}
