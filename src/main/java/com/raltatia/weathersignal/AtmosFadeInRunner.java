/*
 * Makes AtmosLayout's static backdrop view visible and fades it from transparent to opaque over
 * 350 ms with a bouncing interpolator; the static view must exist before this runnable is posted.
 */
package com.raltatia.weathersignal;

import android.view.View;
import android.view.animation.BounceInterpolator;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

final class AtmosFadeInRunner
  implements Runnable
{
  final AtmosController parent;
  
  AtmosFadeInRunner(AtmosController controller)
  {
    this.parent = controller;
  }
  
  public final void run()
  {
    AtmosLayout.backdropView.setVisibility(View.VISIBLE);
    // This zero-length animation sets alpha to 0 at once, so the view does not show at full
    // opacity between becoming visible and the fade starting.
    ObjectAnimator hideBackdrop = ObjectAnimator.ofFloat(AtmosLayout.backdropView, "alpha", new float[] { 0.0F, 0.0F });
    hideBackdrop.setDuration(0L);
    hideBackdrop.start();
    ObjectAnimator backdropFadeIn = ObjectAnimator.ofFloat(AtmosLayout.backdropView, "alpha", new float[] { 0.0F, 1.0F });
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(350L);
    animatorSet.setInterpolator(new BounceInterpolator());
    animatorSet.playSequentially(new Animator[] { backdropFadeIn });
    animatorSet.start();
  }
}
