package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import bible.catholic.version.R;

/**
 * Cursor adapter of the verse rows (reader, highlights, notes). Each row carries one ViewHolder:
 * the verse text, number and chapter are the views bound to "texto", "numero" and "capitulo";
 * the other views are found by their ids, and a view the row lacks stays null.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {
    private final List<String> columns;
    private final int[] viewIds;

    /**
     * @param kind the list the rows belong to (0 reader, 1 highlights, 2 notes); all share the
     *             one ViewHolder
     */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int kind) {
        super(context, layout, c, from, to, flags);
        // Columns and view ids are matched by position, so from and to must keep the same order
        // and length.
        columns = Arrays.asList(from);
        viewIds = to;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // These three go through the column list, so a layout that binds none of them gets null
        // instead of an error.
        holder.verseText = boundView(row, "texto");
        holder.verseNumber = boundView(row, "numero");
        holder.chapter = boundView(row, "capitulo");
        holder.bookName = row.findViewById(R.id.row_book);
        holder.comment = row.findViewById(R.id.row_comment);
        holder.note = row.findViewById(R.id.row_note);
        holder.title = row.findViewById(R.id.row_title);
        holder.menuButton = row.findViewById(R.id.row_menu);
        holder.shareButton = row.findViewById(R.id.row_share);
        row.setTag(holder);
        return row;
    }

    private TextView boundView(View row, String column) {
        int i = columns.indexOf(column);
        // A column missing from from gives null without looking; a present one still gives null if
        // the row lacks that id.
        return i < 0 ? null : row.findViewById(viewIds[i]);
    }

    public static class ViewHolder {
        public TextView verseText, verseNumber, chapter, bookName, comment, note, title;
        public ImageView menuButton, shareButton;
    }
}
