/*
 * Keeps a TabHost and a ViewPager in step: a tab change moves the pager to that tab's index, and a
 * page change selects the matching tab. The constructor installs this object as the pager's
 * adapter and as the listener for both widgets. Each page is a fragment of the class registered
 * with its tab.
 */
package com.raltatia.weathersignal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

public final class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
  private final Context context;
  private final TabHost tabHost;
  private final ViewPager viewPager;
  private final ArrayList tabs = new ArrayList();

  
  public TabPagerAdapter(android.support.v4.app.FragmentActivity activity, TabHost tabHost, ViewPager pager) {
    super(activity.getSupportFragmentManager());
    context = activity;
    this.tabHost = tabHost;
    this.viewPager = pager;
    this.tabHost.setOnTabChangedListener(this);
    this.viewPager.setAdapter(this);
    this.viewPager.setOnPageChangeListener(this);
  }
  public final void addTab(TabHost.TabSpec tabSpec, Class cl) {
    tabSpec.setContent(new PagerTabContentFactory(context) );
    TabInfo tabInfo = new TabInfo(cl);
    // The TabInfo is appended in the same call as tabHost.addTab, so list position i and tab index
    // i name the same page; notifyDataSetChanged lets the pager see the new count.
    tabs.add(tabInfo);
    tabHost.addTab(tabSpec);
    notifyDataSetChanged(); 
  }

  @Override
  public final int getCount() {
    return tabs.size();
  }

  @Override
  public final android.support.v4.app.Fragment getItem(int position) {
    TabInfo tabInfo = (TabInfo) tabs.get(position);
    // A fragment is created by class name with no arguments, so each tab class needs a public
    // no-argument constructor.
    return android.support.v4.app.Fragment.instantiate(context, tabInfo.tabClass.getName(), null);
  }

  @Override
  public final void onTabChanged(String key) {
    int pos = tabHost.getCurrentTab();
    this.viewPager.setCurrentItem(pos);
  }

  @Override
  public final void onPageSelected(int position) {
    TabWidget widget = this.tabHost.getTabWidget();
    int oldFocusability = widget.getDescendantFocusability();
    // Descendant focus is blocked while the tab changes, so a swipe does not pull focus onto the
    // tab widget; the previous setting is then restored.
    widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    this.tabHost.setCurrentTab(position);
    widget.setDescendantFocusability(oldFocusability);
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }
}
