/*
 * Shows the chapter numbers of one book as a grid and opens the reading screen for the chapter the
 * user taps. The book number, name and a daily flag arrive as intent extras. A CursorLoader then
 * fetches the chapter rows from a content provider and hands the cursor to the grid adapter once
 * it is ready. The last chapter read is highlighted and scrolled to, and each tap saves the chosen
 * chapter in shared preferences. The options menu opens other screens, shares the app or toggles
 * night mode; a restart or night-mode change rebuilds the screen from scratch.
 */
package bible.catholic.version.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.GridCursorAdapter;
import ads.AdManager;
import base.BaseActivity;
import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.BeseecKnowing;
import bible.catholic.version.alabasave.ReignedSuthala;
import bible.catholic.version.beseldomesti.AmorrhiThous;
import bible.catholic.version.beseldomesti.NothiDwellin;
import bible.catholic.version.beseldomesti.WalkedOazui;
import bible.catholic.version.beseldomesti.WithoDefile;

/**
 * Acts as its own loader callback, so the loader started in onCreate reports back through
 * onCreateLoader, onLoadFinished and onLoaderReset here.
 */
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private GridCursorAdapter adapter;
	private GridCursorAdapter.ViewHolder viewHolder;
	/**
	 * Pairs by index with viewIds: the cursor column "capitulo" is bound into the text view
	 * R.id.ddisannuZck of each grid cell.
	 */
	String[] columns = new String[] {
			"capitulo"
	};
	private Context context;
	private Integer bookNumber;
	private Integer dailyFlag;
	/**
	 * Stays null until onLoadFinished sets it from the cursor's row count.
	 */
	private Integer chapterCount;
	private TextView bookTitle;
	private String bookName;

	private final Analytics tracker = Analytics.INSTANCE;
	private GridView chapterGrid;
	int[] viewIds = new int[] { R.id.ddisannuZck };

	private String lastChapter;
	private TextView selectedText;
	private Dialog dialog;
	private boolean adShown;

	private SharedPreferences prefs;

	private final AppHelper appHelper = AppHelper.INSTANCE;

	private int modType;
	private int fontSize;

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chris_hasten);
        context = this;
        appHelper.setupWindow(this, this.getWindow());
        
        // Resets a shared static counter each time this screen is created.
        FilledAbomi.backPressCount = 0;
        ActionBar ab = getSupportActionBar();
 
        if (tracker != null) {
            tracker.logScreen(this, "Chapters");
        }


        Bundle extras = getIntent().getExtras();
        // The loader, preferences, dialog and grid are set up only when extras are present;
        // Bundle.getInt returns 0 for a missing key.
        if (extras != null) {
        bookNumber = extras.getInt("Book");
        bookName = extras.getString("BookName");
        dailyFlag = extras.getInt("Daily");

        // Must run after bookNumber is read, because onCreateLoader builds its query from
        // bookNumber.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        lastChapter = appHelper.getLastChapter(context, bookName);
        
        modType = prefs.getInt("modType", 1);
		fontSize = prefs.getInt("fontSize",0);

		int shortcutInstalled = prefs.getInt("ShorcutInstalled",0);
        int numRun = prefs.getInt("numRun", 0);
        // Alternates by run count: 2, 4, 6 show the dialog, while 3, 5, 7 check the shortcut.
        // Values 0 and 1 do neither.
        if (numRun >= 2) {
            if (numRun % 2 == 0) {
                dialog = appHelper.showDialog(context, "dial");

            } else {
                // The shortcut is added only when the stored version differs from the current one
                // and the helper allows it.
                if(shortcutInstalled != appHelper.getShortcutVersion(context)  && appHelper.canAddShortcut(context))
                {
                    appHelper.addShortcut(context);
                }
            }
        }
 
        if (ab != null) {

        	
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// Inflated with no parent and set as the action bar's custom view, replacing the plain
        	// title hidden just above.
        	View v = inflater.inflate(R.layout.heathen_captiv, null);
            bookTitle = v.findViewById(R.id.rperfectTherewi);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
            bookTitle.setText(bookName);
            
        }
        chapterGrid = findViewById(R.id.mnvhxuCusto);
        chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Starts with no cursor; rows appear once onLoadFinished swaps in the loaded cursor, and
        // the content-observer flag keeps the grid tied to changes in that cursor.
        adapter = new GridCursorAdapter(this, R.layout.whats_anath, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Overwritten on every call, so the field only ever holds the holder of the most
				// recently built cell.
				viewHolder = (ViewHolder) v.getTag();
				if (viewHolder != null) {
					TextView chapterText = viewHolder.text;
					// the last chapter read is highlighted
					if (chapterText.getText().toString().equals(lastChapter)) {
						chapterGrid.setItemChecked(position, true);
						chapterText.setBackground(ContextCompat.getDrawable(context, R.drawable.jerusa_secure));
						chapterText.setTextColor(getResources().getColor(android.R.color.white));
					} else {
						chapterText.setBackground(ContextCompat.getDrawable(context, R.drawable.battl_xqfps));
						chapterText.setTextColor(getResources().getColor(R.color.refditLifting));
					}
				}
                return v;
			}
        };
        chapterGrid.setAdapter(adapter);
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View v, int position, long id)
            {
                selectedText = v.findViewById(R.id.ddisannuZck);
	 			// The chapter number comes from the cell's own text, not from the position or id,
	 			// so a cell showing "7" gives 7.
	 			Integer chapterNum = Integer.valueOf(selectedText.getText().toString());
                v.setSelected(true);
                selectedText.setBackgroundResource(R.drawable.crying_begin);
                selectedText.setTextColor(getResources().getColor(android.R.color.white));
                
                SharedPreferences.Editor editor = prefs.edit();
                // Stored as a string under "last" plus the book name, so chapter 7 is saved as
                // "7".
                editor.putString("last" + bookName, chapterNum+"");
                editor.apply();

	 			Intent intent = new Intent(ChaptersActivity.this, WithoDefile.class);
                intent.putExtra("Book", bookNumber);
                intent.putExtra("Chap", chapterNum);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                // When the daily flag is nonzero this screen finishes before the reader starts, so
                // going back from the reader skips it.
                if (dailyFlag != 0)
                {
                	finish();
                }
                startActivity(intent);
            }
        });
        }
        bookTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the book title shows an ad for this book; adShown makes onStop and
				// onDestroy release the ad manager.
				AdManager.INSTANCE.show(context, bookNumber);
				adShown = true;
			}
		});
        if (lastChapter != null) {
        	// Posted to the grid's queue so the selection runs after onCreate has returned and the
        	// adapter is attached.
        	chapterGrid.post(new Runnable() {

				@Override
				public void run() {
					// Chapters start at 1, so chapter 5 is grid position 4.
					chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
				}});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.neither_morrow, menu);
        MenuItem night = menu.findItem(R.id.menu_night);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem vid = menu.findItem(R.id.menu_video);
		// The store and video entries stay visible only when the helper reports those features
		// enabled.
		if(!appHelper.isFeatureEnabled(context,"str")) {
			store.setVisible(false);
		}
		if(!appHelper.isFeatureEnabled(context,"vid")) {
			vid.setVisible(false);
		}
		// In night mode (modType 2) the night entry gets a different title.
		if (modType == 2) {
    		night.setTitle(getResources().getString(R.string.raccepScandal));
		}
        return true;
    }
    @Override
	public void onDestroy()
	{
		super.onDestroy();
        if (adapter != null) {
        	// Detaches the cursor from the adapter; swapCursor hands the old cursor back without
        	// closing it, and the loader keeps ownership.
        	adapter.swapCursor(null);
        }
        if (chapterGrid != null) {
        	chapterGrid.setAdapter(null);
        }
		if (viewHolder != null)
		{
			viewHolder = null;
		}
		if (adShown) {
			AdManager.INSTANCE.release();
		}
        // Dismisses the dialog shown in onCreate so it does not outlive the activity.
        if (dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Branches that only assign intent fall through to the single startActivity at the end,
    	// while branches that act on their own return early.
    	Intent intent = null;
    	int id = item.getItemId();

		if (id == R.id.menu_fav) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(this, AmorrhiThous.class);
        } else if (id == R.id.menu_notes) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Marked");
            }
            intent = new Intent(this, NothiDwellin.class);
        } else if (id == R.id.menu_night) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Night");
            }
            // This amounts to modType != 1: any value other than 1 switches to light mode and
            // stores 1, and 1 switches to night mode and stores 2.
            if (modType == 2 || modType != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

				modType = 1;
            }
            else {
            	AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = 2;

            }
            
            // Saved before recreate so that the rebuilt activity reads the new mode in onCreate
            // and onCreateOptionsMenu.
            prefs.edit().putInt("modType", modType).apply();

    		recreate();
            return true;
        }  else if (id == R.id.menu_rateus) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Rate Us");
            }
            appHelper.rateApp(context);
            return true;
        } else if (id == R.id.menu_more) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.bthirstySolic)));
        } else if (id == R.id.menu_feedback) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Feedback");
            }
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.eeohwaHiyxk)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.tbabylSlain) + ": " + this.getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.czurtbThinke));
        } else if (id == R.id.menu_settings) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Settings");
            }
            intent = new Intent(this, ReignedSuthala.class);
        }
		else if (id == R.id.menu_ads) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }
            // When either string resource is empty, the remove-ads screen is not opened and the
            // click is still reported as handled.
            String key = context.getResources().getString(R.string.oyvhzGreater);
            String banner = context.getResources().getString(R.string.kreducedTeacher);
            if(key.equals("") || banner.equals("")){
                //No se muestra nada
                return true;

            } else {
                intent = new Intent(this, WalkedOazui.class);
            }

        } else if (id == R.id.menu_share) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Share app");
            }

            intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yoffspriService));
            // The share text ends with the Play Store link built from this app's package name.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kswocjHearest)
                    + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            intent.setType("text/plain");

            // Wrapped in a chooser so the user picks the target app each time.
            intent = Intent.createChooser(intent, getResources().getString(R.string.earphaxaWiths));
        } else if (id == R.id.menu_store){
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Store");
            }

            appHelper.openFeature(context, "str");
            return true;
        }  else if (id == R.id.menu_video){
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Video");
            }

            appHelper.openFeature(context, "vid");
            return true;
        } else if (id == android.R.id.home) {
            // The Up arrow behaves like the back button, then still passes the item on to the
            // superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        adapter.swapCursor(c);
        // The cursor's row count is what the click handler passes to the reader as "ChapQuant".
        chapterCount = c.getCount();
    }

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // On reset the adapter lets go of the cursor, and the cursor it hands back is closed
            // here.
            Cursor data = adapter.swapCursor(null);
            if (data != null) {
                data.close();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
	}
    // the screen is rebuilt from scratch when the user comes back to it
    @Override
    public void onRestart() {
        super.onRestart();
		// Finishes this instance and starts a new one with the same intent, so the extras,
		// highlight and preferences are all read again.
		finish();
		startActivity(getIntent());
    }
    @Override
	public void onResume() {
		super.onResume();

		// fontSize adds tenths to the scale, so 0 gives a scale of 1.0, 3 gives 1.3 and 10 gives 2.0.
		String fontScaleText = (10+fontSize)/10f+"f";
		// The string keeps a trailing "f", which Float.parseFloat accepts, so "1.3f" parses to
		// 1.3.
		appHelper.applyFontScale(this,this.getResources().getConfiguration(),Float.parseFloat(fontScaleText));
    }
    @Override
    public void onStart() 
    {
	    super.onStart();
    }
    @Override
    public void onStop() {
		super.onStop();
        // Releases the ad manager when an ad was shown from the title tap.
        if (adShown) {
			AdManager.INSTANCE.release();
        }
    }

    // the book number is handed to the provider in the sort-order argument
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// The provider URI comes from a shared singleton.
    	Uri chaptersUri = BeseecKnowing.getInstance().chaptersUri;
		// No projection or selection is passed, so the returned columns depend on the provider,
		// and the adapter needs the "capitulo" column among them.
		return new CursorLoader(this,chaptersUri, null, null, null,String.valueOf(bookNumber));
	}
}
