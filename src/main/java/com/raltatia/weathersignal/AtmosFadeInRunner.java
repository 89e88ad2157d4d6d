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
  
  AtmosFadeInRunner(AtmosController paramAtmosController)
  {
    this.parent = paramAtmosController;
  }
  
  public final void run()
  {
    AtmosLayout.backdropView.setVisibility(View.VISIBLE);
    ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(AtmosLayout.backdropView, "alpha", new float[] { 0.0F, 0.0F });
    localObjectAnimator1.setDuration(0L);
    localObjectAnimator1.start();
    ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(AtmosLayout.backdropView, "alpha", new float[] { 0.0F, 1.0F });
    AnimatorSet localAnimatorSet = new AnimatorSet();
    localAnimatorSet.setDuration(350L);
    localAnimatorSet.setInterpolator(new BounceInterpolator());
    localAnimatorSet.playSequentially(new Animator[] { localObjectAnimator2 });
    localAnimatorSet.start();
  }
}
