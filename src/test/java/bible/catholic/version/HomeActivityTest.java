/*
 * Robolectric tests for the home screen: launch from the splash, run counting and the daily alarm,
 * the three book tabs and swipes between them, book taps, the night-mode toggle, the menu links
 * and the exit dialog. Each test builds a fresh HomeActivity through home(), which drives it to
 * the resumed state. Results are read from BiblePreferences, the started intents and the shadow
 * AlarmManager. Book grids load in the background, so rows() steps the main looper until the
 * expected count arrives. setUp and tearDown reset night mode and let loader queries finish, so
 * one test does not leak into the next.
 */
package bible.catholic.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import bible.catholic.version.activities.ChaptersActivity;
import bible.catholic.version.beseldomesti.FallethKindl;
import bible.catholic.version.beseldomesti.WalkedOazui;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Clears any night mode a previous test may have left, before any activity is built.
        Loaders.resetNightMode();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Settles first so a loader query still running is delivered inside this test, then
        // returns to day mode so nightModeToggles does not affect later tests.
        Loaders.settle();
        Loaders.resetNightMode();
    }

    private ActivityController<HomeActivity> home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Waits for exactly n rows: a restarted loader keeps the old rows until the new ones come. */
    private static Adapter rows(GridView grid, int n) {
        long end = System.currentTimeMillis() + 5000;
        Adapter a = Loaders.await(grid, n);
        // Loaders.await returns once there are at least n rows, and the old rows of a larger tab
        // already satisfy that, e.g. 73 rows still shown while the 46-row tab loads. The loop
        // keeps waiting for exactly n, up to 5 s, and the assertion fails otherwise.
        while (a.getCount() != n && System.currentTimeMillis() < end) {
            a = Loaders.await(grid, n);
        }
        assertEquals(n, a.getCount());
        return a;
    }

    private String name(Adapter a, int i) {
        Cursor c = (Cursor) a.getItem(i);
        // Book names come from the cursor's "nombre" column.
        return c.getString(c.getColumnIndexOrThrow("nombre"));
    }

    private void fling(GridView grid, float fromX, float toX) {
        View.OnTouchListener l = shadowOf(grid).getOnTouchListener();
        // Feeds a down, move and up sequence spanning 40 ms straight to the grid's touch listener
        // at a fixed y. fromX greater than toX is a left swipe.
        l.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        l.onTouch(grid, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        l.onTouch(grid, MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** The launcher opens Home from the splash; runs are counted and the daily alarm is set once. */
    @Test
    public void launchCountsRunsAndSchedulesAlarmOnce() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FallethKindl.class.getName(), launcher.getComponent().getClassName());
        // setup runs the splash through create, start and resume. The intent it starts is taken
        // from its shadow rather than launched.
        FallethKindl splash = Robolectric.buildActivity(FallethKindl.class, launcher).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Splash", intent.getStringExtra("Ref"));
        assertTrue(splash.isFinishing());

        // The first Home launch counts one run, records isAlarm and schedules a single alarm that
        // repeats daily.
        home(intent);
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(1, prefs.getInt("isAlarm", 0));
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent targets the FiftyEngad component with action "1" and fires at
        // hour 8 local time.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("1", fire.getAction());
        assertEquals(app.getPackageName() + ".fugitigoods.FiftyEngad", fire.getComponent().getClassName());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, when.get(Calendar.HOUR_OF_DAY));

        // After verTime is set to 10:30, two more launches, one from the splash intent and one
        // plain, must leave numRun at 2 and the alarm still at hour 8. So the alarm from the first
        // run is not rescheduled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "10:30").commit();
        home(intent);
        home(new Intent(app, HomeActivity.class));
        assertEquals(2, prefs.getInt("numRun", 0));
        when.setTimeInMillis(alarms().get(0).getTriggerAtMs());
        assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
    }

    /** The tabs list all, Old and New Testament books; the chosen tab is kept for the next visit. */
    @Test
    public void tabsListTheirBooks() {
        HomeActivity a = home(new Intent(app, HomeActivity.class)).get();
        GridView grid = a.findViewById(R.id.lbuildUsoqe);
        // All books gives 73 rows starting with Genesis, girpnInsupp gives 46 ending with Malachi
        // at index 45, and psweatCoveret gives 27 starting with Matthew.
        assertEquals("Genesis", name(rows(grid, 73), 0));
        a.findViewById(R.id.girpnInsupp).performClick();
        assertEquals("Malachi", name(rows(grid, 46), 45));
        a.findViewById(R.id.psweatCoveret).performClick();
        assertEquals("Matthew", name(rows(grid, 27), 0));
        assertEquals("psweatCoveret", prefs.getString("lastTab", ""));
        // A new Home opens on the saved lastTab, so its grid shows 27 rows. The first activity's
        // suwygmTimoth tab then brings back all 73.
        HomeActivity again = home(new Intent(app, HomeActivity.class)).get();
        rows((GridView) again.findViewById(R.id.lbuildUsoqe), 27);
        a.findViewById(R.id.suwygmTimoth).performClick();
        rows(grid, 73);
    }

    /** A left swipe on the grid goes to the next tab, a right swipe to the previous one. */
    @Test
    public void swipeChangesTab() {
        HomeActivity a = home(new Intent(app, HomeActivity.class)).get();
        GridView grid = a.findViewById(R.id.lbuildUsoqe);
        rows(grid, 73);
        // From the first tab, a left swipe (400 to 50) moves to girpnInsupp and a right swipe
        // returns to the first. Another right swipe from the first reaches the 27-book tab, so the
        // tabs wrap around.
        fling(grid, 400, 50);
        rows(grid, 46);
        assertEquals("girpnInsupp", prefs.getString("lastTab", ""));
        fling(grid, 50, 400);
        rows(grid, 73);
        fling(grid, 50, 400);
        rows(grid, 27);
    }

    /** A book tap opens its chapters with the book's id and name. */
    @Test
    public void bookTapOpensChapters() {
        HomeActivity a = home(new Intent(app, HomeActivity.class)).get();
        GridView grid = a.findViewById(R.id.lbuildUsoqe);
        Adapter books = rows(grid, 73);
        // Position 45 of the full list is Malachi. The intent and lastBook carry 46, one more than
        // the position.
        grid.performItemClick(books.getView(45, null, grid), 45, books.getItemId(45));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(46, next.getIntExtra("Book", 0));
        assertEquals("Malachi", next.getStringExtra("BookName"));
        assertEquals(46, prefs.getInt("lastBook", 0));
    }

    /** The menu's night item toggles modType 1 and 2 and recreates Home. */
    @Test
    public void nightModeToggles() {
        ActivityController<HomeActivity> c = home(new Intent(app, HomeActivity.class));
        HomeActivity first = c.get();
        first.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        // Idling lets the posted recreate run, so the controller then holds a new activity
        // instance. 2 is AppCompatDelegate.MODE_NIGHT_YES.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(first, c.get());
        RoboMenu menu = new RoboMenu(app);
        // While night mode is on, the recreated Home's menu titles the night item with
        // raccepScandal.
        c.get().onCreateOptionsMenu(menu);
        assertEquals(app.getString(R.string.raccepScandal), menu.findItem(R.id.menu_night).getTitle().toString());
        // A second toggle goes back to modType 1. Only the preference is checked, before any
        // recreate runs.
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        assertEquals(1, prefs.getInt("modType", 0));
    }

    private Intent pick(HomeActivity a, int item) {
        // Selects the item on a's menu and returns the intent it started, or null if it started
        // none.
        a.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Rate, more apps, feedback, share app and remove ads from the Home menu. */
    @Test
    public void menuLinks() {
        HomeActivity a = home(new Intent(app, HomeActivity.class)).get();
        String pkg = app.getPackageName();
        Intent i = pick(a, R.id.menu_rateus);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, i.getDataString());
        // More apps opens the URI held in the bthirstySolic string.
        assertEquals(app.getString(R.string.bthirstySolic), pick(a, R.id.menu_more).getDataString());
        i = pick(a, R.id.menu_feedback);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(app.getString(R.string.eeohwaHiyxk), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.tbabylSlain) + ": " + pkg, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        i = pick(a, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent share = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
        assertEquals(WalkedOazui.class.getName(), pick(a, R.id.menu_ads).getComponent().getClassName());
    }

    /** Back on Home asks to exit; "no" keeps the app, "yes" without exits left closes it. */
    @Test
    public void exitDialog() {
        // With exits at 0, "yes" is expected to finish Home.
        prefs.edit().putInt("exits", 0).commit();
        HomeActivity a = home(new Intent(app, HomeActivity.class)).get();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // "No" dismisses the dialog and keeps Home running. A second back press opens a new
        // dialog, taken as the latest one.
        d.findViewById(R.id.no).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(a.isFinishing());
        // Because the default is true, this passes only if Home wrote isRunning as false on exit.
        assertFalse(prefs.getBoolean("isRunning", true));
    }
}
