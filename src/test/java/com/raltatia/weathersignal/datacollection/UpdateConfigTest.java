/*
 * Checks that the weekly config-update alarm leads to UpdateConfigService, which reschedules the
 * alarm with the period stored in preferences. The alarm is scheduled, the stored period is then
 * changed to one day, the alarm is fired and the service it started is run by hand. Last, the
 * alarm list is searched for the interval of the rescheduled alarm.
 */
package com.raltatia.weathersignal.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateConfigTest {

    @Test
    public void updateConfigAlarmStartsServiceWhichAppliesTheStoredPeriod() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AppConfig.loadConfig(app);
        AppConfig.scheduleUpdateConfig(app);
        // Freshly scheduled, its interval is AppConfig's week length.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AppConfig.getWeekMillis(), alarm.interval);

        // 86400000 ms is one day; the service reads it when it runs, not when the alarm fires.
        app.getSharedPreferences("default", 0).edit().putInt("update_config_period", 86400000).commit();
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateConfigService.class.getName(), started.getComponent().getClassName());

        // buildIntentService only creates the service, so handleIntent is what runs its work on
        // the started intent.
        Robolectric.buildIntentService(UpdateConfigService.class, started).create().handleIntent();
        long interval = -1;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms whose intent carries an action are taken as the config alarm; if none is
            // found, interval stays -1 and the assertion fails.
            if (shadowOf(a.operation).getSavedIntent().getAction() != null) {
                interval = a.interval;
            }
        }
        assertEquals(86400000L, interval);
    }
}
