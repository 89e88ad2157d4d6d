/*
 * Supplies the pages of the sensor detail pager. Both the page fragments and the page count come
 * from static members of SensorDetailViewPager.
 */
package com.raltatia.weathersignal;

final class SensorPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    final SensorDetailViewPager pager;

    public SensorPagerAdapter(final SensorDetailViewPager detailViewPager, final android.support.v4.app.FragmentManager fm) {
        super(fm);
        pager = detailViewPager;
    }

    @Override
    public final android.support.v4.app.Fragment getItem(final int page) {
        // Each page is built by the static SensorDetailViewPager.getFragment for that index.
        return SensorDetailViewPager.getFragment(page);
    }

    @Override
    public final int getCount() {
        // The count is read on every call, so it reflects the current static pageCount.
        return SensorDetailViewPager.pageCount;
    }
}
