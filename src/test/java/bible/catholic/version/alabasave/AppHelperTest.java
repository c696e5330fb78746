/*
 * Robolectric tests for the AppHelper singleton: the shared preference file, the stored daily
 * verse, the mark colour tables, alarm scheduling, share text and the premium flag. Every test
 * uses the same AppHelper.INSTANCE and the Robolectric application. A value written through one
 * helper call is read back through another helper method, or straight from SharedPreferences, the
 * AlarmManager shadow or the static FilledAbomi.isPremium.
 */
package bible.catholic.version.alabasave;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.fugitigoods.FiftyEngad;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * Each name must resolve to a code from 1 to 10 that maps back to the same name, and to the
     * colour resource that has exactly this name.
     */
    private static final String[] MARKS = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue", "SoftMarineblue",
            "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    private final AppHelper helper = AppHelper.INSTANCE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** What one part writes through getPreferences the others read from "BiblePreferences". */
    @Test
    public void onePreferenceFileForAllParts() {
        // "A" and "B" differ, yet both reach the one "BiblePreferences" file, so the name argument
        // does not pick the file.
        helper.getPreferences(app, "A").edit().putString("ExtraData", "Daily").commit();
        assertEquals("Daily", app.getSharedPreferences("BiblePreferences", 0).getString("ExtraData", ""));
        assertEquals("Daily", helper.getPreferences(app, "B").getString("ExtraData", ""));
    }

    /** The stored daily verse in the order the screens read it; empty when none is stored. */
    @Test
    public void dailyVerseOrder() {
        // With no "dailyVerse" stored the result is an empty list, not null.
        assertTrue(helper.getDailyVerse(app).isEmpty());
        // Eight "|"-separated fields; the expected list is reordered, not a plain split: the text
        // comes second, book 46 third, and "2", which appears once in the stored string, appears
        // twice in the result.
        helper.getPreferences(app, "FiftyEngad").edit()
                .putString("dailyVerse", "46|Malachi|4|5|2|4|Malachi|Behold I will send you Elias").commit();
        assertEquals(asList("4", "Behold I will send you Elias", "46", "Malachi", "5", "4", "2", "2"),
                helper.getDailyVerse(app));
    }

    /** The ten mark names and their codes map both ways to their colours; 0 is no mark. */
    @Test
    public void markColoursBothWays() {
        for (int i = 0; i < MARKS.length; i++) {
            int code = helper.resolveColorKey(MARKS[i]);
            assertTrue(MARKS[i], code >= 1 && code <= 10);
            assertEquals(MARKS[i], helper.markColorKey(code));
            // Looks up the color resource named like the mark, so resolveColor must return exactly
            // that resource's colour.
            int res = app.getResources().getIdentifier(MARKS[i], "color", app.getPackageName());
            assertEquals(MARKS[i], ContextCompat.getColor(app, res), helper.resolveColor(app, MARKS[i]));
        }
        // "None" is code 0, code 0 gives an empty name, and its colour is transparent.
        assertEquals(0, helper.resolveColorKey("None"));
        assertEquals("", helper.markColorKey(0));
        assertEquals(Color.TRANSPARENT, helper.resolveColor(app, "None"));
    }

    /** The alarm goes to the receiver with the action at the time, repeating by freq; the first time is kept. */
    @Test
    public void alarmTimeReceiverActionAndRepeat() {
        // The shadow records each alarm that is set, so the test can read back trigger time,
        // interval and PendingIntent.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Times are unpadded "hour:minute", which is why the check rebuilds them from HOUR_OF_DAY
        // and MINUTE, e.g. "21:5" for 21:05.
        String[][] runs = {{"day", "7:45"}, {"week", "21:5"}};
        long[] repeats = {AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY};
        for (int i = 0; i < runs.length; i++) {
            // Same request code 7 and action "1" both times; the second run still finds one alarm,
            // now with the week interval, so it replaces the first.
            helper.scheduleAlarm(7, runs[i][1], app, runs[i][0], "fugitigoods.FiftyEngad", 1, "verTime");
            assertEquals(1, alarms.getScheduledAlarms().size());
            ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
            assertEquals(repeats[i], alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(runs[i][1], at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            // The trigger is later than now, so a time that has already passed today moves to a
            // later day.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            // The saved intent inside the PendingIntent targets FiftyEngad and carries the action
            // string passed as "1".
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(FiftyEngad.class.getName(), fired.getComponent().getClassName());
            assertEquals("1", fired.getAction());
        }
        // The time goes into the default preferences file, not "BiblePreferences", and the later
        // "21:5" did not overwrite it.
        assertEquals("7:45", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", ""));
    }

    /** Facebook gets the quote alone, WhatsApp its markup and the link, others plain text and the link. */
    @Test
    public void shareTextPerTarget() {
        // Play Store link built from the package name; the WhatsApp text and the plain text both
        // end with it.
        String link = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        String fb = helper.buildShareText(app, "FB", "John", "1", "1", "In the beginning was the Word");
        String wa = helper.buildShareText(app, "WA", "John", "1", "1", "In the beginning was the Word");
        String other = helper.buildShareText(app, "Other", "John", "1", "1", "In the beginning was the Word");
        // Quoted text, then the reference as book chapter:verse, e.g. "John 1:1".
        assertEquals("\"In the beginning was the Word\" John 1:1", fb);
        // WhatsApp markup: bold reference between asterisks, italic text between underscores, each
        // part on its own line.
        assertEquals("*John 1:1*\n_In the beginning was the Word_\n" + link, wa);
        assertEquals(fb + "\n" + link, other);
    }

    /** Premium follows "isPurchased" only, both ways. */
    @Test
    public void premiumFollowsPurchase() {
        // The flag starts true, with "isPurchased" set only in the default preferences; the
        // refresh turns it false, so that file is not the one read.
        FilledAbomi.isPremium = true;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPurchased", true).commit();
        helper.refreshPremiumState(app);
        assertFalse(FilledAbomi.isPremium);
        // Setting "isPurchased" in the shared file through getPreferences makes the refresh turn
        // the flag back to true.
        helper.getPreferences(app, "WalkedOazui").edit().putBoolean("isPurchased", true).commit();
        helper.refreshPremiumState(app);
        assertTrue(FilledAbomi.isPremium);
    }
}
