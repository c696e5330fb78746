/*
 * Offers ten text sizes in a single-choice dialog and preselects the index stored under "fontSize"
 * in BiblePreferences. A pick saves the new index, reopens the same chapter and verse through
 * AppHelper.openChapter, and finishes the calling screen. One shared instance keeps the open
 * dialog so hide can dismiss it.
 */
package y1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;

/**
 * Dialog that picks the text size: "fontSize" is the digit the screens turn into a 1.x font
 * scale. The chapter is then reopened so the new scale applies.
 */
public class TextSizeDialog {
    public static final TextSizeDialog instance = new TextSizeDialog();
    private Dialog dialog;

    private TextSizeDialog() {
    }

    public void show(final Context ctx, final int verse, final int bookId, final int chapter, final int chapterCount, final String bookName, final int daily) {
        hide();
        final SharedPreferences prefs = ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        String[] sizes = new String[10];
        // Labels run from 100% to 190% in steps of ten, and the stored value is the index, so
        // picking "130%" saves 3.
        for (int i = 0; i < sizes.length; i++) sizes[i] = (100 + 10 * i) + "%";
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.screens_text_size_title)
                .setSingleChoiceItems(sizes, prefs.getInt("fontSize", 0), (d, which) -> {
                    prefs.edit().putInt("fontSize", which).apply();
                    hide();
                    // ctx must be an Activity, since it is cast to one right after the chapter is
                    // reopened.
                    AppHelper.INSTANCE.openChapter(ctx, bookName, chapter, bookId, verse, chapterCount, daily);
                    ((Activity) ctx).finish();
                })
                .show();
    }

    public void hide() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
