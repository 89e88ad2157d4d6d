package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.raltatia.weathersignal.datacollection.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;

/**
 * The start command (README): starts the app in its host, Robolectric, from the manifest's
 * launcher intent through resume, prints the texts on the screen and saves a screenshot as
 * target/start-screen.png. It is also the test of the main window's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** The launcher activity that the manifest names, started with the launcher's intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        main.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A new process starts with no animations. A leftover from an earlier test, whose frame the
        // host's looper dropped, would stall every animation started now, the Atmos hop included.
        ValueAnimator.clearAllAnimations();
        return Robolectric.buildActivity((Class<T>) Class.forName(found.get(0).activityInfo.name), main).setup();
    }

    /** The servers the app calls point at this machine; the host's clock reads the real time. */
    static void host() {
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
                .putString("upload_url", "http://127.0.0.1:9/upload")
                .putString("screen_upload_url", "http://127.0.0.1:9/screens")
                .putString("elevation_url", "http://127.0.0.1:9/elevation")
                .putString("metrics_feed_url", "http://127.0.0.1:9/feed").commit();
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
        // a device keeps the battery's state as a sticky broadcast
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 76).putExtra("scale", 100).putExtra("temperature", 291));
    }

    /** AppConfig caches the screen size for the process, and loadConfig does not read it again. */
    static void forgetScreenSize() {
        ReflectionHelpers.setStaticField(AppConfig.class, "largeScreen", null);
    }

    @Rule
    public final KeepAppConfig keepAppConfig = new KeepAppConfig();

    @Before
    @After
    public void freshScreenSize() {
        forgetScreenSize();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the screenshot
    public void start() throws Exception {
        host();
        ActivityController<FragmentActivity> c = launch();
        FragmentActivity dash = c.get();
        assertTrue(dash instanceof MainDash);

        // tabs Dash, Map, Report: a tap on a tab turns the pager, a swipe of the pager selects the tab
        TabHost tabs = MainDash.tabHost;
        ViewPager pager = (ViewPager) dash.findViewById(R.id.pager);
        String[] labels = { "Dash", "Map", "Report" };
        Class<?>[] pages = { Tab_Dashboard.class, MapFragment.class, ReportFragment.class };
        for (int i = 2; i >= 0; i--) {
            tabs.setCurrentTab(i);
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
            assertEquals(labels[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
            assertTrue(pages[i].isInstance(dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)));
            pager.setCurrentItem((i + 1) % 3);
            ShadowLooper.idleMainLooper();
            assertEquals((i + 1) % 3, tabs.getCurrentTab());
        }
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Robolectric's TabHost shadow adds each tab's indicator view to the TabHost itself, where
        // they fill it and paint over the pages (a device puts them in the TabWidget): they are
        // taken out before the picture is drawn.
        tabs.removeViews(1, tabs.getChildCount() - 1);
        assertTrue(show(dash, new File("target/start-screen.png")).contains("Atmos"));
        c.pause().stop();
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void tabletPanes() throws Exception {
        host();
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
                .putInt("auto_readings_contr", 7).putInt("manual_reports_contr", 3).commit();
        ActivityController<FragmentActivity> c = launch();
        FragmentActivity dash = c.get();
        ViewGroup detail = (ViewGroup) dash.findViewById(R.id.detail_container);
        View pane = dash.getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment).getView();
        assertEquals(dash.getString(R.string.auto_readings_contr) + " 7", ((TextView) pane.findViewById(R.id.auto_readings_contr)).getText().toString());
        assertEquals(dash.getString(R.string.manual_reports_contr) + " 3", ((TextView) pane.findViewById(R.id.manual_reports_contr)).getText().toString());
        assertPane(dash, detail, MapFragment.class);

        pane.findViewById(R.id.row0RightStat_button).performClick();
        ShadowLooper.idleMainLooper();
        assertPane(dash, detail, ReportFragment.class);
        pane.findViewById(R.id.row0LeftStat_button).performClick();
        ShadowLooper.idleMainLooper();
        assertPane(dash, detail, MapFragment.class);
        c.pause().stop();
    }

    /** The detail pane holds the fragment, and its view is what the pane shows. */
    private static void assertPane(FragmentActivity dash, ViewGroup detail, Class<?> page) {
        android.support.v4.app.Fragment shown = dash.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(String.valueOf(shown), page.isInstance(shown));
        assertEquals(1, detail.getChildCount());
        assertTrue(shown.getView().isShown());
        assertSame(detail, shown.getView().getParent());
    }

    /** Prints the texts that show on the screen and in a dialog on top, and saves the picture. */
    static List<String> show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<String> texts = new ArrayList<>();
        java.util.function.Predicate<View> collect = v -> v instanceof TextView && ((TextView) v).length() > 0
                && v.isShown() && v.getGlobalVisibleRect(new Rect()) && !texts.add(((TextView) v).getText().toString());
        find(decor, collect);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.save();
            canvas.translate((w - top.getMeasuredWidth()) / 2f, (h - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
            find(top, collect);
        }
        for (String t : texts) {
            System.out.println("screen: " + t);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        return texts;
    }

    /** A picker's cell has its size and lies whole within the picker's scrolled window. */
    static void assertInView(View picker, TextView cell) {
        picker.computeScroll(); // as the next drawn frame does: the picker's smooth scroll has run its time
        assertTrue(cell.getText() + " measured", cell.getWidth() > 0 && cell.getHeight() > 0);
        assertTrue(cell.getText() + " in view at " + picker.getScrollX(), cell.getLeft() >= picker.getScrollX()
                && cell.getRight() <= picker.getScrollX() + picker.getWidth());
    }

    /** The first view under v, depth first, that passes the check; null when none does. */
    static View find(View v, java.util.function.Predicate<View> check) {
        if (check.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), check);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
