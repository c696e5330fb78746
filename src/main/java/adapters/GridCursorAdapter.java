/*
 * Inflates each chapter-grid cell through SimpleCursorAdapter and stores a ViewHolder in the
 * cell's tag, holding the TextView bound to the first column, so later code can read it without
 * searching the cell again.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter of the chapter grid; each cell carries a ViewHolder with its bound text view.
 */
public class GridCursorAdapter extends SimpleCursorAdapter {
    private final int textId;

    public GridCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Only the first target id is kept, so the holder's view is the one bound to from[0]; an
        // empty to array throws here.
        textId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View cell = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.text = cell.findViewById(textId);
        cell.setTag(holder);
        return cell;
    }

    public static class ViewHolder {
        public TextView text;
    }
}
