/*
 * Lists the user's verse notes, loaded by a CursorLoader from the notes URI, under a title header,
 * with a full-screen progress overlay that stays until the first load finishes. An overridden
 * adapter getView binds each row: book name, mark color, italic style, and optional reference and
 * commentary, plus click handlers that open the chapter, open the context menu or share. The
 * context menu and the color bottom sheet act on one verse, and showColorSheet hands that verse to
 * onColorClick through SharedPreferences. Every change restarts loader 112 so the list reloads.
 * onNewIntent also restarts it and posts a delayed snackbar, which onPause and onDestroy cancel.
 */
package bible.catholic.version.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.HomeActivity;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.BeseecKnowing;
import bible.catholic.version.alabasave.ReignedSuthala;
import bible.catholic.version.beseldomesti.AmorrhiThous;
import bible.catholic.version.beseldomesti.CovenaJordan;
import bible.catholic.version.beseldomesti.NothiDwellin;
import bible.catholic.version.beseldomesti.WalkedOazui;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.VerseCursorAdapter;
import base.BaseActivity;
import database.BibleDatabase;
import notes.NoteDialog;

public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Opened in onCreate on "BiblePreferences" and shared by the font scale, the row tint mode and
     * the verse handed from showColorSheet to onColorClick.
     */
    private SharedPreferences prefs;
    /**
     * Set to this activity in onCreate and passed to every helper, dialog and loader call.
     */
    public Context context;
    private ListView verseList;
    @SuppressLint("StaticFieldLeak")
    private final Analytics analytics = Analytics.INSTANCE;
    @SuppressLint("StaticFieldLeak")
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private BibleDatabase verseStore;
    /**
     * Holder of the row most recently bound in getView; onDestroy drops it.
     */
    private VerseCursorAdapter.ViewHolder currentHolder;
    /**
     * Theme background color. It is painted on unmarked rows, used as the fade target when a mark
     * is removed, and compared with a row's background to tell whether the row is marked.
     */
    private int defaultColor;
    /**
     * List position from the "Ver" extra. 0 (also the value when the extra is absent) means no
     * scroll is done.
     */
    private int verseToScroll;
    private ViewGroup rootView;
    /**
     * Set once any note dialog is opened here, so onDestroy dismisses the shared NoteDialog only
     * in that case.
     */
    private boolean noteDialogOpened;
    /**
     * Shared between getView, which reads the adapter's cursor while binding, and
     * onContextItemSelected, which moves it to the chosen row. onDestroy closes it.
     */
    private Cursor currentCursor;
    private int fontSize;
    /**
     * Snackbar task posted by onNewIntent. It is kept so onPause and onDestroy can remove it
     * before it runs.
     */
    private Runnable pendingRunnable;
    /**
     * Built in onCreate and laid over the whole content view. It is made invisible when the first
     * load finishes.
     */
    private RelativeLayout loadingOverlay;
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Color picker sheet created by showColorSheet. It is dismissed and set to null in
     * onColorClick, onPause and onDestroy, so at most one stays referenced.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Same object as context. It is used for the LoaderManager and the isFinishing check before
     * showing the sheet.
     */
    private AppCompatActivity host;
    private TextView titleView;

    /**
     * Handles taps in the color sheet. It first drops the sheet, then reads back the verse that
     * showColorSheet stored under the "ver_*" keys. Defaults apply when a key is missing: id "1",
     * number "1", empty text and name, position 0, prior color defaultColor, chapter and book 0.
     * The view id picks a color mark or one of the favorite, note, copy, share and share-as-image
     * actions. The tapped view is then selected and the loader restarted, so every tap ends with
     * the list reloading.
     */
    @SuppressLint("NewApi")
    public void onColorClick(View v) {
        // Dismiss and cancel come before any action, so the sheet never stays open over a
        // snackbar, dialog or new screen.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        String vID = prefs.getString("ver_id_color", "1");
        String vNumber = prefs.getString("ver_number", "1");
        String vText = prefs.getString("ver_text", "");
        String vBookName = prefs.getString("ver_nombre_libro", "");
        int vPosition = prefs.getInt("ver_position_color", 0);
        int vColor = prefs.getInt("ver_prior_color", defaultColor);
        int cNumber = prefs.getInt("ver_capitulo", 0);
        int bID = prefs.getInt("ver_id_libro", 0);

        // Row view at the stored list position, which includes the header offset. It is the target
        // of the color fade.
        View itemView = appHelper.getViewAtPosition(vPosition, verseList);
        // Plain-text share body in the "Other" format, built once for the share branch below.
        String plainShareText=appHelper.buildShareText(context,"Other", vBookName, String.valueOf(cNumber), vNumber, vText);

        // Any id other than the five action ids is treated as a color swatch. An id matching no
        // swatch leaves colorName null, so nothing is stored or animated.
        if (v.getId() != R.id.sheet_fav && v.getId() != R.id.sheet_note && v.getId() != R.id.sheet_copy && v.getId() != R.id.sheet_share && v.getId() != R.id.sheet_share_img) {

            String colorName = null;

            if (v.getId() == R.id.gray) {
                colorName="SoftGray";
            } else if (v.getId() == R.id.blue) {
                colorName="SoftBlue";
            } else if (v.getId() == R.id.pink) {
                colorName="SoftPink";
            } else if (v.getId() == R.id.skyblue) {
                colorName="SoftSkyblue";
            } else if (v.getId() == R.id.marineblue) {
                colorName="SoftMarineblue";
            } else if (v.getId() == R.id.yellow) {
                colorName="SoftYellow";
            } else if (v.getId() == R.id.orange) {
                colorName="SoftOrange";
            } else if (v.getId() == R.id.violet) {
                colorName="SoftViolet";
            } else if (v.getId() == R.id.green) {
                colorName="SoftGreen";
            } else if (v.getId() == R.id.brown) {
                colorName="SoftBrown";
            }

            // When the mark can't be stored the row fades back to its previous color
            if (colorName != null) {
                // The name is turned into the stored mark value by resolveColorKey. The fade runs
                // from the prior color to the new one over 300 ms only when setMark reports
                // success.
                if (verseStore.setMark(vID, appHelper.resolveColorKey(colorName))) {
                    appHelper.animateColor(context, itemView, vColor, appHelper.resolveColor(context, colorName), 300, 0);
                    appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
                } else {
                    appHelper.animateColor(context, itemView, appHelper.resolveColor(context, colorName), vColor, 300, 0);
                }
            }

        } else if (v.getId() == R.id.sheet_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");

            // toggleFavorite returns true when the verse became a favorite, and false when it was
            // removed. That result picks the snackbar text.
            if (verseStore.toggleFavorite(vID)) {
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.fav_added)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.fav_removed)), "SHORT", 1);
            }
        } else if (v.getId() == R.id.sheet_note) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");

            // vID must hold a whole number here. parseInt throws on anything else, including a
            // missing key only if the default "1" were changed.
            NoteDialog.INSTANCE.show(context, Integer.parseInt(vID), 2);

            // Makes onDestroy dismiss NoteDialog when the activity closes.
            noteDialogOpened = true;
        } else if (v.getId() == R.id.sheet_copy) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Copy");

            // Copies the raw verse text from preferences, unlike the context menu copy, which
            // copies the formatted share text.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(this.getResources().getText(R.string.app_name), vText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.text_copied)), "SHORT", 0);
            }
        } else if (v.getId() == R.id.sheet_share) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share");

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, plainShareText);
            shareIntent.setType("text/plain");

            // A chooser is always shown, so the user picks the receiving app each time.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with)));
        } else if (v.getId() == R.id.sheet_share_img) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");

            // Opens CovenaJordan with the verse, reference, chapter count of the book and a random
            // background chosen by randomBackground.
            Intent intent = new Intent(context, CovenaJordan.class);
            intent.putExtra("ChapQuant", verseStore.getChapterCount(bID));
            intent.putExtra("v_text", vText);
            intent.putExtra("b_name", vBookName);
            // vNumber is stored as a string and must parse as an int. For example, "16" is sent as
            // 16.
            intent.putExtra("v_number", Integer.parseInt(vNumber));
            intent.putExtra("c_number", cNumber);
            intent.putExtra("b_id", bID);
            intent.putExtra("imgBg", appHelper.randomBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // A fresh action per launch stops this intent from comparing equal to an earlier share
            // intent.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        v.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    /**
     * Cursor columns bound to views by position: texto to ver_text, numero to ver_num, capitulo to
     * ver_chap, notas to note_text, and date to note_date.
     */
    String[] from = {"texto", "numero", "capitulo", "notas", "date"};

    int[] to = {R.id.ver_text, R.id.ver_num, R.id.ver_chap, R.id.note_text, R.id.note_date};

    private VerseCursorAdapter cursorAdapter;

    /**
     * Detaches the cursor from the adapter and closes it, so no row reads a cursor the loader is
     * about to drop. It does nothing when the adapter was never built.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Runs on each load, including restarts. It hides the overlay, hands the new cursor to the
     * adapter and shows a long snackbar when no notes are stored.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingOverlay.setVisibility(View.INVISIBLE);
        cursorAdapter.swapCursor(data);
        if (data.getCount() == 0) {
            appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.no_notes)), "LONG", 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs a context menu action on the long-pressed row. Values that are shown are read back from
     * the row's holder views, while the mark and book id come from the cursor row. Favorite and
     * mark actions restart the loader so the row is redrawn. Copy, share and note actions leave
     * the list as it is.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position counts the header. info.id is the row id of the cursor, used below as the
        // verse id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        @SuppressLint("NewApi") int position = info.position;

        // The adapter's current cursor replaces whatever getView last stored, so the row read here
        // matches what is on screen.
        currentCursor = cursorAdapter.getCursor();

        // The list header takes the first position
        currentCursor.moveToPosition(position - 1);

        if (currentCursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }

        if (currentCursor == null) {
            return super.onContextItemSelected(item);
        }

        final LinearLayout listItem = (LinearLayout) info.targetView;

        VerseCursorAdapter.ViewHolder cHolder = (VerseCursorAdapter.ViewHolder) listItem.getTag();

        final TextView verseNumberView = cHolder.verseNumber;
        final TextView verseTextView = cHolder.verseText;
        final TextView ref = cHolder.comment;
        final TextView commentary = cHolder.note;
        final TextView chapterView = cHolder.chapter;
        final TextView book = cHolder.bookName;

        final String vID = String.valueOf(info.id);
        final String vNumber = String.valueOf(verseNumberView.getText());
        // The chapter view shows "12:" after binding, so the colon is stripped to get back "12".
        final String cNumber = String.valueOf(chapterView.getText()).replace(":", "");
        final String verseText = String.valueOf(verseTextView.getText());
        final String bookName = String.valueOf(book.getText());
        final String vRef = String.valueOf(ref.getText());
        final String vComm = String.valueOf(commentary.getText());

        // The same verse and reference in three formats, one for each share target used below.
        final String facebookShareText = appHelper.buildShareText(context,"FB", bookName, cNumber, vNumber, verseText);
        final String plainShareText = appHelper.buildShareText(context, "Other", bookName, cNumber, vNumber, verseText);
        final String textWhatsapp = appHelper.buildShareText(context,"WA", bookName, cNumber, vNumber, verseText);

        int id = item.getItemId();
        if (id == R.id.fav) {
            if (verseStore.toggleFavorite(vID)) {
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.fav_added)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.fav_removed)), "SHORT", 1);
            }

            LoaderManager.getInstance(host).restartLoader(112, null, this);

            return true;
        } else if (id == R.id.share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, plainShareText);
            shareIntent.setType("text/plain");

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with)));

            return true;
        } else if (id == R.id.whats) {
            // The branch runs only when isWhatsappInstalled says the target package is present. A
            // missing handler is still caught below, and the item is consumed either way.
            if (appHelper.isWhatsappInstalled(context)) {
                try {
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");

                    Intent whatsapp = new Intent();
                    whatsapp.setAction(Intent.ACTION_SEND);
                    whatsapp.setPackage("com.whatsapp");
                    whatsapp.putExtra(Intent.EXTRA_TEXT, textWhatsapp);
                    whatsapp.setType("text/plain");
                    startActivity(whatsapp);
                } catch (ActivityNotFoundException e) {
                    // WhatsApp can't take the share; nothing to do
                }
            }

            return true;
        } else if (id == R.id.face) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");

            // Quotes the verse and links a store listing URL built from this app's package name,
            // with referrer fields naming the app as source.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(facebookShareText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                    .build();

            new ShareDialog(this).show(linkContent);

            return true;
        } else if (id == R.id.note) {
            NoteDialog.INSTANCE.show(context, Integer.parseInt(vID), 2);

            noteDialogOpened = true;

            return true;
        } else if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the formatted share text, which includes the reference, not the bare
                // verse.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), plainShareText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.text_copied)), "SHORT", 0);
            }

            return true;
        } else if (id == R.id.copycom) {
            // An empty reference copies nothing, and the item is still consumed.
            if (!vRef.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vRef);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.text_copied)), "SHORT", 0);
                }
            }

            return true;
        }
        else if (id == 7777) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vComm);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.text_copied)), "SHORT", 0);
            }

            return true;
        } else if (id == R.id.mark) {
            // Every row gets a solid background color in getView, so the cast to ColorDrawable
            // holds for rows this adapter binds.
            int color = ((ColorDrawable) listItem.getBackground()).getColor();

            String vMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
            int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

            // "0" means unmarked, so the sheet opens to pick a color. Any other value clears the
            // mark and fades the row back to defaultColor.
            if (vMark.equals("0")) {
                // The position passed on includes the header. onColorClick uses it to find the row
                // view again.
                showColorSheet(vID, position, color, vNumber, verseText, bookName, Integer.parseInt(cNumber), bookId);
            } else {
                verseStore.setMark(vID, 0);
                appHelper.animateColor(context, listItem, color, defaultColor, 300, 0);
                appHelper.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.verse_unmarked)), "SHORT", 3);
            }

            LoaderManager.getInstance(host).restartLoader(112, null, this);

            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");

            int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

            Intent intent = new Intent(context, CovenaJordan.class);
            intent.putExtra("ChapQuant", verseStore.getChapterCount(bookId));
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(vNumber));
            intent.putExtra("c_number", Integer.parseInt(cNumber));
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", appHelper.randomBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen in order: action bar with a custom title, preferences and the static text
     * format, the loader start, the database, the list with a loading overlay and header, then the
     * adapter and its listeners. The loader starts before the adapter exists, but its result is
     * delivered on the main thread after onCreate returns, when cursorAdapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        context = this;
        host = this;

        appHelper.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.action_bar_custom, null);

            titleView = v.findViewById(R.id.action_bar_title);

            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets a static back-press counter kept in FilledAbomi each time this screen is created.
        FilledAbomi.backPressCount = 0;

        if (analytics != null)
            analytics.logScreen(this, "Notes");

        // titleView is set only inside the action bar branch, so this line needs
        // getSupportActionBar to return a bar.
        titleView.setText(getResources().getString(R.string.notes_title));

        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        fontSize = prefs.getInt("fontSize", 0);
        // Static format string that getView passes to formatText for the verse text and book name.
        // It defaults to "DEFAULT" when unset.
        FilledAbomi.textFormat = prefs.getString("wdiseasHimse", "DEFAULT");

        // Loader id 112 is reused by every restartLoader call in this class, so they all reload
        // this same query.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        defaultColor = getResources().getColor(R.color.background);

        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            verseToScroll = extras.getInt("Ver");

        verseStore = BibleDatabase.getInstance(context);
        // The database stays open for the life of the activity, and onDestroy closes it under this
        // class's simple name.
        verseStore.open();

        verseList = findViewById(R.id.notes_list);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay has the background color and a centered 100 by 100 progress bar. It hides
        // the empty list until onLoadFinished makes it invisible.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.background));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same progress bar is the list's empty view and the overlay's child, so its spinner
        // is what shows while no rows exist.
        verseList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, params);
        rootView.addView(loadingOverlay);

        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.notes_title));
        headerView.setTextSize(34f);
        headerView.setTextColor(getResources().getColor(R.color.title_text));
        headerView.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);

        // A new TextView has no layout params yet, so the else branch normally builds them. List
        // headers need AbsListView params.
        AbsListView.LayoutParams headerLayoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();

        if (headerLayoutParams != null) {
            headerLayoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerLayoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        headerView.setLayoutParams(headerLayoutParams);

        // Added as a non-selectable header, which shifts every row position by one in clicks and
        // context menus.
        verseList.addHeaderView(headerView, null, false);

        // Binds note rows with the column map above, registers a content observer, and takes a
        // final mode argument of 2. The override rebinds each row after the base class fills it.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.item_note, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView moves this cursor to the row being bound, so the column reads
                // below see that row.
                currentCursor = getCursor();

                View row = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.ViewHolder) row.getTag();

                TextView textView = currentHolder.verseText;
                TextView verseNumber = currentHolder.verseNumber;
                TextView chapterView = currentHolder.chapter;
                TextView book = currentHolder.bookName;
                TextView reference = currentHolder.comment;
                TextView commentary = currentHolder.note;
                ImageView note = currentHolder.menuButton;
                ImageView share = currentHolder.shareButton;

                final String cNumber = chapterView.getText().toString();
                final String vNumber = verseNumber.getText().toString();
                // Verse text and book name both pass through formatText with the stored value
                // before being shown and shared.
                final String verseText = appHelper.formatText(textView.getText().toString(), FilledAbomi.textFormat);

                // Column values: mark "0" means unmarked, bis "1" means italic text, and libro is
                // the book id used for the name, code and chapter count.
                String vMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String vAltern = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // These parse the bound chapter and verse text. Rows with non-numeric values throw
                // here.
                int chapterNumber = Integer.parseInt(cNumber);
                int verseNumberToDisplay = Integer.parseInt(vNumber);

                int bId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                // The book code, not the book id, is the key for the comment and note lookups
                // below.
                int bookCode = verseStore.getBookCode(bId);

                final String bookName = appHelper.formatText(verseStore.getBookName(bId), FilledAbomi.textFormat);

                textView.setText(Html.fromHtml(verseText));
                book.setText(bookName);
                // The chapter is shown with a trailing colon. Readers of this view strip it before
                // parsing it again.
                chapterView.setText((String.format("%s:", cNumber)));

                // Marked rows take the color from their mark value through markColorKey and
                // resolveColor. Icon and text tints change only when the stored "modType" is 2.
                if (!vMark.equals("0")) {
                    row.setBackgroundColor(appHelper.resolveColor(context, appHelper.markColorKey(Integer.parseInt(vMark))));

                    final int savedModType = prefs.getInt("modType", 1);
                    if (savedModType == 2) {
                        share.setColorFilter(context.getResources().getColor(R.color.meta_text));
                        note.setColorFilter(context.getResources().getColor(R.color.meta_text_marked));
                        chapterView.setTextColor(context.getResources().getColor(R.color.meta_text_marked));
                        verseNumber.setTextColor(context.getResources().getColor(R.color.meta_text_marked));
                        book.setTextColor(context.getResources().getColor(R.color.meta_text_marked));
                    }
                } else {
                    // Unmarked rows reset the background and every tint, so a recycled row that
                    // was marked shows no leftover colors.
                    row.setBackgroundColor(defaultColor);
                    share.setColorFilter(context.getResources().getColor(R.color.share_icon));
                    note.setColorFilter(context.getResources().getColor(R.color.title_text));
                    chapterView.setTextColor(context.getResources().getColor(R.color.meta_text));
                    verseNumber.setTextColor(context.getResources().getColor(R.color.meta_text));
                    book.setTextColor(context.getResources().getColor(R.color.meta_text));
                }

                textView.setTypeface(null, !vAltern.equals("1") ? Typeface.NORMAL : Typeface.ITALIC);

                String vReference = null;
                // References appear only when the show_references resource is "1" and the lookup
                // returns text. Otherwise the view is hidden and emptied, so the context menu sees
                // an empty reference.
                if (getResources().getString(R.string.show_references).equals("1")) {
                    vReference = verseStore.getComment(bookCode, chapterNumber, verseNumberToDisplay);
                }
                if (vReference != null) {
                    reference.setVisibility(View.VISIBLE);
                    reference.setText(Html.fromHtml(vReference));
                } else {
                    reference.setVisibility(View.GONE);
                    reference.setText("");
                }

                String verseNote = null;
                // Commentary shows only the part before the first "|", wrapped in quotes. For
                // example, "Keep this|more" shows as "Keep this" in quotes.
                if (getResources().getString(R.string.show_commentary).equals("1")) {
                    verseNote = verseStore.getNote(bookCode, chapterNumber, verseNumberToDisplay);
                }
                if (verseNote != null) {
                    commentary.setVisibility(View.VISIBLE);
                    commentary.setText(String.format("\"%s\"", verseNote.split("\\|")[0]));
                } else {
                    commentary.setVisibility(View.GONE);
                }

                // Tapping the row opens the chapter at this verse, passing the book's chapter
                // count. The click reaches the row listener, not the list's item click listener.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openChapter(context, bookName, chapterNumber, bId, Integer.parseInt(vNumber), verseStore.getChapterCount(bId), 0);
                    }
                });

                note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu button opens the same context menu as a long press on the row.
                        openContextMenu(v);
                    }
                });

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the verse and book name already passed through formatText, in the
                        // "FB" share format.
                        final String vTextShare = appHelper.buildShareText(context,"FB", bookName, cNumber, vNumber, verseText);

                        if (analytics != null)
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(vTextShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        new ShareDialog(NotesActivity.this).show(linkContent);
                    }
                });

                return row;
            }
        };

        verseList.setAdapter(cursorAdapter);

        // Long-pressing any row calls onCreateContextMenu with that row's menu info.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {
                v.setSelected(true);
            }
        });

        // The scroll is posted so it runs after the list has laid out. The index is a raw list
        // position that counts the header.
        if (verseToScroll != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(verseToScroll);
                }
            });
        }
    }

    /**
     * Builds the verse menu for the pressed row, adjusting items from that row's holder text and
     * database state. The listen item is always hidden.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verse_context_menu, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsappItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyRefItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final LinearLayout listItem = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder cHolder = (VerseCursorAdapter.ViewHolder) listItem.getTag();

        final TextView ref = cHolder.comment;
        final TextView noteView = cHolder.note;

        final String vID = String.valueOf(info.id);
        final String vRef = String.valueOf(ref.getText());
        final String vNote = String.valueOf(noteView.getText());

        listenItem.setVisible(false);

        if (getResources().getString(R.string.show_references).equals("0"))
            copyRefItem.setVisible(false);

        // The copy-reference item is hidden when reference display is off, when the row has no
        // reference, or when the reference text equals the "text copied" string.
        if (vRef.equals("") || vRef.contentEquals(this.context.getResources().getText(R.string.text_copied)))
            copyRefItem.setVisible(false);

        // With commentary off, the note item is hidden. When the row has commentary, it is
        // retitled for editing and a copy-note item with id 7777 is added at order 9.
        if (getResources().getString(R.string.show_commentary).equals("0")) {
            noteItem.setVisible(false);
        } else if (!vNote.equals("")) {
            noteItem.setTitle(getResources().getText(R.string.edit_note));
            menu.add(Menu.NONE, 7777, 9, this.context.getResources().getText(R.string.copy_note));
        }


        whatsappItem.setVisible(appHelper.isWhatsappInstalled(context));

        if (verseStore.isFavorite(vID))
            favItem.setTitle(getResources().getText(R.string.remove_fav));

        // A row whose background equals defaultColor is treated as unmarked, which picks the title
        // "mark" and otherwise "unmark".
        int color = ((ColorDrawable) listItem.getBackground()).getColor();

        markItem.setTitle((color == defaultColor) ? getResources().getText(R.string.mark_verse) : getResources().getText(R.string.unmark_verse));
    }

    /**
     * Inflates the shared notes menu, hides its entry for this same screen, and hides store and
     * video unless isFeatureEnabled allows "str" and "vid".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notes_menu, menu);

        MenuItem notesMenuItem = menu.findItem(R.id.menu_notes);
        MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(context, "str"))
            storeMenuItem.setVisible(false);

        if (!appHelper.isFeatureEnabled(context, "vid"))
            videoMenuItem.setVisible(false);

        notesMenuItem.setVisible(false);

        return true;
    }

    /**
     * Tears down in order: cancel the pending snackbar, detach and close the cursor, detach the
     * adapter, dismiss dialogs, then close the database last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        if (cursorAdapter != null)
            cursorAdapter.swapCursor(null);

        if (currentCursor != null)
            currentCursor.close();

        if (verseList != null)
            verseList.setAdapter(null);

        if (currentHolder != null)
            currentHolder = null;

        // Dismisses only if a note dialog was opened from this screen.
        if (noteDialogOpened)
            NoteDialog.INSTANCE.dismiss();

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (verseStore != null) {
            verseStore.close(host.getClass().getSimpleName());
        }
    }

    /**
     * Receives the intent sent when this activity is brought back, for example after a note is
     * saved or deleted. A nonzero "From" reloads the list and shows a snackbar after 300 ms: 1
     * means saved and any other nonzero value means deleted. A missing or 0 "From" does nothing.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see these extras.
        setIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras != null) {
            int calledFrom = extras.getInt("From");

            if (calledFrom != 0) {
                LoaderManager.getInstance(host).restartLoader(112, null,this);

                final int stringResourceId = calledFrom == 1 ? R.string.note_saved : R.string.note_deleted;

                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appHelper.showSnackbar(context, rootView, String.valueOf(getResources().getText(stringResourceId)), "LONG", 0);
                    }
                };

                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Most items set an intent that is launched at the end. Feedback, store, video, the blocked
     * remove-ads case, Up and unknown items return early without reaching that launch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Favorites");

            intent = new Intent(this, AmorrhiThous.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Marked");

            intent = new Intent(this, NothiDwellin.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Feedback");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Builds an email to the feedback_email resource, with the package name in the
            // subject, sent through a chooser.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + this.getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_feedback)));

            return true;
        } else if (id == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Home");

            intent = new Intent(this, HomeActivity.class);
        } else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Settings");

            intent = new Intent(this, ReignedSuthala.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Store");

            appHelper.openFeature(context, "str");

            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Video");

            appHelper.openFeature(context, "vid");

            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Remove ads");

            // Remove-ads does nothing, though the item is still consumed, when either billing
            // resource string is empty.
            if (context.getResources().getString(R.string.billing_key).equals("") || context.getResources().getString(R.string.billing_product).equals(""))
                return true;

            intent = new Intent(this, WalkedOazui.class);
        } else if (id == android.R.id.home) {
            // Up acts like Back, then still passes the item to the base class.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    /**
     * Cancels the delayed snackbar and closes the color sheet whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (handler != null && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Reapplies the font scale on every resume and clears the "ExtraData" preference.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The stored font step adds tenths to the scale. For example, step 0 gives 1.0, step 3
        // gives 1.3 and step 12 gives 2.2. The step is read again, as another screen may change it.
        fontSize = prefs.getInt("fontSize", 0);
        // The scale goes through a string and back to a float, so "1.3f" parses to 1.3.
        final String fontScaleText = (10 + fontSize) / 10f + "f";

        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));

        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the verse's id, list position, current color, chapter, book id, number, text and book
     * name under the "ver_*" keys, which onColorClick reads back. It then inflates a sheet layout
     * chosen by SDK level and shows it unless the activity is finishing. apply() writes to memory
     * before returning, so a tap right after opening already sees these values.
     */
    @SuppressLint("InflateParams")
    public void showColorSheet(final String vID, final int vPosition, final int vColor, final String vNumber, final String vText, final String vBookName, final int cNumber, final int bID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", vID);
                editor.putInt("ver_position_color", vPosition);
                editor.putInt("ver_prior_color", vColor);
                editor.putInt("ver_capitulo", cNumber);
                editor.putInt("ver_id_libro", bID);
                editor.putString("ver_number", vNumber);
                editor.putString("ver_text", vText);
                editor.putString("ver_nombre_libro", vBookName);
                editor.apply();

                int bottomSheetView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.sheet_colors : R.layout.sheet_colors_compat;

                View sheetView = getLayoutInflater().inflate(bottomSheetView, null);
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(sheetView);

                if (host != null && !host.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Queries the notes URI with no projection, selection or sort order, so every column and row
     * the provider returns reaches the adapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, BeseecKnowing.getInstance().notesUri, null, null, null, null);
    }

    /**
     * Main-thread handler that runs the delayed snackbar posted in onNewIntent. It is held in a
     * final field, so it is never null.
     */
    private static class ActivityHandler extends Handler {
        public ActivityHandler(NotesActivity activity) {
            WeakReference<NotesActivity> mActivity = new WeakReference<>(activity);
        }
    }
}
