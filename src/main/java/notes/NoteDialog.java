package notes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import bible.catholic.version.R;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.beseldomesti.NothiDwellin;
import bible.catholic.version.beseldomesti.WithoDefile;
import database.BibleDatabase;

/**
 * Dialog that edits, saves or deletes the personal note of one verse. The screen that opened it
 * (from: 0 reader, 2 notes, 3 highlights) then shows the change: the reader and the notes screen
 * through their onNewIntent extra "From" (1 saved, 2 deleted), the highlights by reloading.
 */
public class NoteDialog {
    /**
     * One shared instance, so at most one note dialog is tracked at a time.
     */
    public static final NoteDialog INSTANCE = new NoteDialog();
    private Dialog dialog;

    private NoteDialog() {
    }

    public void show(final Context ctx, final int verseId, final int from) {
        // Closes any earlier dialog first, so two are never open at once.
        dismiss();
        final BibleDatabase db = BibleDatabase.getInstance(ctx);
        db.open();
        String note = db.getVerseNote(verseId);
        View view = LayoutInflater.from(ctx).inflate(R.layout.note_dialog, null);
        final EditText input = view.findViewById(R.id.screens_note_input);
        input.setText(note);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(R.string.screens_note_title)
                .setView(view)
                .setPositiveButton(R.string.screens_note_save, (d, which) -> {
                    // Trimmed, so a note of only whitespace is saved as cleared and reported as
                    // deleted (2).
                    String text = input.getText().toString().trim();
                    db.saveNote(verseId, text);
                    showChange(ctx, from, text.isEmpty() ? 2 : 1);
                })
                .setNegativeButton(android.R.string.cancel, null);
        // Delete is offered only when the verse already has a note.
        if (note != null && !note.isEmpty()) {
            builder.setNeutralButton(R.string.screens_note_delete, (d, which) -> {
                db.saveNote(verseId, null);
                showChange(ctx, from, 2);
            });
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    private void showChange(Context ctx, int from, int result) {
        if (from == 3) {
            // from 3 requires ctx to be that screen; 112 is the loader id the screen registered.
            NothiDwellin screen = (NothiDwellin) ctx;
            LoaderManager.getInstance(screen).restartLoader(112, null, screen);
            return;
        }
        // Any from value other than 0 and 3 goes to the notes screen.
        Intent intent = new Intent(ctx, from == 0 ? WithoDefile.class : NotesActivity.class);
        // The screen's own extras are kept, since its onNewIntent makes this its intent.
        intent.putExtras(((Activity) ctx).getIntent());
        intent.putExtra("From", result);
        // Reuses the existing screen instance and delivers the intent through onNewIntent instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }
}
