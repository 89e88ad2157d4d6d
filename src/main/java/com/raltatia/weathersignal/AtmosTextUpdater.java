/*
 * Picks one message at random from twenty providers, shows it in AtmosLayout's static message view
 * and plays a grow-in animation. An empty message gets up to two more random picks, then one pick
 * from four fallback providers; that fallback result is shown even if it is empty too. Before
 * animating, it stores the new line count in the controller's layout and derives the animation's
 * pivot height from that count.
 */
package com.raltatia.weathersignal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.raltatia.weathersignal.datacollection.DeviceInfo;

import java.util.Random;

final class AtmosTextUpdater
  implements Runnable
{
  final AtmosController parent;
  
  AtmosTextUpdater(AtmosController controller)
  {
    this.parent = controller;
  }
  
  public final void run()
  {
    TextView messageView = AtmosLayout.messageView;
    // All twenty providers are created anew on every run; each index 0..19 is equally likely, and
    // a retry can land on the same provider again.
    MessageProvider[] providers = new MessageProvider[20];
    providers[0] = new BatteryMessageProvider();
    providers[1] = new PressureTrendMessage();
    providers[2] = new ElapsedSinceMessage();
    providers[3] = new TimeOfDayMessage();
    providers[4] = new MoonPhaseMessage();
    providers[5] = new TemperatureMessage();
    providers[6] = new MagneticFluxMessage();
    providers[7] = new WeekdayMessage();
    providers[8] = new TipMessage();
    providers[9] = new HumidityMessage();
    providers[10] = new LightLevelMessage();
    providers[11] = new OpenCountMessage();
    providers[12] = new ContributionMessageProvider();
    providers[13] = new ManualReportMessageProvider();
    providers[14] = new UsageDurationMessage();
    providers[15] = new PressureMessage();
    providers[16] = new SunsetMessage();
    providers[17] = new OutdoorMessage();
    providers[18] = new SunriseMessage();
    providers[19] = new DayLengthMessage();
    Random random = new Random();
    String message = providers[random.nextInt(providers.length)].getMessage();
    // retry with another random message when the chosen one is empty
    if (message.equals("")) {
      message = providers[random.nextInt(providers.length)].getMessage();
    }
    if (message.equals("")) {
      message = providers[random.nextInt(providers.length)].getMessage();
    }
    if (message.equals(""))
    {
      // fall back to a smaller set of messages
      MessageProvider[] fallbacks = new MessageProvider[4];
      fallbacks[0] = new OpenCountMessage();
      fallbacks[1] = new ContributionMessageProvider();
      fallbacks[2] = new ManualReportMessageProvider();
      fallbacks[3] = new UsageDurationMessage();
      message = fallbacks[random.nextInt(fallbacks.length)].getMessage();
    }
    messageView.setText(message);
    // Resetting the height to WRAP_CONTENT lets the view size itself to the new text.
    ViewGroup.LayoutParams layoutParams = AtmosLayout.messageView.getLayoutParams();
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    AtmosLayout.messageView.setLayoutParams(layoutParams);
    this.parent.layout.lineCount = AtmosLayout.messageView.getLineCount();
    // Pivot height in pixels is 16 per line plus 35, scaled by the screen resolution factor; e.g.
    // 2 lines at factor 1.5 gives round((32 + 35) * 1.5) = round(100.5) = 101.
    int r = Math.round((AtmosLayout.messageView.getLineCount() * 16 + 35) * DeviceInfo.getScreenResolution(this.parent.layout.context));
    AtmosLayout.messageView.setVisibility(View.VISIBLE);
    // Alpha is held at 1 throughout, which restores full opacity if an earlier fade left the view
    // at 0.
    ObjectAnimator alpha = ObjectAnimator.ofFloat(AtmosLayout.messageView, "alpha", new float[] { 1.0F, 1.0F });
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(AtmosLayout.messageView, "scaleX", new float[] { 0.0F, 1.0F });
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(AtmosLayout.messageView, "scaleY", new float[] { 0.0F, 1.0F });
    // The text grows from zero to full size about a pivot that slides horizontally from -30 to 0
    // at the fixed height r; all five animations run together.
    ObjectAnimator pivotX = ObjectAnimator.ofFloat(AtmosLayout.messageView, "pivotX", new float[] { -30.0F, 0.0F });
    ObjectAnimator pivotY = ObjectAnimator.ofFloat(AtmosLayout.messageView, "pivotY", new float[] { r, r });
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(new Animator[] { alpha, scaleX, scaleY, pivotX, pivotY });
    animatorSet.start();
  }
}
