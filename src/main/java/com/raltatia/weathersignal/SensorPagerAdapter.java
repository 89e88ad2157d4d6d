package com.raltatia.weathersignal;

/**
 * Both the pages and the page count come from static members of SensorDetailViewPager, not from
 * the pager instance held here.
 */
final class SensorPagerAdapter extends android.support.v4.a.aa {
    final SensorDetailViewPager pager;

    public SensorPagerAdapter(final SensorDetailViewPager detailViewPager, final android.support.v4.a.q fm) {
        super(fm);
        pager = detailViewPager;
    }

    @Override
    public final android.support.v4.a.f a(final int page) {
        return SensorDetailViewPager.getFragment(page);
    }

    @Override
    public final int c() {
        return SensorDetailViewPager.pageCount;
    }
}
