/*
 * Keeps one SQLiteOpenHelper per application over a database of books, verses, section titles and
 * comments, created and seeded with sample text the first time the file is opened. The reader's
 * own state (highlight mark, favourite flag, note and note date) is stored on the verse rows.
 * Queries go through three private helpers. verses returns a cursor of whole verse rows, verseData
 * returns five fields of one row, and first returns one value. All three pass their arguments as
 * strings through args. Callers open the database before using it and close it when done.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible text and the reader's own marks, favourites and notes, shared by the provider and the
 * screens. Book ids run from 1 (Genesis) to 73 (Revelation); 1..46 is the Old Testament.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * The shared helper that getInstance returns; it is replaced when the application context
     * changes.
     */
    private static BibleDatabase instance;
    /**
     * Callers append a WHERE condition, and verses then appends the reading order. Each row holds
     * every verse column plus the book's nombre.
     */
    private static final String VERSES = "SELECT v.*, l.nombre FROM versiculos v JOIN libros l ON l._id = v.libro WHERE ";
    /**
     * The five columns are in the order verseData reads them; callers append only the ORDER BY
     * expression.
     */
    private static final String VERSE_DATA = "SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto FROM versiculos v JOIN libros l ON l._id = v.libro ORDER BY ";

    /** The 73 books of the Catholic canon in order; the row id is the position from 1. */
    private static final String[] BOOKS = {"Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy",
            "Joshua", "Judges", "Ruth", "1 Samuel", "2 Samuel", "1 Kings", "2 Kings", "1 Chronicles",
            "2 Chronicles", "Ezra", "Nehemiah", "Tobit", "Judith", "Esther", "1 Maccabees", "2 Maccabees",
            "Job", "Psalms", "Proverbs", "Ecclesiastes", "Song of Songs", "Wisdom", "Sirach", "Isaiah",
            "Jeremiah", "Lamentations", "Baruch", "Ezekiel", "Daniel", "Hosea", "Joel", "Amos", "Obadiah",
            "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah", "Malachi",
            "Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1 Corinthians", "2 Corinthians",
            "Galatians", "Ephesians", "Philippians", "Colossians", "1 Thessalonians", "2 Thessalonians",
            "1 Timothy", "2 Timothy", "Titus", "Philemon", "Hebrews", "James", "1 Peter", "2 Peter",
            "1 John", "2 John", "3 John", "Jude", "Revelation"};

    /** Sample verses of the Douay-Rheims Bible (public domain): book|chapter|verse|bis|text. */
    private static final String[] SEED = {
            "1|1|1|0|In the beginning God created heaven, and earth.",
            "1|1|2|0|And the earth was void and empty, and darkness was upon the face of the deep; and the spirit of God moved over the waters.",
            "1|1|3|0|And God said: Be light made. And light was made.",
            "1|1|4|0|And God saw the light that it was good; and he divided the light from the darkness.",
            "1|1|5|0|And he called the light Day, and the darkness Night; and there was evening and morning one day.",
            "1|2|1|0|So the heavens and the earth were finished, and all the furniture of them.",
            "1|2|2|0|And on the seventh day God ended his work which he had made: and he rested on the seventh day from all his work which he had done.",
            "1|2|3|0|And he blessed the seventh day, and sanctified it: because in it he had rested from all his work which God created and made.",
            "2|1|1|0|These are the names of the children of Israel, that went into Egypt with Jacob: they went in, every man with his household:",
            "2|1|2|0|Ruben, Simeon, Levi, Juda,",
            "2|1|3|0|Issachar, Zabulon, and Benjamin,",
            "2|1|4|0|Dan, and Nephthali, Gad and Aser.",
            "2|1|5|0|And all the souls that came out of Jacob's thigh, were seventy: but Joseph was in Egypt.",
            "23|1|1|0|Blessed is the man who hath not walked in the counsel of the ungodly, nor stood in the way of sinners, nor sat in the chair of pestilence.",
            "23|1|2|0|But his will is in the law of the Lord, and on his law he shall meditate day and night.",
            "23|1|3|0|And he shall be like a tree which is planted near the running waters, which shall bring forth its fruit, in due season. And his leaf shall not fall off: and all whatsoever he shall do shall prosper.",
            "23|1|4|0|Not so the wicked, not so: but like the dust, which the wind driveth from the face of the earth.",
            "23|1|5|0|Therefore the wicked shall not rise again in judgment: nor sinners in the council of the just.",
            "23|1|6|0|For the Lord knoweth the way of the just: and the way of the wicked shall perish.",
            "46|1|1|0|The burden of the word of the Lord to Israel by the hand of Malachias.",
            "46|2|1|0|And now, O ye priests, this commandment is to you.",
            "46|3|1|0|Behold I send my angel, and he shall prepare the way before my face. And presently the Lord, whom you seek, and the angel of the testament, whom you desire, shall come to his temple. Behold he cometh, saith the Lord of hosts.",
            "46|4|1|0|For behold the day shall come kindled as a furnace: and all the proud, and all that do wickedly shall be stubble: and the day that cometh shall set them on fire, saith the Lord of hosts, it shall not leave them root, nor branch.",
            "46|4|2|0|But unto you that fear my name, the Sun of justice shall arise, and health in his wings: and you shall go forth, and shall leap like calves of the herd.",
            "46|4|3|0|And you shall tread down the wicked when they shall be ashes under the sole of your feet in the day that I do this, saith the Lord of hosts.",
            "46|4|4|0|Remember the law of Moses my servant, which I commanded him in Horeb for all Israel, the precepts and judgments.",
            "46|4|5|1|Behold I will send you Elias the prophet, before the coming of the great and dreadful day of the Lord.",
            "46|4|6|0|And he shall turn the heart of the fathers to the children, and the heart of the children to their fathers: lest I come, and strike the earth with anathema.",
            "47|1|1|0|The book of the generation of Jesus Christ, the son of David, the son of Abraham.",
            "47|1|2|0|Abraham begot Isaac. And Isaac begot Jacob. And Jacob begot Judas and his brethren.",
            "47|1|3|0|And Judas begot Phares and Zara of Thamar. And Phares begot Esron. And Esron begot Aram.",
            "50|1|1|0|In the beginning was the Word, and the Word was with God, and the Word was God.",
            "50|1|2|0|The same was in the beginning with God.",
            "50|1|3|0|All things were made by him: and without him was made nothing that was made.",
            "50|1|4|0|In him was life, and the life was the light of men.",
            "50|1|5|0|And the light shineth in darkness, and the darkness did not comprehend it."};

    /** Section titles and comments: table|book code|chapter|verse|text. */
    private static final String[] TITLES_AND_COMMENTS = {
            "titles|1|1|1|The creation of the world",
            "titles|1|2|1|The seventh day",
            "titles|23|1|1|The way of the just",
            "titles|47|1|1|The genealogy of Christ",
            "titles|50|1|1|The Word of God",
            "comments|1|1|1|<i>Heaven and earth</i>: that is, all things visible and invisible.",
            "comments|46|4|5|<i>Elias</i>: see Matthew 17:11.",
            "comments|50|1|1|<i>The Word</i>: the Son of God, the eternal Word of the Father."};

    /**
     * The application context, compared by reference in getInstance.
     */
    private final Context appContext;

    private BibleDatabase(Context context) {
        // The file is bible.db at version 1. onCreate runs only when the file does not exist yet.
        super(context, "bible.db", null, 1);
        appContext = context;
    }

    /** One instance per application; a host that starts a new application gets a new one. */
    public static synchronized BibleDatabase getInstance(Context context) {
        // A different application context object, from a new application instance, yields a new
        // helper; any other context reuses the current one.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new BibleDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // codigo keys a book's comments, titles and notes. Here it is seeded equal to _id.
        db.execSQL("CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT, codigo INTEGER)");
        // mark, bis and fav start at 0. notas and date stay NULL until a note is saved.
        db.execSQL("CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, libro INTEGER, capitulo INTEGER, numero INTEGER, texto TEXT, mark INTEGER DEFAULT 0, bis INTEGER DEFAULT 0, fav INTEGER DEFAULT 0, notas TEXT, date TEXT)");
        // The primary key allows one comment per verse. A duplicate makes insert return -1, and
        // that row is skipped.
        db.execSQL("CREATE TABLE comments (codigo INTEGER, capitulo INTEGER, numero INTEGER, texto TEXT, PRIMARY KEY (codigo, capitulo, numero))");
        db.execSQL("CREATE TABLE titles (codigo INTEGER, capitulo INTEGER, numero INTEGER, texto TEXT, PRIMARY KEY (codigo, capitulo, numero))");
        // One ContentValues is reused. The book loop overwrites the same three keys each time, and
        // the later loops clear it because their keys differ.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < BOOKS.length; i++) {
            // Ids and codes both run from 1, so Genesis is 1 and Revelation is 73.
            cv.put("_id", i + 1);
            cv.put("nombre", BOOKS[i]);
            cv.put("codigo", i + 1);
            db.insert("libros", null, cv);
        }
        for (String row : SEED) {
            // The limit of 5 keeps any '|' inside the verse text in fields[4]. For example,
            // 1|1|1|0|In the beginning… gives book 1, chapter 1, verse 1, bis 0 and the text.
            // Verse _ids are assigned in SEED order, so Genesis 2:1 gets _id 6.
            String[] fields = row.split("\\|", 5);
            cv.clear();
            cv.put("libro", Integer.parseInt(fields[0]));
            cv.put("capitulo", Integer.parseInt(fields[1]));
            cv.put("numero", Integer.parseInt(fields[2]));
            cv.put("bis", Integer.parseInt(fields[3]));
            cv.put("texto", fields[4]);
            db.insert("versiculos", null, cv);
        }
        for (String row : TITLES_AND_COMMENTS) {
            String[] fields = row.split("\\|", 5);
            cv.clear();
            cv.put("codigo", Integer.parseInt(fields[1]));
            cv.put("capitulo", Integer.parseInt(fields[2]));
            cv.put("numero", Integer.parseInt(fields[3]));
            cv.put("texto", fields[4]);
            // fields[0] names the target table, titles or comments. The codigo, capitulo and
            // numero fields fill its primary key.
            db.insert(fields[0], null, cv);
        }
    }

    /**
     * This runs only when the version given to the constructor is higher than the stored one, and
     * its body changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database unless it is open already. */
    public void open() {
        // Creates the file on first use, which runs onCreate. Later calls return the connection
        // already open.
        getWritableDatabase();
    }

    /** Closes the database for the screen or component named by owner; a later open() reopens it. */
    public void close(String owner) {
        // The owner is not used. The shared connection is closed for every user of this helper,
        // and the next get…Database call reopens it.
        close();
    }

    /** Books with ids from..to inclusive: _id, nombre. */
    public Cursor getBooks(int from, int to) {
        // BETWEEN is inclusive. For example, getBooks(1, 46) returns the Old Testament.
        return getReadableDatabase().rawQuery("SELECT _id, nombre FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id",
                args(from, to));
    }

    /** The chapters of a book that hold verses: _id, capitulo. */
    public Cursor getChapters(int book) {
        // MIN(_id) gives each chapter row the _id a CursorAdapter needs. With the seed data, book
        // 1 yields chapter 1 with _id 1 and chapter 2 with _id 6.
        return getReadableDatabase().rawQuery("SELECT MIN(_id) AS _id, capitulo FROM versiculos WHERE libro = ? GROUP BY capitulo ORDER BY capitulo",
                args(book));
    }

    public Cursor getVerses(int book, int chapter) {
        return verses("v.libro = ? AND v.capitulo = ?", book, chapter);
    }

    public Cursor searchVerses(int book, int chapter, String text) {
        // The search text is bound, so a % or _ inside it still acts as a LIKE wildcard. SQLite's
        // LIKE ignores ASCII case.
        return verses("v.libro = ? AND v.capitulo = ? AND v.texto LIKE '%' || ? || '%'", book, chapter, text);
    }

    public Cursor getFavorites() {
        return verses("v.fav = 1");
    }

    public Cursor getNotes() {
        // A NULL note does not satisfy <>, so verses that never had a note are left out just like
        // those with an empty one.
        return verses("v.notas <> ''");
    }

    public Cursor getHighlights() {
        return verses("v.mark <> 0");
    }

    public int getChapterCount(int book) {
        // Counts only chapters that hold verses. Book 46 gives 4 with the seed data, and a book
        // without verses gives 0.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(DISTINCT capitulo) FROM versiculos WHERE libro = ?", args(book));
    }

    public String getBookName(int book) {
        return first("SELECT nombre FROM libros WHERE _id = ?", book);
    }

    /** The code that keys a book's comments, titles and notes. */
    public int getBookCode(int book) {
        // longForQuery throws SQLiteDoneException when no book has this id.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT codigo FROM libros WHERE _id = ?", args(book));
    }

    public String getComment(int code, int chapter, int verse) {
        // Looked up by book code, chapter and verse; null when there is no comment.
        return first("SELECT texto FROM comments WHERE codigo = ? AND capitulo = ? AND numero = ?", code, chapter, verse);
    }

    public String getVerseTitle(int code, int chapter, int verse) {
        return first("SELECT texto FROM titles WHERE codigo = ? AND capitulo = ? AND numero = ?", code, chapter, verse);
    }

    /** The reader's note on a verse, or null when it has none. */
    public String getNote(int code, int chapter, int verse) {
        // The join maps the book code to its book id. A NULL or empty note gives null.
        return first("SELECT v.notas FROM versiculos v JOIN libros l ON l._id = v.libro WHERE l.codigo = ? AND v.capitulo = ? AND v.numero = ? AND v.notas <> ''",
                code, chapter, verse);
    }

    public String getVerseNote(int verseId) {
        // Returns the stored value as is, which is null when no note was ever saved or after one
        // was cleared.
        return first("SELECT notas FROM versiculos WHERE _id = ?", verseId);
    }

    /** Stores the note with today's date; a null or empty note clears both. */
    public void saveNote(int verseId, String note) {
        // An empty or null note sets both notas and date to NULL, so the verse drops out of
        // getNotes.
        boolean clear = note == null || note.isEmpty();
        ContentValues cv = new ContentValues();
        cv.put("notas", clear ? null : note);
        // The pattern is yyyy-MM-dd HH:mm in the device's default locale.
        cv.put("date", clear ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        getWritableDatabase().update("versiculos", cv, "_id = ?", args(verseId));
    }

    /** [number, bookId, chapter, bookName, text] of a random verse. */
    public ArrayList<String> getRandomVerse() {
        // Returns an empty list when there are no verses.
        return verseData(VERSE_DATA + "RANDOM() LIMIT 1");
    }

    /** [number, bookId, chapter, bookName, text] of the verse of the day, the same all day long. */
    public ArrayList<String> getDailyVerseData() {
        // The day number since the epoch, taken modulo the verse count, picks the offset in _id
        // order. With the 36 seed verses, day 19801 gives offset 19801 % 36 = 1, the second verse.
        // The result changes when the UTC day changes.
        return verseData(VERSE_DATA + "v._id LIMIT 1 OFFSET ? % (SELECT COUNT(*) FROM versiculos)",
                System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
    }

    public boolean isFavorite(String verseId) {
        // fav is read as text, so only a stored 1 counts.
        return "1".equals(first("SELECT fav FROM versiculos WHERE _id = ?", verseId));
    }

    /** Adds the verse to the favourites or removes it; true when it is a favourite now. */
    public boolean toggleFavorite(String verseId) {
        // 1 - fav flips 0 and 1. An unknown id changes nothing, and isFavorite then returns false.
        getWritableDatabase().execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", args(verseId));
        return isFavorite(verseId);
    }

    /** Stores highlight colour code (0 = none); true when the verse was updated. */
    public boolean setMark(String verseId, int code) {
        ContentValues cv = new ContentValues();
        cv.put("mark", code);
        // update returns the number of rows changed, which is 0 for an unknown id.
        return getWritableDatabase().update("versiculos", cv, "_id = ?", args(verseId)) > 0;
    }

    private Cursor verses(String where, Object... values) {
        // Rows come in reading order: book, then chapter, then verse.
        return getReadableDatabase().rawQuery(VERSES + where + " ORDER BY v.libro, v.capitulo, v.numero", args(values));
    }

    private ArrayList<String> verseData(String sql, Object... values) {
        ArrayList<String> data = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(values))) {
            if (c.moveToFirst()) {
                // Reads the five columns in the order set by VERSE_DATA.
                for (int i = 0; i < 5; i++) {
                    data.add(c.getString(i));
                }
            }
        }
        return data;
    }

    private String first(String sql, Object... values) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(values))) {
            // Null when there is no row. Also null when the value in the column is NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Every value is bound as text. SQLite applies the column's INTEGER affinity when comparing,
     * so '5' matches _id 5, and the day number in the OFFSET expression is converted for the
     * arithmetic.
     */
    private static String[] args(Object... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }
}
