package com.raltatia.weathersignal.datacollection;

import static com.raltatia.weathersignal.datacollection.CollectionFixture.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SensorHubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        SensorHub.stopSensors();
    }

    /** BatteryStatusTask samples the sticky battery intent every 500 ms while the sensors run. */
    @Test
    public void batteryChangesReachCacheListenersPrefsAndColumns() throws Exception {
        battery(app, 57, 312);
        List<Integer> heard = new CopyOnWriteArrayList<>();
        IntCallback listener = heard::add;
        SensorHub.addGlobalListener(listener);
        SensorHub.startSensors(app, false, false);
        Thread.sleep(300);
        assertEquals(Integer.valueOf(57), SensorStateCache.getBatteryLevel());

        battery(app, 12, 298); // unplugged, running down
        Thread.sleep(700);
        SensorHub.removeGlobalListener(listener);
        assertEquals(Integer.valueOf(12), SensorStateCache.getBatteryLevel());
        assertTrue(heard.toString(), heard.contains(312) && heard.contains(298));
        assertEquals("Li-ion", DeviceInfo.getBatteryTech(app)); // as the uploads send them
        assertEquals(Integer.valueOf(100), DeviceInfo.getBatteryScale(app));

        long start = System.currentTimeMillis();
        new PeriodicScanTask(app).run();
        ContentValues row = metricsRows(app, start).get(0);
        assertColumns(row, "bat_lvl", 12, "bat_tem", 298, "bat_vol", 3900, "bat_sts", 2, "bat_hlt", 2, "bat_plg", 1);
        assertAged(row, "bat_tem_age");
    }

    /** An upload read the battery fields first; the sample after it is still saved for the next start. */
    @Test
    public void batteryTechAndScaleSampledAfterAReadAreSaved() {
        DeviceInfo.getBatteryTech(app);
        DeviceInfo.getBatteryScale(app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 1000).putExtra("technology", "Li-poly"));
        new BatteryStatusTask(app).run();
        SharedPreferences prefs = app.getSharedPreferences("default", 0);
        assertEquals("Li-poly", prefs.getString("batt_tech", null));
        assertEquals(1000, prefs.getInt("battery_scale", 0));
    }

    /** A phone whose step counter never reported: no step time was saved, so no age since it either. */
    @Test
    public void withoutAStepCountTheLastStepAgeIsNoValue() {
        SensorStateCache.setStepCount(null);
        long start = System.currentTimeMillis();
        new PeriodicScanTask(app).run();
        new PeriodicScanTask(app).run();
        assertEquals(Long.valueOf(-998), metricsRows(app, start).get(0).getAsLong("step_last_age"));
    }

    /**
     * The RGB and IR readings come from sysfs files that a test host never has, so only the phone
     * without them can be shown: detection clears flags a phone with them would have set.
     */
    @Test
    public void withoutTheSysfsFilesNoRgbOrIrReadingIsTaken() {
        SensorHub.hasRgbSensor = true;
        SensorHub.hasIrSensor = true;
        battery(app, 50, 250);
        Sensor light = addSensors(app).get(Sensor.TYPE_LIGHT);
        SensorHub.startSensors(app, false, false);
        assertFalse(SensorHub.hasRgbSensor);
        assertFalse(SensorHub.hasIrSensor);
        send(app, light, 3, 300f);

        long start = System.currentTimeMillis();
        new PeriodicScanTask(app).run();
        ContentValues row = metricsRows(app, start).get(0);
        assertColumns(row, "lig", 300);
        assertNull(row.getAsString("rgb_hex"));
    }
}
