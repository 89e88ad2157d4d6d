/*
 * Turns background data collection on or off from a switch. It records the mode in AppConfig,
 * schedules or cancels the heartbeat alarm to match, and then saves the mode to "data_collection".
 */
package com.raltatia.weathersignal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.HeartbeatAlarmScheduler;

final class DataCollectionToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences.Editor editor;
    final Settings settings;

    DataCollectionToggleListener(final Settings _settings, final SharedPreferences.Editor _editor) {
        settings = _settings;
        editor = _editor;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // 2 = collection switched on, 0 = switched off
        AppConfig.setDataCollection(isChecked ? 2 : 0);
        // The branch tests the value read back from AppConfig, not isChecked. Scheduling therefore
        // follows whatever AppConfig holds after the set.
        if (AppConfig.getDataCollection() == 2) {
            HeartbeatAlarmScheduler.scheduleHeartbeat(Settings.appContext, true);
        } else {
            HeartbeatAlarmScheduler.cancelHeartbeat(Settings.appContext);
        }
        // The preference is written only after the alarm has been scheduled or cancelled.
        editor.putInt("data_collection", AppConfig.getDataCollection());
        editor.commit();
    }
}
