/*
 * Robolectric tests for the favourites, notes and highlights lists and for NoteDialog, run against
 * the shared BibleDatabase. Each test writes rows through the database and builds the screen with
 * start(), which waits for the expected rows. It then drives taps, context actions and menu items
 * through helpers and reads results back from the database, the clipboard, started intents and the
 * visible views. Loaders and dialogs deliver through the main looper, so until() and Loaders.await
 * step it while polling for up to 5 s.
 */
package bible.catholic.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapters.VerseCursorAdapter;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.ReignedSuthala;
import bible.catholic.version.beseldomesti.AmorrhiThous;
import bible.catholic.version.beseldomesti.CovenaJordan;
import bible.catholic.version.beseldomesti.NothiDwellin;
import bible.catholic.version.beseldomesti.WalkedOazui;
import bible.catholic.version.beseldomesti.WithoDefile;
import database.BibleDatabase;
import notes.NoteDialog;

/** Favourites, notes and highlights lists and the note dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Text of verse id 1, Genesis 1:1, as copy and share quote it.
     */
    private static final String GEN_1_1 = "In the beginning God created heaven, and earth.";
    /**
     * Store link that copy and share append after a newline.
     */
    private static final String LINK = "\nhttps://play.google.com/store/apps/details?id=bible.catholic.version";
    private BibleDatabase db;
    private Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        // The same singleton the screens use, so rows written here are what they load.
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void tearDown() {
        // Lets queries still running finish inside this test.
        Loaders.settle();
    }

    /** Favourites list their verses in order; a tap opens the verse in the reader. */
    @Test
    public void favouritesListAndOpenTheVerse() {
        // Verse ids 32 and 2 are favourited in that order, yet the list shows Genesis (id 2)
        // before John 1:1 (id 32). So the list is ordered by verse, not by when a favourite was
        // added.
        db.toggleFavorite("32");
        db.toggleFavorite("2");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);
        prefs.edit().putString("ExtraData", "Favorites").apply(); // as the toolbar's Favorites button leaves it
        start(AmorrhiThous.class, R.id.screens_favorites_list, 2);
        // Opening favourites consumes ExtraData, leaving it empty.
        assertEquals("", prefs.getString("ExtraData", null));
        VerseCursorAdapter.ViewHolder john = holder(1);
        assertEquals("Genesis", holder(0).bookName.getText().toString());
        assertEquals("John 1:1 " + "In the beginning was the Word, and the Word was with God, and the Word was God.",
                john.bookName.getText() + " " + john.chapter.getText() + john.verseNumber.getText() + " " + john.verseText.getText());
        // Tapping John 1:1 starts WithoDefile with book 50, chapter 1, verse 1 and the book name.
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithoDefile.class.getName(), reader.getComponent().getClassName());
        assertEquals(50, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
    }

    /** Empty lists give their message; favourites reload on return to the screen. */
    @Test
    public void emptyListsShowTheirMessage() {
        ActivityController<AmorrhiThous> favs = Robolectric.buildActivity(AmorrhiThous.class).setup();
        list = favs.get().findViewById(R.id.screens_favorites_list);
        // Waits only for a cursor, because an empty list never reaches a row count.
        until(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        db.toggleFavorite("1");
        // Cycling the controller from pause back to resume must reload the list, which now holds
        // the favourite added while the screen was up.
        favs.pause().stop().restart().start().resume();
        assertEquals(1, Loaders.await(list, 1).getCount());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        start(NotesActivity.class, R.id.notes_list, 0);
        waitText("You have no notes yet");
        start(NothiDwellin.class, R.id.rsweareColours, 0);
        waitText("You have no highlighted verses yet");
    }

    /** The notes list shows the note; its context actions act on the verse. */
    @Test
    public void notesListAndContextActions() {
        db.saveNote(1, "Light first");
        start(NotesActivity.class, R.id.notes_list, 1);
        // Position 1, because start counts the list's header view, which sits at position 0.
        VerseCursorAdapter.ViewHolder row = holder(1);
        assertEquals("Genesis " + GEN_1_1 + " \"Light first\"",
                row.bookName.getText() + " " + row.verseText.getText() + " " + row.note.getText());
        assertTrue(context(R.id.fav, 1));
        assertTrue(db.isFavorite("1"));
        context(R.id.copy, 1);
        assertEquals("\"" + GEN_1_1 + "\" Genesis 1:1" + LINK, clip());
        // The literal item id 7777 is expected to copy only the quoted note.
        context(7777, 1);
        assertEquals("\"Light first\"", clip());
        context(R.id.share, 1);
        assertEquals("\"" + GEN_1_1 + "\" Genesis 1:1" + LINK, shared());
        // The first mark opens a colour sheet, and blue stores mark 2 with a SoftBlue row once the
        // list reloads. Marking the marked verse again clears it to 0 with no sheet.
        context(R.id.mark, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.blue).performClick();
        assertEquals(2, mark(1));
        until(() -> color("SoftBlue") == ((ColorDrawable) row(1).getBackground()).getColor());
        context(R.id.mark, 1);
        assertEquals(0, mark(1));
    }

    /** The notes and highlights menus open their screens. */
    @Test
    public void menusOpenTheirScreens() {
        start(NotesActivity.class, R.id.notes_list, 0);
        // Each screen hides its own menu item and opens the other two lists, checked by menus().
        menus(R.id.menu_notes, R.id.menu_fav, AmorrhiThous.class, R.id.menu_high, NothiDwellin.class);
        start(NothiDwellin.class, R.id.rsweareColours, 0);
        menus(R.id.menu_high, R.id.menu_fav, AmorrhiThous.class, R.id.menu_notes, NotesActivity.class);
    }

    /** Highlights list marked verses in their colour; marks cleared, shared, noted, opened. */
    @Test
    public void highlightsListAndContextActions() {
        // Verse 14 gets mark 3 and verse 2 gets mark 1. After the header, verse 2 is at position 1
        // in SoftGray and verse 14, Psalms, is at position 2.
        db.setMark("14", 3);
        db.setMark("2", 1);
        start(NothiDwellin.class, R.id.rsweareColours, 2);
        assertEquals("Psalms", holder(2).bookName.getText().toString());
        assertEquals(color("SoftGray"), ((ColorDrawable) row(1).getBackground()).getColor());
        assertTrue(context(R.id.fav, 2));
        assertTrue(db.isFavorite("14"));
        // Share as image starts CovenaJordan with b_id 23 and v_number 1 for verse 14.
        context(R.id.share_as_img, 2);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(CovenaJordan.class.getName(), image.getComponent().getClassName());
        assertEquals(23, image.getIntExtra("b_id", 0));
        assertEquals(1, image.getIntExtra("v_number", 0));
        // A note saved from the highlights list is stored for verse 2 and appears on its row once
        // the list reloads.
        context(R.id.note, 1);
        note("Void");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Void", db.getVerseNote(2));
        until(() -> "Void".contentEquals(holder(1).note.getText()));
        // Mark on a marked row clears it and drops that verse from the list, leaving the header
        // plus one row.
        context(R.id.mark, 2);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(0, mark(14));
        // Clicking the remaining row opens verse 2 of book 1.
        row(1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
    }

    /** A note saved, then deleted, through NoteDialog reaches the database and the notes list. */
    @Test
    public void noteDialogSavesAndDeletes() {
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class).setup();
        activity = notes.get();
        list = activity.findViewById(R.id.notes_list);
        // Saving from the dialog starts NotesActivity with From 1, which deliver hands to the
        // running screen as a new intent.
        NoteDialog.INSTANCE.show(activity, 32, 2);
        note("The Word");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("The Word", db.getVerseNote(32));
        deliver(notes, 1);
        // Two entries: the header and the new note.
        assertEquals(2, Loaders.await(list, 2).getCount());
        waitText("Note saved");
        // Reopening the note pre-fills the saved text. Neutral deletes it and sends the screen an
        // intent with From 2.
        context(R.id.note, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The Word", ((EditText) dialog.findViewById(R.id.screens_note_input)).getText().toString());
        press(Dialog.BUTTON_NEUTRAL);
        assertNull(db.getVerseNote(32));
        deliver(notes, 2);
        until(() -> list.getAdapter().getCount() == 1);
        waitText("Note deleted");
        // For a verse without a note the neutral button is hidden. Saving blank text still starts
        // a From 2 intent, the same as a delete.
        NoteDialog.INSTANCE.show(activity, 32, 2);
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).getVisibility());
        note(" ");
        press(Dialog.BUTTON_POSITIVE);
        deliver(notes, 2);
    }

    /**
     * Builds the screen to the resumed state. For rows above zero, it waits until the list holds
     * those rows plus its header views. Zero skips the wait, for lists expected to stay empty.
     */
    private void start(Class<? extends Activity> screen, int listId, int rows) {
        activity = Robolectric.buildActivity(screen).setup().get();
        list = activity.findViewById(listId);
        if (rows > 0) assertEquals(rows + list.getHeaderViewsCount(), Loaders.await(list, rows + list.getHeaderViewsCount()).getCount());
    }

    private View row(int position) {
        // A null convertView makes the adapter bind a fresh view, so the row reflects the current
        // cursor.
        return list.getAdapter().getView(position, null, list);
    }

    private VerseCursorAdapter.ViewHolder holder(int position) {
        return (VerseCursorAdapter.ViewHolder) row(position).getTag();
    }

    /**
     * Builds the context-menu info the activity reads (row view, position and id) and returns what
     * onContextItemSelected reports.
     */
    private boolean context(int id, int position) {
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(position), position,
                list.getItemIdAtPosition(position));
        // RoboMenuItem is subclassed so that getMenuInfo hands that info back.
        return activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /**
     * own holds item id and class pairs for this screen. They are selected first, then the common
     * pairs, and each must start its class. E.g. on the notes screen, menus(R.id.menu_notes,
     * R.id.menu_fav, AmorrhiThous.class, R.id.menu_high, NothiDwellin.class) checks that the notes
     * item is hidden and that the other two open their screens.
     */
    private void menus(int hidden, Object... own) {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertFalse(menu.findItem(hidden).isVisible());
        Object[] common = {R.id.menu_home, HomeActivity.class, R.id.menu_settings, ReignedSuthala.class,
                R.id.menu_ads, WalkedOazui.class};
        for (Object[] pairs : new Object[][] {own, common}) {
            // Steps by two: pairs[i] is the item id and pairs[i + 1] is the class it must start.
            for (int i = 0; i < pairs.length; i += 2) {
                assertTrue(activity.onOptionsItemSelected(new RoboMenuItem((Integer) pairs[i])));
                assertEquals(((Class<?>) pairs[i + 1]).getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feedback));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The home arrow finishes the screen instead of starting one.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posts, such as the dialog's save and the intent it
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long mark(int verse) {
        // Reads the mark column of versiculos for one verse id straight from SQLite.
        return DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT mark FROM versiculos WHERE _id = " + verse, null);
    }

    private int color(String name) {
        return AppHelper.INSTANCE.resolveColor(activity, name);
    }

    private void note(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.screens_note_input)).setText(text);
    }

    private void deliver(ActivityController<NotesActivity> notes, int from) {
        // Takes the intent the dialog started, checks its From extra and passes it to the existing
        // NotesActivity through onNewIntent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getIntExtra("From", 0));
        notes.newIntent(intent);
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of the first item of the primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String shared() {
        // Sharing goes through a chooser, so the text is in the wrapped intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void waitText(final String text) {
        until(() -> shows(activity.getWindow().getDecorView(), text));
    }

    private static boolean shows(View v, String text) {
        // Depth-first search of the view tree for a TextView showing exactly this text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void until(BooleanSupplier done) {
        // Polls about every 10 ms, also advancing the looper clock by 10 ms so delayed posts run.
        // After at most 5 s it asserts the condition.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
