/*
 * Runs the home screen of a book reader: a grid of book names that CursorLoader 112 fills from one
 * of three content URIs, with a tab for each URI. selectTab styles the chosen tab, sets
 * currentTabUri and schedules a scroll to the last opened book. onCreateLoader then reads
 * currentTabUri, so each tab click calls selectTab before restartLoader. onCreate also counts
 * launches from the splash or intro screen, which drives a one-time alarm and periodic dialogs,
 * and restores the night mode, font scale and last tab from preferences. onResume opens a screen
 * named by stored extra data, and onBackPressed offers an exit dialog.
 */
package bible.catholic.version;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import base.BaseActivity;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.BeseecKnowing;
import bible.catholic.version.alabasave.ReignedSuthala;
import bible.catholic.version.activities.ChaptersActivity;
import bible.catholic.version.beseldomesti.AmorrhiThous;
import bible.catholic.version.beseldomesti.NothiDwellin;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.beseldomesti.WalkedOazui;
import bible.catholic.version.beseldomesti.CovenaJordan;
import gesture.VerseTouchListener;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Binds the loader's cursor to the grid. It starts with no cursor, and onLoadFinished and
     * onLoaderReset swap cursors in and out of it.
     */
    private SimpleCursorAdapter adapter;
    /**
     * Read from a string resource in onCreate. selectTab uses it as the boundary between book
     * indexes: indexes below it are scrolled to in the old-books list, and indexes at or above it
     * are shifted down by it for the new-books list.
     */
    public static int bookChapters;
    private Context context;
    private Dialog exitDialog;
    private AppCompatActivity hostActivity;
    private TextView allBooksTab;
    private GridView gridView;
    private TextView newBooksTab;
    /**
     * Loaded from the "ExtraData" preference in onCreate and read in onResume to choose a screen
     * to open. It is set to null once that screen starts, so it launches only once per activity
     * instance.
     */
    private String extraData;
    private Dialog promoDialog;
    private TextView selectedBookView;
    private Dialog toolDialog;
    private TextView oldBooksTab;
    private SharedPreferences.Editor prefsEditor;
    private boolean isPurchased;
    /**
     * Uses the same values as AppCompatDelegate night modes (1 is MODE_NIGHT_NO, 2 is
     * MODE_NIGHT_YES), so the stored number is passed straight to setDefaultNightMode.
     */
    private int modType;
    /**
     * Added as tenths to the font scale in onResume. It is read only in onCreate, so a new stored
     * value takes effect when the activity is recreated.
     */
    private int fontSize;
    /**
     * Passed to the exit ad helper. A value of zero or less skips the ad and exits at once. Its
     * default comes from a string resource that must parse as an int.
     */
    private int exitCount;
    /**
     * Row id of the last book tapped, stored as "lastBook". selectTab turns it into a scroll
     * position.
     */
    private int lastBookIndex;
    private TextView titleView;
    private SharedPreferences prefs;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Set only from the BeseecKnowing singleton's three URI fields. onCreateLoader queries it, and
     * navigateTab compares it to tell which tab is active.
     */
    private Uri currentTabUri;
    /**
     * Stays "nulo" unless the launching intent carries a non-empty "Ref" extra. Only "Splash" and
     * "IntroActivity" trigger the run counting in onCreate.
     */
    private String referrer = "nulo";
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Parallel to toViews: the cursor column "nombre" fills the TextView sassyriBlotted in each
     * grid cell.
     */
    private final String[] fromColumns = { "nombre" };
    private final int[] toViews = { R.id.sassyriBlotted };

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter may be null if a reset arrives before onCreate has built it. swapCursor
        // returns the cursor it held before, and that cursor is closed here.
        if (adapter == null) return;
        Cursor c = adapter.swapCursor(null);
        if (c != null) {
            c.close();
        }
    }

    /**
     * Highlights the tab whose key matches (new books "psweatCoveret", old books "girpnInsupp",
     * all books "suwygmTimoth"): the highlighted tab gets a drawable and a color, and the other
     * two lose their background and turn white. It then points currentTabUri at that tab's URI,
     * which the next loader start will query. Any other key, including a stored value no longer
     * known, falls to the all-books case.
     */
    public void selectTab(String tab, GridView list) {
        switch (tab) {
            case "psweatCoveret":
                newBooksTab.setBackgroundResource(R.drawable.dwell_returne);
                allBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(R.color.jthencGcjp));
                oldBooksTab.setTextColor(Color.WHITE);
                currentTabUri = BeseecKnowing.getInstance().newBooksUri;
                // Example: with bookChapters 46 and lastBookIndex 50, the new-books list scrolls
                // to position 4. With lastBookIndex 10 the book is not in this list, so position 0
                // leaves the list where it is.
                if (lastBookIndex < bookChapters) {
                    scrollToPositionDelayed(list, 0);
                    break;
                } else {
                    scrollToPositionDelayed(list, lastBookIndex - bookChapters);
                    break;
                }
            case "girpnInsupp":
                oldBooksTab.setBackgroundResource(R.drawable.dwell_returne);
                newBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(R.color.jthencGcjp));
                currentTabUri = BeseecKnowing.getInstance().oldBooksUri;
                // In the old-books list the saved index is used unchanged. When it is greater than
                // bookChapters, the 0 passed here means no scroll.
                if (lastBookIndex > bookChapters) {
                    scrollToPositionDelayed(list, 0);
                    break;
                } else {
                    scrollToPositionDelayed(list, lastBookIndex);
                    break;
                }
            case "suwygmTimoth":
            default:
                allBooksTab.setBackgroundResource(R.drawable.dwell_returne);
                newBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(getResources().getColor(R.color.jthencGcjp));
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                currentTabUri = BeseecKnowing.getInstance().booksUri;
                // The full list holds every book, so the saved index is used as is.
                scrollToPositionDelayed(list, lastBookIndex);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // Drops a cursor that was closed before delivery. Otherwise the adapter takes the cursor,
        // and the loader still owns it.
        if (c.isClosed()) return;
        adapter.swapCursor(c);
    }

    /**
     * Waits 500 ms so the loader has time to fill the grid before scrolling. Example:
     * scrollPosition 5 selects item 4, then smooth-scrolls item 3 to the top over 120 ms. A
     * position of zero or less does nothing.
     */
    public void scrollToPositionDelayed(GridView list, int scrollPosition) {
        if (list == null) return;
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollPosition > 0) {
                    list.setSelection(scrollPosition-1);
                    list.smoothScrollToPositionFromTop(scrollPosition-2, 0, 120);
                }
            }
        }, 500);
    }

    /**
     * Each performClick runs that tab's click listener, which saves lastTab, restyles the tabs and
     * restarts the loader, exactly as a tap would. A direction other than "next" or "prev", or a
     * URI that matches no tab, changes nothing.
     */
    public void navigateTab(String direction) {
        switch (direction) {
            case "next":
                // currentTabUri is compared by reference, which works only because it is always
                // assigned from the same BeseecKnowing singleton fields. "next" cycles full, old, new
                // and back to full; "prev" goes the other way.
                if (currentTabUri == BeseecKnowing.getInstance().booksUri) {
                    oldBooksTab.performClick();
                    return;
                } else if (currentTabUri == BeseecKnowing.getInstance().oldBooksUri) {
                    newBooksTab.performClick();
                    return;
                } else if (currentTabUri == BeseecKnowing.getInstance().newBooksUri) {
                    allBooksTab.performClick();
                    return;
                }
                break;
            case "prev":
                if (currentTabUri == BeseecKnowing.getInstance().booksUri) {
                    newBooksTab.performClick();
                    return;
                } else if (currentTabUri == BeseecKnowing.getInstance().oldBooksUri) {
                    allBooksTab.performClick();
                    return;
                } else if (currentTabUri == BeseecKnowing.getInstance().newBooksUri) {
                    oldBooksTab.performClick();
                    return;
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Builds a new dialog on every back press instead of leaving the activity. It stores the
        // dialog in exitDialog so onDestroy can dismiss it. The dialog has no title and can be
        // cancelled by tapping outside it.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.brethre_burde, null);
        Button buttonYes = dialogLayout.findViewById(R.id.yes);
        Button buttonMore = dialogLayout.findViewById(R.id.more);
        Button buttonNo = dialogLayout.findViewById(R.id.no);
        ImageView closeButton = dialogLayout.findViewById(R.id.cruz_de_salir);

        exitDialog.setContentView(dialogLayout);
        // The dialog is shown only while hostActivity, set in onCreate, exists and is not
        // finishing.
        if (hostActivity != null && !hostActivity.isFinishing())
            exitDialog.show();

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // The ad path needs all four conditions: a positive exitCount, a network
                // connection, no purchase, and an application counter above 1. If any fails, the
                // app marks itself not running and finishAffinity closes every activity of this
                // task below it.
                if (exitCount > 0 && helper.isOnline(context) && !isPurchased
                        && ((FilledAbomi) getApplication()).nextIdCounter() > 1) {
                    helper.showExitAd(exitCount, context, hostActivity);
                } else {
                    helper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analytics != null) {
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                }
                // Opens the URL in string resource bthirstySolic with any app that handles
                // ACTION_VIEW, then closes the app the same way as the plain exit path.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.bthirstySolic)));
                startActivity(i);
                helper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the dialog, so the user stays on the home screen.
                exitDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.defiled_greate);

        // context and hostActivity are both this activity. The anonymous listeners use them, so
        // they must be set before any listener can fire.
        context = this;
        hostActivity = this;
        // Ad and remote-config setup run only when their application-wide flags are not set yet
        // and the device is online. Otherwise they are retried on a later launch.
        if (!FilledAbomi.isPremium && helper.isOnline(this)) {
            helper.initAds(context.getApplicationContext());
        }
        if (!FilledAbomi.isConfigured && helper.isOnline(context)) {
            helper.initConfig(context.getApplicationContext());
        }
        helper.setupWindow(context, getWindow());

        allBooksTab = findViewById(R.id.suwygmTimoth);
        oldBooksTab = findViewById(R.id.girpnInsupp);
        newBooksTab = findViewById(R.id.psweatCoveret);
        // The resource must hold an integer or parseInt throws. A value below 30 also hides the
        // banner container below.
        bookChapters = Integer.parseInt(context.getString(R.string.vdelightLifte));
        LinearLayout bannerAdOne = findViewById(R.id.xadoreOpened);
        if (bookChapters < 30) {
            bannerAdOne.setVisibility(View.GONE);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Most settings come from the helper's per-class preferences. The alarm time is read from
        // the default preferences, which the settings screen defined in R.xml.pref uses.
        prefs = helper.getPreferences(this, getClass().getSimpleName());
        FilledAbomi.textFormat = prefs.getString("wdiseasHimse", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "suwygmTimoth");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);
        String time = defaultPrefs.getString("verTime", helper.getDefaultTime());
        exitCount = prefs.getInt("exits", Integer.parseInt(getString((R.string.vmifyqThat))));

        isPurchased = prefs.getBoolean("isPurchased", false);

        extraData = prefs.getString("ExtraData", "");

        // Records the current grant state of two permissions and the overlay setting into default
        // preferences, likely for switches on the settings screen. Each apply is a separate
        // asynchronous write.
        boolean accessLocation = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean accessPhoneState = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean isPermissionOverlayGranted;
        // Settings.canDrawOverlays exists only from API 23 (M), so false is recorded on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermissionOverlayGranted = Settings.canDrawOverlays(context);
        } else {
            isPermissionOverlayGranted = false;
        }
        defaultPrefs.edit().putBoolean("pref_perm_location", accessLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", accessPhoneState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", isPermissionOverlayGranted).apply();

        // With readAgain false, the XML defaults are written only the first time and never
        // overwrite values the user changed.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();

        // Applies the saved night mode before any views are bound, so this run of onCreate already
        // uses it.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            referrer = extras.getString("Ref");
        }
        if (referrer == null || referrer.isEmpty()) {
            referrer = "nulo";
        }
        if (analytics != null) {
            analytics.logScreen(this, "Home");
        }
        // Only launches that came through the splash or intro screen count as a run.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {
            ++numRun;
            prefs.edit().putInt("numRun", numRun).apply();

            // The daily alarm is scheduled only once: isAlarm is set to 1 afterwards, and only
            // when resource bfloorDunghi is "1".
            if (isAlarm == 0) {
                if (getResources().getString(R.string.bfloorDunghi).equals("1")) {
                    // Expects "H:M". For example "07:05" gives hour 7 and minute 5, and the
                    // rebuilt string is "7:5" without leading zeros. A value without a colon
                    // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException.
                    String[] timeParts = time.split(":");
                    int minute = Integer.parseInt(timeParts[1]);
                    int hour = Integer.parseInt(timeParts[0]);
                    String alarmTime = hour + ":" + minute;
                    helper.scheduleAlarm(1, alarmTime, context, "day",
                            "fugitigoods.FiftyEngad", 1, "verTime");
                    prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // Shows the tool dialog on every even run from the second on: runs 2, 4, 6 and so on.
            if (numRun >= 2 && (numRun % 2 == 0)) {
                toolDialog = helper.showDialog(context, "tool");
            }

            // The promo dialog appears only on these run counts, and only when online. On run 4,
            // for example, only the tool dialog appears, while run 3 may show only the promo.
            if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 ||
                    numRun == 33 || numRun == 39 || numRun == 45) {
                if (helper.isOnline(context) && referrer != null && analytics != null)
                    promoDialog = helper.showPromoDialog(context, this);
            }
        }

        // titleView is assigned only inside this block, and its click listener is attached further
        // below.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View customView = layoutInflater.inflate(R.layout.heathen_captiv, null);

            titleView = customView.findViewById(R.id.rperfectTherewi);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);

            titleView.setText(getResources().getString(R.string.rvengeanZkuwc));

        }

        gridView = findViewById(R.id.lbuildUsoqe);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Must run before initLoader so that onCreateLoader finds currentTabUri set to the saved
        // tab's URI.
        selectTab(lastTab, gridView);

        // Loader id 112 is used for every tab. A tab change calls restartLoader with the same id,
        // which builds a new CursorLoader from the updated currentTabUri.
        LoaderManager.getInstance(hostActivity)
                .initLoader(112, null, this);

        // the flag registers a content observer on the cursor
        adapter = new SimpleCursorAdapter(
                this,
                R.layout.redeeme_stree,
                null,
                fromColumns,
                toViews,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        gridView.setAdapter(adapter);

        // The three tab listeners follow the same order: animate the grid, save the tab key,
        // update the styles and URI with selectTab, then restart the loader so it queries the new
        // URI.
        allBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "suwygmTimoth").apply();
                selectTab("suwygmTimoth", gridView);
                LoaderManager.getInstance(hostActivity)
                        .restartLoader(112, null, HomeActivity.this);
            }
        });

        oldBooksTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                helper.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "girpnInsupp").apply();
                selectTab("girpnInsupp", gridView);
                LoaderManager.getInstance(hostActivity)
                        .restartLoader(112, null, HomeActivity.this);
            }

        });

        newBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "psweatCoveret").apply();
                selectTab("psweatCoveret", gridView);
                LoaderManager.getInstance(hostActivity)
                        .restartLoader(112, null, HomeActivity.this);
            }

        });

        // Each item id is the cursor row's _id (CursorAdapter needs that column). It is saved as
        // lastBook and sent to ChaptersActivity as "Book". The tapped cell's text becomes
        // "BookName".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                selectedBookView = view.findViewById(R.id.sassyriBlotted);
                String selectedBook = selectedBookView.getText().toString();

                // Saved before the next screen starts, so selectTab can scroll back to this book
                // the next time the home screen is created.
                prefsEditor.putInt("lastBook", (int) id).apply();

                view.setSelected(true);

                Intent intent = new Intent(HomeActivity.this, ChaptersActivity.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", selectedBook);
                startActivity(intent);
            }
        });

        // The promo dialog opens only when analytics is available, and that same check gates the
        // event log.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home title", "Click", "Play");
                    promoDialog = helper.showPromoDialog(context, HomeActivity.this);
                }
            }
        });

        // swipe gestures on the grid switch between the book tabs
        gridView.setOnTouchListener(new VerseTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                // A left swipe moves to the next tab, and a right swipe moves to the previous one.
                navigateTab("next");

            }

            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }
        });

        helper.init(FilledAbomi.getAppContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the group dividers defined in the menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.neither_morrow, menu);

        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video entries are hidden unless the helper reports the feature "str" or
        // "vid" as enabled.
        if (!helper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!helper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // In night mode (2) the night item gets the title from raccepScandal, so it names the
        // opposite mode.
        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.raccepScandal));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the grid and adapter from the cursor and dismisses each dialog that was
        // created, so no dialog window outlives the activity.
        super.onDestroy();
        helper.setActive(false, this);
        extraData = null;
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (loaderCallbacks != null) {
            loaderCallbacks = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        // This clears "ExtraData" in the "BiblePreferences" file, the one prefs was loaded from
        // in onCreate.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS)
                .edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem selectedItem) {
        Intent intent;
        // Each branch either sets intent for the single startActivity at the end or returns early
        // after handling the item itself. Unknown ids are treated as handled and return true.
        int id = selectedItem.getItemId();
        if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Favorites");
            intent = new Intent(HomeActivity.this, AmorrhiThous.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Notes");
            intent = new Intent(HomeActivity.this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Marked");
            intent = new Intent(HomeActivity.this, NothiDwellin.class);
        } else if (id == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Night");
            // Toggles between the two modes: any value other than 1 goes to day mode. apply
            // updates the in-memory preferences at once, so recreate's onCreate reads the new
            // modType.
            if (modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            prefs.edit().putInt("modType", modType).apply();
            HomeActivity.this.recreate();
            return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Rate Us");
            helper.rateApp(context);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.bthirstySolic)));
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Feedback");
            // message/rfc822 and a chooser limit the choice to email apps. The recipient comes
            // from resource eeohwaHiyxk, and the subject ends with this package name.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.eeohwaHiyxk)});
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.tbabylSlain) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent,
                    getResources().getString(R.string.czurtbThinke));
        } else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Settings");
            intent = new Intent(HomeActivity.this, ReignedSuthala.class);
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Remove ads");
            // If either billing string resource is empty, the purchase screen is not opened.
            if (getResources().getString(R.string.oyvhzGreater).equals("")) return true;
            if(getResources().getString(R.string.kreducedTeacher).equals("")) return true;
            intent = new Intent(HomeActivity.this, WalkedOazui.class);
        } else if (id == R.id.menu_share) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Share app");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.yoffspriService));
            // The shared text is the promo string followed by the store page link built from the
            // running package name.
            intent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.kswocjHearest)
                            + "\n https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent,
                    getResources().getString(R.string.earphaxaWiths));
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Store");
            helper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Video");
            helper.openFeature(context, "vid");
            return true;
        } else {
            return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        // finish() does not return from this method, so the font scaling and the extra-data
        // handling below still run in this call.
        if (helper.shouldFinish(this)) super.finish();

        // The stored font size adds tenths to the scale: fontSize 2 gives "1.2f", or 1.2, and
        // fontSize 15 gives 2.5. The result is always at least 1.0.
        String fontScaleText = (10 + fontSize) / 10f + "f";
        // Example: fontSize 0 gives "1.0f", which parses to 1.0, the normal text size.
        float fontScaleValue = Float.parseFloat(fontScaleText);
        helper.applyFontScale(this, getResources().getConfiguration(), fontScaleValue);

        // open the screen requested through the stored extra data
        if (extraData != null && !extraData.equals("")) {
            Intent intent = null;
            // Maps the stored extra data to a screen. A value not listed here leaves intent null,
            // so extraData and the stored preference stay as they are and the switch runs again on
            // the next resume.
            switch (extraData) {
                case "Notes":
                    intent = new Intent(context, NotesActivity.class);
                    break;
                case "Favorites":
                    intent = new Intent(context, AmorrhiThous.class);
                    break;
                case "Settings":
                    intent = new Intent(context, ReignedSuthala.class);
                    break;
                case "Daily":
                    intent = new Intent(context, CovenaJordan.class);
                    ArrayList<String> dailyVersoList;
                    dailyVersoList = helper.getDailyVerse(context);
                    // A non-empty list must have at least eight entries, with integers at indexes
                    // 0, 2, 4, 5, 6 and 7. If not, the parsing throws. An empty list still opens
                    // CovenaJordan, but without any verse extras.
                    if (dailyVersoList.size() > 0) {
                        intent.putExtra("ChapQuant", Integer.parseInt(dailyVersoList.get(0)));
                        intent.putExtra("v_text", dailyVersoList.get(1));
                        intent.putExtra("b_name", dailyVersoList.get(3));
                        intent.putExtra("v_number", Integer.parseInt(dailyVersoList.get(4)));
                        intent.putExtra("c_number", Integer.parseInt(dailyVersoList.get(5)));
                        intent.putExtra("b_id", Integer.parseInt(dailyVersoList.get(2)));
                        // entry 6 must be numeric but is not passed on
                        Integer.parseInt(dailyVersoList.get(6));
                        intent.putExtra("imgBg", Integer.parseInt(dailyVersoList.get(7)));
                        intent.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    intent = new Intent(context, CovenaJordan.class);
                    break;
            }
            // Clears the field and the preference before starting the screen, so returning to the
            // home screen does not open it again.
            if (intent != null) {
                extraData = null;
                prefs.edit()
                        .putString("ExtraData", "").apply();
                // The flag starts the activity in a new task when no existing task fits it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked again on each start, so a relaunch from the recent apps list can also be closed.
        if (helper.shouldFinish(this)) super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Falls back to the full book list if a loader is created before selectTab has set a URI.
        if (currentTabUri == null) {
            currentTabUri = BeseecKnowing.getInstance().booksUri;
        }
        // No projection, selection or sort order is given, so the loader returns every column and
        // row the provider yields for this URI, including the _id and "nombre" columns the adapter
        // needs.
        return new CursorLoader(hostActivity,
                currentTabUri, null, null, null, null);
    }
}
