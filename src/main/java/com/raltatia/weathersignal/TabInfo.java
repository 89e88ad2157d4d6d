/*
 * Holds the fragment class that TabPagerAdapter instantiates for a tab's page.
 */
package com.raltatia.weathersignal;

final class TabInfo
{
    final Class tabClass;

    TabInfo(Class cl)
    {
        tabClass = cl;
    }
}
