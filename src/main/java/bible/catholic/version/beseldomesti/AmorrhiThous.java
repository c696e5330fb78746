/*
 * Lists the verses marked as favourites and opens a tapped one in the reader. onCreate opens the
 * shared database, builds an adapter that reworks each row, and starts loader 112, whose
 * CursorLoader queries the favourites content URI. onLoadFinished hands that cursor to the
 * adapter, and onRestart reruns the query. Row binding and taps both read the libro, capitulo and
 * numero columns of that cursor, and onDestroy closes the database.
 */
package bible.catholic.version.beseldomesti;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseCursorAdapter;
import base.BaseActivity;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.BeseecKnowing;
import database.BibleDatabase;

/**
 * Favourite verses; a tap opens the verse in the reader.
 */
public class AmorrhiThous extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Paired by index with viewIds: texto fills ywomenSlaugh, numero fills ver_num and capitulo
     * fills ver_chap.
     */
    private final String[] columns = {"texto", "numero", "capitulo"};
    private final int[] viewIds = {R.id.ywomenSlaugh, R.id.ver_num, R.id.ver_chap};
    private BibleDatabase bibleDatabase;
    private VerseCursorAdapter cursorAdapter;
    private int fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
        appHelper.setupWindow(this, getWindow());
        setTitle(R.string.screens_favorites_title);
        // Extra font steps, 0 when never set; onResume turns this into a scale factor.
        fontSize = getSharedPreferences("BiblePreferences", MODE_PRIVATE).getInt("fontSize", 0);
        bibleDatabase = BibleDatabase.getInstance(this);
        bibleDatabase.open();

        ListView listView = findViewById(R.id.screens_favorites_list);
        listView.setEmptyView(findViewById(R.id.screens_favorites_empty));
        cursorAdapter = new VerseCursorAdapter(this, R.layout.israe_suppl, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ViewHolder holder = (ViewHolder) row.getTag();
                Cursor cursor = getCursor();
                // The bound verse text carries HTML, so it is rendered again. This line and the
                // book lookup below rely on the cursor standing at this row after super.getView.
                holder.verseText.setText(Html.fromHtml(holder.verseText.getText().toString()));
                holder.bookName.setText(bibleDatabase.getBookName(cursor.getInt(cursor.getColumnIndexOrThrow("libro"))));
                // The chapter bound from capitulo gets a colon, so 3 shows as 3: before the verse
                // number.
                holder.chapter.setText(String.format("%s:", holder.chapter.getText()));
                holder.comment.setVisibility(View.GONE);
                holder.note.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                return row;
            }
        };
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = cursorAdapter.getCursor();
            // List binding may have left the adapter's cursor at another row, so it is moved to
            // the tapped position first.
            cursor.moveToPosition(position);
            int bookId = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
            appHelper.openChapter(this, bibleDatabase.getBookName(bookId), cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")),
                    bookId, cursor.getInt(cursor.getColumnIndexOrThrow("numero")), bibleDatabase.getChapterCount(bookId), 0);
        });
        // Loader id 112 must match the id restarted in onRestart.
        LoaderManager.getInstance(this).initLoader(112, null, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A favourite may have been removed in the reader meanwhile.
        LoaderManager.getInstance(this).restartLoader(112, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scale is (10 + fontSize) / 10. For example, fontSize 2 gives the string 1.2f, which
        // Float.parseFloat reads as 1.2.
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat((10 + fontSize) / 10f + "f"));
        getSharedPreferences("BiblePreferences", MODE_PRIVATE).edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The owner passed is the simple class name.
        if (bibleDatabase != null) bibleDatabase.close(getClass().getSimpleName());
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, BeseecKnowing.getInstance().favoritesUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The loader owns its cursors, so swapCursor leaves the old one open.
        cursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        cursorAdapter.swapCursor(null);
    }
}
