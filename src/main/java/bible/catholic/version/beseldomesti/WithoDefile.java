/*
 * Shows one chapter as a list of verse rows and lets the user highlight, favorite, annotate, copy,
 * share, search and listen to verses. Rows come from loader 112 on a verses content URI. A
 * VerseCursorAdapter built in createAdapter binds each row and looks up its heading, comment and
 * note in BibleDatabase. Marking or favoriting a verse writes to the database and then restarts
 * the same loader, so the rows are redrawn from fresh data. Moving to another chapter starts a new
 * instance of this activity with new extras. Speech goes through a static soft-referenced
 * TextToSpeech engine that startSpeech creates before speakChapter or speakVerse queue utterances,
 * and the banner slot is filled by a waterfall across three ad loaders that falls back to a web
 * page once the attempt counter passes six.
 */
package bible.catholic.version.beseldomesti;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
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
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.HomeActivity;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.BeseecKnowing;
import bible.catholic.version.alabasave.ReignedSuthala;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import base.BaseActivity;
import database.BibleDatabase;
import gesture.VerseTouchListener;
import notes.NoteDialog;
import y1.ChapterDialog;
import y1.TextSizeDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is both the search query listener and the callback for loader 112. Calling
 * restartLoader(112, ...) is how every action on this screen refreshes the rows.
 */
