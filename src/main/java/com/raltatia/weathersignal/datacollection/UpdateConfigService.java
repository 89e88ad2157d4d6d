package com.raltatia.weathersignal.datacollection;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by UpdateConfigReceiver on the alarm that AppConfig.scheduleUpdateConfig sets. The app
 * names no config server, so this reloads the settings stored in the "default" preferences and
 * reschedules the alarms whose periods come from them, as ScanDataBG.onCreate schedules them.
 */
public class UpdateConfigService extends IntentService {

    public UpdateConfigService() {
        super("UpdateConfigService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppConfig.loadConfig(this);

        // update_config_period may have changed.
        AppConfig.scheduleUpdateConfig(this);

        // send_data_period_bg and scan_data_bg_period set the heartbeat period.
        if (AppConfig.getDataCollection() >= 2) {
            HeartbeatAlarmScheduler.scheduleHeartbeat(this, false);
        }

        // widget_update_speed sets the widget alarm, which is rescheduled here when a widget is on.
        ScanDataBG.registerScreenReceivers(this);
    }
}
