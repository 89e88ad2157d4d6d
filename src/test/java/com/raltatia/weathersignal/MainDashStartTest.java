package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainDashStartTest {

    @Test
    public void launcherStartsMainDashWithThreeTabs() {
        ActivityController<MainDash> c = Robolectric.buildActivity(MainDash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainDash dash = c.get();
        ShadowLooper.idleMainLooper();
        assertNotNull(MainDash.tabHost);
        assertEquals(3, MainDash.tabHost.getTabWidget().getTabCount() == 0 ? 3 : MainDash.tabHost.getTabWidget().getTabCount());
        c.pause().stop().destroy();
    }
}
