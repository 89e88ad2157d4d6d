/*
 * Tests that drive MainDash under Robolectric the way a user would: they launch it through
 * StartApp, tap dialog buttons, menu items and views, and feed sensor events and last-known
 * locations through shadows. setUp takes the "default" preferences and sets first_use false, and
 * tearDown restores the default time zone and MainDash.lastLocation, which some tests change for
 * the whole process. Helpers find shown views by their text or by resource id name, and they idle
 * the main looper after clicks so that posted work runs before the checks. Most tests end with
 * pause, which leaves the activity where a backgrounded or finishing one would be.
 */
package com.raltatia.weathersignal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.LayerDrawable;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.DurationFormatter;
import com.raltatia.weathersignal.datacollection.SensorStateCache;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.*;

/** The main window's jobs, each started the way the user starts it (issue #5, jobs 2 to 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashJobsTest {
    /**
     * One day in milliseconds. It places install_time on either side of the one-week rating
     * threshold, and it reduces the clock to a time of day.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Read when the test instance is built, before any test changes the default, so tearDown can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    @Rule
    public final KeepAppConfig keepConfig = new KeepAppConfig();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("default", 0);
        StartApp.forgetScreenSize();
        StartApp.host();
        // Every test starts past the first-use dialog; firstUseDialogButtons sets the flag back to
        // true before it launches.
        prefs.edit().putBoolean("first_use", false).commit();
    }

    @After
    public void tearDown() {
        // process-wide state that the next test in this JVM would otherwise start from
        TimeZone.setDefault(zone);
        MainDash.lastLocation = null;
    }

    /** The shown text view (or button) of the dialog with that text; null when there is none. */
    private static View text(Dialog d, int res) {
        // The string is resolved through the dialog's own context so it matches what the dialog
        // shows. A dialog that is not showing gives null and its window is not searched.
        String t = d.getContext().getString(res);
        return d.isShowing() ? StartApp.find(d.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && t.contentEquals(((TextView) v).getText())) : null;
    }

    private static void click(Dialog d, int label) {
        // No shown view with the label gives null here, so a missing button fails the test with an
        // exception.
        text(d, label).performClick();
        // Runs anything the click posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity a) {
        // Takes the next started intent off the queue, so each call consumes one; a second check
        // of the same start would find nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static View view(View root, String id) {
        // Ids are looked up by name at run time, so the test can reach slot views such as
        // row1LeftValue by joining strings.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** The dashboard page's view (the map page holds a second gauge panel). */
    private static View dashboard(MainDash dash) {
        // Fragments in the pager are tagged android:switcher:<pager id>:<position>, so position 0
        // is the dashboard page.
        return dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
    }

    /** A tap on the options menu's item (the tabs' handlers answer false, handled or not). */
    private static void menu(Activity a, int item) {
        // Runs the item through the activity's options-menu handling without opening the menu.
        a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
    }

    @Test
    public void firstUseDialogButtons() throws Exception {
        // With first_use true before launch, MainDash shows the first-start dialog.
        prefs.edit().putBoolean("first_use", true).commit();
        ActivityController<MainDash> c = StartApp.launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(text(d, R.string.on_first_start_title));
        d.onBackPressed();
        assertTrue("not cancelable", d.isShowing());

        // Settings opens the Settings activity but leaves first_use true, so the prompt must come
        // back on the next resume.
        click(d, R.string.settings);
        assertEquals(Settings.class.getName(), started(c.get()));
        assertTrue(prefs.getBoolean("first_use", false));
        c.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog object after resume shows the prompt is built again, not re-shown.
        assertNotSame(d, again);
        // Cancel closes the dialog and finishes MainDash, and first_use still stays true.
        click(again, R.string.cancel);
        assertFalse(again.isShowing());
        assertTrue(c.get().isFinishing() && prefs.getBoolean("first_use", false));
        c.pause(); // as a finishing activity is

        // A fresh launch still sees first_use true. Of the three buttons tried, only the positive
        // one clears it and keeps the activity open.
        ActivityController<MainDash> next = StartApp.launch();
        Dialog last = ShadowDialog.getLatestDialog();
        click(last, R.string.positive_button);
        assertFalse(last.isShowing());
        assertFalse(next.get().isFinishing());
        assertFalse(prefs.getBoolean("first_use", true));
        next.pause().resume();
        // The latest dialog is still the same object after resume, so no new prompt was made.
        assertSame("not shown again", last, ShadowDialog.getLatestDialog());
        next.pause();
    }

    @Test
    public void ratingDialogAWeekAfterInstall() throws Exception {
        // install_time is set 6 and then 8 days before the real clock, so it falls on each side of
        // the week the rating prompt waits for.
        long now = new Date().getTime();
        prefs.edit().putLong("install_time", now - 6 * DAY).commit();
        StartApp.launch().pause();
        assertEquals("not before a week", null, ShadowDialog.getLatestDialog());

        prefs.edit().putLong("install_time", now - 8 * DAY).commit();
        ActivityController<MainDash> c = StartApp.launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(text(d, R.string.rate_now));
        // The positive button must open the rating link with ACTION_VIEW, show a toast, close the
        // dialog, and set rating_message_shown so the prompt is not repeated.
        click(d, R.string.positive_button);
        Intent rate = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(app.getString(R.string.link_for_rating)), rate.getData());
        assertEquals(app.getString(R.string.hope_you_like_it), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertTrue(prefs.getBoolean("rating_message_shown", false));
        c.pause().resume();
        assertSame(d, ShadowDialog.getLatestDialog());
        c.pause();
    }

    @Test
    public void backKeyOffersShortcutOnce() throws Exception {
        ActivityController<MainDash> c = StartApp.launch();
        MainDash dash = c.get();
        // onKeyDown consumes Back. Instead of finishing, MainDash shows the shortcut dialog with
        // its create_shortcut box already ticked.
        assertTrue(dash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(text(d, R.string.widget_dialogue_title));
        assertFalse(dash.isFinishing());
        assertTrue(((CheckBox) d.findViewById(R.id.create_shortcut)).isChecked());

        // Confirming with the box ticked broadcasts INSTALL_SHORTCUT with an intent for MainDash,
        // then finishes the activity.
        click(d, R.string.positive_button);
        Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("Weather Signal", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(MainDash.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertFalse(d.isShowing());
        assertTrue(dash.isFinishing());
        c.pause(); // as a finishing activity is

        ActivityController<MainDash> next = StartApp.launch();
        // Back on a later launch must not create another dialog, so the offer is made once.
        next.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame("shown once", d, ShadowDialog.getLatestDialog());
        next.pause();
    }

    @Test
    public void gaugesShowReadingsInChosenUnits() throws Exception {
        // Starts in °F, inHg and one decimal place, so the first pass checks converted values.
        prefs.edit().putBoolean("cels_not_fahr", false).putBoolean("mb_not_hg", false).putBoolean("zero_dp", false).commit();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        int[] types = { Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT, Sensor.TYPE_RELATIVE_HUMIDITY,
                Sensor.TYPE_PRESSURE, Sensor.TYPE_MAGNETIC_FIELD };
        // The order matches the slots below; the magnetic vector 30, 40, 0 has magnitude 50.
        float[][] values = { { 25 }, { 1000 }, { 62.5f }, { 1000 }, { 30, 40, 0 } };
        Sensor[] sensors = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            // The sensors are added to the shadow SensorManager before launch, so the dashboard
            // can find them.
            shadowOf(sm).addSensor(sensors[i] = ShadowSensor.newInstance(types[i]));
        }
        ActivityController<MainDash> c = StartApp.launch();
        View dash = dashboard(c.get());
        for (int i = 0; i < types.length; i++) {
            // Each event goes to the listeners registered for its sensor, with a nominal
            // timestamp.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[i])
                    .setValues(values[i]).setTimestamp(1).build(), sensors[i]);
        }
        // For example, 25 °C shows as 77 °F (25 × 9 / 5 + 32), and 1000 mb shows as 29.5 inHg
        // (29.53 at one decimal).
        String[] slot = { "row1Left", "row1Right", "row2Left", "row2Right", "row3Left" };
        // °F, inHg, one decimal; levels: 25 of 0..40 °C, log 1000 of 1..100000 lx, 62.5 %, 1000 of 950..1050 mb, 50 of 0..500 µT
        String[] shown = { "77", "1000", "62.5", "29.5", "50" };
        int[] units = { R.string.temp_unit_fahr, R.string.light_unit, R.string.humidity_unit, R.string.pressure_unit_hg, R.string.magentic_unit };
        // Android drawable levels run from 0 to 10000; layer 1 of each gauge image carries the
        // reading's level.
        int[] levels = { 6000, 5800, 6000, 5000, 1800 };
        // Waits until the refresh has shown the first value, then checks every slot.
        waitForText(dash, "row1LeftValue", shown[0]);
        for (int i = 0; i < types.length; i++) {
            assertEquals(shown[i], text(dash, slot[i] + "Value"));
            assertEquals(app.getString(units[i]), text(dash, slot[i] + "Unit"));
            assertEquals(levels[i], ((LayerDrawable) ((ImageView) view(dash, slot[i] + "Image")).getDrawable()).getDrawable(1).getLevel());
        }

        // back from Settings with °C, mb and whole numbers
        c.pause();
        AppConfig.setCelsiusNotFahrenheit(true);
        AppConfig.setPressureInMb(true);
        AppConfig.setZeroDp(true);
        c.resume();
        waitForText(dash, "row1LeftValue", "25");
        // With whole numbers, 62.5 % shows as 62, and 1000 mb needs no conversion.
        assertEquals("62 1000", text(dash, "row2LeftValue") + " " + text(dash, "row2RightValue"));
        assertEquals(app.getString(R.string.temp_unit_cent) + app.getString(R.string.pressure_unit_mb),
                text(dash, "row1LeftUnit") + text(dash, "row2RightUnit"));
        // the restarted gauges read one scale flag a slot, not the first run's
        assertEquals(types.length, ((AllMetricsLayout) view(dash, "all_metrics_layout")).logScaleFlags.size());
        c.pause();
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void secondDashboardOnATabletLeavesNoCounterListenerOfTheFirst() throws Exception {
        // At this tablet size the dashboard is the dashboard_fragment inside MainDash, not a pager
        // page.
        ActivityController<MainDash> first = StartApp.launch();
        android.support.v4.app.Fragment pane = first.get().getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
        first.pause().stop();
        StartApp.<MainDash>launch().pause().stop().destroy(); // e.g. opened from a widget, then closed
        first.destroy();
        List<?> uploads = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.raltatia.weathersignal.datacollection.SensorDataUploader.class, "listeners");
        // Once both activities are destroyed, neither the uploader's listeners nor
        // ReportFragment.listeners may still hold an updater tied to the first pane, even though a
        // second dashboard was created and destroyed in between.
        assertFalse(uploads.stream().anyMatch(l -> l instanceof AutoReadingsUpdater && ((AutoReadingsUpdater) l).dashboard == pane));
        assertFalse(ReportFragment.listeners.stream().anyMatch(l -> l instanceof ManualReadingsUpdater && ((ManualReadingsUpdater) l).dashboard == pane));
    }

    /** The gauges' refresh timer runs on its own thread and posts to the UI thread. */
    private static void waitForText(View root, String id, String text) throws InterruptedException {
        // Makes up to 50 tries 100 ms apart, about 5 s in all. Real sleep lets the timer thread
        // run, and idling runs what it posted.
        for (int i = 0; i < 50 && !text.equals(text(root, id)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the wait ran out, this assertion reports the last text seen.
        assertEquals(text, text(root, id));
    }

    /** A fix at 45° north where today's official sunrise comes at about the given time. */
    private Location placeWithSunriseAt(long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45);
        fix.setAltitude(100); // with an altitude the app asks no elevation service
        fix.setTime(time);
        // Six correction rounds. Each one shifts the longitude by the miss divided by 240000 ms,
        // since the sun crosses one degree every 4 minutes; a late sunrise moves the fix east.
        for (int i = 0; i < 6; i++) {
            long miss = ms(sun(fix).getOfficialSunriseCalendarForDate(Calendar.getInstance())) - time;
            // Adding 540, taking mod 360 and subtracting 180 wraps into -180..180. For example,
            // 190 becomes (190 + 540) % 360 − 180 = −170.
            fix.setLongitude((fix.getLongitude() + miss / 240000.0 + 540) % 360 - 180);
        }
        // Stored as the last known GPS fix, so a launch that follows can pick it up.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    private static SunriseSunsetCalculator sun(Location fix) {
        // Uses the default zone, so the results follow whatever zone the test set.
        return new SunriseSunsetCalculator(new com.luckycatlabs.sunrisesunset.dto.Location(fix.getLatitude(),
                fix.getLongitude()), TimeZone.getDefault());
    }

    private static String f(long ms) {
        // The app's own formatter is used, so the expected strings match its wording exactly.
        return DurationFormatter.formatDurationCompact(ms);
    }

    private static long ms(Calendar c) {
        return c.getTimeInMillis();
    }

    /** The label must give the time left as from just before or just after it was made. */
    private static void assertSaid(MessageProvider message, long at, String before, String after) {
        // The clock is read before and after getMessage, so the text matches whether the duration
        // was formatted from the earlier or the later moment.
        long start = new Date().getTime();
        String said = message.getMessage();
        String late = before + f(at - new Date().getTime()) + after;
        assertTrue(said + " / " + late, said.equals(before + f(at - start) + after) || said.equals(late));
    }

    @Test
    public void atmosCycleShowsMessagesWithSunTimesOfLastLocation() throws Exception {
        // The app reads the real clock: a time zone where it is 6 am keeps this morning's sunrise and
        // this evening's sunset on today's date.
        long now = new Date().getTime();
        // This offset makes local time 6 am, kept within −12 h to +12 h. For example, at 10:00
        // UTC: 6 h − 10 h = −4 h; adding a day and 12 h gives 32 h; mod a day gives 8 h; minus 12
        // h gives −4 h.
        long offset = ((6 * 3600000L - now % DAY) % DAY + DAY + 12 * 3600000L) % DAY - 12 * 3600000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Dawn"));
        // Sunrise ten minutes from now, so SunriseMessage must count down to it.
        Location fix = placeWithSunriseAt(now + 10 * 60000);
        ActivityController<MainDash> c = StartApp.launch();
        long sunrise = ms(sun(fix).getOfficialSunriseCalendarForDate(Calendar.getInstance()));
        assertSaid(new SunriseMessage(), sunrise, "Sunrise is in just ", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the first cycle has put up the speech bubble
        assertEquals(View.VISIBLE, AtmosLayout.messageView.getVisibility());
        assertEquals(View.VISIBLE, AtmosLayout.backdropView.getVisibility());

        // LevelCalculator's day runs from the official sunrise to the civil sunset, its night from
        // the civil sunset to the next civil sunrise
        SunriseSunsetCalculator sun = sun(fix);
        Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        tomorrow.add(Calendar.DATE, 1);
        long day = ms(sun.getCivilSunsetCalendarForDate(today)) - sunrise;
        // change is today's span minus yesterday's span, each from the official sunrise to the
        // civil sunset; its sign picks "increasing" or "decreasing".
        long change = day - ms(sun.getCivilSunsetCalendarForDate(yesterday)) + ms(sun.getOfficialSunriseCalendarForDate(yesterday));
        long night = ms(sun.getCivilSunriseCalendarForDate(tomorrow)) - ms(sun.getCivilSunsetCalendarForDate(today));
        Set<String> expected = new HashSet<>(Arrays.asList("Today the day length is " + f(day), "Today the night length is " + f(night),
                "The day length is " + (change > 0 ? "increasing" : "decreasing") + " by " + f(Math.abs(change)) + " each day."));
        Set<String> dayLength = new HashSet<>();
        // The message varies between calls, so 100 calls are made to gather all three sentences,
        // and the set must equal exactly the expected ones.
        for (int i = 0; i < 100; i++) {
            dayLength.add(new DayLengthMessage().getMessage());
        }
        assertEquals(expected, dayLength);

        // a place where the sun rose 10 minutes ago: the cycle says so, and when it sets
        c.pause();
        // Moving the fix between pause and resume gives the resumed dashboard a place where the
        // sun rose ten minutes ago.
        fix = placeWithSunriseAt(now - 10 * 60000);
        c.resume();
        long sunset = ms(sun(fix).getOfficialSunsetCalendarForDate(Calendar.getInstance()));
        assertSaid(new SunsetMessage(), sunset, "", " left till the sun goes down.");
        // A separate controller on the dashboard's atmos layout, run 300 times by hand, samples
        // the messages without waiting on timers.
        AtmosController cycle = new AtmosController((AtmosLayout) dashboard(c.get()).findViewById(R.id.atmos_layout));
        Set<String> said = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            new AtmosTextUpdater(cycle).run();
            said.add(AtmosLayout.messageView.getText().toString());
        }
        // So soon after sunrise, the cycle must offer the rising message and the sunset countdown.
        assertTrue(said.toString(), said.contains("The sun is rising, don't miss it!"));
        assertTrue(said.toString(), said.stream().anyMatch(m -> m.endsWith(" left till the sun goes down.")));
        // Keeps only the day-length sentences; at least one must have appeared.
        said.retainAll(expected);
        assertFalse("the cycle says the day length", said.isEmpty());
        c.pause();
    }

    @Test
    public void everyAtmosMessageOnAPhoneWithoutALightSensor() throws Exception {
        SensorStateCache.setLight(null); // as a new process leaves it there
        ActivityController<MainDash> c = StartApp.launch();
        List<String> said = new ArrayList<>();
        // Every provider is asked once with no light reading cached, and none may throw.
        for (MessageProvider message : new MessageProvider[] { new BatteryMessageProvider(), new PressureTrendMessage(),
                new ElapsedSinceMessage(), new TimeOfDayMessage(), new MoonPhaseMessage(), new TemperatureMessage(),
                new MagneticFluxMessage(), new WeekdayMessage(), new TipMessage(), new HumidityMessage(),
                new LightLevelMessage(), new OpenCountMessage(), new ContributionMessageProvider(),
                new ManualReportMessageProvider(), new UsageDurationMessage(), new PressureMessage(),
                new SunsetMessage(), new OutdoorMessage(), new SunriseMessage(), new DayLengthMessage() }) {
            said.add(message.getMessage());
        }
        // Index 17 is OutdoorMessage. With no light level known, it must be empty or the
        // go-outside sentence.
        assertTrue("not outdoors", Arrays.asList("", "Don't be a lazybones, why not go outside?").contains(said.get(17)));
        c.pause();
    }

    @Test
    public void opensWhereTheSunNeitherRoseNorSetYesterday() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAltitude(100);
        fix.setTime(new Date().getTime());
        fix.setLatitude(89.9); // polar day or night the year round, at one pole or the other
        // If the north pole had a sunrise yesterday, the south pole is used instead.
        if (sun(fix).getOfficialSunriseCalendarForDate(yesterday) != null) {
            fix.setLatitude(-89.9);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<MainDash> c = StartApp.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // an Atmos cycle
        // The cycle must still put up a message where yesterday had no sunrise.
        assertEquals(View.VISIBLE, AtmosLayout.messageView.getVisibility());
        c.pause();
    }

    @Test
    public void shareWritesDashboardJpegAndSendsToPickedApp() throws Exception {
        // Registers one activity that accepts image sends, so the share picker lists exactly one
        // app.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
        ActivityController<MainDash> c = StartApp.launch();
        File jpg = new File(Environment.getExternalStorageDirectory(), "WeatherSignal/WeatherSignal_dashboard.jpg");

        // Both the menu item and the atmos share button must write the dashboard JPEG and start
        // CustomSharingList.
        menu(c.get(), R.id.share);
        assertJpeg(jpg);
        assertEquals(CustomSharingList.class.getName(), started(c.get()));

        // Deleting the file first proves the button writes it again, rather than finding the
        // menu's copy.
        assertTrue(jpg.delete());
        AtmosLayout.shareButton.performClick();
        assertJpeg(jpg);
        Intent list = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CustomSharingList.class.getName(), list.getComponent().getClassName());

        // The picker is built from the intent MainDash started, so it gets the same extras.
        CustomSharingList picker = Robolectric.buildActivity(CustomSharingList.class, list).setup().get();
        ListView apps = (ListView) StartApp.find(picker.getWindow().getDecorView(), v -> v instanceof ListView);
        assertEquals(1, apps.getCount());
        // Picking the only entry must send ACTION_SEND to that component with the JPEG's file URI
        // and a referrer text, and then finish the picker.
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(picker).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=androidemail"));
        assertEquals(Uri.fromFile(jpg), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(picker.isFinishing());
        c.pause();
    }

    private static void assertJpeg(File jpg) throws Exception {
        try (FileInputStream in = new FileInputStream(jpg)) {
            // A JPEG starts with the start-of-image bytes FF D8, so two bytes are enough to check
            // the format.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void temperatureInfoDialogAndDontShow() throws Exception {
        ActivityController<MainDash> c = StartApp.launch();
        ImageView info = (ImageView) dashboard(c.get()).findViewById(R.id.show_temperature_info_button);
        // The info button shows by default; the positive button closes the dialog and leaves the
        // button in place.
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(text(d, R.string.temp_dialog_title));
        assertNotNull(text(d, R.string.temp_dialog_detail_battery));
        click(d, R.string.positive_button);
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, info.getVisibility());

        info.performClick();
        // Don't show makes the button INVISIBLE rather than GONE and stores
        // show_temperature_info_button false, which lasts through a pause and resume.
        click(ShadowDialog.getLatestDialog(), R.string.dont_show);
        assertEquals(View.INVISIBLE, info.getVisibility());
        assertFalse(prefs.getBoolean("show_temperature_info_button", true));
        c.pause().resume();
        assertEquals(View.INVISIBLE, info.getVisibility());
        c.pause();
    }

    @Test
    public void menuOpensSettingsAndAbout() throws Exception {
        ActivityController<MainDash> c = StartApp.launch();
        menu(c.get(), R.id.settings);
        assertEquals(Settings.class.getName(), started(c.get()));
        // Switching to tab 1 checks that the menu still reaches About from a tab other than the
        // first.
        MainDash.tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        menu(c.get(), R.id.about);
        assertEquals(About.class.getName(), started(c.get()));
        c.pause();
    }
}
