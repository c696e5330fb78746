/*
 * Shows one shared list dialog whose items are the chapter numbers 1 to chapterCount of a book,
 * and hands the picked chapter to AppHelper.openChapter. Each show first dismisses any dialog the
 * last show left open.
 */
package y1;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import bible.catholic.version.alabasave.AppHelper;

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
                .setItems(chapters, (d, which) ->
                        AppHelper.INSTANCE.openChapter(ctx, bookName, which + 1, bookId, 0, chapterCount, 0))
                .show();
    }

    public void hide() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
