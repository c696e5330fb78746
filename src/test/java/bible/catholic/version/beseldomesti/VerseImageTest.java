/*
 * Exercises the verse screen CovenaJordan, which is opened with an intent carrying verse text,
 * book, chapter, verse, background index, chapter count and a "from" mode. Tests read its
 * TextViews and compare background centre pixels against drawables. They capture the activities
 * and share choosers it starts. In "call" mode they cross-check the shown reference against the
 * bundled database. An output stream registered for one MediaStore Uri collects whatever image
 * bytes the screen writes there.
 */
package bible.catholic.version.beseldomesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bible.catholic.version.R;
import database.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {
    private static final String TEXT = "And the Word was made flesh, and dwelt among us";
    /**
     * The share test expects the screen's image under this Uri; bytes written to it are captured
     * in jpeg.
     */
    private static final Uri IMAGE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    private Application app;
    private final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    private SharedPreferences prefs;
    private ActivityController<CovenaJordan> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", 0);
        // Registered before each test so that writes the screen makes to IMAGE through the content
        // resolver end up in jpeg, where the JPEG header can be inspected.
        shadowOf(app.getContentResolver()).registerOutputStream(IMAGE, jpeg);
    }

    /**
     * Every test uses the same verse extras, John 1:14 with book id 50, background 2 and 21
     * chapters; only "from" varies, selecting "daily" or "call" behaviour.
     */
    private CovenaJordan open(String from) {
        Intent intent = new Intent(app, CovenaJordan.class).putExtra("v_text", TEXT).putExtra("b_name", "John")
                .putExtra("v_number", 14).putExtra("c_number", 1).putExtra("b_id", 50).putExtra("imgBg", 2)
                .putExtra("ChapQuant", 21).putExtra("from", from);
        controller = Robolectric.buildActivity(CovenaJordan.class, intent).setup();
        // Runs work the screen posted to the main looper during setup, so the views are read in
        // their settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Backgrounds are compared by the colour of their centre pixel; the cast requires the drawable
     * to be a BitmapDrawable, or the test fails with ClassCastException.
     */
    private static int colour(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void assertBackground(int drawable, Activity a) {
        assertEquals(colour(app.getDrawable(drawable)), colour(a.findViewById(R.id.waffairsBalance).getBackground()));
    }

    /**
     * A tap on the verse text must start WithoDefile. getNextStartedActivity consumes the recorded
     * intent, so each call sees the next start and the returned intent's extras can be checked.
     */
    private Intent opened(Activity a) {
        a.findViewById(R.id.wemulatRecorde).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WithoDefile.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Shares go through a chooser; this returns the wrapped intent from EXTRA_INTENT so its type,
     * extras and package can be checked.
     */
    private Intent chosen(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void addShareApp(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        IntentFilter f = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /** The extras' verse on its background; "Background" moves on; a tap opens the chapter at the verse. */
    @Test
    public void showsVerseFromExtras() {
        // Background indices map to drawables one higher: the extra imgBg 2 shows bg_3. The click
        // then moves the stored index from 0 to 1 and shows bg_2, so it advances from the stored
        // value, not from the extra.
        prefs.edit().putInt("lastBackground", 0).apply();
        CovenaJordan a = open("daily");
        // The verse is shown in double quotes and the reference as "book chapter:verse".
        assertEquals("\"" + TEXT + "\"", text(a, R.id.wemulatRecorde));
        assertEquals("John 1:14", text(a, R.id.zmysterSadness));
        assertBackground(R.drawable.bg_3, a);
        assertEquals(app.getString(R.string.ifavourDorv), text(a, R.id.vrubbisCharity));
        a.findViewById(R.id.vrubbisCharity).performClick();
        assertEquals(1, prefs.getInt("lastBackground", -1));
        assertBackground(R.drawable.bg_2, a);
        assertEquals("John 1:14", text(a, R.id.zmysterSadness));
        Intent i = opened(a);
        // The tap passes book id, chapter, verse, chapter count and book name through unchanged,
        // giving "50|1|14|21|John".
        assertEquals("50|1|14|21|John", i.getIntExtra("Book", 0) + "|" + i.getIntExtra("Chap", 0) + "|"
                + i.getIntExtra("Ver", 0) + "|" + i.getIntExtra("ChapQuant", 0) + "|" + i.getStringExtra("BookName"));
    }

    /** "call" mode shows a random verse of the database; "Another" brings a new one, kept on recreation. */
    @Test
    public void callModeShowsRandomVerses() {
        // Opening in this mode writes background index 0, where an unset value would read back as
        // -1.
        CovenaJordan a = open("call");
        assertEquals(0, prefs.getInt("lastBackground", -1));
        assertDbVerse(a);
        // "Another" advances the background to index 1 (bg_2) and must show another verse that
        // exists in the database.
        a.findViewById(R.id.phebroWedgo).performClick();
        assertEquals(1, prefs.getInt("lastBackground", -1));
        assertBackground(R.drawable.bg_2, a);
        assertDbVerse(a);
        String shown = text(a, R.id.zmysterSadness);
        // After recreation the reference must match the one shown before, so drawing a new random
        // verse on re-creation would fail here.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(controller.get(), R.id.zmysterSadness));
    }

    /**
     * Splits the reference at its last space so that book names with spaces stay whole, e.g. "1
     * John 2:3" gives book "1 John", chapter "2", verse "3".
     */
    private void assertDbVerse(CovenaJordan a) {
        String ref = text(a, R.id.zmysterSadness);
        int sp = ref.lastIndexOf(' ');
        String[] cv = ref.substring(sp + 1).split(":");
        Intent i = opened(a);
        // Looks up the verse text and book id by book name, chapter and verse, and counts the
        // book's distinct chapters; the screen's text must contain that text, and the tap's Book
        // and ChapQuant extras must equal the id and count.
        try (Cursor c = BibleDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT v.texto, l._id, "
                + "(SELECT COUNT(DISTINCT capitulo) FROM versiculos WHERE libro = l._id) FROM versiculos v JOIN libros l"
                + " ON l._id = v.libro WHERE l.nombre = ? AND v.capitulo = ? AND v.numero = ?",
                new String[] {ref.substring(0, sp), cv[0], cv[1]})) {
            assertTrue(ref, c.moveToFirst());
            assertTrue(text(a, R.id.wemulatRecorde).contains(c.getString(0)));
            assertEquals(c.getInt(1), i.getIntExtra("Book", 0));
            assertEquals(c.getInt(2), i.getIntExtra("ChapQuant", 0));
        }
    }

    /** Share as image: the chooser carries the image Uri, or only text when no app takes images. */
    @Test
    public void shareAsImage() throws IOException {
        CovenaJordan a = open("daily");
        // No image-capable app is registered yet, so this share must fall back to plain text
        // without EXTRA_STREAM.
        a.findViewById(R.id.cvanitBirthri).performClick();
        Intent plain = chosen(a);
        assertEquals("text/plain", plain.getType());
        assertNull(plain.getExtras().get(Intent.EXTRA_STREAM));
        // Once an app accepts images, the other share button must send image/jpeg with the verse
        // in EXTRA_TEXT and IMAGE as the stream. The written bytes must start with a JPEG header,
        // which guessContentTypeFromStream reads.
        addShareApp("org.example.gallery");
        a.findViewById(R.id.cministeIncline).performClick();
        Intent image = chosen(a);
        assertEquals("image/jpeg", image.getType());
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT).contains(TEXT));
        assertEquals(IMAGE, image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(jpeg.toByteArray())));
    }

    /** The storage permission's answer goes on with the share it was asked for (14 WhatsApp). */
    @Test
    public void permissionAnswerSharesToItsTarget() {
        // Registered before the screen opens so the WhatsApp target exists when the granted
        // permission answer resumes its share.
        addShareApp("com.whatsapp");
        CovenaJordan a = open("daily");
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 14, granted, must continue as a share aimed at package com.whatsapp
        // carrying an image stream.
        a.onRequestPermissionsResult(14, perm, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent granted = chosen(a);
        assertEquals("com.whatsapp", granted.getPackage());
        assertTrue(granted.hasExtra(Intent.EXTRA_STREAM));
        // Request code 12, denied, still yields an image/jpeg share, but with no package set, so
        // the chooser is not limited to one app.
        a.onRequestPermissionsResult(12, perm, new int[] {PackageManager.PERMISSION_DENIED});
        Intent denied = chosen(a);
        assertNull(denied.getPackage());
        assertEquals("image/jpeg", denied.getType());
    }
}
