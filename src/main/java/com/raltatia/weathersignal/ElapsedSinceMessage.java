/*
 * Builds a message saying how long it has been since one of four events, picked at random. A flat
 * array stores each event as seven entries: minute, hour, day of month, month, year, time-zone id
 * and text. Two entries use the current zone and the current year, so their times are rebuilt on
 * each call. The chosen fields go into an android Time in the event's own zone, are converted to
 * epoch millis, and the gap to now is formatted compactly.
 */
package com.raltatia.weathersignal;

import android.text.format.Time;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.DurationFormatter;

import java.util.Random;

/**
 * Fun comment on the time since various events.
 */
final class ElapsedSinceMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String message = "";

        long install = AppConfig.getInstallTime();

        long now = System.currentTimeMillis();

        // The current zone and year fill the two event entries that are relative to the device.
        String tz = Time.getCurrentTimezone();
        Time today = new Time();
        today.setToNow();
        int year = today.year;

        int y = 2000;

        // minute, hour, day of month, month, year, TimeZone(must be string), string for event

        Object[] historicalEvents = new Object[] { 0, 0, 1, 0, y, tz,
                "the turn of the millenium.", 18, 4, 20, 6, 1969, "EDT",
                "Neil Armstrong walked on the Moon.", 0, 15, 8, 5, 2013, "GMT",
                "WeatherSignal launched.", 0, 0, 1, 0, year, tz,
                "the start of this year." };

        // Pick a random event; each event takes seven entries
        int rnd = (new Random()).nextInt(Math.round(historicalEvents.length / 7)) * 7;

        // rnd is 0, 7, 14 or 21 here because the array holds 28 entries; offsets 0 to 6 then reach
        // one event's fields, and offset 5 is the zone id.
        Time eventTm = new Time((String) historicalEvents[rnd + 5]);
        // Time.set takes second, minute, hour, day of month, month and year; seconds are always 0,
        // and the month field is zero-based, so 0 means January.
        eventTm.set(0, (int) historicalEvents[rnd + 0],
                (int) historicalEvents[rnd + 1], (int) historicalEvents[rnd + 2],
                (int) historicalEvents[rnd + 3], (int) historicalEvents[rnd + 4]);
        Long eventTime = eventTm.toMillis(false);

        String eventName = (String) historicalEvents[rnd + 6];

        // The gap is measured from a fresh clock read taken after the event time is computed.
        long diff = System.currentTimeMillis() - eventTime;
        message = "It's " + DurationFormatter.formatDurationCompact(diff) + " since " + eventName;

        return message;
    }
}
