/*
 * Scrolls the fragment's period picker to its selected interval. SensorGraph posts this task 100
 * ms after creating its view.
 */
package com.raltatia.weathersignal;

final class ScrollToSelectedRunnable implements Runnable
{
    final SensorGraph fragment;

    ScrollToSelectedRunnable(SensorGraph fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        this.fragment.periodPickerLayout.scrollToSelected();
    }
}
