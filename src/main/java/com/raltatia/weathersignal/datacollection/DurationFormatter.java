/*
 * Turns millisecond durations into English text, either down to seconds or down to minutes, and
 * reads the device's raw time-zone offset. For each unit it takes the whole count, removes it from
 * the remainder and appends a label that is pluralised when the count exceeds one. The offset is
 * read once through Calendar and cached in a static field that both offset methods share.
 */
package com.raltatia.weathersignal.datacollection;

import android.text.format.DateUtils;

import java.util.Calendar;

public final class DurationFormatter {

    private static Integer cachedZoneIndex;
    private static Integer cachedOffsetMinutes = null;
    /**
     * Filled by whichever offset method runs first, then reused by both.
     */
    private static Integer cachedRawOffset = null;

    static
    {
        cachedZoneIndex = null;
    }

    /**
     * For example, 90,061,000 ms gives "1 day, 1 hour, 1 minute and 1 second", and 3,605,000 ms
     * gives "1 hour and 5 seconds". A comma follows a unit only when at least a minute remains
     * after it.
     */
    public static String formatDurationFull(long durationMillis) {
        StringBuffer value = new StringBuffer();

        if (durationMillis >= DateUtils.SECOND_IN_MILLIS) {
            long count = durationMillis / DateUtils.DAY_IN_MILLIS;
            if (count > 0) {
                durationMillis -= count * DateUtils.DAY_IN_MILLIS;
                value.append(count).append(" day").append(count > 1 ? "s" : "").append(
                    durationMillis >= DateUtils.MINUTE_IN_MILLIS ? ", " : "");
            }
            count = durationMillis / DateUtils.HOUR_IN_MILLIS;
            if (count > 0) {
                durationMillis -= count * DateUtils.HOUR_IN_MILLIS;
                value.append(count).append(" hour").append(count > 1 ? "s" : "").append(
                    durationMillis >= DateUtils.MINUTE_IN_MILLIS ? ", " : "");
            }
            count = durationMillis / DateUtils.MINUTE_IN_MILLIS;
            if (count > 0) {
                durationMillis -= count * DateUtils.MINUTE_IN_MILLIS;
                value.append(count).append(" minute").append(count > 1 ? "s" : "");
            }
            // " and " is added only when earlier text exists and at least one whole second
            // remains, so a bare "5 seconds" gets no prefix.
            if (!(value.toString()).equals(""))
                if (durationMillis >= DateUtils.SECOND_IN_MILLIS) {
                    value.append(" and ");
                }
            count = durationMillis / DateUtils.SECOND_IN_MILLIS;
            if (count > 0) {
                value.append(count).append(" second").append(
                    count > 1 ? "s" : "");
            }

            return value.toString();
        } else {
            // Anything under one second, including zero and negative input, gives this fixed text.
            // Sub-second remainders of longer durations are dropped.
            return "0 second";
        }
    }
    
    /**
     * Stops at minutes. For example, 90,061,000 ms gives "1 day, 1 hour, 1 minute". A duration of
     * at least one second but under a minute yields an empty string.
     */
    public static String formatDurationCompact(long durationMillis) {
        StringBuffer value = new StringBuffer();

        if (durationMillis >= DateUtils.SECOND_IN_MILLIS) {
            long count = durationMillis / DateUtils.DAY_IN_MILLIS;
            if (count > 0) {
                durationMillis -= count * DateUtils.DAY_IN_MILLIS;
                value.append(count).append(" day").append(count > 1 ? "s" : "").append(
                    durationMillis >= DateUtils.MINUTE_IN_MILLIS ? ", " : "");
            }
            count = durationMillis / DateUtils.HOUR_IN_MILLIS;
            if (count > 0) {
                durationMillis -= count * DateUtils.HOUR_IN_MILLIS;
                value.append(count).append(" hour").append(count > 1 ? "s" : "").append(
                    durationMillis >= DateUtils.MINUTE_IN_MILLIS ? ", " : "");
            }
            count = durationMillis / DateUtils.MINUTE_IN_MILLIS;
            if (count > 0) {
                // The remainder is not reduced here because no seconds are written after the
                // minutes.
                value.append(count).append(" minute").append(count > 1 ? "s" : "");
            }

            return value.toString();
        } else {
            return "0 second";
        }
    }

    /**
     * ZONE_OFFSET is the zone's standard offset in milliseconds, without daylight saving. It is
     * read once, so later time-zone changes are not reflected.
     */
    public static Integer getRawZoneOffset()
    {
        if (cachedRawOffset == null)
        {
           cachedRawOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
        }

        return cachedRawOffset; 
    }

    public static Integer getZoneOffsetMinutes()
    {
        if (cachedRawOffset == null)
        {
           cachedRawOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
        }

        // The sign is flipped and the value converted to minutes. For example, a zone one hour
        // east of UTC (3,600,000 ms) gives -60.
        return -cachedRawOffset.intValue() / (60 * 1000);
    }
}
