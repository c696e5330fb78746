/*
 * Robolectric tests for the content URIs held by BeseecKnowing and for the BibleDatabase methods
 * behind them. query() sends a URI, selection and sort order through the app's ContentResolver,
 * and column() flattens the cursor into strings, so each test compares plain lists. For the
 * chapter and verse URIs, sortOrder carries the book and selection the chapter, not their usual
 * SQL meaning. The user-list test changes data through BibleDatabase and reads it back through the
 * provider; the last two tests call the database directly after open().
 */
package bible.catholic.version.alabasave;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import database.BibleDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private ContentResolver resolver;
    private BeseecKnowing uris;
    private BibleDatabase db;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        uris = BeseecKnowing.getInstance();
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private List<String> query(Uri uri, String selection, String sortOrder, String... columns) {
        // Projection and selectionArgs are null, so all columns come back and column() picks them
        // by name.
        return column(resolver.query(uri, null, selection, null, sortOrder), columns);
    }

    /** Each row's values of the columns, joined by ":". */
    private static List<String> column(Cursor c, String... columns) {
        List<String> values = new ArrayList<>();
        // moveToNext from the start visits every row once; an empty cursor gives an empty list.
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String column : columns) {
                // Several columns join into one string per row, e.g. _id 18 and notas "Elias" give
                // "18:Elias".
                row.append(row.length() > 0 ? ":" : "").append(c.getString(c.getColumnIndexOrThrow(column)));
            }
            values.add(row.toString());
        }
        // The cursor is closed here, so callers cannot read it again.
        c.close();
        return values;
    }

    /** All books, and the Old/New Testament lists split after book 46. */
    @Test
    public void bookListsSplitAtMalachi() {
        // 73 books in all; the old list has 46 ending with _id 46, and the new list has 27
        // starting at 47, so 46 + 27 = 73.
        List<String> all = query(uris.booksUri, null, null, "nombre");
        List<String> old = query(uris.oldBooksUri, null, null, "_id");
        List<String> now = query(uris.newBooksUri, null, null, "_id");
        assertEquals(73, all.size());
        assertEquals("Genesis", all.get(0));
        assertEquals(46, old.size());
        assertEquals("46", old.get(45));
        assertEquals(27, now.size());
        assertEquals("47", now.get(0));
        assertEquals("Malachi", all.get(45));
    }

    /** A book's chapters (book in sortOrder) and a chapter's verses (chapter in selection). */
    @Test
    public void chaptersAndVersesOfABook() {
        // Book 46 in sortOrder gives chapters 1 to 4, the count ChaptersActivityTest and
        // ReaderTest rely on.
        assertEquals(asList("1", "2", "3", "4"), query(uris.chaptersUri, null, "46", "capitulo"));
        // Chapter 2 of Genesis has three verses here; Malachi 4 has six rows, and only the fifth
        // has bis set to 1.
        assertEquals(asList("1", "2", "3"), query(uris.versesUri, "2", "1", "numero"));
        assertEquals(asList("Genesis", "Genesis", "Genesis"), query(uris.versesUri, "2", "1", "nombre"));
        assertEquals(asList("0", "0", "0", "0", "1", "0"), query(uris.versesUri, "4", "46", "bis"));
    }

    /** Favourites, notes and highlights follow toggleFavorite, saveNote and setMark both ways. */
    @Test
    public void userListsFollowChanges() {
        // toggleFavorite returns true when it adds and false when it removes; saveNote with "" and
        // setMark with 0 take the rows out of their lists.
        assertTrue(db.toggleFavorite("12"));
        db.saveNote(18, "Elias");
        assertTrue(db.setMark("17", 4));
        assertTrue(query(uris.favoritesUri, null, null, "_id").contains("12"));
        assertTrue(query(uris.notesUri, null, null, "_id", "notas").contains("18:Elias"));
        assertTrue(query(uris.highlightsUri, null, null, "_id", "mark").contains("17:4"));
        assertFalse(db.toggleFavorite("12"));
        db.saveNote(18, "");
        db.setMark("17", 0);
        assertFalse(query(uris.favoritesUri, null, null, "_id").contains("12"));
        assertFalse(query(uris.notesUri, null, null, "_id").contains("18"));
        assertFalse(query(uris.highlightsUri, null, null, "_id").contains("17"));
    }

    /** Search finds the words in the chapter searched only. */
    @Test
    public void searchStaysInChapter() {
        db.open();
        // "LIGHT" finds verses 3, 4 and 5 of Genesis 1, so case is ignored; chapter 2 has no
        // match.
        assertEquals(asList("3", "4", "5"), column(db.searchVerses(1, 1, "LIGHT"), "numero"));
        assertTrue(column(db.searchVerses(1, 2, "light"), "numero").isEmpty());
    }

    /** Chapter counts of neighbouring books, which the reader uses to cross a book. */
    @Test
    public void chapterCountsAcrossBooks() {
        db.open();
        // In this data Genesis has 2 chapters, Exodus 1, Malachi 4 and Matthew 1; ReaderTest's
        // moves from book to book depend on these counts.
        assertEquals(2, db.getChapterCount(1));
        assertEquals(1, db.getChapterCount(2));
        assertEquals(4, db.getChapterCount(46));
        assertEquals(1, db.getChapterCount(47));
    }
}
