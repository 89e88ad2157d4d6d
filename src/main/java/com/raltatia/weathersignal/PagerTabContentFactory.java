package com.raltatia.weathersignal;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content for the TabHost's tabs when a ViewPager shows the pages: each tab gets an empty view
 * of no size, so the tabs only serve as indicators.
 */
final class PagerTabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    PagerTabContentFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
