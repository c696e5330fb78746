/*
 * Robolectric tests for ChaptersActivity, launched for book 46 named "Malachi", whose grid should
 * show that book's four chapters. setUp resets night mode and builds one launch intent that every
 * test shares. Each test opens the activity through open(), gets the grid adapter through rows(),
 * and checks cells, the next started activity or values in "BiblePreferences". tearDown calls
 * Loaders.settle and resets night mode again, so mode and pending work from one test do not leak
 * into the next.
 */
package bible.catholic.version.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import bible.catholic.version.Loaders;
import bible.catholic.version.R;
import bible.catholic.version.beseldomesti.WithoDefile;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {
    private Context app;
    private SharedPreferences prefs;
    private Intent intent;

    @Before
    public void setUp() {
        Loaders.resetNightMode();
        app = RuntimeEnvironment.getApplication();
        // The same file name that AppHelperTest shows every part of the app shares; the last
        // chapter read is kept here under "last" plus the book name, e.g. "lastMalachi".
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // Book 46 with four chapters is the case every test here relies on; dailyTapFinishes adds
        // "Daily" to this same intent before opening.
        intent = new Intent(app, ChaptersActivity.class).putExtra("Book", 46).putExtra("BookName", "Malachi");
    }

    @After
    public void tearDown() {
        Loaders.settle();
        Loaders.resetNightMode();
    }

    private ActivityController<ChaptersActivity> open() {
        // setup() runs create, start and resume, so the grid view exists when the test looks it
        // up.
        return Robolectric.buildActivity(ChaptersActivity.class, intent).setup();
    }

    private static Adapter rows(GridView grid) {
        // The expected count 4 is the chapter count of book 46; the assertion fails the test if
        // the adapter holds any other number.
        Adapter a = Loaders.await(grid, 4);
        assertEquals(4, a.getCount());
        return a;
    }

    private TextView cell(GridView grid, Adapter a, int position) {
        // Builds a fresh cell for the position instead of reading an on-screen child, then takes
        // its text view by id.
        return a.getView(position, null, grid).findViewById(R.id.ddisannuZck);
    }

    /** The book's chapters are listed and the last one read is highlighted. */
    @Test
    public void listsChaptersWithLastReadHighlighted() {
        // commit writes at once, so the value is stored before the activity is built on the next
        // line and reads it.
        prefs.edit().putString("lastMalachi", "3").commit();
        ChaptersActivity a = open().get();
        GridView grid = a.findViewById(R.id.mnvhxuCusto);
        Adapter chapters = rows(grid);
        // Positions are zero-based, so position 2 holds chapter "3"; that cell is white and
        // checked, while position 0 keeps the normal colour and stays unchecked.
        assertEquals("3", cell(grid, chapters, 2).getText().toString());
        assertEquals(Color.WHITE, cell(grid, chapters, 2).getCurrentTextColor());
        assertTrue(grid.isItemChecked(2));
        assertEquals(app.getColor(R.color.refditLifting), cell(grid, chapters, 0).getCurrentTextColor());
        assertFalse(grid.isItemChecked(0));
    }

    /** A chapter tap opens the reader and remembers the chapter for the book. */
    @Test
    public void tapOpensReader() {
        ChaptersActivity a = open().get();
        GridView grid = a.findViewById(R.id.mnvhxuCusto);
        Adapter chapters = rows(grid);
        // Tapping position 1 means chapter 2: the reader gets Chap 2 and the chapter count 4, and
        // "lastMalachi" becomes "2".
        grid.performItemClick(chapters.getView(1, null, grid), 1, chapters.getItemId(1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WithoDefile.class.getName(), next.getComponent().getClassName());
        assertEquals(46, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(4, next.getIntExtra("ChapQuant", 0));
        assertEquals("Malachi", next.getStringExtra("BookName"));
        assertEquals("2", prefs.getString("lastMalachi", ""));
        // Without the "Daily" extra the grid stays open under the reader.
        assertFalse(a.isFinishing());
    }

    /** Opened from the daily entry, the grid closes as the reader opens. */
    @Test
    public void dailyTapFinishes() {
        // Same launch as above, but with "Daily" set the tap on position 0 (chapter 1) also
        // finishes this activity.
        intent.putExtra("Daily", 1);
        ChaptersActivity a = open().get();
        GridView grid = a.findViewById(R.id.mnvhxuCusto);
        Adapter chapters = rows(grid);
        grid.performItemClick(chapters.getView(0, null, grid), 0, chapters.getItemId(0));
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("Chap", 0));
        assertTrue(a.isFinishing());
    }

    /** The night item toggles modType 1 and 2 and recreates the screen. */
    @Test
    public void nightModeToggles() {
        ActivityController<ChaptersActivity> c = open();
        ChaptersActivity first = c.get();
        // The handler only asks for a recreate; idling the main looper runs it, so c.get() then
        // returns the new instance.
        first.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        shadowOf(Looper.getMainLooper()).idle();
        // From the reset state one toggle gives 2 both in modType and in AppCompat's default mode
        // (MODE_NIGHT_YES); the next gives 1 (MODE_NIGHT_NO).
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(first, c.get());
        // No idle is needed before these checks, because the preference and the default mode are
        // already set inside the handler.
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(1, AppCompatDelegate.getDefaultNightMode());
    }
}
