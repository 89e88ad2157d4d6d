package com.raltatia.weathersignal.datacollection;

import static com.raltatia.weathersignal.datacollection.CollectionFixture.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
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
        assertEquals(Integer.valueOf(57), SensorStateCache.getCountC());

        battery(app, 12, 298); // unplugged, running down
        Thread.sleep(700);
        SensorHub.removeGlobalListener(listener);
        assertEquals(Integer.valueOf(12), SensorStateCache.getCountC());
        assertTrue(heard.toString(), heard.contains(312) && heard.contains(298));
        assertEquals("Li-ion", DeviceInfo.getBatteryTech(app)); // as the uploads send them
        assertEquals(Integer.valueOf(100), DeviceInfo.getBatteryScale(app));

        long start = System.currentTimeMillis();
        new PeriodicScanTask(app).run();
        ContentValues row = metricsRows(app, start).get(0);
        assertColumns(row, "bat_lvl", 12, "bat_tem", 298, "bat_vol", 3900, "bat_sts", 2, "bat_hlt", 2, "bat_plg", 1);
        assertAged(row, "bat_tem_age");
    }

    /**
     * The RGB and IR readings come from sysfs files that a test host never has, so only the phone
     * without them can be shown: detection clears flags a phone with them would have set.
     */
    @Test
    public void withoutTheSysfsFilesNoRgbOrIrReadingIsTaken() {
        SensorHub.hasExtraSensorOne = true;
        SensorHub.hasExtraSensorTwo = true;
        battery(app, 50, 250);
        Sensor light = addSensors(app).get(Sensor.TYPE_LIGHT);
        SensorHub.startSensors(app, false, false);
        assertFalse(SensorHub.hasExtraSensorOne);
        assertFalse(SensorHub.hasExtraSensorTwo);
        send(app, light, 3, 300f);

        long start = System.currentTimeMillis();
        new PeriodicScanTask(app).run();
        ContentValues row = metricsRows(app, start).get(0);
        assertColumns(row, "lig", 300);
        assertNull(row.getAsString("rgb_hex"));
    }
}
