package com.raltatia.weathersignal;

final class TabPageListener implements android.support.v4.view.av {
  final MainDash dash;

  TabPageListener( MainDash dash ) {
    this.dash = dash;
  }

  /**
   * Selects the tab matching the page through the static MainDash.tabHost. dash is not used.
   */
  @Override
  public void b(int position) {
    
    MainDash.tabHost.setCurrentTab(position); 
  }
}
