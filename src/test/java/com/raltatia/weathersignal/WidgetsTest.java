package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.SensorStateCache;
import com.raltatia.weathersignal.datacollection.WidgetBGReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ProviderWideUpdate.class)
public class WidgetsTest {

    /** On a device the widget service hands a provider-wide update to each placed instance; Robolectric's manager drops it. */
    @Implements(AppWidgetManager.class)
    public static class ProviderWideUpdate extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Rule
    public final KeepAppConfig keepAppConfig = new KeepAppConfig();

    private final Context ctx = RuntimeEnvironment.getApplication();

    // provider, its sensor, the sensor's values, the text the widget shows, the gauge key and value of its icon level,
    // its icon
    private static final Object[][] WIDGETS = {
        { WidgetProviderTemperature.class, Sensor.TYPE_AMBIENT_TEMPERATURE, new float[] { 23.4f }, "23.4°C", "amb_tem", 23.4f, R.drawable.icon_temperature_clip },
        { WidgetProviderLight.class, Sensor.TYPE_LIGHT, new float[] { 640f }, "640lux", "lig", 640f, R.drawable.icon_light_clip },
        { WidgetProviderHumidity.class, Sensor.TYPE_RELATIVE_HUMIDITY, new float[] { 61f }, "61%", "hum", 61f, R.drawable.icon_humidity_clip },
        { WidgetProviderPressure.class, Sensor.TYPE_PRESSURE, new float[] { 987.2f }, "987.2mb", "pre", 987.2f, R.drawable.icon_pressure_clip },
        { WidgetProviderMagnetic.class, Sensor.TYPE_MAGNETIC_FIELD, new float[] { 0f, 36f, 27f }, "45µT", "mag_mag", 45f, R.drawable.icon_magenetic_clip },
    };

    @Before
    @After
    public void freshProcess() {
        // The providers keep the manager they first got in a static; a new process (a new test) starts without it,
        // and the tests after this one must not get this test's manager.
        for (Object[] w : WIDGETS) {
            ReflectionHelpers.setStaticField((Class<?>) w[0], "appWidgetManager", null);
        }
    }

    @After
    public void sampleEnds() throws InterruptedException {
        // The alarm's one-off sample stops the sensors after the minimum period, on a timer nothing cancels;
        // the tests after this one must not lose their sensors to it.
        Thread.sleep(AppConfig.getMinPeriod() + 200);
    }

    @SuppressWarnings("unchecked")
    @Test
    @Config(qualifiers = "xhdpi")
    public void placedWidgetsShowTheirReadingOnTheAlarmOpenTheDashAndSwitchTheRoutine() {
        ctx.getSharedPreferences("default", 0).edit().putInt("data_collection", 0).putBoolean("cels_not_fahr", true)
                .putBoolean("mb_not_hg", true).putBoolean("rebase_pressure", false).putBoolean("use_moderator", false).commit();
        AppConfig.loadConfig(ctx);
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        int[] ids = new int[WIDGETS.length];
        for (int i = 0; i < WIDGETS.length; i++) {
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) WIDGETS[i][0];
            shadowOf(sm).addSensor(ShadowSensor.newInstance((Integer) WIDGETS[i][1]));
            ids[i] = shadowOf(awm).createWidget(provider, R.layout.widget_layout); // binds it, hands the provider UPDATE
            ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(ctx, provider)));
        }
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < WIDGETS.length; i++) {
            assertNotEquals(WIDGETS[i][3], text(awm, ids[i])); // nothing sensed yet
        }
        ScheduledAlarm alarm = widgetAlarm(am);
        assertTrue("widget routine not scheduled", alarm != null);

        shadowOf(am).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        for (Object[] w : WIDGETS) {
            Sensor sensor = sm.getDefaultSensor((Integer) w[1]);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues((float[]) w[2]).setTimestamp(1).build(), sensor);
        }
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);

        for (int i = 0; i < WIDGETS.length; i++) {
            View view = shadowOf(awm).getViewFor(ids[i]);
            assertEquals(WIDGETS[i][3], text(awm, ids[i]));
            // the text size in dimens.xml is the one shown: medium over 100, large below
            assertEquals(WIDGETS[i][3] + " size", ctx.getResources().getDimension((Float) WIDGETS[i][5] > 100 ? R.dimen.medium_text
                    : R.dimen.large_text), ((TextView) view.findViewById(R.id.widget_text)).getTextSize(), 0.01f);
            ImageView icon = view.findViewById(R.id.icon);
            assertEquals(WIDGETS[i][3] + " icon", ((Integer) WIDGETS[i][6]).intValue(), shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(WIDGETS[i][3] + " level", LevelCalculator.scaleForSensor((String) WIDGETS[i][4], (Float) WIDGETS[i][5]),
                    icon.getDrawable().getLevel());
            view.findViewById(R.id.root).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainDash.class.getName(), opened.getComponent().getClassName());
        }
        // light's log scale: the top of its range fills the icon to the top of its levels, not past it
        assertEquals(9000, LevelCalculator.scaleForSensor("lig", 100000f));

        // The last widget type gone stops the routine; the magnetic provider goes last, as the stand-in host keeps
        // its instances placed (that provider re-reads its flag from the placed ids).
        for (int i = 0; i < WIDGETS.length; i++) {
            assertTrue("routine stopped early", widgetAlarm(am) != null);
            ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                    .setComponent(new ComponentName(ctx, (Class<?>) WIDGETS[i][0])));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, widgetAlarm(am));
    }

    @Test
    public void temperatureWidgetWithoutAmbientSensorShowsTheBatteryEstimate() throws Exception {
        ctx.getSharedPreferences("default", 0).edit().putInt("data_collection", 0).putBoolean("cels_not_fahr", true)
                .putBoolean("use_moderator", false).commit();
        AppConfig.loadConfig(ctx);
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 300).putExtra("level", 80));
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        int id = shadowOf(awm).createWidget(WidgetProviderTemperature.class, R.layout.widget_layout);
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(ctx, WidgetProviderTemperature.class)));
        ShadowLooper.idleMainLooper();

        shadowOf(am).fireAlarm(widgetAlarm(am));
        // The battery is read on a java.util.Timer thread, whose sticky-intent lookup waits for the main looper.
        for (int i = 0; i < 100 && !Float.valueOf(300f).equals(SensorStateCache.getBatteryTemperature()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals("16.5°C", text(awm, id)); // 30.0 °C inside the phone: (30.0 - 30.9) * 2.3 + 18.6
    }

    private static String text(AppWidgetManager awm, int id) {
        return ((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.widget_text)).getText().toString();
    }

    private static ScheduledAlarm widgetAlarm(AlarmManager am) {
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        for (ScheduledAlarm a : alarms) {
            Intent target = shadowOf(a.operation).getSavedIntent();
            if (target.getComponent() != null && target.getComponent().getClassName().equals(WidgetBGReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }
}
