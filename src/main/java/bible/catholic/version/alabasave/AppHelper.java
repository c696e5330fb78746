package bible.catholic.version.alabasave;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.beseldomesti.FallethKindl;
import bible.catholic.version.beseldomesti.WithoDefile;

import database.BibleDatabase;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Shared logic of the screens, receivers and the toolbar service: the one preferences file, app
 * state, alarms, colours, sharing, backgrounds, ads configuration and small dialogs.
 */
public class AppHelper {
    public static final AppHelper INSTANCE = new AppHelper();

    private static final String PREFS = "BiblePreferences";
    /** Settings switch (default preferences) that shows the toolbar notification. */
    private static final String TOOLBAR_KEY = "pref_toolbar";
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";
    private static final int SHORTCUT_VERSION = 1;
    /** Mark colour names; a verse's "mark" code is the index here plus one (0 = no mark). */
    private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Same order and length as MARK_NAMES; resolveColor uses one code to index both.
     */
    private static final int[] MARK_COLORS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink,
            R.color.SoftSkyblue, R.color.SoftMarineblue, R.color.SoftYellow, R.color.SoftOrange,
            R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
    /** Background images; a background id is an index into this list. */
    private static final int[] BACKGROUNDS = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3};

    private final Random random = new Random();

    private AppHelper() {
    }

    // ---------------------------------------------------------------- State

    /** The app's one preferences file; tag names the caller only. */
    public SharedPreferences getPreferences(Context ctx, String tag) {
        // Every caller gets the same file; the tag does not change it.
        return ctx.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences prefs(Context ctx) {
        return getPreferences(ctx, "AppHelper");
    }

    /** Marks the app ready and running, stores the number of books and starts the toolbar if on. */
    public void init(Context ctx) {
        // Set first, so isInitialized reports true even if the book query below fails.
        FilledAbomi.isReady = true;
        setRunning(ctx, true);
        Cursor books = BibleDatabase.getInstance(ctx).getBooks(0, 100);
        // The stored total is the row count of this query; the cursor is closed right after.
        prefs(ctx).edit().putInt("bookTotal", books.getCount()).apply();
        books.close();
        // The toolbar switch is kept in the default preferences, not in the app file above.
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(TOOLBAR_KEY, false)) {
            startToolbar(ctx);
        }
    }

    private void startToolbar(Context ctx) {
        // From Android 8 the started service must call startForeground soon after, or the system
        // stops the app.
        ContextCompat.startForegroundService(ctx, new Intent(ctx, PlaceInheri.class));
    }

    public boolean isInitialized(Context ctx) {
        // A process-wide flag, so it is false again after the process restarts.
        return FilledAbomi.isReady;
    }

    public void setActive(boolean active, Context ctx) {
        FilledAbomi.isActive = active;
    }

    /** false once the user chose to leave the app; open screens then finish on their next start. */
    public void setRunning(Context ctx, boolean running) {
        prefs(ctx).edit().putBoolean("isRunning", running).apply();
    }

    public boolean shouldFinish(Activity activity) {
        // A key never written counts as running.
        return !prefs(activity).getBoolean("isRunning", true);
    }

    public void setServiceRunning(Context ctx, boolean running) {
        prefs(ctx).edit().putBoolean("serviceRunning", running).apply();
    }

    public void setToolbarActive(Context ctx, boolean active) {
        prefs(ctx).edit().putBoolean("toolbarActive", active).apply();
    }

    /** The toolbar follows audio focus around calls only with the phone-state permission. */
    public boolean isAudioControlEnabled(Context ctx) {
        return isAllowed(ctx);
    }

    /** Whether a call rings or is held on the default line (slot 0). */
    public boolean isPhoneActive(int slot) {
        Context ctx = FilledAbomi.getAppContext();
        // Other slots, a missing app context or no phone-state permission all report no call.
        if (slot != 0 || ctx == null || !isAllowed(ctx)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state but idle counts, so both ringing and off-hook return true.
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** What was playing when audio was paused: "music", "phone" or "none". */
    public void setAudioState(Context ctx, String state) {
        prefs(ctx).edit().putString("audioState", state).apply();
    }

    public String getAudioState(Context ctx) {
        return prefs(ctx).getString("audioState", "none");
    }

    /** Sends a media "play" key so the player paused by a call goes on. */
    public void resumeAudio(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Down then up, so the player sees one complete key press.
            am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
            am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        }
    }

    /** Records whether the verse screen is open over a call. */
    public void setCallState(Context ctx, boolean inCall) {
        prefs(ctx).edit().putBoolean("inCall", inCall).apply();
    }

    /** Whether the phone-state permission is granted. */
    public boolean isAllowed(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The last chapter read in a book, "0" when none. */
    public String getLastChapter(Context ctx, String bookName) {
        // Keyed by book name, so two books with the same name share one entry.
        return prefs(ctx).getString("last" + bookName, "0");
    }

    /**
     * The stored daily verse (bookId|bookName|chapter|verse|imageId|chapterCount|bookNameEn|text)
     * in the order the screens read it: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse,
     * 5 chapter, 6 and 7 background id. Empty when none is stored.
     */
    public ArrayList<String> getDailyVerse(Context ctx) {
        ArrayList<String> list = new ArrayList<>();
        // The limit of 8 keeps any "|" inside the verse text in the last field. E.g.
        // "1|Génesis|3|15|2|50|Genesis|Text" gives 50, Text, 1, Genesis, 15, 3, 2, 2; entry 3 is
        // the English name. An unset value has fewer than 8 fields and gives an empty list.
        String[] fields = prefs(ctx).getString("dailyVerse", "").split("\\|", 8);
        if (fields.length == 8) {
            list.add(fields[5]);
            list.add(fields[7]);
            list.add(fields[0]);
            list.add(fields[6]);
            list.add(fields[3]);
            list.add(fields[2]);
            list.add(fields[4]);
            list.add(fields[4]);
        }
        return list;
    }

    public String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Encodes a value for storage (Base64 of its UTF-8 bytes). */
    public String encrypt(String value) {
        // Reversible with Base64 decoding; NO_WRAP keeps the result on one line.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** True the first time a verse is read aloud, so the hint shows once. */
    public boolean isTtsHintNeeded(Context ctx) {
        SharedPreferences p = prefs(ctx);
        // The flag is written on the first call, so every later call returns false whether the
        // hint showed or not.
        boolean needed = !p.getBoolean("ttsHint", false);
        p.edit().putBoolean("ttsHint", true).apply();
        return needed;
    }

    public int getShortcutVersion(Context ctx) {
        return SHORTCUT_VERSION;
    }

    public boolean canAddShortcut(Context ctx) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(ctx);
    }

    /** Asks the launcher to pin a shortcut to the app and records its version. */
    public void addShortcut(Context ctx) {
        Intent intent = new Intent(ctx, FallethKindl.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "bible" makes a repeat request refer to the same shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(ctx, "bible")
                .setShortLabel(ctx.getString(R.string.rvengeanZkuwc))
                .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_launcher))
                .setIntent(intent)
                .build();
        // The version is stored only when the request reached the launcher; the user may still
        // decline the pin there.
        if (ShortcutManagerCompat.requestPinShortcut(ctx, info, null)) {
            prefs(ctx).edit().putInt("ShorcutInstalled", getShortcutVersion(ctx)).apply();
        }
    }

    /** Premium follows the stored purchase only. */
    public void refreshPremiumState(Context ctx) {
        // Only the stored flag counts; no purchase check runs here.
        FilledAbomi.isPremium = prefs(ctx).getBoolean("isPurchased", false);
    }

    public void initAds(Context ctx) {
        refreshPremiumState(ctx);
        // Premium users never start the ads SDK.
        if (!FilledAbomi.isPremium) {
            MobileAds.initialize(ctx);
        }
    }

    /** Turns each ad network on when its unit id is configured. */
    public void initConfig(Context ctx) {
        // A network is on only when its unit id string resource is not empty.
        FilledAbomi.admobEnabled = !ctx.getString(R.string.aperceiWeighed).isEmpty();
        FilledAbomi.facebookAdsEnabled = !ctx.getString(R.string.wbreastsAccuse).isEmpty();
        FilledAbomi.isConfigured = true;
    }

    /** Where the ad chain starts: 1 Facebook native, 2 AdMob native, 3 web banner. */
    public int getBannerType(Context ctx) {
        if (FilledAbomi.facebookAdsEnabled) {
            return 1;
        }
        // Facebook wins when both networks are configured.
        return FilledAbomi.admobEnabled ? 2 : 3;
    }

    /** A taller banner on tall screens. */
    public AdSize getBannerAdSize(Context ctx, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Height in dp: 1920 px at density 3 is 640 dp and gives BANNER; 720 dp or more gives
        // LARGE_BANNER.
        return metrics.heightPixels / metrics.density >= 720 ? AdSize.LARGE_BANNER : AdSize.BANNER;
    }

    /** 1 when the AdMob native unit is configured, else 0 (banner). */
    public int getAdmobNativeMode(Context ctx) {
        return ctx.getString(R.string.feumeneBetter).isEmpty() ? 0 : 1;
    }

    /** Binds headline, body (only when withBody) and call to action of a native ad to its view. */
    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean withBody) {
        TextView headline = view.findViewById(R.id.ffeedingGathere);
        TextView body = view.findViewById(R.id.tindeeBranche);
        Button action = view.findViewById(R.id.cbeloveConsul);
        headline.setText(ad.getHeadline());
        view.setHeadlineView(headline);
        // A missing body hides its view even when withBody is true.
        if (withBody && ad.getBody() != null) {
            body.setText(ad.getBody());
            view.setBodyView(body);
        } else {
            body.setVisibility(View.GONE);
        }
        action.setText(ad.getCallToAction());
        view.setCallToActionView(action);
        // Called after the asset views are registered, as the ads SDK expects.
        view.setNativeAd(ad);
    }

    /** Counts the exit ads down and shows one; the app closes when it is dismissed. */
    public void showExitAd(int exits, final Context ctx, final Activity activity) {
        // Lowered before the dialog shows, so the count drops even when no dialog appears.
        prefs(ctx).edit().putInt("exits", exits - 1).apply();
        // When the activity is already finishing the dialog is not shown, and this listener does
        // not run.
        showPromoDialog(ctx, activity).setOnDismissListener(d -> {
            // Marks the app as left so other open screens finish on their next start, then closes
            // this task's activities.
            setRunning(ctx, false);
            activity.finishAffinity();
        });
    }

    // ---------------------------------------------------------------- Time

    public String getDefaultTime() {
        // Minute without padding; scheduleAlarm parses each part as a number, so this is 08:00.
        return "8:0";
    }

    /**
     * Repeating alarm that broadcasts action to the app's receiver class (relative to the package,
     * e.g. "fugitigoods.FiftyEngad") at time "H:M", every freq: "hour", "day" or "week". The
     * settings keep the time under prefKey when they hold none yet.
     */
    public void scheduleAlarm(int id, String time, Context ctx, String freq, String receiver,
                              int action, String prefKey) {
        // A time without ":" or with parts that are not numbers throws here.
        String[] hourMinute = time.split(":");
        // Any other freq, null included, repeats daily.
        long interval = "hour".equals(freq) ? AlarmManager.INTERVAL_HOUR
                : "week".equals(freq) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
        when.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // A time already past today starts tomorrow: 8:00 set at 9:15 first fires tomorrow at
        // 8:00, even with "hour".
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            when.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The action is the number as text, e.g. "1", sent to the class named by package plus
        // receiver.
        Intent intent = new Intent(String.valueOf(action))
                .setClassName(ctx, ctx.getPackageName() + "." + receiver);
        // FLAG_IMMUTABLE exists from API 23 and is required when targeting Android 12 or later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The request code picks the alarm: the same id and intent replace the earlier alarm
        // instead of adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, id, intent, flags);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // From API 19 repeating alarms are inexact, so the system may shift delivery.
            am.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), interval, pi);
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Written only when absent, so a time already in the settings is kept.
        if (!settings.contains(prefKey)) {
            settings.edit().putString(prefKey, time).apply();
        }
    }

    /** The daily verse alarm from the stored verTime and verFreq settings. */
    public void scheduleNotifications(Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Alarm id 1 and action 1; verTime is both the time read and the key filled in when
        // missing.
        scheduleAlarm(1, settings.getString("verTime", getDefaultTime()), ctx,
                settings.getString("verFreq", "day"), "fugitigoods.FiftyEngad", 1, "verTime");
    }

    // ---------------------------------------------------------------- Screen

    /** Status bar in the theme's dark primary colour. */
    public void setupWindow(Context ctx, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue value = new TypedValue();
            // A theme without the attribute leaves the window as it is; the flag is needed for the
            // status bar colour to take effect.
            if (ctx.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(value.data);
            }
        }
    }

    /** Applies the text scale to the screen's configuration. */
    @SuppressWarnings("deprecation")
    public void applyFontScale(Activity activity, Configuration config, float scale) {
        config.fontScale = scale;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // sp sizes use scaledDensity; e.g. density 2 and scale 1.2 give 2.4 px per sp.
        metrics.scaledDensity = scale * metrics.density;
        activity.getResources().updateConfiguration(config, metrics);
    }

    /** A snackbar with text; length "LONG" or "SHORT"; kind tells which action reported it. */
    public void showSnackbar(Context ctx, View view, String text, String length, int kind) {
        // Any length other than "LONG" gives a short snackbar.
        Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public int dpToPx(Context ctx, float dp) {
        // E.g. 16 dp at density 2.75 is 44 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context ctx, int px) {
        // Both ways round to whole numbers, so a round trip can be off by one.
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    /** The row view of an adapter position, visible or not. */
    public View getViewAtPosition(int position, AbsListView list) {
        int first = list.getFirstVisiblePosition();
        if (position < first || position >= first + list.getChildCount()) {
            // A row off screen is built fresh by the adapter, with no view to reuse, and is not
            // attached to the list.
            return list.getAdapter().getView(position, null, list);
        }
        // Visible children count from the first visible position: position 12 with first 10 is
        // child 2.
        return list.getChildAt(position - first);
    }

    /** Keeps the list at its current row after a reload, restoring it after ms. */
    public void setListDelayed(final ListView list, int ms) {
        // Taken now, before the reload changes the list, and applied after ms.
        final int position = list.getFirstVisiblePosition();
        list.postDelayed(() -> list.setSelection(position), ms);
    }

    /** Fades the view in over ms. */
    public void animateView(View view, int ms) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(ms);
        view.startAnimation(fade);
    }

    /** Animates the view's background from one colour to another over ms. */
    public void animateColor(Context ctx, final View view, int from, int to, int ms, int daily) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    /** The colour of a mark name (SoftGray … SoftBrown); transparent for any other name. */
    public int resolveColor(Context ctx, String name) {
        int code = resolveColorKey(name);
        // Codes start at 1, so "SoftPink" is code 3 and takes MARK_COLORS[2].
        return code == 0 ? Color.TRANSPARENT : ContextCompat.getColor(ctx, MARK_COLORS[code - 1]);
    }

    /** The stored mark code of a colour name: 1..10, 0 for none. */
    public int resolveColorKey(String name) {
        for (int i = 0; i < MARK_NAMES.length; i++) {
            if (MARK_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The colour name of a stored mark code; "" for 0 (no mark) or an unknown code. */
    public String markColorKey(int code) {
        // E.g. 3 gives "SoftPink"; 0, 11 or a negative code gives "".
        return code >= 1 && code <= MARK_NAMES.length ? MARK_NAMES[code - 1] : "";
    }

    /**
     * A verse prepared for a share target: "FB" the quote (the link goes separately), "WA" with
     * WhatsApp bold and italics and the app link, "Other" plain text with the app link.
     */
    public String buildShareText(Context ctx, String target, String book, String chapter, String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        String link = PLAY_URL + ctx.getPackageName();
        // A null target throws here, since a switch on a String calls its hashCode.
        switch (target) {
            case "FB":
                return "\"" + text + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n_" + text + "_\n" + link;
            default:
                return "\"" + text + "\" " + reference + "\n" + link;
        }
    }

    /** Text in the stored display form; "DEFAULT", the only stored form, keeps it as it is. */
    public String formatText(String text, String format) {
        return text;
    }

    /** Shrinks the base text size for long texts. */
    public float fitTextSize(int sp, String text) {
        // By character count: 300 characters at 20 sp gives 16 sp; 120 or fewer keep the size.
        int length = text.length();
        if (length > 400) {
            return sp * 0.7f;
        } else if (length > 250) {
            return sp * 0.8f;
        } else if (length > 120) {
            return sp * 0.9f;
        }
        return sp;
    }

    public Bitmap getBitmapFromView(View view) {
        // At least 1x1, since createBitmap throws on a zero size, which a view not yet laid out
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap with no drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colours, report -1; 64 px is used
        // instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 64;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The background image of a background id. */
    public Drawable getBackgroundDrawable(Context ctx, int id) {
        // Math.abs and the modulo wrap an id onto the list: 4 and -1 both give bg_2.
        return ContextCompat.getDrawable(ctx, BACKGROUNDS[Math.abs(id) % BACKGROUNDS.length]);
    }

    /** A random background id, remembered so that nextBackgroundId goes on from it. */
    public int randomBackground(Context ctx) {
        int id = random.nextInt(BACKGROUNDS.length);
        prefs(ctx).edit().putInt("lastBackground", id).apply();
        return id;
    }

    /** The background id after the last one used, round the list. */
    public int nextBackgroundId(Context ctx) {
        // With nothing stored, -1 + 1 gives 0, the first image; after 2 comes (2 + 1) % 3 = 0.
        int id = (prefs(ctx).getInt("lastBackground", -1) + 1) % BACKGROUNDS.length;
        prefs(ctx).edit().putInt("lastBackground", id).apply();
        return id;
    }

    /**
     * Saves the image to the shared pictures (under folder when given) as JPEG, or PNG when jpeg is
     * false, and returns its content Uri, readable by the app it is shared with; null on failure.
     */
    public Uri saveShareImage(Context ctx, Bitmap bitmap, boolean chooser, String title, String description,
                              String fileName, String folder, boolean jpeg) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + (jpeg ? ".jpg" : ".png"));
        values.put(MediaStore.Images.Media.MIME_TYPE, jpeg ? "image/jpeg" : "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists from Android 10; earlier versions store the image in the
            // default location and ignore folder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + (folder.isEmpty() ? "" : "/" + folder));
        }
        try {
            Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            // The stream is closed before the Uri is returned, so the image is complete when
            // shared.
            try (OutputStream out = ctx.getContentResolver().openOutputStream(uri)) {
                // Quality 90 applies to JPEG; PNG is lossless and ignores it.
                bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            }
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- Dialogs and links

    /**
     * "tool" offers the toolbar notification (null when it is on already); "dial" offers the verse
     * after calls, whose permissions are in the settings.
     */
    public Dialog showDialog(final Context ctx, String type) {
        // A null type throws here; any type other than "tool" is treated as "dial".
        final boolean tool = type.equals("tool");
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Nothing is shown when the toolbar is already on, so callers must handle null.
        if (tool && settings.getBoolean(TOOLBAR_KEY, false)) {
            return null;
        }
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(tool ? R.string.helper_tool_text : R.string.helper_dial_text)
                .setPositiveButton(R.string.helper_yes, (d, which) -> {
                    if (tool) {
                        // Saved before the service starts, so the settings screen shows the switch
                        // on.
                        settings.edit().putBoolean(TOOLBAR_KEY, true).apply();
                        startToolbar(ctx);
                    } else {
                        ctx.startActivity(new Intent(ctx, ReignedSuthala.class));
                    }
                })
                .setNegativeButton(R.string.helper_no, null)
                .create();
        dialog.show();
        return dialog;
    }

    /** Offers the publisher's other apps. */
    public Dialog showPromoDialog(final Context ctx, Activity activity) {
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(R.string.helper_promo_text)
                .setPositiveButton(R.string.helper_yes, (d, which) -> openUrl(ctx, ctx.getString(R.string.bthirstySolic)))
                .setNegativeButton(R.string.helper_no, null)
                .create();
        // The dialog is returned even when not shown over a finishing screen.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Asks once for a rating in the store. */
    public void showRatingPrompt(final Context ctx, Activity activity) {
        SharedPreferences p = prefs(ctx);
        // The flag is set before showing, so the prompt never returns, even when dismissed without
        // an answer.
        if (p.getBoolean("ratePrompt", false) || activity.isFinishing()) {
            return;
        }
        p.edit().putBoolean("ratePrompt", true).apply();
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(R.string.helper_rate_text)
                .setPositiveButton(R.string.helper_yes, (d, which) -> rateApp(ctx))
                .setNegativeButton(R.string.helper_no, null)
                .show();
    }

    /** Opens a chapter in the reader at a verse; daily 1 when it is the daily verse. */
    public void openChapter(Context ctx, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(ctx, WithoDefile.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public void rateApp(Context ctx) {
        openUrl(ctx, PLAY_URL + ctx.getPackageName());
    }

    public void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** The store ("str") and video ("vid") pages exist when their address is configured. */
    public boolean isFeatureEnabled(Context ctx, String feature) {
        return !featureUrl(ctx, feature).isEmpty();
    }

    public void openFeature(Context ctx, String feature) {
        openUrl(ctx, featureUrl(ctx, feature));
    }

    private String featureUrl(Context ctx, String feature) {
        // Any feature other than "vid" maps to the store address.
        return ctx.getString(feature.equals("vid") ? R.string.helper_url_vid : R.string.helper_url_str);
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            // From Android 11 only packages visible to the app are found; any other counts as not
            // installed.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsappInstalled(Context ctx) {
        return isPackageInstalled(ctx, "com.whatsapp");
    }

    public boolean isFacebookInstalled(Context ctx) {
        // Any of the four packages counts as Facebook installed.
        return isPackageInstalled(ctx, "com.facebook.katana") || isPackageInstalled(ctx, "com.facebook.orca")
                || isPackageInstalled(ctx, "com.facebook.android") || isPackageInstalled(ctx, "com.facebook.lite");
    }

    public boolean isInstagramInstalled(Context ctx) {
        return isPackageInstalled(ctx, "com.instagram.android");
    }
}
