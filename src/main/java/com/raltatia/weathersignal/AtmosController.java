/*
 * When an animation ends, shows the temperature, activity and name texts and schedules what
 * follows. An AtmosTextUpdater runs after 2.8 s and an AtmosFadeInRunner after 4 s. An
 * AtmosFadeOutRunner is stored as the layout's hideRunnable and posted on a new layout handler, so
 * a later run can cancel it.
 */
package com.raltatia.weathersignal;

import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

final class AtmosController implements Animator.AnimatorListener {
    final AtmosLayout layout;

    AtmosController(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // All three texts are shown before the timers start.
        AtmosLayout.temperatureText.setVisibility(View.VISIBLE);
        AtmosLayout.activityText.setVisibility(View.VISIBLE);
        AtmosLayout.nameText.setVisibility(View.VISIBLE);
        // The layout makes its handler when it is built; the check guards a layout without one.
        if (layout.handler != null) {
            // Cancels a hideRunnable still pending from an earlier run, so it cannot fire before
            // the new one.
            this.layout.handler.removeCallbacks(this.layout.hideRunnable);
        }

        Handler cycleHandler = new Handler();
        cycleHandler.postDelayed(new AtmosTextUpdater(this), 2800L);
        cycleHandler.postDelayed(new AtmosFadeInRunner(this), 4000L);
        this.layout.hideRunnable = new AtmosFadeOutRunner(this);
        this.layout.handler = new Handler();
        // Example: with cycles 2 the hideRunnable waits 5000 + 2 * 4000 = 13000 ms.
        this.layout.handler.postDelayed(this.layout.hideRunnable, (long) (5000 + this.layout.cycles * 4000));
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
