/*
 * Arms and cancels the repeating broadcast that triggers SendDataToServerHeartbeatReceiver.
 * Scheduling happens only while the every-nth-background-scan setting is zero or negative;
 * otherwise scheduleHeartbeat leaves any existing alarm untouched. Both methods build the same
 * explicit intent with request code 0, so cancelHeartbeat matches what scheduleHeartbeat set.
 */
package com.raltatia.weathersignal.datacollection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class HeartbeatAlarmScheduler {

    public static void scheduleHeartbeat(Context context, boolean foreground) {
        AlarmManager service = null;
        Intent intent = null;
        PendingIntent pendingIntent = null;

        service = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        if (AppConfig.getSendDataEveryNthBgScan() <= 0) {
            intent = new Intent(context, SendDataToServerHeartbeatReceiver.class);

            // The cancel removes any earlier heartbeat, so calling this again replaces the
            // schedule rather than adding a second one.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);

            // cancel any previously scheduled heartbeat
            service.cancel(pendingIntent);

            intent = new Intent(context, SendDataToServerHeartbeatReceiver.class);

            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);

            Log.i("SendDataToServerHeartBeat", "SendDataToServerHeartBeat starting");

            int sendDataPeriod = 0;

            if (foreground)
                sendDataPeriod = AppConfig.getSendDataPeriod();
            else                	
                sendDataPeriod = AppConfig.getSendDataPeriodBg();

            // The period is never shorter than the background scan period. With the defaults, the
            // foreground value of 5,000 ms becomes 3,600,000 ms.
            sendDataPeriod = Math.max(sendDataPeriod, AppConfig.getScanDataBgPeriod());

            Log.i("SendDataToServerHeartBeat", "send_data_period " + sendDataPeriod);

            // The first broadcast comes about half a second from now.
            service.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 500, sendDataPeriod, pendingIntent);
        }
    }

    public static void cancelHeartbeat(Context context) {

        AlarmManager service = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, SendDataToServerHeartbeatReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        service.cancel(pendingIntent);
    }
}
