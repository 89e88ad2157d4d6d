/*
 * Checks DurationFormatter's full and compact renderings of millisecond durations.
 */
package com.raltatia.weathersignal.datacollection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationFormatterTest {

    @Test
    public void fullAndCompactForms() {
        // 86400000 + 3600000 + 60000 + 1000 = 90061000.
        long d = 90061000L; // 1 day, 1 h, 1 min, 1 s
        assertEquals("1 day, 1 hour, 1 minute and 1 second", DurationFormatter.formatDurationFull(d));
        assertEquals("1 day, 1 hour, 1 minute", DurationFormatter.formatDurationCompact(d));
        // 86430000 = 86400000 + 30000; the zero hour and minute parts are left out.
        assertEquals("1 day and 30 seconds", DurationFormatter.formatDurationFull(86430000L));
        // 500 ms is below one second and renders as "0 second".
        assertEquals("0 second", DurationFormatter.formatDurationCompact(500));
    }
}
