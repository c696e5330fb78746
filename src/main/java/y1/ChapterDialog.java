package y1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import bible.catholic.version.beseldomesti.WithoDefile;

/**
 * Dialog listing the chapters of a book; a tap opens that chapter in the reader.
 */
public class ChapterDialog {
    public static final ChapterDialog instance = new ChapterDialog();
    private Dialog dialog;

    private ChapterDialog() {
    }

    public void show(final Context ctx, final int bookId, final int chapterCount, final String bookName) {
        hide();
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) chapters[i] = String.valueOf(i + 1);
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(bookName)
                .setItems(chapters, (d, which) -> {
                    // Recorded as the book's last chapter read, as the chapter grid does.
                    ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                            .putString("last" + bookName, String.valueOf(which + 1)).apply();
                    Intent intent = new Intent(ctx, WithoDefile.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", which + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    ctx.startActivity(intent);
                })
                .show();
    }

    public void hide() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
