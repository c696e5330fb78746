/*
 * Read-only content provider over the Bible database. A UriMatcher maps eight path names under the
 * bible.catholic.version authority to integer codes, and query switches on that code to pick which
 * database cursor to return. Insert, update and delete change nothing and report zero or null, and
 * getType returns null. The database handle comes from onCreate and is opened again on each query.
 * The boundary between the "books_old" and "books_new" ranges is read from a string resource on
 * each query and kept in a static field.
 */
package bible.catholic.version.alabasave;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import database.BibleDatabase;

public class BeseecKnowing extends ContentProvider {

    /**
     * Lazily created by getInstance. The method is synchronized, so concurrent first calls still
     * produce a single instance.
     */
    private static BeseecKnowing instance;
    BibleDatabase database;
    public static int splitIndex;
    public final Uri booksUri = Uri.parse("content://bible.catholic.version/books");
    public final Uri chaptersUri = Uri.parse("content://bible.catholic.version/chaps");
    public final Uri versesUri = Uri.parse("content://bible.catholic.version/vers");
    public final Uri favoritesUri = Uri.parse("content://bible.catholic.version/favs");
    public final Uri notesUri = Uri.parse("content://bible.catholic.version/nots");
    public final Uri highlightsUri = Uri.parse("content://bible.catholic.version/high");
    public final Uri oldBooksUri = Uri.parse("content://bible.catholic.version/books_old");
    public final Uri newBooksUri = Uri.parse("content://bible.catholic.version/books_new");
    /**
     * With NO_MATCH, an unknown URI yields -1, which reaches the default case of query and returns
     * null.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public BeseecKnowing() {
        this.uriMatcher.addURI("bible.catholic.version", "books", 1);
        this.uriMatcher.addURI("bible.catholic.version", "chaps", 2);
        this.uriMatcher.addURI("bible.catholic.version", "vers", 3);
        this.uriMatcher.addURI("bible.catholic.version", "favs", 4);
        this.uriMatcher.addURI("bible.catholic.version", "nots", 5);
        // Code 8 is registered out of order. The codes only have to agree with the cases in query.
        this.uriMatcher.addURI("bible.catholic.version", "high", 8);
        this.uriMatcher.addURI("bible.catholic.version", "books_old", 6);
        this.uriMatcher.addURI("bible.catholic.version", "books_new", 7);
    }

    public static synchronized BeseecKnowing getInstance() {
        if (instance == null) {
            instance = new BeseecKnowing();
        }
        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());        
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        // The resource string must parse as an integer, or a NumberFormatException leaves query.
        // Example: a value of 45 makes "books_old" call getBooks(0, 45) and "books_new" call
        // getBooks(46, 100).
        splitIndex = Integer.parseInt(FilledAbomi.getAppContext().getString(R.string.vdelightLifte));
        database.open();
        switch (match) {
            case 1:
                return database.getBooks(0, 100);
            case 2:
                // The chapter query takes its number from the sortOrder argument, not from a
                // selection. Callers must pass a decimal string there; null or non-numeric input
                // throws.
                return database.getChapters(Integer.parseInt(sortOrder));
            case 3:
                // The first number comes from sortOrder and the second from selection. Both must
                // be decimal strings.
                return database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
            case 4:
                return database.getFavorites();
            case 5:
                return database.getNotes();
            case 6:
                return database.getBooks(0, splitIndex);
            case 7:
                return database.getBooks(splitIndex + 1, 100);
            case 8:
                return database.getHighlights();
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
