/*
 * Robolectric tests for the chapter reader WithoDefile, driven through its buttons, menus,
 * dialogs, touch listener and the shadow text-to-speech engine. Each open() call starts a reader
 * for a book, chapter, chapter count and name, points reader, list and controller at it, and keeps
 * its controller in opened so tearDown can pause, stop and destroy all of them after
 * Loaders.settle. Helpers read rows through the adapter's ViewHolder tags and fire context items
 * with a built AdapterContextMenuInfo. They wait for background cursor loads by idling the main
 * looper. Results are read from the next started activity, the preferences, the database, the
 * clipboard, a snackbar or a toast.
 */
package bible.catholic.version.beseldomesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import adapters.VerseCursorAdapter;
import bible.catholic.version.Loaders;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import database.BibleDatabase;

/** The chapter reader WithoDefile: reading, marking and sharing, and listening. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Genesis 1:1 as stored in the test data; rows, shares and the clipboard are compared against
     * it.
     */
    private static final String GEN_1_1 = "In the beginning God created heaven, and earth.";
    private Context app;
    private BibleDatabase db;
    /**
     * Every controller built, reopened ones included, so none is left running after a test.
     */
    private final List<ActivityController<WithoDefile>> opened = new ArrayList<>();
    private ActivityController<WithoDefile> controller;
    private WithoDefile reader;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Loaders.resetNightMode();
        app = RuntimeEnvironment.getApplication();
        AppHelper.INSTANCE.init(app); // as the home screen does: stores "bookTotal"
        db = BibleDatabase.getInstance(app);
    }

    @After
    public void tearDown() {
        // Pending work settles first, then every reader opened is torn down.
        Loaders.settle();
        for (ActivityController<WithoDefile> c : opened) {
            c.pause().stop().destroy();
        }
        Loaders.resetNightMode();
    }

    /** The chapter's verses with their title, comment and the reader's own note. */
    @Test
    public void chapterShowsVersesTitlesCommentsAndNotes() {
        // Note "Mine|more" on verse 2; the row shows only "Mine", the part before "|".
        db.saveNote(2, "Mine|more");
        open(1, 1, 2, "Genesis");
        // Genesis 1 has five verses here.
        assertEquals(5, list.getAdapter().getCount());
        VerseCursorAdapter.ViewHolder first = row(0);
        VerseCursorAdapter.ViewHolder second = row(1);
        assertEquals(GEN_1_1, first.verseText.getText().toString());
        // Only verse 1 carries a title and a comment; verse 2 has neither and shows the note
        // instead.
        assertEquals("The creation of the world", first.title.getText().toString());
        assertTrue(first.comment.getText().toString().startsWith("Heaven and earth"));
        assertEquals(View.VISIBLE, first.comment.getVisibility());
        assertEquals(View.GONE, first.note.getVisibility());
        assertEquals(View.GONE, second.title.getVisibility());
        assertEquals(View.GONE, second.comment.getVisibility());
        assertEquals("Mine", second.note.getText().toString());
        assertEquals(View.VISIBLE, second.note.getVisibility());
    }

    /** Previous/next chapter by the toolbar buttons and by swipe, across book boundaries. */
    @Test
    public void buttonsAndSwipeMoveAcrossBooks() {
        // Chapter 2 is Genesis's last, so next opens Exodus 1 of 1 and stores "1" under
        // "lastExodus".
        open(1, 2, 2, "Genesis");
        reader.findViewById(R.id.next).performClick();
        assertChapter(started(), 2, 1, 1, "Exodus");
        assertEquals("1", prefs().getString("lastExodus", null));
        open(2, 1, 1, "Exodus");
        // Exodus 1 is first, so prev goes back to Genesis 2 with count 2.
        reader.findViewById(R.id.prev).performClick();
        assertChapter(started(), 1, 2, 2, "Genesis");
        open(46, 4, 4, "Malachi");
        // Swiping left (x 600 to 100) from Malachi 4 of 4 opens Matthew 1 (book 47); swiping right
        // from the same reader opens Malachi 3.
        swipe(600, 100);
        assertChapter(started(), 47, 1, 1, "Matthew");
        swipe(100, 600);
        assertChapter(started(), 46, 3, 4, "Malachi");
        open(1, 1, 2, "Genesis");
        // Genesis 1 is the first chapter of the first book, so prev starts nothing.
        reader.findViewById(R.id.prev).performClick();
        assertNull(started());
    }

    /** The chapter dialog from the title opens the tapped chapter. */
    @Test
    public void chapterDialogOpensTappedChapter() {
        open(46, 1, 4, "Malachi");
        // The title view inside the action bar's custom view opens the chapter dialog.
        reader.getSupportActionBar().getCustomView().findViewById(R.id.rperfectTherewi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getCount());
        // Position 2 in Malachi's four-item list is chapter 3.
        dialog.getListView().performItemClick(null, 2, 2);
        assertChapter(started(), 46, 3, 4, "Malachi");
    }

    /** A search keeps the chapter's matching verses; coming back to the screen shows the chapter. */
    @Test
    public void searchFiltersChapter() {
        open(1, 1, 2, "Genesis");
        // "light" matches three verses of Genesis 1.
        search("light", 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(row(i).verseText.getText().toString().contains("light"));
        }
        // Returning to the screen brings back the full chapter, with verse 1 first.
        controller.pause().stop().start().resume(); // leaving the screen and coming back
        idle();
        assertEquals(GEN_1_1, row(0).verseText.getText().toString());
    }

    /** A search after a show/hide toggle still keeps only the matching verses. */
    @Test
    public void searchAfterToggleFiltersChapter() {
        open(1, 1, 2, "Genesis");
        reader.findViewById(R.id.comments).performClick();
        // The list holds all five verses again after the toggle, and only then is the search run
        // on it.
        Loaders.await(list, 5);
        search("light", 3);
    }

    /** Comments, notes and numbers toggles are stored; notes are refused while there are none. */
    @Test
    public void togglesStoredAndNotesRefusedWithoutNotes() {
        open(1, 1, 2, "Genesis");
        // No note is stored yet, so the notes button shows the snackbar message and leaves
        // "showNotes" unset.
        reader.findViewById(R.id.notes).performClick();
        assertEquals(app.getString(R.string.vincreaTribut), snackbar());
        assertFalse(prefs().contains("showNotes"));
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.numbers).performClick();
        // The defaults passed here are true, so false shows each toggle stored its new value.
        assertFalse(prefs().getBoolean("showComments", true));
        assertFalse(prefs().getBoolean("showNumbers", true));
        Loaders.await(list, 5);
        // Hidden comments are GONE; hidden numbers are INVISIBLE, which keeps the space of the
        // number.
        assertEquals(View.GONE, row(0).comment.getVisibility());
        assertEquals(View.INVISIBLE, row(0).verseNumber.getVisibility());
        // With a note on verse 3 the notes button is accepted and stores false, turned from the
        // default of shown.
        db.saveNote(3, "Mine");
        reader.findViewById(R.id.notes).performClick();
        assertFalse(prefs().getBoolean("showNotes", true));
    }

    /** The text size dialog stores "fontSize" and reopens the chapter at that scale. */
    @Test
    public void textSizeStoredAndChapterReopened() {
        open(1, 2, 2, "Genesis");
        reader.findViewById(R.id.text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Item 3 of the size dialog stores 3; the reader finishes and starts itself again with the
        // same chapter extras.
        assertEquals(3, prefs().getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        Intent again = started();
        assertChapter(again, 1, 2, 2, "Genesis");
        ActivityController<WithoDefile> reopened = Robolectric.buildActivity(WithoDefile.class, again).setup();
        opened.add(reopened);
        // Both checks fit 1 + fontSize / 10: size 3 gives scale 1.3 and size 10 gives 2.0.
        assertEquals(1.3f, reopened.get().getResources().getConfiguration().fontScale, 0.001f);
        // apply() changes the in-memory value at once, so the next reader built reads 10.
        prefs().edit().putInt("fontSize", 10).apply();
        ActivityController<WithoDefile> larger = Robolectric.buildActivity(WithoDefile.class, again).setup();
        opened.add(larger);
        assertEquals(2.0f, larger.get().getResources().getConfiguration().fontScale, 0.001f);
    }

    /** Night mode from the reader's menu is stored and the screen recreated. */
    @Test
    public void nightModeStoredAndRecreated() {
        open(1, 1, 2, "Genesis");
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        // Both values are set inside the handler; idling then lets the recreate replace the
        // instance.
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        idle();
        assertNotSame(reader, controller.get());
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        assertEquals(1, prefs().getInt("modType", 0));
    }

    /** Favourite on from the context menu and off from the colour sheet. */
    @Test
    public void favouriteOnAndOff() {
        open(1, 1, 2, "Genesis");
        // Row 0 is verse "1" of Genesis 1.
        context(R.id.fav, 0);
        assertTrue(db.isFavorite("1"));
        context(R.id.mark, 0);
        // In the colour sheet the ysiatQxuyf view turns the favourite off again.
        ShadowDialog.getLatestDialog().findViewById(R.id.ysiatQxuyf).performClick();
        assertFalse(db.isFavorite("1"));
    }

    /** A colour from the sheet marks the verse with its code; the mark item clears it. */
    @Test
    public void markWithColourAndClear() {
        open(1, 1, 2, "Genesis");
        // Row 2 is verse 3; yellow stores code 6 and, after a reload, the row shows the SoftYellow
        // colour.
        context(R.id.mark, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        assertEquals(6, mark(3));
        // The mark is in the database right away, but the row shows it only once the loader swaps
        // in a new cursor.
        reload();
        assertEquals(ContextCompat.getColor(app, R.color.SoftYellow),
                ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
        // Choosing mark again on the marked verse stores 0.
        context(R.id.mark, 2);
        assertEquals(0, mark(3));
    }

    /** Note opens the note dialog on the verse's note; copy and copy-note fill the clipboard. */
    @Test
    public void noteDialogAndCopy() {
        db.saveNote(1, "Mine");
        open(1, 1, 2, "Genesis");
        // The dialog's input is filled with the stored note.
        context(R.id.note, 0);
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.screens_note_input);
        assertEquals("Mine", input.getText().toString());
        context(R.id.copy, 0);
        // Copy puts both the verse text and the reference "Genesis 1:1" on the clipboard.
        assertTrue(clip().contains(GEN_1_1) && clip().contains("Genesis 1:1"));
        // Item id 7777 copies the note alone.
        context(7777, 0);
        assertEquals("Mine", clip());
    }

    /** Share as text, WhatsApp only once installed, Facebook stand-in and share as image. */
    @Test
    public void shareTargets() {
        open(1, 1, 2, "Genesis");
        context(R.id.share, 0);
        // The plain share wraps an ACTION_SEND in a chooser; chosen() checks the wrapper and
        // returns the inner intent.
        Intent send = chosen(started());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + GEN_1_1 + "\" Genesis 1:1"));
        context(R.id.whats, 0);
        // Without the package installed, the WhatsApp item starts nothing.
        assertNull(started());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        context(R.id.whats, 0);
        Intent wa = started();
        // Once the package is installed, the send intent is aimed straight at it.
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains(GEN_1_1));
        context(R.id.face, 0);
        assertTrue(chosen(started()).getStringExtra(Intent.EXTRA_TEXT).contains(GEN_1_1));
        context(R.id.share_as_img, 0);
        Intent image = started();
        // Share as image starts CovenaJordan with text, verse number and book id, the same extras
        // the toolbar's "Daily" button sends.
        assertEquals(CovenaJordan.class.getName(), image.getComponent().getClassName());
        assertEquals(GEN_1_1, image.getStringExtra("v_text"));
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("b_id", 0));
    }

    /** Listen reads the chapter (menu) and a verse (context menu) once the engine is ready. */
    @Test
    public void listenToChapterAndVerse() {
        open(1, 1, 2, "Genesis");
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.listen));
        // Nothing is spoken until init; readyTts fires SUCCESS on the latest engine.
        ShadowTextToSpeech tts = readyTts();
        // Speaking order: the header "Genesis 1", the title, then the verses, ending with verse 5.
        assertEquals("Genesis 1", tts.getSpokenTextList().get(0));
        assertEquals("The creation of the world", tts.getSpokenTextList().get(1));
        assertEquals("And he called the light Day, and the darkness Night; and there was evening and morning one day.",
                tts.getLastSpokenText());
        open(1, 2, 2, "Genesis");
        context(R.id.listen, 1);
        tts = readyTts();
        // One verse, row 1 of Genesis 2, is announced as "Genesis 2 2" before its text.
        assertEquals("Genesis 2 2", tts.getSpokenTextList().get(0));
        assertTrue(tts.getLastSpokenText().startsWith("And on the seventh day God ended his work"));
    }

    /** The speaker reads the chapter again once the engine is ready. */
    @Test
    public void listenTwiceSpeaksChapterTwice() {
        open(1, 1, 2, "Genesis");
        reader.findViewById(R.id.sound).performClick();
        ShadowTextToSpeech tts = readyTts();
        // Counted after one full reading; a second press after idling adds the same number again,
        // starting with the header.
        int spoken = tts.getSpokenTextList().size();
        idle();
        reader.findViewById(R.id.sound).performClick();
        assertEquals(2 * spoken, tts.getSpokenTextList().size());
        assertEquals("Genesis 1", tts.getSpokenTextList().get(spoken));
    }

    /** Listening again resumes after the finished verses; an engine error is told from its thread. */
    @Test
    public void listenResumesAndTellsErrors() throws InterruptedException {
        open(1, 1, 2, "Genesis");
        reader.findViewById(R.id.sound).performClick();
        ShadowTextToSpeech tts = readyTts();
        final UtteranceProgressListener progress = tts.getUtteranceProgressListener();
        // After these four utterance ids are reported done, the next press starts with verse 2 of
        // Genesis 1.
        for (String id : new String[] {"Header", "Silence", "Chapter", "Silence"}) progress.onDone(id);
        int spoken = tts.getSpokenTextList().size();
        reader.findViewById(R.id.sound).performClick();
        assertEquals("And the earth was void and empty, and darkness was upon the face of the deep; and the spirit of God moved over the waters.",
                tts.getSpokenTextList().get(spoken));
        final Throwable[] thrown = new Throwable[1];
        // onError is called off the main thread; any exception is caught in the array and must
        // stay null, and the toast shows only after idling.
        Thread engine = new Thread(() -> {
            try {
                progress.onError("Chapter");
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        engine.start();
        engine.join();
        assertNull(thrown[0]);
        idle();
        // First entry of yhebrewsOlymp, the same toast the search-open refusal shows.
        assertEquals(app.getResources().getStringArray(R.array.yhebrewsOlymp)[0], ShadowToast.getTextOfLatestToast());
    }

    /** Listening is refused while a search is open. */
    @Test
    public void listenRefusedWhileSearching() {
        open(1, 1, 2, "Genesis");
        // Expands the search item of a menu built by the test.
        searchItem().expandActionView();
        reader.findViewById(R.id.sound).performClick();
        ShadowTextToSpeech tts = readyTts();
        assertEquals(app.getResources().getStringArray(R.array.yhebrewsOlymp)[0], ShadowToast.getTextOfLatestToast());
        // Nothing is spoken, even after the engine is ready.
        assertTrue(tts.getSpokenTextList().isEmpty());
    }

    private void open(int book, int chapter, int chapterCount, String name) {
        Intent intent = new Intent(app, WithoDefile.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", chapterCount).putExtra("BookName", name);
        controller = Robolectric.buildActivity(WithoDefile.class, intent).setup();
        opened.add(controller);
        reader = controller.get();
        list = reader.findViewById(android.R.id.list);
        // Waits on the list with count 1 before any test reads rows.
        Loaders.await(list, 1);
    }

    private VerseCursorAdapter.ViewHolder row(int position) {
        return (VerseCursorAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    private void context(int itemId, int position) {
        // The built menu info carries the row view, its position and the adapter's item id, as a
        // long press would.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // getMenuInfo is overridden so the handler can read which row was chosen.
        reader.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** Submits a search and waits until the list holds {@code rows} rows. */
    private void search(String text, int rows) {
        MenuItem search = searchItem();
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, true);
        // Polls for up to 5 seconds of wall time, because the filtered cursor arrives
        // asynchronously; a timeout shows as a count mismatch below.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() != rows && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    private MenuItem searchItem() {
        // A fresh MenuBuilder filled by the reader's own onCreateOptionsMenu supplies the search
        // item.
        MenuBuilder menu = new MenuBuilder(reader);
        reader.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.odanielFurnac);
    }

    private void swipe(float fromX, float toX) {
        // Calls the list's touch listener directly with down, move and up at y 200, 20 ms apart,
        // so only the x distance sets the direction.
        View.OnTouchListener listener = shadowOf(list).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        listener.onTouch(list, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        listener.onTouch(list, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private ShadowTextToSpeech readyTts() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private void assertChapter(Intent intent, int book, int chapter, int chapterCount, String name) {
        assertEquals(WithoDefile.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        assertEquals(chapterCount, intent.getIntExtra("ChapQuant", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
    }

    private Intent started() {
        // Each call takes and removes the next started intent; it returns null when none is left.
        return shadowOf(reader).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT holds the actual send intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private SharedPreferences prefs() {
        // The name does not choose the file, as AppHelperTest shows, so this is the shared
        // "BiblePreferences".
        return AppHelper.INSTANCE.getPreferences(app, "ReaderTest");
    }

    private int mark(int verseId) {
        // Reads the mark column of versiculos for the verse id.
        return (int) DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT mark FROM versiculos WHERE _id = ?",
                new String[] {String.valueOf(verseId)});
    }

    private String clip() {
        // Text of the first clip item; a null text becomes "null".
        return String.valueOf(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    private String snackbar() {
        // Idles first so a snackbar posted on the main looper is shown; returns null when there is
        // none.
        idle();
        TextView text = reader.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits until the loader has swapped a new cursor into the list. */
    private void reload() {
        Cursor old = ((CursorAdapter) list.getAdapter()).getCursor();
        long end = System.currentTimeMillis() + 5000;
        // Compares cursor identity, so a swap is seen even when the new cursor holds the same
        // rows.
        while (((CursorAdapter) list.getAdapter()).getCursor() == old && System.currentTimeMillis() < end) {
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The short sleep lets background loader threads advance between idles; an interrupt
            // fails the test.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
