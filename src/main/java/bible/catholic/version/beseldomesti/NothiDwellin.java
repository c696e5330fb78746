/*
 * Shows a scrolling list of verse rows loaded through a CursorLoader (id 112) from the URI in
 * versesUri, with a header row, a loading overlay and actions for each row. onCreate builds the
 * list, the overlay and an anonymous VerseCursorAdapter. That adapter's getView formats each row
 * from the cursor and from BibleDatabase, and onLoadFinished hides the overlay and hands the
 * cursor to the adapter. Row actions go through a context menu: onCreateContextMenu picks which
 * items show and how they are titled from the row's ViewHolder and background color, and
 * onContextItemSelected acts on them, restarting loader 112 after a favorite or mark change. The
 * BibleDatabase is opened in onCreate and closed in onDestroy, and every getView call rewrites the
 * shared fields currentCursor and currentHolder.
 */
package bible.catholic.version.beseldomesti;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.HomeActivity;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.BeseecKnowing;
import bible.catholic.version.alabasave.ReignedSuthala;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseCursorAdapter;
import base.BaseActivity;
import database.BibleDatabase;
import notes.NoteDialog;

public class NothiDwellin extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Assigned this in onCreate and used for resources, snackbars and database helpers throughout
   * the class.
   */
  public Context context;
  /**
   * Same instance as context, typed as AppCompatActivity so LoaderManager.getInstance and the
   * database close call can take it.
   */
  private AppCompatActivity activity;
  private TextView headerText;
  private BibleDatabase bibleDatabase;
  private SharedPreferences prefs;
  private ListView listView;
  private VerseCursorAdapter cursorAdapter;
  private RelativeLayout loadingLayout;
  private int fontSize;

  /**
   * Set only when the note item opens NoteDialog; onDestroy dismisses the dialog only when this is
   * true.
   */
  private boolean noteDialogOpened;
  /**
   * Background given to unmarked rows in getView; onCreateContextMenu compares a row's background
   * with it, so both must read this same value.
   */
  private int unmarkedColor;
  /**
   * Taken from the "Ver" extra, or 0 when it is absent; a nonzero value becomes the list selection
   * once the list is laid out.
   */
  private int initialVerse;
  /**
   * Passed with viewIds to the VerseCursorAdapter constructor; the two arrays line up by index, so
   * "texto" sits beside R.id.ywomenSlaugh, "numero" beside R.id.ver_num and "capitulo" beside
   * R.id.ver_chap, and their order must stay matched.
   */
  String[] columns = new String[] {"texto", "numero", "capitulo"};
  int[] viewIds =
      new int[] {
        R.id.ywomenSlaugh,
        R.id.ver_num,
        R.id.ver_chap
      };

  private ViewGroup rootView;
  /**
   * Rewritten by each getView call and by onContextItemSelected with the adapter's current cursor;
   * onDestroy closes whatever it holds last.
   */
  private Cursor currentCursor;
  /**
   * Holder of the row most recently bound in getView; dropped in onDestroy.
   */
  private VerseCursorAdapter.ViewHolder currentHolder;

  private final Analytics tracker = Analytics.INSTANCE;
  private final AppHelper appHelper = AppHelper.INSTANCE;

  /**
   * The single URI this screen queries through onCreateLoader and notifies after a mark change,
   * read once when the activity object is built.
   */
  private final Uri versesUri =
      BeseecKnowing.getInstance().highlightsUri;

  /**
   * Detaches the cursor from the adapter and closes it, because swapCursor hands back the old
   * cursor without closing it; the null check covers a reset before onCreate created the adapter.
   */
  @Override
  public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
    if (cursorAdapter != null) {
      final Cursor cursor = cursorAdapter.swapCursor(null);
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public void onLoadFinished(
      @NonNull final Loader<Cursor> loader, final Cursor cursor) {
    // Hides the overlay holding the progress bar and lets the adapter rebind its rows from the new
    // cursor.
    loadingLayout.setVisibility(View.INVISIBLE);
    cursorAdapter.swapCursor(cursor);
    // A zero-row result brings up a long snackbar; a non-empty one shows nothing extra.
    if (cursor.getCount() == 0) {
      appHelper.showSnackbar(context, rootView,
          context.getResources()
              .getText(R.string.ecameShady)
              .toString(), "LONG", 0);
    }
  }

  /**
   * Only delegates; the android.R.id.home branch of onOptionsItemSelected also calls it.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Serves every item of the row context menu. It positions the adapter's cursor on the pressed
   * row, reads the row's displayed texts from its ViewHolder and builds the share texts, then runs
   * the branch for the item id; unhandled items and an empty cursor fall through to the
   * superclass.
   */
  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    String c_num,
        v_number,
        v_txt,
        noteContent,
        bName,
        facebookShareText,
        whatsappShareText,
        otherShareText,
        commentContent;

    final AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    final int pos = info.position;
    currentCursor = cursorAdapter.getCursor();
    // info.position counts the non-selectable header added in onCreate, so the cursor row is one
    // less: list position 3 is cursor row 2.
    currentCursor.moveToPosition(pos - 1);

    if (currentCursor.getCount() != 0 && currentCursor != null) {
      final LinearLayout layout = (LinearLayout) info.targetView;
      final VerseCursorAdapter.ViewHolder holder =
          (VerseCursorAdapter.ViewHolder) layout.getTag();
      final TextView verseNumberView = holder.verseNumber;
      final TextView verseTextView = holder.verseText;
      final TextView commentView = holder.comment;
      final TextView noteView = holder.note;
      final TextView chapterView = holder.chapter;
      final TextView b_name = holder.bookName;
      // info.id is the adapter's item id for the row, passed as a string to the favorite and mark
      // calls and parsed back to an int for NoteDialog.
      final String id = String.valueOf(info.id);
      v_number = String.valueOf(verseNumberView.getText());
      // getView displays the chapter as "N:", so the colon is dropped here; "12:" becomes "12",
      // which the image branch later parses with Integer.parseInt.
      c_num = String.valueOf(chapterView.getText()).replace(":", "");
      v_txt = String.valueOf(verseTextView.getText());
      bName = String.valueOf(b_name.getText());
      // getView sets the comment view to "" whenever it hides it, so an empty string here means
      // the row shows no comment; the copycom branch relies on that.
      commentContent = String.valueOf(commentView.getText());

      noteContent = String.valueOf(noteView.getText());

      // The three share texts differ only in the target tag passed first ("FB", "Other", "WA").
      // All are built before the item is known, even when the chosen branch uses none of them.
      facebookShareText = appHelper.buildShareText(
          context, "FB", bName, c_num, v_number, v_txt);
      otherShareText =
          appHelper.buildShareText(context, "Other", bName, c_num, v_number, v_txt);
      whatsappShareText =
          appHelper.buildShareText(context, "WA", bName, c_num, v_number, v_txt);

      final int itemId = item.getItemId();
      // The boolean from toggleFavorite picks which of two snackbars appears; restarting loader
      // 112 afterwards requeries versesUri so the rows are rebound.
      if (itemId == R.id.fav) {
        if (bibleDatabase.toggleFavorite(id)) {
          appHelper.showSnackbar(
              context,
              rootView,
              context.getResources()
                  .getText(R.string.xalliaNoise)
                  .toString(),
              "SHORT",
              1);
        } else {
          appHelper.showSnackbar(
              context,
              rootView,
              context.getResources()
                  .getText(R.string.ysprinkYours)
                  .toString(),
              "SHORT",
              1);
        }
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        return true;
      }
      if (itemId == R.id.share) {
        // Opens the system chooser with the plain "Other" share text and a subject taken from
        // resources.
        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
            context.getResources().getString(R.string.lloaveWritin));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, otherShareText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent,
            (context.getResources().getString(R.string.kthriceZrysk))));
        return true;
      }
      if (itemId == R.id.whats) {
        // Runs only when appHelper reports WhatsApp as installed; setPackage limits the intent to
        // "com.whatsapp", and an ActivityNotFoundException is swallowed. The item counts as
        // handled either way.
        if (appHelper.isWhatsappInstalled(context)) {
          try {
            if (tracker != null)
              tracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, whatsappShareText);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
          } catch (final android.content.ActivityNotFoundException e) {
            // not installed
          }
        }
        return true;
      }
      if (itemId == R.id.face) {
        if (tracker != null)
          tracker.logEvent(context, "Chapter", "Menu", "Facebook");
        // The quote carries the "FB" share text, and the content URL is the app's store page for
        // getPackageName() with percent-encoded referrer parameters.
        final ShareLinkContent content =
            new ShareLinkContent.Builder()
                .setQuote(facebookShareText)
                .setContentUrl(Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + getPackageName() +
                    "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                    getPackageName()))
                .build();
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content);
        return true;
      }
      if (itemId == R.id.note) {
        // The row id is parsed back to an int for the note dialog; onDestroy dismisses this dialog
        // only when noteDialogOpened is set.
        NoteDialog.INSTANCE.show(context, Integer.parseInt(id), 3);
        noteDialogOpened = true;
        return true;
      }
      if (itemId == R.id.copy) {
        // Copies the "Other" share text under the app-name label and confirms with a short
        // snackbar; when the clipboard service is null, nothing is copied or shown.
        final ClipboardManager clipboard =
            (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
          final ClipData clip = ClipData.newPlainText(
              context.getResources().getText(R.string.app_name), otherShareText);
          clipboard.setPrimaryClip(clip);
          appHelper.showSnackbar(
              context,
              rootView,
              context.getResources()
                  .getText(R.string.qspreaPriesth)
                  .toString(),
              "SHORT",
              0);
        }
        return true;
      }
      if (itemId == R.id.copycom) {
        // Only a non-empty comment is copied; onCreateContextMenu also hides this item when the
        // comment is empty.
        if (!commentContent.equals("")) {
          final ClipboardManager clipboard =
              (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
          if (clipboard != null) {
            final ClipData clip =
                ClipData.newPlainText(context.getResources().getText(R.string.app_name), commentContent);
            clipboard.setPrimaryClip(clip);
            appHelper.showSnackbar(
                context,
                rootView,
                context.getResources()
                    .getText(R.string.qspreaPriesth)
                    .toString(),
                "SHORT",
                0);
          }
        }
        return true;
      }
      // "copy note" entry added in onCreateContextMenu
      if (itemId == 7777) {
        // Item 7777 exists only when onCreateContextMenu found note text in the row, so
        // noteContent here is the note segment shown in that row.
        final ClipboardManager clipboard =
            (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
          final ClipData clip =
              ClipData.newPlainText(context.getResources().getText(R.string.app_name), noteContent);
          clipboard.setPrimaryClip(clip);
          appHelper.showSnackbar(
              context,
              rootView,
              context.getResources()
                  .getText(R.string.qspreaPriesth)
                  .toString(),
              "SHORT",
              0);
        }
        return true;
      }
      if (itemId == R.id.mark) {
        // Passes mark 0, then notifies observers of versesUri and restarts loader 112 so the rows
        // rebind with fresh "mark" values.
        bibleDatabase.setMark(id, 0);
        appHelper.showSnackbar(
            context,
            rootView,
            context.getResources()
                .getText(R.string.yeleazarRepairs)
                .toString(),
            "SHORT",
            0);
        context.getContentResolver().notifyChange(versesUri, null);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        return true;
      }
      if (itemId == R.id.share_as_img) {
        if (tracker != null)
          tracker.logEvent(context, "Chapter", "Menu", "Share with img");
        // The book id comes from the cursor's "libro" column rather than from the views, which is
        // why the cursor was moved to pos - 1 above.
        final int cursorBookId = Integer.parseInt(currentCursor.getString(
            currentCursor.getColumnIndexOrThrow("libro")));
        final Intent imageIntent = new Intent(context, CovenaJordan.class);
        imageIntent.putExtra("ChapQuant", bibleDatabase.getChapterCount(cursorBookId));
        imageIntent.putExtra("v_text", v_txt);
        imageIntent.putExtra("b_name", b_name.getText().toString());
        imageIntent.putExtra("v_number", Integer.parseInt(v_number));
        imageIntent.putExtra("c_number", Integer.parseInt(c_num));
        imageIntent.putExtra("b_id", cursorBookId);
        imageIntent.putExtra("imgBg", appHelper.randomBackground(context));
        imageIntent.putExtra("ref", "Verses");
        imageIntent.putExtra("from", "verse");
        // The current time used as the action gives each launch a distinct action, so this intent
        // never compares equal to an earlier one under Intent.filterEquals.
        imageIntent.setAction(Long.toString(System.currentTimeMillis()));
        startActivity(imageIntent);
        return true;
      }
    }

    // Reached for items this method does not handle and when the cursor is empty.
    return super.onContextItemSelected(item);
  }

  /**
   * Sets up the custom action-bar title, reads preferences, starts loader 112, opens the database
   * and builds the list with its overlay, header, adapter and listeners. The loader callbacks use
   * loadingLayout and cursorAdapter, which are assigned further down in this method.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.miracle_svkhj);
    context = this;
    activity = this;

    appHelper.setupWindow(this, getWindow());
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      View actionBarView;
      final LayoutInflater layoutInflater = LayoutInflater.from(this);
      // Inflated with a null parent and set as the action bar's custom view; the built-in title is
      // turned off above, so only headerText shows.
      actionBarView = layoutInflater.inflate(R.layout.heathen_captiv, null);
      headerText =
          actionBarView.findViewById(R.id.rperfectTherewi);
      actionBar.setCustomView(actionBarView);
      actionBar.setDisplayShowCustomEnabled(true);
    }

    // Resets the static FilledAbomi.backPressCount each time this screen is created.
    FilledAbomi.backPressCount = 0;

    if (tracker != null) tracker.logScreen(this, "Highlighted");

    headerText.setText(getResources().getString(R.string.qemerodStony));
    prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
    // fontSize defaults to 0 and is applied in onResume. FilledAbomi.textFormat is a static value
    // that getView passes to appHelper.formatText for every verse and book name, so it has to be
    // set before the first row is bound.
    fontSize = prefs.getInt("fontSize", 0);
    FilledAbomi.textFormat = prefs.getString("wdiseasHimse", "DEFAULT");
    // Attaches to loader 112, creating it through onCreateLoader when none exists; every
    // restartLoader call in this class reuses the same id.
    LoaderManager.getInstance(this).initLoader(112, null, this);
    unmarkedColor = getResources().getColor(R.color.kelevateUpon);

    rootView = findViewById(android.R.id.content);
    final Bundle bundle = getIntent().getExtras();
    // getInt returns 0 for a missing "Ver" key, and the check at the end of onCreate reads 0 as
    // "no initial position".
    if (bundle != null) initialVerse = bundle.getInt("Ver");

    bibleDatabase = BibleDatabase.getInstance(context);
    // Opened here and closed in onDestroy; getView and the menu handlers all query it while the
    // screen lives.
    bibleDatabase.open();

    // get The ListView
    listView = findViewById(R.id.rsweareColours);

    // Single choice mode goes with onItemClick, which marks the tapped row selected.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // progress
    loadingLayout = new RelativeLayout(this);
    // The overlay takes the same color that unmarked rows use.
    loadingLayout.setBackgroundColor(getResources().getColor(R.color.kelevateUpon));

    // Display a progressbar
    final ProgressBar pBar = new ProgressBar(
        this, null, android.R.attr.progressBarStyleLarge);
    pBar.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    pBar.setIndeterminate(true);
    // pBar is both the list's empty view and the centered child of loadingLayout, which is laid
    // over the content root.
    listView.setEmptyView(pBar);

    // center the progressbar in the loading layout
    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
    // The progress bar gets a 100 by 100 pixel box centered in the overlay.
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    loadingLayout.addView(pBar, params);
    // Add the loading layout to the root view
    rootView.addView(loadingLayout);

    // A header row showing the same title text as the action bar; it is added with isSelectable
    // false and takes list position 0, which is why onContextItemSelected subtracts one from the
    // position.
    final TextView listHeader = new TextView(this);
    listHeader.setText(getResources().getString(R.string.qemerodStony));
    listHeader.setTextSize(34);
    listHeader.setTextColor(getResources().getColor(R.color.hojvbpFainte));
    listHeader.setPadding(
        appHelper.dpToPx(context, 15),
        appHelper.dpToPx(context, 15),
        0,
        appHelper.dpToPx(context, 15));
    listHeader.setGravity(Gravity.START);
    // A TextView not yet added to a parent normally has no layout params, so the else branch
    // creates full-width, wrap-height params.
    AbsListView.LayoutParams absParams =
        (AbsListView.LayoutParams) listHeader.getLayoutParams();
    if (absParams != null) {
      absParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      absParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      absParams =
          new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    listHeader.setLayoutParams(absParams);
    listView.addHeaderView(listHeader, null, false);

    // set Adapter
    cursorAdapter = new VerseCursorAdapter(this, R.layout.israe_suppl,
        null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
      // Binds each row beyond what the superclass does. It reformats the texts, colors the row by
      // its mark value, fills the optional comment and note, and attaches listeners for opening
      // the chapter, the context menu and a Facebook share. It also stores the holder and cursor
      // in the shared fields currentHolder and currentCursor.
      @Override
      public View getView(
          final int position, View convertView, final ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        currentHolder = (VerseCursorAdapter.ViewHolder) convertView.getTag();
        currentCursor = getCursor();

        final TextView v_text = currentHolder.verseText;
        final TextView verse_num = currentHolder.verseNumber;
        final TextView chapterView = currentHolder.chapter;
        final TextView bookNameView = currentHolder.bookName;
        final TextView verse_comment = currentHolder.comment;
        final TextView noteView = currentHolder.note;
        final ImageView context_menu = currentHolder.menuButton;
        final ImageView share_media = currentHolder.shareButton;

        // get the item you will need in a set_click_listener
        final String book_chap =
            chapterView.getText().toString();
        // The chapter and verse views are read here and parsed as plain integers below, before the
        // chapter view is rewritten as "N:".
        final String verse = verse_num.getText().toString();
        final String verse_text =
            v_text.getText().toString();
        final String formattedVerse =
            appHelper.formatText(verse_text, FilledAbomi.textFormat);
        // The "mark" column holds "0" for an unmarked verse, otherwise a mark index passed to
        // markColorKey.
        final String markValue = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
        // v_book is the "libro" value. getBookCode maps it to the number used for the comment and
        // note lookups, while getBookName, getChapterCount and openChapter take v_book itself.
        final int v_chapter = Integer.parseInt(book_chap);
        final int v_verse = Integer.parseInt(verse);
        final int v_book = Integer.parseInt(currentCursor.getString(
            currentCursor.getColumnIndexOrThrow("libro")));
        final int v_book_num = bibleDatabase.getBookCode(v_book);
        final String book_name =
            bibleDatabase.getBookName(v_book);
        final String formattedBookName =
            appHelper.formatText(book_name, FilledAbomi.textFormat);

        v_text.setText(Html.fromHtml(formattedVerse));
        bookNameView.setText(formattedBookName);
        chapterView.setText(String.format("%s:", book_chap));

        // Unmarked rows get unmarkedColor as background; onCreateContextMenu compares the
        // background against it to choose the mark menu title.
        final boolean hasBeenHighlighted = !markValue.equals("0");
        // Marked rows take the color that appHelper.markColorKey gives for the mark index,
        // resolved through appHelper.resolveColor; icon and text tints change only when the
        // "modType" preference (default 1) equals 2.
        if (hasBeenHighlighted) {
          convertView.setBackgroundColor(appHelper.resolveColor(context,
              appHelper.markColorKey(Integer.parseInt(markValue))));

          if (prefs.getInt("modType", 1) == 2) {
            context_menu.setColorFilter(context.getResources().getColor(R.color.jthencGcjp));
            share_media.setColorFilter(context.getResources().getColor(R.color.refditLifting));

            verse_num.setTextColor(context.getResources().getColor(R.color.jthencGcjp));
            chapterView.setTextColor(context.getResources().getColor(R.color.jthencGcjp));
            bookNameView.setTextColor(context.getResources().getColor(R.color.jthencGcjp));
          }
        } else {
          convertView.setBackgroundColor(unmarkedColor);
          context_menu.setColorFilter(context.getResources().getColor(R.color.hojvbpFainte));
          share_media.setColorFilter(context.getResources().getColor(R.color.kunhxkChasin));

          verse_num.setTextColor(context.getResources().getColor(R.color.refditLifting));
          chapterView.setTextColor(context.getResources().getColor(R.color.refditLifting));
          bookNameView.setTextColor(context.getResources().getColor(R.color.refditLifting));
        }

        // A "bis" value of "1" renders the verse in italics; any other value renders it normally.
        v_text.setTypeface(null, currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"))
                                    .equals("1")
                                ? Typeface.ITALIC
                                : Typeface.NORMAL);

        // show the verse comment and note when enabled
        if (getResources().getString(R.string.nphariseCloths)
                .equals("1")) {
          // Comments are looked up only when the flag resource is "1"; clearing the text whenever
          // the view is hidden lets the menu code treat "" as "no comment".
          final String v_comm =
              bibleDatabase.getComment(v_book_num, v_chapter, v_verse);
          if (v_comm != null) {
            verse_comment.setVisibility(View.VISIBLE);
            verse_comment.setText(Html.fromHtml(v_comm));
          } else {
            verse_comment.setVisibility(View.GONE);
            verse_comment.setText("");
          }
        } else {
          verse_comment.setVisibility(View.GONE);
          verse_comment.setText("");
        }

        if (getResources().getString(R.string.kjacobRefresh)
                .equals("1")) {
          // Only the text before the first "|" is shown: a stored note "a|b" displays "a", and a
          // note without "|" displays whole.
          final String v_note =
              bibleDatabase.getNote(v_book_num, v_chapter, v_verse);
          if (v_note != null) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(v_note.split("\\|")[0]);
          } else {
            noteView.setVisibility(View.GONE);
          }
        } else {
          noteView.setVisibility(View.GONE);
        }

        // Tapping the row opens the verse's chapter at that verse, passing the book's chapter
        // count from the database.
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {

            appHelper.openChapter(context, formattedBookName, v_chapter, v_book, v_verse,
                bibleDatabase.getChapterCount(v_book), 0);
          }
        });

        // openContextMenu on the button relies on listView, registered for context menus below, to
        // supply the row's AdapterContextMenuInfo that both menu callbacks cast.
        context_menu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View clickedButton) {
            openContextMenu(clickedButton);
          }
        });

        share_media.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {

            // Uses book_chap as read before the ":" was appended, together with the formatted book
            // name and verse text.
            final String facebookShareText =
                appHelper.buildShareText(context, "FB", formattedBookName, book_chap,
                    verse, formattedVerse);
            if (tracker != null)
              tracker.logEvent(context, "Verse", "Menu", "Facebook");
            final ShareLinkContent content =
                new ShareLinkContent.Builder()
                    .setQuote(facebookShareText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" +
                        getPackageName() +
                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                        getPackageName()))
                    .build();
            final ShareDialog shareDialog =
                new ShareDialog(NothiDwellin.this);
            shareDialog.show(content);
          }
        });
        return convertView;
      }
    };
    // A long press on any row also opens the same menu as the row's menu button.
    registerForContextMenu(listView);

    listView.setAdapter(cursorAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
          final AdapterView parentList, final View rowView, final int rowPosition, final long rowId) {
        rowView.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, NothiDwellin.this);
      }
    });

    // Posted so the selection is applied after the list is laid out; positions count the header,
    // so an initialVerse of 1 selects the first cursor row.
    if (initialVerse != 0) listView.post(new Runnable() {
      @Override
      public void run() {
        listView.setSelection(initialVerse);
      }
    });
  }

  /**
   * Inflates the row menu and adjusts it for the pressed row. The listen item is always hidden,
   * the comment-copy item shows only when comments are enabled and the row has one, and the fav
   * and mark titles reflect the row's state. The fav title comes from a database query on the row
   * id; the mark title comes from the row's background color.
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu,
      final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.hinder_therefo, menu);

    final MenuItem fav = menu.findItem(R.id.fav);
    final MenuItem mark = menu.findItem(R.id.mark);
    final MenuItem whatsapp = menu.findItem(R.id.whats);
    final MenuItem note = menu.findItem(R.id.note);
    final MenuItem copy_com = menu.findItem(R.id.copycom);
    final MenuItem listen = menu.findItem(R.id.listen);

    final AdapterView.AdapterContextMenuInfo adapterInfo =
        (AdapterView.AdapterContextMenuInfo) menuInfo;
    final LinearLayout target = (LinearLayout) adapterInfo.targetView;

    final VerseCursorAdapter.ViewHolder holder =
        (VerseCursorAdapter.ViewHolder) target.getTag();
    final TextView v_comment = holder.comment;
    final TextView v_note = holder.note;

    final String id = String.valueOf(adapterInfo.id);
    final String commentContent = String.valueOf(v_comment.getText());
    final String noteContent = String.valueOf(v_note.getText());

    listen.setVisible(false);

    // The comment-copy item is hidden when the comment flag resource is "0", when the comment text
    // is empty, or when it equals the text of R.string.qspreaPriesth.
    if (getResources().getString(R.string.nphariseCloths)
        .equals("0"))
      copy_com.setVisible(false);

    if (commentContent.equals("") || commentContent
            .contentEquals(context.getResources().getText(R.string.qspreaPriesth)))
      copy_com.setVisible(false);

    // When notes are enabled and the row shows real note text, the note item is retitled and an
    // item with id 7777 and order 9 is added; onContextItemSelected copies the note for it.
    if (getResources().getString(R.string.kjacobRefresh)
        .equals("0")) {
      note.setVisible(false);
    } else if (!noteContent.equals("")
        && !noteContent.contentEquals(context.getResources().getText(R.string.lfrightIsmahe))) {
      note.setTitle(getResources().getText(R.string.cgalaaTdsng));

      menu.add(0, 7777, 9,
          context.getResources().getText(R.string.ncheruFled));
    }

    // set Whatsapp visible or not
    whatsapp.setVisible(appHelper.isWhatsappInstalled(context));

    if (bibleDatabase.isFavorite(id)) {
      fav.setTitle(getResources().getText(R.string.qsixtysiPhasga));
    }

    // The cast holds because getView always calls setBackgroundColor on the row, and that call
    // leaves a ColorDrawable as the background.
    final ColorDrawable rowBackground = (ColorDrawable) target.getBackground();

    // A background equal to unmarkedColor means the verse is unmarked.
    if (rowBackground.getColor() == unmarkedColor)
      mark.setTitle(getResources().getText(R.string.shoxgfTemple));
    else
      mark.setTitle(getResources().getText(R.string.pdeparAksyu));
  }

  /**
   * Enables group dividers, hides menu_store and menu_video unless appHelper enables the features
   * "str" and "vid", and always hides menu_high.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    MenuCompat.setGroupDividerEnabled(menu, true);
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.secret_lazaru, menu);

    final MenuItem high = menu.findItem(R.id.menu_high);
    final MenuItem store = menu.findItem(R.id.menu_store);
    final MenuItem video = menu.findItem(R.id.menu_video);

    if (!appHelper.isFeatureEnabled(context, "str"))
      store.setVisible(false);
    if (!appHelper.isFeatureEnabled(context, "vid"))
      video.setVisible(false);

    high.setVisible(false);

    return true;
  }

  /**
   * Releases resources in turn: it unhooks the adapter's cursor, closes currentCursor, detaches
   * the adapter, drops the holder, dismisses the note dialog if it was opened, and closes the
   * database.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (cursorAdapter != null)
      cursorAdapter.swapCursor(null);
    if (currentCursor != null)
      currentCursor.close();
    if (listView != null)
      listView.setAdapter(null);
    if (currentHolder != null)
      currentHolder = null;

    if (noteDialogOpened) {
      NoteDialog.INSTANCE.dismiss();
    }

    if (bibleDatabase != null) {
      // The simple class name, "NothiDwellin", is passed to close.
      bibleDatabase.close(activity.getClass().getSimpleName());
    }
  }

  /**
   * Each branch logs a "High menu" event when tracker is present. It then sets nextIntent, opens a
   * feature directly or defers to the superclass; only the branches that set nextIntent reach the
   * shared startActivity at the end.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem menu_item) {
    final int item_id = menu_item.getItemId();
    Intent nextIntent = null;
    if (item_id == R.id.menu_fav) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Favorites");
      nextIntent = new Intent(this, AmorrhiThous.class);
    } else if (item_id == R.id.menu_notes) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Notes");
      nextIntent = new Intent(this, NotesActivity.class);
    } else if (item_id == R.id.menu_feedback) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Feedback");
      // Feedback builds an ACTION_SEND email of type "message/rfc822" whose subject is a resource
      // text plus ": " and the package name, wrapped in a chooser.
      final Intent i = new Intent(Intent.ACTION_SEND);
      i.putExtra(Intent.EXTRA_EMAIL,
          new String[] {getResources().getString(R.string.eeohwaHiyxk)});
      i.putExtra(Intent.EXTRA_SUBJECT,
          getResources().getString(R.string.tbabylSlain) + ": " + getPackageName());
      i.setType("message/rfc822");
      nextIntent = Intent.createChooser(i,
          getResources().getString(R.string.czurtbThinke));
    } else if (item_id == R.id.menu_settings) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Settings");
      nextIntent = new Intent(this, ReignedSuthala.class);
    } else if (item_id == R.id.menu_store) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Store");
      appHelper.openFeature(context, "str");
      return true;
    } else if (item_id == R.id.menu_video) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Video");
      appHelper.openFeature(context, "vid");
      return true;
    } else if (item_id == R.id.menu_ads) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Remove ads");
      // Opens WalkedOazui only when both R.string.oyvhzGreater and R.string.kreducedTeacher are
      // non-empty; otherwise the click is consumed and nothing opens.
      if (!context.getResources().getString(R.string.oyvhzGreater).equals("") &&
          !context.getResources()
              .getString(R.string.kreducedTeacher)
              .equals(""))
        nextIntent = new Intent(this, WalkedOazui.class);
      else
        return true;
    } else if (item_id == R.id.menu_home) {
      if (tracker != null)
        tracker.logEvent(context, "High menu", "Click", "Home");
      nextIntent = new Intent(this, HomeActivity.class);
    } else if (item_id == android.R.id.home) {
      // The Up arrow goes through onBackPressed and still returns the superclass result.
      onBackPressed();
      return super.onOptionsItemSelected(menu_item);
    } else
      return super.onOptionsItemSelected(menu_item);

    // Every branch that reaches this point has assigned nextIntent.
    startActivity(nextIntent);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    // Applies the stored font size as a scale each time the screen resumes.
    super.onResume();
    // The stored font size adds tenths to the scale, so 0 gives 1.0, 2 gives 1.2 and 10 gives 2.0.
    final float fontScaleValue = Float.parseFloat(
        String.valueOf((10 + fontSize) / 10f) + "f");
    // Java's float parser accepts the trailing "f", so "1.2f" parses as 1.2 before it reaches
    // applyFontScale with the current configuration.
    appHelper.applyFontScale(this, getResources().getConfiguration(), fontScaleValue);
    // Each resume overwrites the "ExtraData" preference with "".
    prefs.edit().putString("ExtraData", "").apply();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  // THIS IS WHERE THE QUERY CALL IS DONE
  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    // Null projection, selection and sort order return every column of every row in the provider's
    // default order; id and args are ignored, so each restartLoader(112, ...) repeats the same
    // query.
    return new CursorLoader(
        context,
        versesUri,
        null,
        null,
        null,
        null);
  }
}
