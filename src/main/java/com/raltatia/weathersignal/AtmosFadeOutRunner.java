/*
 * Fades AtmosLayout's static message view out and then its backdrop view, one after the other,
 * each from alpha 1 to 0 with the animator's default duration; only alpha changes, not visibility.
 */
package com.raltatia.weathersignal;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

final class AtmosFadeOutRunner
  implements Runnable
{
  final AtmosController parent;
  
  AtmosFadeOutRunner(AtmosController controller)
  {
    this.parent = controller;
  }
  
  public final void run()
  {
    ObjectAnimator messageFade = ObjectAnimator.ofFloat(AtmosLayout.messageView, "alpha", new float[] { 1.0F, 0.0F });
    ObjectAnimator backdropFade = ObjectAnimator.ofFloat(AtmosLayout.backdropView, "alpha", new float[] { 1.0F, 0.0F });
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playSequentially(new Animator[] { messageFade, backdropFade });
    animatorSet.start();
  }
}
