/*
 * When the pager settles on a page, selects the tab at the same position in the static
 * MainDash.tabHost; scroll callbacks are ignored.
 */
package com.raltatia.weathersignal;

import android.support.v4.view.ViewPager;

final class TabPageListener implements ViewPager.OnPageChangeListener {
  final MainDash dash;

  TabPageListener( MainDash dash ) {
    this.dash = dash;
  }

  @Override
  public void onPageSelected(int position) {
    
    MainDash.tabHost.setCurrentTab(position); 
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