public class WithoDefile extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * toggleOption replaces this adapter whenever a show flag changes. Each new adapter is created
     * with no cursor and only gets one from onLoadFinished.
     */
    private VerseCursorAdapter adapter;
    private ListView listView;
    private ImageView commentsButton, notesButton, numbersButton, soundButton;
    private TextView chapterTitle;
    private TextView emptyView;
    /**
     * These flags are read from preferences in onCreate, flipped and saved by toggleOption, and
     * passed into createAdapter. getView checks both the values captured there and these current
     * fields.
     */
    private boolean showComments, showNotes, showNumbers;
    private int textColor, backgroundColor, grayColor, accentColor, noteColor;
    private String bookName;
    /**
     * bookId and chapterNumber select the rows that the loader fetches. chapterCount and bookCount
     * limit the next and previous steps. verseNumber is the 1-based verse to scroll to and
     * highlight, and is 0 when no verse was passed.
     */
    private int bookId, chapterCount, chapterNumber, verseNumber, bookCount;
    private int fontSize;
    private int imageBackground;
    /**
     * Set to 1 when the screen opens for the daily verse, which turns on special colors for that
     * verse's row. Any nonzero value makes chapter stepping finish this screen before starting the
     * next.
     */
    private int daily;
    /**
     * Each flag is set when its shared dialog is shown, so onPause, onStop and onDestroy know
     * which dialog instance to hide or dismiss.
     */
    private boolean chapterModalOpened, textSizeOpened, noteOpened;
    /**
     * Holds the holder of the last row built in getView; onDestroy clears it.
     */
    private VerseCursorAdapter.ViewHolder viewHolder;
    /**
     * True while the search action view is expanded or after a non-empty query is submitted.
     * speakChapter and speakVerse refuse to run while it is set.
     */
    private boolean searchActive;

    //Media
    private static SoftReference<TextToSpeech> speech;
    /**
     * bookCode is the database code for bookId and keys the title, comment and note lookups.
     * modType is the saved day/night value, normally 1 or 2, that is handed to AppCompatDelegate.
     * verseCount and speakIndex track how far chapter speech has got.
     */
    private int bookCode, modType, verseCount, speakIndex;
    /**
     * Becomes true once onInit reports SUCCESS. It goes back to false on an init error or an
     * utterance error.
     */
    private boolean ttsReady;
    private Dialog exitDialog;
    private AppCompatActivity activity;
    private UtteranceProgressListener progressListener;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * startSpeech fills these from the default preferences before it creates the engine, and
     * onInit reads them later.
     */
    private double speechRate, pitchLevel;
    private String audioLanguage;
    private String audioVoices;

    //Ads
    private int adAttempt = 1;
    /**
     * The native banner that loadFacebookAd is loading or showing; onDestroy destroys it.
     */
    private NativeBannerAd nativeBannerAd;
    private AdView mAdView;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout fbAdLayout;
    private NativeAdView nativeAdView;
    private NativeAdLayout fbNativeAdLayout;
    
    //Utils
    private Cursor currentCursor;
    /**
     * This is the window's content view. Snackbars are anchored here, and onCreate adds the
     * loading overlay to it.
     */
    private ViewGroup rootView;
    private LinearLayout toolbarLayout;
    private RelativeLayout progressContainer;
    private Menu mOptionsMenu;
    private BottomSheetDialog mBottomSheetDialog;
    private WebView webView;
    /**
     * onNewIntent posts this with a 300 ms delay and keeps the reference so that onPause and
     * onDestroy can remove it before it runs.
     */
    private Runnable delayedRunnable;

    /**
     * A preference file named after this class through utils.getPreferences. It also carries the
     * verse chosen for the color picker from showColorPicker to ahangeZabulo.
     */
    private SharedPreferences prefs;
    private BibleDatabase verseDb;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;
    private final String[] from = new String[]{"numero", "texto"};//fields from DB to bind to views
    private final int[] to = new int[]{R.id.fmediaAigfs, R.id.ywomenSlaugh};//views that display DB data

    /**
     * In the code shown, this handler is used only to post and cancel delayedRunnable.
     */
    private final WeakHandler mHandler = new WeakHandler(this);

    public AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };
    /**
     * Steps run in an order the later ones depend on. Preferences and intent extras are read
     * before the title, button tints, adapter and filter use them, and the database is opened
     * before getBookCode is called.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezechi_praise);
        context = this;
        activity = this;

        // Ad and remote-config setup are skipped when the matching FilledAbomi flag is set or the
        // device is offline.
        if (!FilledAbomi.isPremium && utils.isOnline(this)) {
            utils.initAds(context.getApplicationContext());
        }

        if (!FilledAbomi.isConfigured && utils.isOnline(context)) {
            utils.initConfig(context.getApplicationContext());
        }
        
        final ActionBar mActionBar = getSupportActionBar();

        utils.setupWindow(context, getWindow());

        rootView = findViewById(android.R.id.content);
        toolbarLayout = findViewById(R.id.rattireMonst);
        adContainer = findViewById(R.id.twhatevPrope);
        emptyView = findViewById(android.R.id.empty);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);

            View customNav = LayoutInflater.from(this).inflate(R.layout.heathen_captiv, null);
            chapterTitle = customNav.findViewById(R.id.rperfectTherewi);
            mActionBar.setCustomView(customNav);
            mActionBar.setDisplayShowCustomEnabled(true);
        }

        // The values loaded here feed the adapter flags, the choice of ad and the night mode
        // below.
        prefs = utils.getPreferences(context, getClass().getSimpleName());
        
        fontSize = prefs.getInt("fontSize", 0);
        bookCount = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noAds = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        prefs.getInt("ShorcutInstalled", 0);
        prefs.getInt("numRun", 0);
        FilledAbomi.readerOpenCount = FilledAbomi.readerOpenCount + 1;
        // This format is shared through FilledAbomi. navigateChapter passes it to utils.formatText
        // when it builds the name of a neighbouring book.
        FilledAbomi.textFormat = prefs.getString("wdiseasHimse", "DEFAULT");
        if (analytics != null) 
            analytics.logScreen(this, "Verses");

        LinearLayout contenido = findViewById(R.id.contenido);

        // Ads load only when online and when neither noBanner nor isPurchased is set. Type 0
        // empties and hides the ad container and drops the content padding, then still starts the
        // Facebook step. Type 1 starts at Facebook, 2 at the AdMob native ad and 3 shows only the
        // web banner. Any other value loads nothing.
        if (utils.isOnline(context) && !noAds && !isPurchased) {
            int type = utils.getBannerType(this);
            switch (type) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contenido.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookAd();
                    break;
                case 1:
                    loadFacebookAd();
                    break;
                case 2:
                    loadNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }
        }
        
        // Either flag hides the slot and drops the padding even when offline, so no space is left
        // for an ad.
        if (noAds || isPurchased) {
            adContainer.setVisibility(View.GONE);
            contenido.setPadding(0, 0, 0, 0);
        }
        
        // Colors are read once here. getView paints rows with them, and onCreateContextMenu
        // compares a row's background with backgroundColor to choose the mark item's title.
        backgroundColor = getResources().getColor(R.color.kelevateUpon);
        textColor = getResources().getColor(R.color.refditLifting);
        grayColor = getResources().getColor(R.color.hojvbpFainte);
        accentColor = getResources().getColor(R.color.jthencGcjp);
        noteColor = getResources().getColor(R.color.ncontaiCnhfs);
        
        // The saved values 1 and 2 equal AppCompatDelegate.MODE_NIGHT_NO and MODE_NIGHT_YES, which
        // is how the night toggle takes effect on every start.
        AppCompatDelegate.setDefaultNightMode(this.modType); //Set mode

        // If an extra is missing, its int stays 0 and bookName stays null. A verseNumber of 0
        // means no scroll and no highlighted verse.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            String referer = extras.getString("Referer");

            // navigateChapter puts Referer "Ver" on every chapter step, so stepping between
            // chapters can trigger the rating prompt for users who have not purchased.
            if (referer != null && referer.equals("Ver")) {
                if (!isPurchased) {
                    utils.showRatingPrompt(context, activity);
                }
            }

            // For the daily verse, this chapter is saved as the book's last-read chapter under the
            // key "last" + bookName, the book is saved as lastBook, and notification 3010 is
            // cancelled.
            if (daily == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();

                NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notifyMgr != null) notifyMgr.cancel(3010);
            }
        }

        // Single choice mode and the selector let a row stay visibly selected after the click
        // handlers call setSelected(true).
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scroll);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setSelector(R.color.iztpanAocfg);
        // A full-screen overlay with a 100 by 100 spinner covers the content until onLoadFinished
        // hides it. The same ProgressBar is also registered as the list's empty view.
        progressContainer = new RelativeLayout(context);

        progressContainer.setBackgroundColor(getResources().getColor(R.color.kelevateUpon));

        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);

        listView.setEmptyView(progressBar);

        final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressContainer.addView(progressBar, progressParams);
        rootView.addView(progressContainer);

        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // All verse data goes through this database: bookCode, titles, comments, notes, marks and
        // favorites. onDestroy closes it using this class's simple name.
        verseDb = BibleDatabase.getInstance(context);
        verseDb.open();

        chapterTitle.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));

        bookCode = verseDb.getBookCode(bookId);
        adapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(adapter);

        // verseNumber is 1-based and list positions are 0-based, so verse 5 scrolls to position 4.
        // The post waits until the list can scroll, and any exception thrown while scrolling is
        // ignored.
        if (verseNumber != 0) {
            listView.post(new Runnable() {
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignore) {
                    }
                }
            });
        }
        
        ImageView home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WithoDefile.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        // The previous button gets a different tint at chapter 1 of book 1, and the next button at
        // the last chapter of book bookCount. Both buttons stay clickable, and navigateChapter
        // does nothing in those two cases.
        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);

        //Disable prev/next buttons
        prevButton.setColorFilter(
            (bookId == 1 && chapterNumber == 1) ? getResources().getColor(R.color.ihebrewHefuq) : getResources().getColor(R.color.hojvbpFainte));
        nextButton.setColorFilter(
            (bookId == bookCount && chapterNumber == chapterCount) ? getResources().getColor(R.color.ihebrewHefuq) : getResources().getColor(R.color.hojvbpFainte));

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
        // One button toggles speech. It stops an engine that is speaking, speaks the whole chapter
        // when the engine is ready, and otherwise creates the engine with type 1 so that onInit
        // starts the chapter.
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (speech != null && speech.get() != null && speech.get().isSpeaking()) {
                    speech.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                } else if (ttsReady) {
                    speakChapter(adapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
            }
        });

        // If this resource string is "0", the comments feature is removed: the button is hidden
        // and never gets a click handler. Otherwise the tint shows the current state of
        // showComments.
        commentsButton = findViewById(R.id.comments);
        String comments = getResources().getString(R.string.nphariseCloths);
        if (comments.equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.hojvbpFainte) : getResources().getColor(R.color.ccitizenStruc));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        // Notes follow the same rule as comments, using their own resource string.
        notesButton = findViewById(R.id.notes);
        String notes = getResources().getString(R.string.kjacobRefresh);
        if (notes.equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.hojvbpFainte) : getResources().getColor(R.color.ccitizenStruc));

            notesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }

        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.hojvbpFainte) : getResources().getColor(R.color.ccitizenStruc));

        numbersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        ImageView fontButton = findViewById(R.id.text);
        fontButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
        // textSizeOpened lets onStop and onDestroy hide the shared dialog later. The stored size
        // itself is applied through fontSize in onResume.
        fontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Font");
                }
                TextSizeDialog.instance.show(context, verseNumber, bookId, chapterNumber, chapterCount, bookName, daily);
                textSizeOpened = true;
            }
        });

        // A long press opens the verse context menu. The menu image on each row opens the same
        // menu through openContextMenu in getView.
        registerForContextMenu(listView);
        // A tap toggles the verse highlight. If mark is "0" the color picker opens; any other
        // value clears the mark at once and fades the row back to backgroundColor. The
        // ColorDrawable cast works because getView sets every row's background with
        // setBackgroundColor. The loader restart at the end reloads the mark column.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // CursorAdapter.getItem moves the adapter's cursor to this position and returns
                // it, so currentCursor points at the tapped row.
                currentCursor = (Cursor) adapter.getItem(position);
                if (currentCursor != null) {
                    VerseCursorAdapter.ViewHolder vh = (VerseCursorAdapter.ViewHolder) view.getTag();
                    String verseText = String.valueOf(vh.verseText.getText());
                    String verseNumber = String.valueOf(vh.verseNumber.getText());
                    // The row id comes from the cursor's _id column and is the verse id used in
                    // every database call.
                    String verseId = String.valueOf(id);
                    String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int viewColor = ((ColorDrawable) view.getBackground()).getColor();

                    if (mark.equals("0")) {
                        showColorPicker(verseId, position, viewColor, verseNumber, verseText);
                    } else {
                        verseDb.setMark(verseId, 0);
                        utils.animateColor(context, view, viewColor, backgroundColor, 300, daily);
                        utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.yeleazarRepairs)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, WithoDefile.this);
                }
            }
        });

        // Filtering runs on the Filter's worker thread. An empty constraint keeps the current
        // cursor, a one-character constraint brings back the whole chapter, and two or more
        // characters search it. For example, "a" shows every verse while "lo" calls searchVerses.
        // The result reaches the list through the changeCursor override in createAdapter.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                if ((constraint == null) || (constraint.length() == 0)) {
                    return adapter.getCursor();
                } else {
                    if (constraint.length() > 1) {
                        return verseDb.searchVerses(bookId, chapterNumber, constraint.toString());
                    } else {
                        return verseDb.getVerses(bookId, chapterNumber);
                    }
                }
            }
        });

        // Tapping the title opens the shared chapter dialog. chapterModalOpened lets onPause and
        // onDestroy hide it.
        chapterTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChapterDialog.instance.show(context, bookId, chapterCount, bookName);
                chapterModalOpened = true;
            }
        });

        // A left swipe moves to the next chapter and a right swipe to the previous one. The other
        // two callbacks hide and show the bottom toolbar.
        listView.setOnTouchListener(
            new VerseTouchListener(context) {
                public void onSwipeLeft() {
                    navigateChapter("next");
                }

                public void onSwipeRight() {
                    navigateChapter("prev");
                }

                public void onHideToolbar() {
                    toolbarLayout.setVisibility(View.GONE);
                }

                public void onShowToolbar() {
                    toolbarLayout.setVisibility(View.VISIBLE);
                }
            });

        // The background is chosen once per screen and passed to the share-as-image screen, so
        // every verse shared from this chapter uses the same background.
        imageBackground = utils.randomBackground(context);
    }

    /**
     * Shows a hosted HTML banner in the WebView when online. The URL is a base string resource
     * followed by "a/", the package name and ".banner.html".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (utils.isOnline(this)) {
            webView = findViewById(R.id.omediatDissen);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setAcceptThirdPartyCookies exists only from Lollipop on, hence the version
                    // check.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                // Pages ending in ".banner.html" stay inside the WebView. Any other http, https or
                // market link is handed to utils.openUrl and not loaded here, and links with other
                // schemes load in place.
                webView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            if (!url.endsWith(".banner.html")) {
                                utils.openUrl(context, url);
                                return true;
                            } else {
                                return false;
                            }
                        }
                        return false;
                    }
                });

                String banner = getResources().getString(R.string.euproarSaith);
                String url = banner + "a/" + getPackageName() + ".banner.html";
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Adjusts the verse menu for the long-pressed row. The row's texts come from its ViewHolder
     * and its favorite state comes from the database.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hinder_therefo, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem notes = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout layout = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder vh = (VerseCursorAdapter.ViewHolder) layout.getTag();
        TextView commentText = vh.comment;
        TextView noteText = vh.note;
        String theComments = String.valueOf(commentText.getText());
        String verseId = String.valueOf(info.id);
        String theNotes = String.valueOf(noteText.getText());

        // The copy-commentary item is hidden when the feature string is "0", when the row has no
        // comment text, or when the comment text equals the qspreaPriesth string.
        String comments = getResources().getString(R.string.nphariseCloths);
        if (comments.equals("0")) {
            copycom.setVisible(false);
        }

        if (theComments.equals("") || theComments.contentEquals(context.getResources().getText(R.string.qspreaPriesth))) {
            copycom.setVisible(false);
        }

        // When the row shows a note, the note item is retitled, and item 7777 is added at order 9.
        // onContextItemSelected handles 7777 by copying the note.
        String notesOnOff = getResources().getString(R.string.kjacobRefresh);
        if (notesOnOff.equals("0")) {
            notes.setVisible(false);
        } else {
            if (!theNotes.equals("") && !theNotes.contentEquals(context.getResources().getText(R.string.lfrightIsmahe))) {
                notes.setTitle(getResources().getText(R.string.cgalaaTdsng));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.ncheruFled));
            }
        }

        // The WhatsApp item appears only when utils.isWhatsappInstalled reports true.
        whatsapp.setVisible(utils.isWhatsappInstalled(context));
        if (verseDb.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.qsixtysiPhasga));
        }

        // A row whose background still equals backgroundColor gets one mark title; any other
        // background gets the other title.
        int viewColor = ((ColorDrawable) layout.getBackground()).getColor();
        mark.setTitle(viewColor == backgroundColor ? getResources().getText(R.string.shoxgfTemple) : getResources().getText(R.string.pdeparAksyu));
    }

    /**
     * Both menu files are inflated into one menu. When a flag is on, its show item switches to the
     * other title. The menu is kept in mOptionsMenu so toggleOption can update the titles later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.battle_scribe, menu);
        inflater.inflate(R.menu.neigh_masters, menu);

        // The query listener is attached only when SearchManager is available, so without it
        // submitting a search does nothing here.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.odanielFurnac);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getResources().getString(R.string.hgiftsScbgn) + " " + bookName + " " + chapterNumber + "...");

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        MenuItem nightItem = menu.findItem(R.id.menu_night);

        if (showComments) {
            commentsItem.setTitle(getResources().getString(R.string.vdisperSimeo));
        }

        if (showNotes) {
            notesItem.setTitle(getResources().getString(R.string.ndatheEnkindl));
        }

        if (showNumbers) {
            numbersItem.setTitle(getResources().getString(R.string.iserpentExamine));
        }

        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.raccepScandal));
        }

        // Expanding the search sets searchActive and gives the sound button another tint.
        // Collapsing clears the flag, hides emptyView and restores the tint.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.ccitizenStruc));
                return true;
            }
        });

        mOptionsMenu = menu;

        return true;
    }

    /**
     * Another screen can bring this one back with a "From" code. Any nonzero code reloads the rows
     * and, after 300 ms, shows a snackbar: code 1 picks one message and any other code picks the
     * other.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int fromCode = extras.getInt("From");

            if (fromCode != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                final int messageId = fromCode == 1 ? R.string.zspecifySorrowf : R.string.hestimaHimsel;
                delayedRunnable = new Runnable() {
                    public void run() {
                        utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                };

                mHandler.postDelayed(delayedRunnable, 300);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * This only stops the current utterance and does not shut the engine down. speakIndex is left
     * unchanged, so a later chapter play starts from the row that was reached.
     */
    @Override
    protected void onStop() {
        stopTts();

        if (progressListener != null) {
            progressListener = null;
        }

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
        }

        if (nativeAd != null)
            nativeAd.destroy();

        super.onStop();
        if (textSizeOpened)
            TextSizeDialog.instance.hide();
    }

    /**
     * Halts speaking but keeps the engine. stopSpeech is the version that also shuts the engine
     * down and drops the static reference.
     */
    private void stopTts() {
        if (speech != null && speech.get() != null) {
            speech.get().stop();
        }
    }

    /**
     * Shuts the engine down and sets the static reference to null, so a later startSpeech has to
     * create a new engine.
     */
    private void stopSpeech() {
        if (speech != null && speech.get() != null) {
            speech.get().stop();
            speech.get().shutdown();
            speech = null;
        }

        if (progressListener != null) {
            progressListener = null;
        }

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
        }
    }

    /**
     * Returning false leaves typing to the SearchView's default handling. The list is filtered
     * only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * A non-empty query makes emptyView visible and filters through the provider set in onCreate.
     * An empty query clears the filter, ends search mode and reloads the chapter through loader
     * 112.
     */
    @Override
    public synchronized boolean onQueryTextSubmit(String query) {
        if (query != null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }

        searchActive = true;
        if (query != null && query.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(query);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored font size adds tenths to the scale: fontSize 0 gives "1.0f" = 1.0, fontSize 3
        // gives "1.3f" = 1.3 and fontSize 10 gives "2.0f" = 2.0.
        String size = (10 + fontSize) / 10f + "f";
        float fontScale = Float.parseFloat(size);
        utils.applyFontScale(this, getResources().getConfiguration(), fontScale);

        // The banner, if one was created, pauses in onPause and resumes here.
        if (mAdView != null) {
            mAdView.resume();
        }

        if (utils.isOnline(this)) {
            if (webView != null) webView.onResume();
        }
        
        // A color picker sheet left over from before the pause is closed, so it does not stay over
        // the resumed screen.
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
    }

    /**
     * Pausing stops speech, pauses the WebView and the AdMob banner, hides the chapter dialog,
     * cancels a pending snackbar and closes the color sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTts();

        if (progressListener != null) {
            progressListener = null;
        }

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
        }

        if (utils.isOnline(this)) {
            if (webView != null) webView.onPause();
        }

        if (chapterModalOpened) {
            ChapterDialog.instance.hide();
        }

        if (mAdView != null) {
            mAdView.pause();
        }

        if (mHandler != null) {
            if (delayedRunnable != null) {
                mHandler.removeCallbacks(delayedRunnable);
            }
        }
        
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
    }

    /**
     * The engine is shut down and the ad objects are destroyed first. The list is then detached
     * from its adapter and the adapter's cursor is released. The database is closed last, after
     * the adapter is released, because getView queries it for every row.
     */
    @Override
    public void onDestroy() {
        stopSpeech();

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
       
        if (nativeAd != null)
            nativeAd.destroy();
       
        if (mAdView != null) {
            mAdView.destroy();
        }
        
        if (webView != null) 
            webView.destroy();

        if (adContainer != null) 
            adContainer.removeAllViews();

        if (viewHolder != null) {
            viewHolder = null;
        }

        if (listView != null)
            listView.setAdapter(null);
        
        if (mHandler != null && delayedRunnable != null) {
            mHandler.removeCallbacks(delayedRunnable);
        }
        
        if (adapter != null) 
            adapter.swapCursor(null);
        
        // currentCursor may be the adapter's own cursor, which swapCursor(null) above does not
        // close; on a recreation the retained loader still delivers it, so it stays open then.
        if (currentCursor != null && !isChangingConfigurations()) 
            currentCursor.close();
        // Dialogs still showing are dismissed before the window goes away.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }

        if (noteOpened) {
            NoteDialog.INSTANCE.dismiss();
        }

        if (chapterModalOpened) {
            ChapterDialog.instance.hide();
        }

        if (textSizeOpened) {
            TextSizeDialog.instance.hide();
        }

        if (verseDb != null) 
            verseDb.close(activity.getClass().getSimpleName());
       
        super.onDestroy();
    }

    /**
     * Speech is always shut down first. FilledAbomi.backPressCount is static and shared by every
     * screen. From the tenth back press on, each press shows the exit dialog instead of going
     * back. Leave and more reset the count and call finishAffinity; more first opens the link
     * string. Stay resets the count and performs the normal back.
     */
    @Override
    public void onBackPressed() {
        stopSpeech();

        FilledAbomi.backPressCount = FilledAbomi.backPressCount + 1;

        if (FilledAbomi.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(this);

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.brethre_burde, null);
            Button leave = layout.findViewById(R.id.yes);
            Button more = layout.findViewById(R.id.more);
            Button stay = layout.findViewById(R.id.no);

            exitDialog.setContentView(layout);
            // If the dialog is cancelled without a button, the count stays at ten or more, so the
            // next back press shows the dialog again.
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }

            leave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    FilledAbomi.backPressCount = 0;
                    utils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    FilledAbomi.backPressCount = 0;
                    if (analytics != null) {
                        analytics.logEvent(context, "Exit menu", "Button", "More");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.bthirstySolic)));
                    startActivity(intent);
                    utils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            stay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FilledAbomi.backPressCount = 0;
                    exitDialog.dismiss();
                    WithoDefile.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each item logs to analytics when it is available and then acts. The listen item works the
     * same way as the sound button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        final int id = item.getItemId();

        if (id == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, AmorrhiThous.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, NothiDwellin.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            }
            ChapterDialog.instance.show(context, bookId, chapterCount, bookName);
            chapterModalOpened = true;
            return true;
        } else if (id == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
            }

            if (speech != null && speech.get() != null && speech.get().isSpeaking()) {
                speech.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
            } else if (ttsReady) {
                speakChapter(adapter.getCursor());
            } else {
                startSpeech(1, "", "");
            }
            return true;
            
        } else if (id == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
            
        } else if (id == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
            
        } else if (id == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        } else if (id == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            }
            TextSizeDialog.instance.show(context, verseNumber, bookId, chapterNumber, chapterCount, bookName, daily);
            textSizeOpened = true;
            return true;
            
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, WalkedOazui.class);
            startActivity(intent);
            return true;
            
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(this, ReignedSuthala.class);
            startActivity(intent);
            return true;
            
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Night");
            }
            // The night item flips between 2 (night) and 1 (day); any other stored value falls
            // back to day. The value is saved before recreate(), so the new instance reads it in
            // onCreate, and stopSpeech runs first so nothing keeps speaking over the recreated
            // screen.
            if (modType == 2) { //Set day
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else if (modType == 1) { //Set night
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }

            prefs.edit().putInt("modType", modType).apply();
            
            stopSpeech();
            recreate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getItem moves the adapter's cursor to the long-pressed row. All three share texts are built
     * up front from the row's displayed verse number and text, each in the format chosen by its
     * key: "FB", "Other" or "WA".
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        currentCursor = (Cursor) adapter.getItem(position);

        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout layout = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder vh = (VerseCursorAdapter.ViewHolder) layout.getTag();
            TextView verseNumberText = vh.verseNumber;
            TextView verseText = vh.verseText;
            TextView commentText = vh.comment;
            TextView noteText = vh.note;
            String verseId = String.valueOf(info.id);
            String verseNumber = String.valueOf(verseNumberText.getText());
            String verseContent = String.valueOf(verseText.getText());
            String theComments = String.valueOf(commentText.getText());
            String theNotes = String.valueOf(noteText.getText());
            String shareFacebook = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseContent);
            String shareVerse = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseContent);
            String shareWhatsapp = utils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseContent);
            final int id = item.getItemId();

            if (id == R.id.fav) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                }

                // The boolean returned by toggleFavorite picks which of two snackbar messages is
                // shown. The loader restart then refreshes the rows.
                if (verseDb.toggleFavorite(verseId)) {
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.xalliaNoise)), "SHORT", 1);
                } else {
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ysprinkYours)), "SHORT", 1);
                }

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
                
            } else if (id == R.id.mark) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Mark");
                }

                // This works like a tap on the row, except that the fade passes 0 instead of
                // daily.
                int viewColor = ((ColorDrawable) layout.getBackground()).getColor();
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                if (mark.equals("0")) { //Not marked yet
                    showColorPicker(verseId, position, viewColor, verseNumber, verseContent);
                } else { //Erase marked
                    verseDb.setMark(verseId, 0);
                    utils.animateColor(context, layout, viewColor, backgroundColor, 300, 0);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.yeleazarRepairs)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
                
            } else if (id == R.id.listen) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Listen");
                }
                if (speech != null && speech.get() != null && speech.get().isSpeaking()) {
                    speech.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                } else if (ttsReady) {
                    speakVerse(verseContent, verseNumber);
                } else {
                    startSpeech(2, verseContent, verseNumber);
                }
                return true;
                
            } else if (id == R.id.note) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Notes");
                }
                // The verse id is the row's _id, so Integer.parseInt accepts it.
                NoteDialog.INSTANCE.show(context, Integer.parseInt(verseId), 0);
                noteOpened = true;
                return true;
                
            } else if (id == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), theNotes);
                    clipboard.setPrimaryClip(clip);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qspreaPriesth)), "SHORT", 0);
                }
                return true;
                
            } else if (id == R.id.whats) {
                // Sends the text straight to the WhatsApp package. If no activity handles the
                // intent, the request is dropped silently.
                if (utils.isWhatsappInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsapp = new Intent();
                        whatsapp.setAction(Intent.ACTION_SEND);
                        whatsapp.setPackage("com.whatsapp");
                        whatsapp.putExtra(Intent.EXTRA_TEXT, shareWhatsapp);
                        whatsapp.setType("text/plain");
                        startActivity(whatsapp);
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
                return true;
                
            } else if (id == R.id.share) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lloaveWritin));
                share.putExtra(Intent.EXTRA_TEXT, shareVerse);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.kthriceZrysk)));
                return true;
                
            } else if (id == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }
                // The share quote is paired with a link to this app's store page.
                ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(shareFacebook)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content);
                return true;
                
            } else if (id == R.id.copy) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareVerse);
                    clipboard.setPrimaryClip(clip);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qspreaPriesth)), "SHORT", 0);
                }
                return true;
                
            } else if (id == R.id.copycom) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                }
                if (!theComments.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), theComments);
                        clipboard.setPrimaryClip(clip);
                        utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qspreaPriesth)), "SHORT", 0);
                    }
                }
                return true;
                
            } else if (id == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }
                // Integer.parseInt needs the displayed verse number to be numeric. The shared
                // image uses the background chosen once in onCreate.
                Intent intent = new Intent(context, CovenaJordan.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText.getText().toString());
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumber));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Returns an adapter with no cursor, so rows appear only after loader 112 delivers one.
     * getView captures the three parameters, and toggleOption passes in the current fields.
     */
    public VerseCursorAdapter createAdapter(boolean showComments, boolean showNotes, boolean showVerseNumber) {
        // The 2 is passed straight to VerseCursorAdapter and the final 0 is the reader's row kind
        // (NothiDwellin passes 1, NotesActivity 2); from and to bind "numero" and "texto".
        return new VerseCursorAdapter(context, R.layout.secre_morning, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 0) {

            // A search result replaces the chapter without closing it: loader 112 owns that cursor
            // and delivers it again when the screen comes back.
            public void changeCursor(Cursor cursor) {
                swapCursor(cursor);
            }

            // super.getView moves the cursor to this position and binds numero and texto. That is
            // why currentCursor and the holder texts are read after it and not before. Each row
            // then runs a heading, a comment and a note query, all keyed by bookCode, the chapter
            // and the verse number parsed from the bound text.
            public View getView(int position, View convertView, ViewGroup parent) {
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);

                viewHolder = ((VerseCursorAdapter.ViewHolder) view.getTag());

                TextView verseText = viewHolder.verseText;
                TextView verseNumber = viewHolder.verseNumber;
                TextView commentText = viewHolder.comment;
                TextView noteText = viewHolder.note;
                TextView title = viewHolder.title;
                ImageView menuImage = viewHolder.menuButton;
                ImageView shareImage = viewHolder.shareButton;

                // The bound text is set again as HTML so that markup stored in texto is rendered.
                // The raw string in text is what the share button sends.
                String text = String.valueOf(verseText.getText());
                verseText.setText(Html.fromHtml(text));

                menuImage.setColorFilter(context.getResources().getColor(R.color.hojvbpFainte));
                shareImage.setColorFilter(context.getResources().getColor(R.color.kunhxkChasin));
                // A mark of "0" means an unmarked verse; any other value is a number that
                // utils.markColorKey turns into a color key. A bis value of "1" sets italic text.
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                int verse = Integer.parseInt(verseNumber.getText().toString());
                int id = (int) adapter.getItemId(position);

                // Headings are looked up only when this resource string is "1".
                String header = context.getResources().getString(R.string.npharaVessels);
                if (header.equals("1")) {
                    String heading = verseDb.getVerseTitle(bookCode, chapterNumber, verse);
                    if (heading != null) {
                        title.setVisibility(View.VISIBLE);
                        title.setText(heading);
                    } else {
                        title.setVisibility(View.GONE);
                    }
                } else {
                    title.setVisibility(View.GONE);
                }

                // A comment shows only when the resource flag is "1" and both the captured and the
                // current showComments are on. Comments are HTML with links, which
                // LinkMovementMethod makes clickable.
                String comments = context.getResources().getString(R.string.nphariseCloths);
                if (comments.equals("1") && showComments) {
                    commentText.setMovementMethod(LinkMovementMethod.getInstance());
                    String comment = verseDb.getComment(bookCode, chapterNumber, verse);
                    if (comment != null && WithoDefile.this.showComments) {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(comment));
                    } else {
                        commentText.setVisibility(View.GONE);
                    }
                } else {
                    commentText.setVisibility(View.GONE);
                }

                String notesOnOff = context.getResources().getString(R.string.kjacobRefresh);
                if (notesOnOff.equals("1") && showNotes) {
                    // Only the text before the first "|" is shown, so "text|more" appears as
                    // "text".
                    String note = verseDb.getNote(bookCode, chapterNumber, verse);
                    if (note != null && WithoDefile.this.showNotes) {
                        noteText.setVisibility(View.VISIBLE);
                        noteText.setText(note.split("\\|")[0]);
                    } else {
                        noteText.setVisibility(View.GONE);
                    }
                } else {
                    noteText.setVisibility(View.GONE);
                }

                // The daily-verse styling applies only while that verse is unmarked. Once the
                // verse is marked, it gets the normal marked styling instead.
                if (daily == 1 && verse == WithoDefile.this.verseNumber && mark.equals("0")) { //Daily verse
                    view.setBackgroundColor(grayColor);
                    verseText.setTextColor(backgroundColor);
                    verseNumber.setTextColor(accentColor);
                    menuImage.setColorFilter(accentColor);
                    title.setTextColor(accentColor);
                    shareImage.setColorFilter(context.getResources().getColor(R.color.xprayinCalli));
                } else {
                    view.setBackgroundColor(backgroundColor);
                    verseText.setTextColor(textColor);
                    verseNumber.setTextColor(grayColor);
                    menuImage.setColorFilter(grayColor);
                    title.setTextColor(noteColor);
                    shareImage.setColorFilter(context.getResources().getColor(R.color.kunhxkChasin));

                    // Integer.parseInt needs the mark column to hold a numeric string. In night
                    // mode (modType 2), marked rows also switch the title, number and menu icon to
                    // the accent color.
                    int markId = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        view.setBackgroundColor(utils.resolveColor(context, utils.markColorKey(markId)));
                        if (modType == 2) { //Night mode
                            title.setTextColor(context.getResources().getColor(R.color.jthencGcjp));
                            shareImage.setColorFilter(
                                context.getResources().getColor(R.color.refditLifting));
                            menuImage.setColorFilter(
                                context.getResources().getColor(R.color.jthencGcjp));
                            verseNumber.setTextColor(
                                context.getResources().getColor(R.color.jthencGcjp));

                        }
                    } else {
                        // An unmarked row for the verse in verseNumber gets its own highlight
                        // color; every other unmarked row uses the plain background.
                        view.setBackgroundColor(
                            (verse == WithoDefile.this.verseNumber) ? getResources().getColor(R.color.jmurmurReven) : backgroundColor);
                    }
                }

                if (bis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the field and the captured flag are off. The
                // number cell then shrinks to 10 dp and turns invisible rather than gone, so it
                // still takes up that width.
                if (!WithoDefile.this.showNumbers && !showVerseNumber) {
                    verseNumber.setWidth(utils.dpToPx(context, 10.0F));
                    verseNumber.setVisibility(View.INVISIBLE);
                }

                // The listeners are attached again on every bind, so a recycled row always acts on
                // the verse id and text it currently shows.
                noteText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NoteDialog.INSTANCE.show(context, id, 0);
                        noteOpened = true;
                    }
                });

                menuImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                shareImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String sharingFacebook = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verse), text);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(sharingFacebook)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();

                        ShareDialog shareDialog = new ShareDialog(WithoDefile.this);
                        shareDialog.show(content);
                    }
                });
                return view;
            }
        };
    }

    /**
     * Moves by starting a new instance of this activity with new extras rather than reloading in
     * place. Any color sheet is closed and speech is stopped first. Neither branch passes "Daily"
     * or "Ver", so the new screen has no daily styling and no scroll target.
     */
    public void navigateChapter(String direction) {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
        
        Intent intent;
        switch (direction) {
            case "prev":
                stopTts();
                // Within a book it steps back one chapter. From chapter 1 it opens the last
                // chapter of the previous book; for example, book 3 chapter 1 opens book 2 at
                // chapter getChapterCount(2). At book 1 chapter 1 it returns before any transition
                // runs. In each case the "last" + book preference is set to the chapter being
                // opened.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();

                    intent = new Intent(this, WithoDefile.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    // A daily-verse screen finishes itself before the new one starts; otherwise
                    // this screen stays on the back stack.
                    if (daily != 0) { //Daily verse
                        WithoDefile.this.finish();
                    }
                    startActivity(intent);
                } else {
                    if (bookId - 1 == 0) 
                        return;

                    // The previous book's name is formatted with FilledAbomi.textFormat before it
                    // becomes both the title extra and part of the "last" preference key.
                    String prevBookName = utils.formatText(verseDb.getBookName(bookId - 1), FilledAbomi.textFormat);

                    int prevChapterCount = verseDb.getChapterCount(bookId - 1);

                    SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
                    sharedPrefsEditor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    sharedPrefsEditor.apply();

                    intent = new Intent(this, WithoDefile.class);
                    intent.putExtra("Book", bookId - 1);
                    intent.putExtra("Chap", prevChapterCount);
                    intent.putExtra("ChapQuant", prevChapterCount);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("Referer", "Ver");
                    if (daily != 0) { //Daily verse
                        WithoDefile.this.finish();
                    }
                    startActivity(intent);
                }

                overridePendingTransition(R.anim.again_count, R.anim.taberna_liveth);
                break;
                
            case "next":
                stopTts();
                // Past the last chapter, it opens chapter 1 of the next book if bookId + 1 is no
                // more than bookCount. In the last book nothing happens and no transition runs.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    intent = new Intent(this, WithoDefile.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (daily != 0) { //Daily verse
                        WithoDefile.this.finish();
                    }
                    startActivity(intent);

                    overridePendingTransition(R.anim.yourse_desolat, R.anim.mambre_forgive);
                } else {
                    if (bookId + 1 <= bookCount) {

                        String nextBookName = utils.formatText(verseDb.getBookName(bookId + 1), FilledAbomi.textFormat);

                        int nextChapterCount = verseDb.getChapterCount(bookId + 1);

                        SharedPreferences.Editor sharedPrefEditor = prefs.edit();
                        sharedPrefEditor.putString("last" + nextBookName, String.valueOf(1));
                        sharedPrefEditor.apply();

                        intent = new Intent(this, WithoDefile.class);
                        intent.putExtra("Book", bookId + 1);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", nextChapterCount);
                        intent.putExtra("BookName", nextBookName);
                        intent.putExtra("Referer", "Ver");
                        if (daily != 0) { //Daily verse
                            WithoDefile.this.finish();
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.yourse_desolat, R.anim.mambre_forgive);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen verse is stored in prefs because the sheet's buttons reach ahangeZabulo with only
     * a View, and that method reads these keys back. The work runs on the UI thread, and the sheet
     * is shown only while the activity is not finishing.
     */
    public void showColorPicker(final String verseId, final int position, final int viewColor, final String verseNumber, final String verseText) {
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", viewColor);
                editor.putString("ver_number", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();

                int colorLayout = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    colorLayout = R.layout.immedi_kingdo;
                } else {
                    colorLayout = R.layout.anoth_tremb;
                }
                
                final View view = getLayoutInflater().inflate(colorLayout, null);
                mBottomSheetDialog = new BottomSheetDialog(WithoDefile.this);
                mBottomSheetDialog.setContentView(view);
                if (activity != null && !activity.isFinishing()) {
                    mBottomSheetDialog.show();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Passes the chapter number in the selection argument and the book id in the sort-order
        // argument. Both are read from the fields each time the loader is created or restarted.
        Uri uri = BeseecKnowing.getInstance().versesUri;
        return new CursorLoader(context, uri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when the result is null. swapCursor does not close the
        // previous cursor, which the loader still manages.
        progressContainer.setVisibility(View.INVISIBLE);
        if (data != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader is reset, its cursor is taken out of the adapter and closed.
        if (adapter != null) {
            Cursor c = adapter.swapCursor(null);
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Flips one display flag (1 for comments, 2 for notes, 3 for numbers), updates the matching
     * button tint and menu title, and saves the flag. Notes toggle only when at least one note
     * exists; with none, a snackbar is shown and the flag stays as it was.
     */
    private void toggleOption(int option) {
        emptyView.setVisibility(View.GONE);

        MenuItem commentsMenuItem = null;
        MenuItem notesMenuItem = null;
        MenuItem numbersMenuItem = null;
        if (mOptionsMenu != null) {
            commentsMenuItem = mOptionsMenu.findItem(R.id.comen);
            notesMenuItem = mOptionsMenu.findItem(R.id.note);
            numbersMenuItem = mOptionsMenu.findItem(R.id.numbers);
        }

        SharedPreferences.Editor editor;

        switch (option) {
            case 1://toggle_comments
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.ccitizenStruc));
                    if (commentsMenuItem != null)
                        commentsMenuItem.setTitle(getResources().getString(R.string.kbrieitLaboure));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                    if (commentsMenuItem != null)
                        commentsMenuItem.setTitle(getResources().getString(R.string.vdisperSimeo));
                }

                editor = prefs.edit();
                editor.putBoolean("showComments", showComments).apply();
                break;
                
            case 2://toggle_notes
                Cursor notes = verseDb.getNotes();
                int noteCount = notes.getCount();
                notes.close();
                if (noteCount == 0) {
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.vincreaTribut)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.ccitizenStruc));
                        if (notesMenuItem != null)
                            notesMenuItem.setTitle(getResources().getString(R.string.wscinipWidzf));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                        if (notesMenuItem != null)
                            notesMenuItem.setTitle(getResources().getString(R.string.ndatheEnkindl));
                    }

                    editor = prefs.edit();
                    editor.putBoolean("showNotes", showNotes).apply();
                }
                break;
                
            case 3://toggle_numbers
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.ccitizenStruc));
                    if (numbersMenuItem != null)
                        numbersMenuItem.setTitle(getResources().getString(R.string.thizoxAbimele));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                    if (numbersMenuItem != null)
                        numbersMenuItem.setTitle(getResources().getString(R.string.iserpentExamine));
                }
                editor = prefs.edit();
                editor.putBoolean("showNumbers", showNumbers).apply();
                break;
            default:
                break;
        }

        // The adapter is rebuilt rather than refreshed because the show flags are captured when it
        // is created; the rebuilt one keeps the search filter.
        FilterQueryProvider filter = adapter.getFilterQueryProvider();
        adapter = createAdapter(showComments, showNotes, showNumbers);
        adapter.setFilterQueryProvider(filter);
        listView.setAdapter(adapter);

        // The rebuilt adapter starts with no cursor, so restarting loader 112 is what fills it.
        // setListDelayed is given 650 ms.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        utils.setListDelayed(listView, 650);
        adapter.notifyDataSetChanged();
    }

    // onClick handler of the color picker sheet
    public void ahangeZabulo(View view) {
        // Closes the sheet and then reads back the verse stored by showColorPicker. Missing keys
        // fall back to verse id "1", number "1", empty text, position 0 and the plain background.
        // The row view is looked up by list position.
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog.cancel();
            mBottomSheetDialog = null;
        }
        final String id = prefs.getString("ver_id_color", "1");
        final String verseNumberText = prefs.getString("ver_number", "1");
        final String verseText = prefs.getString("ver_text", "");
        final int position = prefs.getInt("ver_position_color", 0);
        final int viewColor = prefs.getInt("ver_prior_color", backgroundColor);
        View verseRow = utils.getViewAtPosition(position, listView);
        String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumberText, verseText);
        String color = "";
        // For a color button, the result of setMark chooses the fade. True fades the row from its
        // prior color to the new one and shows a snackbar; false fades from the new color back to
        // the prior one. Every case ends by selecting the clicked view and restarting loader 112,
        // so the rows are redrawn from the stored marks.
        switch (view.getId()) {
            case R.id.gray:
                color = "SoftGray";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.blue:
                color = "SoftBlue";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.pink:
                color = "SoftPink";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.skyblue:
                color = "SoftSkyblue";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.marineblue:
                color = "SoftMarineblue";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.yellow:
                color = "SoftYellow";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.orange:
                color = "SoftOrange";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.violet:
                color = "SoftViolet";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.green:
                color = "SoftGreen";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            case R.id.brown:
                color = "SoftBrown";
                if (verseDb.setMark(id, utils.resolveColorKey(color))) {
                    utils.animateColor(context, verseRow, viewColor, utils.resolveColor(context, color), 300, daily);
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.plowestWithh)), "SHORT", 3);
                } else {
                    utils.animateColor(context, verseRow, utils.resolveColor(context, color), viewColor, 300, daily);
                }
                break;
            // Each action has both an icon id and a text id, so clicking either part of a sheet
            // entry triggers it.
            case R.id.ysiatQxuyf://Fav
            case R.id.txt_favorites://Fav
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                }

                if (verseDb.toggleFavorite(id)) {
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.xalliaNoise)), "SHORT", 1);
                } else {
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ysprinkYours)), "SHORT", 1);
                }
                break;
            case R.id.ktestifiFayh://Notes
            case R.id.txt_note://Notes
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                // Integer.parseInt needs the stored verse id to be numeric, which holds for ids
                // that showColorPicker saved from rows.
                NoteDialog.INSTANCE.show(context, Integer.parseInt(id), 0);
                noteOpened = true;
                break;
            case R.id.ilivesKinsman://Copy
            case R.id.txt_copy://Copy
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                }

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    break;
                }

                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.qspreaPriesth)), "SHORT", 0);
                break;
                
            case R.id.cvanitBirthri://Share
            case R.id.cministeIncline://Share
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                }

                final Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lloaveWritin));

                share.putExtra(Intent.EXTRA_TEXT, shareText);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.kthriceZrysk)));
                break;
                
            case R.id.jawakeDxetr://Share IMG
            case R.id.txt_img://Share IMG
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                }

                Intent intent = new Intent(context, CovenaJordan.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumberText));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
        }
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, WithoDefile.this);
    }
    
    //Media
    private HashMap<String, String> createUtteranceParams(String utteranceId) {
        // The id, one of "Chapter", "Verse", "Header" or "Silence", comes back in the progress
        // listener. There, onDone counts only "Chapter" utterances and ends single-verse playback
        // on "Verse".
        HashMap<String, String> utteranceParams = new HashMap<>();
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return utteranceParams;
    }

    /**
     * Shows a spinner, reads the voice settings, shuts down any existing engine and creates a new
     * one for the engine package named in the call. The type tells onInit what to do once the
     * engine is ready: 1 speaks the chapter, 2 speaks theText as verse theNumber, and any other
     * value only closes the spinner.
     */
    private void startSpeech(final int type, final String theText, final String theNumber) {
        //Show progress
        progressDialog = new ProgressDialog(context);

        if (theNumber == null || theNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.gseparatByixn));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.ornsfBelieve));
        }
        
        progressDialog.setMessage(getResources().getString(R.string.erecompePrepa));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        // Audio settings come from the default preference file, not from this screen's prefs.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = defaultPrefs.getString("pref_audio_lang", getString(R.string.dcrownWqdgt));
        audioVoices = defaultPrefs.getString("pref_audio_voices", null);
        speechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        pitchLevel = defaultPrefs.getInt("pref_audio_voice", 0);
        // Stored speed and pitch are in tenths, with 0 meaning unset. Speed 15 gives rate 1.5 and
        // speed 0 gives 1.1; pitch 12 gives 1.2 and pitch 0 gives 0.8.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        pitchLevel = (pitchLevel == 0) ? 0.8 : (float) pitchLevel / 10;

        // The engine is only softly held, so it may be collected; every use below checks
        // speech.get() for null first. An engine left from an earlier start is shut down.
        if (speech != null && speech.get() != null) {
            speech.get().shutdown();
        }
        // The engine is given the application context, so it is not tied to this activity.
        speech = new SoftReference<>(new TextToSpeech(getApplicationContext(),
            new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        try {
                            if (speech != null && speech.get() != null) {
                                speech.get().setLanguage(new Locale(audioLanguage));
                                speech.get().setPitch((float) pitchLevel);
                                speech.get().setSpeechRate((float) speechRate);
                            }

                            // A saved voice is a ";"-separated record of name, language_country,
                            // quality, latency, network flag and a bracketed, comma-separated
                            // feature list. For example, "x-male;en_US;400;200;false;[a,b]" builds
                            // a Voice named "x-male" for en_US with quality 400, latency 200, no
                            // network and features {a, b, male}. "female" is tested first because
                            // it also contains "male". The Voice API needs Lollipop.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                if (audioVoices != null && audioVoices.contains(";")) {
                                    String[] voicesSplit = audioVoices.split(";");
                                    String[] languageCountry = voicesSplit[1].split("_");
                                    String[] features = voicesSplit[5].substring(1, voicesSplit[5].length() - 1).split(",");
                                    Set<String> stringFeatures = new HashSet<>(Arrays.asList(features));

                                    if (voicesSplit[0].contains("female")) {
                                        stringFeatures.add("female");
                                    } else if (voicesSplit[0].contains("male")) {
                                        stringFeatures.add("male");
                                    }

                                    Voice savedVoice = new Voice(voicesSplit[0], new Locale(languageCountry[0], languageCountry[1]), Integer.parseInt(voicesSplit[2]), Integer.parseInt(voicesSplit[3]), Boolean.parseBoolean(voicesSplit[4]), stringFeatures);
                                    if (speech != null && speech.get() != null) {
                                        speech.get().setVoice(savedVoice);
                                    }
                                }
                            }
                            // ttsReady is set before speaking so that the readiness check in
                            // speakChapter passes. A NullPointerException anywhere in setup or
                            // speaking is caught and ignored.
                            ttsReady = true;

                            if (type == 1) {
                                speakChapter(adapter.getCursor());
                            } else if (type == 2) {
                                speakVerse(theText, theNumber);
                            } else {
                                progressDialog.dismiss();
                            }

                        } catch (NullPointerException ignore) {
                        }

                    } else if (status == TextToSpeech.ERROR) {
                        // On an init error, the first entry of the message array is shown as a
                        // toast.
                        ttsReady = false;
                        progressDialog.dismiss();
                        final String[] messages = getResources().getStringArray(R.array.yhebrewsOlymp);
                        Toast.makeText(activity, messages[0], Toast.LENGTH_LONG).show();
                    }
                }
            }, "com.google.android.tts")
        );

        // The listener is registered right after the engine is built, before onInit runs, so it is
        // already in place for the first utterance.
        if (speech != null && speech.get() != null) {
            speech.get().setOnUtteranceProgressListener(progressListener = new UtteranceProgressListener() {
                // Any start, done or range callback closes the spinner.
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                // An error resets chapter progress and readiness, so the next play starts from row
                // 0 through a new startSpeech.
                public void onError(String utteranceId) {
                    speakIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    final String[] messages = getResources().getStringArray(R.array.yhebrewsOlymp);
                    // Runs on a TTS thread, so the toast is shown from the UI thread.
                    listView.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, messages[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // speakIndex counts finished chapter verses (not headers or silences) so an
                    // interrupted chapter can resume from that row. It resets to 0 when it reaches
                    // verseCount or when a single verse ends.
                    if (utteranceId.equals("Chapter"))
                        speakIndex = speakIndex + 1;
                    if (speakIndex == verseCount || utteranceId.equals("Verse")) {
                        listView.post(new Runnable() {
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.hojvbpFainte));
                                } catch (Exception ignore) {
                                }
                            }
                        });
                        speakIndex = 0;
                    }
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Adds to whatever is already queued: a spoken reference (book, chapter and verse), one second
     * of silence, the verse heading followed by 900 ms of silence when the database has one, and
     * then the verse under id "Verse". While search is active or the engine is not ready, it shows
     * a toast instead.
     */
    public void speakVerse(String text, String number) {

        if (!ttsReady || this.searchActive || speech == null || speech.get() == null) {
            Toast.makeText(activity, getResources().getStringArray(R.array.yhebrewsOlymp)[0], Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> verseParams = createUtteranceParams("Verse");
        HashMap<String, String> headerParams = createUtteranceParams("Header");
        HashMap<String, String> silenceParams = createUtteranceParams("Silence");

        if (utils.isTtsHintNeeded(context)) {
            utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.vmotherArrow)), "SHORT", 4);
        }

        soundButton.setColorFilter(getResources().getColor(R.color.refditLifting));
        speech.get().speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, headerParams);
        speech.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

        // Integer.parseInt needs the verse number text to be numeric.
        String title = verseDb.getVerseTitle(bookCode, chapterNumber, Integer.parseInt(number));

        if (title != null && !title.equals("")) {
            speech.get().speak(title, TextToSpeech.QUEUE_ADD, null);
            speech.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
        }

        //Speak actual verse
        speech.get().speak(text, TextToSpeech.QUEUE_ADD, verseParams);
    }

    /**
     * Queues the chapter starting at row speakIndex of the given cursor. The book-and-chapter
     * header and one second of silence are added only when starting from row 0. Then each row adds
     * its heading with a 900 ms pause and its text with an 800 ms pause, under id "Chapter". For
     * example, with speakIndex 7 in a 20-row chapter, playback starts at the eighth row without
     * the header.
     */
    private void speakChapter(Cursor cursor) {

        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }

        if (!ttsReady || searchActive) {
            Toast.makeText(activity, getResources().getStringArray(R.array.yhebrewsOlymp)[0], Toast.LENGTH_LONG).show();
            return;
        }

        if (speech == null || speech.get() == null) {
            return;
        }

        HashMap<String, String> verseParams = createUtteranceParams("Chapter");
        HashMap<String, String> headerParams = createUtteranceParams("Header");
        HashMap<String, String> silenceParams = createUtteranceParams("Silence");

        if (utils.isTtsHintNeeded(context)) {
            utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.vmotherArrow)), "SHORT", 4);
        }

        soundButton.setColorFilter(getResources().getColor(R.color.refditLifting));

        if (speakIndex == 0) {
            speech.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
            speech.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
        }

        // verseCount is refreshed from the cursor so onDone can tell when the last verse has
        // finished. A null or closed cursor queues nothing beyond the header.
        if (cursor != null && !cursor.isClosed()) {

            verseCount = cursor.getCount();

            String verseNumber;
            String texto;
            if (cursor.moveToPosition(speakIndex)) {
                do {
                    verseNumber = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
                    String title = verseDb.getVerseTitle(bookCode, chapterNumber, Integer.parseInt(verseNumber));

                    if (title != null && !title.equals("")) {
                        speech.get().speak(title, TextToSpeech.QUEUE_ADD, null);
                        speech.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                    }

                    //Speak text
                    texto = cursor.getString(cursor.getColumnIndexOrThrow("texto"));

                    // A row with empty text has still spoken its heading, but its text and
                    // trailing pause are skipped, and the continue moves straight to the next row.
                    if (texto == null || texto.equals("")) {
                        continue;
                    }

                    speech.get().speak(texto, TextToSpeech.QUEUE_ADD, verseParams);
                    speech.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
                } while (cursor.moveToNext());
            }
        }
    }

    //Ads
    private void incrementAdAttempts() {
        // adAttempt starts at 1, and each skipped or failed source adds one. Each loader checks
        // adAttempt <= 6 and otherwise falls back to the web banner. With both networks
        // unavailable the run is: Facebook skip (to 2), native skip (to 3), Facebook (to 4),
        // native (to 5), Facebook (to 6), native (to 7), and then loadFacebookAd sees 7 and loads
        // the web banner.
        adAttempt = adAttempt + 1;
    }

    /**
     * Adds an AdMob banner, sized by utils, to the ad container, with the last known location when
     * there is one. On failure it removes the banner, counts the attempt and moves on to the
     * Facebook ad. When AdMob is off it goes straight to Facebook without counting.
     */
    private void loadBannerAd() {
        if (adAttempt <= 6) {
            if (FilledAbomi.admobEnabled && adContainer != null) {
                mAdView = new AdView(context);
                mAdView.setAdSize(utils.getBannerAdSize(context, activity));
                String adMobId = getString(R.string.aperceiWeighed);
                mAdView.setAdUnitId(adMobId);
                adContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder builder = new AdRequest.Builder();

                if (FilledAbomi.lastLocation != null) {
                    builder.setLocation(FilledAbomi.lastLocation);
                }

                adContainer.addView(mAdView);
                mAdView.loadAd(builder.build());

                mAdView.setAdListener(new AdListener() {

                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(mAdView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + adError.toString());
                        incrementAdAttempts();

                        loadFacebookAd();
                    }

                    public void onAdLoaded() {
                    }

                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Native mode 1 loads an AdMob native ad with video muted at start; every other mode goes to
     * the AdMob banner. When AdMob is off or there is no container, it counts a skip and tries
     * Facebook.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        if (adAttempt <= 6) {
            if (FilledAbomi.admobEnabled && adContainer != null) {
                int nativeMode = utils.getAdmobNativeMode(context);
                switch (nativeMode) {
                    case 1:
                        AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.mqfczdEphra));

                        builder.forNativeAd(
                            new NativeAd.OnNativeAdLoadedListener() {
                                public void onNativeAdLoaded(NativeAd loadedAd) {
                                    // isDestroyed needs API 17. A loaded ad is destroyed at once
                                    // if the screen is destroyed, finishing or being recreated, so
                                    // it never reaches a dead container.
                                    boolean isDestroyed = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        isDestroyed = isDestroyed();
                                    }
                                    
                                    if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                        loadedAd.destroy();
                                        return;
                                    }

                                    // Any earlier native ad is destroyed before the new one
                                    // replaces the container's contents.
                                    if (nativeAd != null) {
                                        nativeAd.destroy();
                                    }

                                    nativeAd = loadedAd;
                                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.thyse_inhabi, null);
                                    utils.populateNativeAdView(loadedAd, nativeAdView, false);

                                    adContainer.removeAllViews();
                                    adContainer.addView(nativeAdView);
                                }
                            });

                        VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                        builder.withNativeAdOptions(adOptions);

                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                        if (FilledAbomi.lastLocation != null) {
                            adRequestBuilder.setLocation(FilledAbomi.lastLocation);
                        }

                        AdLoader adLoader = builder
                            .withAdListener(new AdListener() {

                                public void onAdClicked() {
                                    analytics.logEvent(context, "Admob", "Native", "Click");
                                }

                                public void onAdClosed() {
                                    analytics.logEvent(context, "Admob", "Native", "Closed");
                                }

                                // On failure it counts the attempt and tries the AdMob banner
                                // next.
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    adContainer.removeView(nativeAdView);
                                    analytics.logEvent(context, "Admob", "Native", "Error: " + adError.toString());
                                    incrementAdAttempts();

                                    loadBannerAd();
                                }

                            }).build();

                        adLoader.loadAd(adRequestBuilder.build());
                        break;
                    default:
                        loadBannerAd();
                        break;
                }
            } else {
                incrementAdAttempts();
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * When utils.isFacebookInstalled is false, the Facebook flag is off or there is no container,
     * it counts a skip and tries the AdMob native ad. Otherwise it loads a native banner, and any
     * error counts the attempt and moves on to the AdMob native ad.
     */
    private void loadFacebookAd() {
        if (adAttempt <= 6) {
            boolean facebookAvailable = utils.isFacebookInstalled(this);

            if (!facebookAvailable || !FilledAbomi.facebookAdsEnabled || adContainer == null) {
                incrementAdAttempts();
                loadNativeAd();//Skip this provider
                return;
            }
            nativeBannerAd = new NativeBannerAd(context, getString(R.string.wbreastsAccuse));

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                       
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                    adContainer.removeView(fbAdLayout);
                    incrementAdAttempts();
                    loadNativeAd();
                   
                }

                public void onAdLoaded(Ad ad) {
                    // This null case goes on to the AdMob native ad without adding to adAttempt.
                    if (nativeBannerAd == null) {
                        // Ad load error
                        analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                        adContainer.removeView(fbAdLayout);
                        loadNativeAd();
                        return;
                    }

                    // Any earlier view registration of the ad is dropped before it is bound to the
                    // new layout.
                    nativeBannerAd.unregisterView();

                    // The ad layout is inflated into its own frame rather than adContainer. A
                    // single 14 dp AdChoices icon is placed in a separate container, replacing
                    // whatever that container held.
                    fbNativeAdLayout = findViewById(R.id.kpreacPlease);
                    fbNativeAdLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(WithoDefile.this);
                    fbAdLayout = (LinearLayout) inflater.inflate(R.layout.ynfeb_followi, fbNativeAdLayout, false);

                    if (fbAdLayout == null || fbNativeAdLayout == null) {
                        return;
                    }

                    fbNativeAdLayout.addView(fbAdLayout);

                    // Create native UI using the ad metadata.
                    MediaView nativeAdMedia = fbAdLayout.findViewById(R.id.rnoondaNough);

                    TextView nativeAdTitle = fbAdLayout.findViewById(R.id.ffeedingGathere);
                    TextView nativeAdBody = fbAdLayout.findViewById(R.id.tindeeBranche);
                    Button nativeAdCallToAction = fbAdLayout.findViewById(R.id.cbeloveConsul);

                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                    nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                    LinearLayout adChoicesContainer = WithoDefile.this.findViewById(R.id.zwhomDepths);
                    AdOptionsView adOptionsView = new AdOptionsView(WithoDefile.this, nativeBannerAd, fbNativeAdLayout);

                    int iconColor = ContextCompat.getColor(WithoDefile.this.context, R.color.hojvbpFainte);
                    adOptionsView.setIconColor(iconColor);
                    adOptionsView.setSingleIcon(true);
                    adOptionsView.setIconSizeDp(14);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Register the media, texts and CTA button for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdBody);
                    clickableViews.add(nativeAdCallToAction);

                    nativeBannerAd.registerViewForInteraction(
                        fbAdLayout,
                        nativeAdMedia,
                        clickableViews);
                }

                public void onAdClicked(Ad ad) {
                    analytics.logEvent(context, "Facebook", "Native", "Click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    
                }
            };

            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        } else {
            loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves exactly like back, including the shared count for the
        // exit dialog.
        onBackPressed();
        return true;
    }

    private static class WeakHandler extends Handler {
        public WeakHandler(WithoDefile activity) {
            new WeakReference<>(activity);
        }
    }
}
