/*
 * Covers the daily-verse flow. A broadcast with action "1" picks the day's verse, stores it as a
 * pipe-joined record under "dailyVerse" and posts notification 3010. Phone-state broadcasts open a
 * random verse after a call. HomeActivity replays a stored verse, and time-change and
 * package-replaced broadcasts reschedule the alarm. assertVerse ties a stored record to the
 * CovenaJordan intent built from it.
 */
package bible.catholic.version.fugitigoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import bible.catholic.version.HomeActivity;
import bible.catholic.version.Loaders;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.NeitheGrievo;
import bible.catholic.version.beseldomesti.CovenaJordan;
import database.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", 0);
    }

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
     * test asserts anything.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Record fields: 0 book id, 2 chapter, 3 verse, 4 background index, 5 chapter count, 6 book
     * name, 7 text; field 1 is not checked. For "19|Psalms|4|3|2|7|Psalm|…" this expects b_id 19,
     * c_number 4, v_number 3, imgBg 2, ChapQuant 7 and b_name "Psalm".
     */
    private static void assertVerse(Intent i, String stored) {
        // The pipe is escaped because split takes a regular expression.
        String[] f = stored.split("\\|");
        assertEquals(CovenaJordan.class.getName(), i.getComponent().getClassName());
        assertEquals(f[7], i.getStringExtra("v_text"));
        assertEquals(f[6], i.getStringExtra("b_name"));
        assertEquals(f[0] + "|" + f[2] + "|" + f[3] + "|" + f[4] + "|" + f[5], i.getIntExtra("b_id", 0) + "|"
                + i.getIntExtra("c_number", 0) + "|" + i.getIntExtra("v_number", 0) + "|" + i.getIntExtra("imgBg", -1)
                + "|" + i.getIntExtra("ChapQuant", 0));
        assertEquals("daily", i.getStringExtra("from"));
    }

    /** Action "1" posts notification 3010 with the day's verse and stores it as "dailyVerse". */
    @Test
    public void dailyVerseNotification() {
        // The expected verse is read from the database before the broadcast. By the reference
        // built below, index 0 is the verse, 1 the book id, 2 the chapter, 3 the book name and 4
        // the text.
        ArrayList<String> v = BibleDatabase.getInstance(app).getDailyVerseData();
        int count = BibleDatabase.getInstance(app).getChapterCount(Integer.parseInt(v.get(1)));
        broadcast(new Intent("1").setPackage(app.getPackageName()));
        String ref = v.get(3) + " " + v.get(2) + ":" + v.get(0);
        // The receiver's record must be book id, book name, chapter, verse, the background index
        // it left in preferences, chapter count, book name again, then text.
        String stored = v.get(1) + "|" + v.get(3) + "|" + v.get(2) + "|" + v.get(0) + "|"
                + prefs.getInt("lastBackground", -1) + "|" + count + "|" + v.get(3) + "|" + v.get(4);
        assertEquals(stored, prefs.getString("dailyVerse", null));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3010);
        assertEquals(ref + " \"" + v.get(4) + "\"", n.extras.getString(Notification.EXTRA_TEXT));
        // The collapsed layout is inflated into a throwaway parent so its TextViews can be read;
        // the verse appears quoted with " (+)" appended.
        View views = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("\"" + v.get(4) + "\" (+)", ((TextView) views.findViewById(R.id.awithinVanitie)).getText());
        assertEquals(ref, ((TextView) views.findViewById(R.id.zmysterSadness)).getText());
        // The notification's tap intent must carry the same fields as the stored record, with
        // "from" set to "daily".
        assertVerse(shadowOf(n.contentIntent).getSavedIntent(), stored);
    }

    /** The notification's body leaves the tap to the verse; its settings view opens NeitheGrievo. */
    @Test
    public void notificationBodyAndSettingsView() {
        broadcast(new Intent("1").setPackage(app.getPackageName()));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3010);
        assertEquals(CovenaJordan.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        View views = null;
        // In both the big and the normal layout the body view has no click handler of its own, so
        // taps fall through to contentIntent, while the settings view has one.
        for (RemoteViews remote : new RemoteViews[] {n.bigContentView, n.contentView}) {
            views = remote.apply(app, new FrameLayout(app));
            assertFalse(views.findViewById(R.id.waffairsBalance).hasOnClickListeners());
            assertTrue(views.findViewById(R.id.screens_daily_settings).hasOnClickListeners());
        }
        views.findViewById(R.id.screens_daily_settings).performClick(); // one-shot, as both views share it
        assertEquals(NeitheGrievo.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a call (off-hook, then idle) a random verse opens, only with the phone-state permission. */
    @Test
    public void verseAfterCall() {
        // A call is modelled as off-hook followed by idle.
        Intent offHook = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        broadcast(offHook);
        broadcast(idle);
        // Without READ_PHONE_STATE granted, the same sequence must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // With the permission granted, the same sequence must open CovenaJordan in "call" mode.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        broadcast(offHook);
        broadcast(idle);
        Intent verse = shadowOf(app).getNextStartedActivity();
        assertEquals(CovenaJordan.class.getName(), verse.getComponent().getClassName());
        assertEquals("call", verse.getStringExtra("from"));
    }

    /** HomeActivity with "ExtraData" = "Daily" opens the stored daily verse in CovenaJordan. */
    @Test
    public void homeOpensStoredDailyVerse() {
        String stored = "19|Psalms|4|3|2|7|Psalm|And he shall be like a tree";
        prefs.edit().putString("ExtraData", "Daily").putString("dailyVerse", stored).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent i;
        // HomeActivity may start other activities first; those are skipped until CovenaJordan's
        // start is found.
        do {
            i = shadowOf(home).getNextStartedActivity();
        } while (!CovenaJordan.class.getName().equals(i.getComponent().getClassName()));
        assertVerse(i, stored);
        // "ExtraData" is cleared to the empty string after use, so the stored verse is opened only
        // once.
        assertEquals("", prefs.getString("ExtraData", null));
        Loaders.settle();
    }

    /** GalileGiants and CasaiaVessel reschedule the daily alarm at the stored verTime. */
    @Test
    public void receiversRescheduleTheAlarm() {
        // verTime and verFreq live in the default shared preferences, not in "BiblePreferences";
        // "week" must give a seven-day repeat and "day" a one-day repeat.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("verTime", "6:30").putString("verFreq", "week").apply();
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertAlarm(6, 30, 7 * AlarmManager.INTERVAL_DAY);
        settings.edit().putString("verTime", "21:15").putString("verFreq", "day").apply();
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertAlarm(21, 15, AlarmManager.INTERVAL_DAY);
    }

    /**
     * Exactly one alarm must exist even after the second reschedule, so rescheduling replaces the
     * alarm rather than adding one. It must fire FiftyEngad with action "1", the action that posts
     * the daily notification.
     */
    private void assertAlarm(int hour, int minute, long interval) {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, am.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
        Intent i = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FiftyEngad.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getAction());
        assertEquals(interval, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compares minutes of the day, e.g. 6:30 gives 390.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        // The first trigger must fall within the next day and may be at most a minute in the past;
        // e.g. at 22:00 a 21:15 setting is about 23¼ hours ahead.
        assertTrue(ahead > -60000 && ahead <= AlarmManager.INTERVAL_DAY);
    }
}
