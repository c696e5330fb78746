/*
 * Posts the daily-verse notification on action "1" and reschedules notifications on action "2".
 * For "1" it reads the day's verse from BibleDatabase and saves a pipe-joined copy in preferences.
 * It then builds custom RemoteViews: a compact one and, from Lollipop on, an expanded one, each
 * with a settings button. Tapping the notification opens CovenaJordan with the verse in its
 * extras, and the settings button opens NeitheGrievo. Before either branch, any non-empty action
 * reschedules notifications if the helper reports it is not initialized.
 */
package bible.catholic.version.fugitigoods;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.NeitheGrievo;
import bible.catholic.version.beseldomesti.CovenaJordan;

import java.util.ArrayList;

import database.BibleDatabase;

public class FiftyEngad extends BroadcastReceiver {
    /**
     * Assigned only on Lollipop and later. Every branch that reads it (N and later, or Lollipop to
     * N) therefore finds it set.
     */
    private RemoteViews bigViews;
    private final AppHelper helper = AppHelper.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Null and empty actions do nothing at all.
        if (action != null && !action.equals("")) {
            if (!helper.isInitialized(context)) {
                helper.scheduleNotifications(FilledAbomi.getAppContext());
            }

            if (action.equals("1")) {
                BibleDatabase db = BibleDatabase.getInstance(context);
                // The database is opened here and closed at the end of this branch, whether or not
                // a verse was found.
                db.open();

                String verseText = "";
                String bookNameEn = "";
                String bookName = "";
                int verseNumber = 0;
                int chapterNumber = 0;
                int bookId = 0;
                int chapterQuantity = 0;
                // Expected order: index 0 is the verse number, 1 the book id, 2 the chapter
                // number, 3 the English book name, and 4 the verse text. An empty list means no
                // notification is posted.
                ArrayList<String> dailyVerseData = db.getDailyVerseData();
                String channel = context.getResources().getString(R.string.qaforesaXvckm);

                if (dailyVerseData.size() > 0) {
                    verseText = dailyVerseData.get(4);
                    bookNameEn = dailyVerseData.get(3);
                    verseNumber = Integer.parseInt(dailyVerseData.get(0));
                    chapterNumber = Integer.parseInt(dailyVerseData.get(2));
                    bookId = Integer.parseInt(dailyVerseData.get(1));
                    chapterQuantity = db.getChapterCount(bookId);
                    bookName = db.getBookName(bookId);

                    // For example, book "John", chapter 3, verse 16 gives: John 3:16 "text".
                    String verseTitle = bookNameEn + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";

                    int imageID = helper.randomBackground(context);

                    SharedPreferences prefs = helper.getPreferences(context, getClass().getSimpleName());
                    // Order: book id | book name | chapter | verse | image id | chapter count |
                    // English name | text. The verse text comes last.
                    String dailyVerse = bookId + "|" + bookName + "|" + chapterNumber + "|" + verseNumber + "|" + imageID + "|" + chapterQuantity + "|" + bookNameEn + "|" + verseText;
                    prefs.edit().putString("dailyVerse", dailyVerse).apply();

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Intent readIntent = new Intent(context, CovenaJordan.class);
                    readIntent.putExtra("ChapQuant", chapterQuantity);
                    readIntent.putExtra("v_text", verseText);
                    readIntent.putExtra("b_name", bookNameEn);
                    readIntent.putExtra("v_number", verseNumber);
                    readIntent.putExtra("c_number", chapterNumber);
                    readIntent.putExtra("b_id", bookId);
                    readIntent.putExtra("imgBg", imageID);
                    readIntent.putExtra("from", "daily");
                    // A unique action makes this Intent differ from earlier ones. PendingIntent
                    // matching ignores extras, so without it an older pending intent could deliver
                    // a previous day's verse.
                    readIntent.setAction(Long.toString(System.currentTimeMillis()));

                    Intent settingsActivityIntent = new Intent(context, NeitheGrievo.class);
                    settingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    settingsActivityIntent.putExtra("Daily", 1);

                    // ONE_SHOT lets each pending intent fire once; IMMUTABLE is required from
                    // Android 12 on.
                    int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;

                    // Both pending intents share a request code taken from the current
                    // milliseconds cut to int. They stay distinct because their target components
                    // differ.
                    PendingIntent readPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), readIntent, flag);
                    PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), settingsActivityIntent, flag);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // These are the defaults below Lollipop; newer versions swap in another layout
                    // and icon.
                    int layoutId = R.layout.assuer_master;
                    int iconId = R.drawable.ic_launcher;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bigViews = new RemoteViews(context.getPackageName(), R.layout.prepare_myself);
                        bigViews.setTextViewText(R.id.awithinVanitie, "\"" + verseText + "\"");
                        bigViews.setTextViewText(R.id.zmysterSadness, bookNameEn + " " + chapterNumber + ":" + verseNumber);
                        bigViews.setImageViewBitmap(R.id.waffairsBalance, helper.toBitmap(helper.getBackgroundDrawable(context, imageID)));
                        bigViews.setOnClickPendingIntent(R.id.screens_daily_settings, settingsPendingIntent);
                        layoutId = R.layout.fishe_husband;
                        iconId = R.drawable.appare_fathe;
                    }

                    RemoteViews contentViews = new RemoteViews(context.getPackageName(), layoutId);
                    // Unlike the expanded view, the compact text ends with " (+)".
                    contentViews.setTextViewText(R.id.awithinVanitie, "\"" + verseText + "\" (+)");
                    contentViews.setTextViewText(R.id.zmysterSadness, bookNameEn + " " + chapterNumber + ":" + verseNumber);
                    contentViews.setImageViewBitmap(R.id.waffairsBalance, helper.toBitmap(helper.getBackgroundDrawable(context, imageID)));
                    contentViews.setOnClickPendingIntent(R.id.screens_daily_settings, settingsPendingIntent);

                    Notification.Builder mBuilder = new Notification.Builder(context)
                            .setSmallIcon(iconId)
                            .setContentTitle(context.getResources().getString(R.string.rvengeanZkuwc))
                            .setContentText(verseTitle)
                            .setAutoCancel(true)
                            .setContent(contentViews)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(soundUri);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On N and later, the expanded view goes through the builder; older
                        // versions set the field after build.
                        mBuilder.setCustomBigContentView(bigViews);
                    }

                    mBuilder.setContentIntent(readPendingIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        // Channel id comes from a resource and the channel name is the package
                        // name. Creating an existing channel again does not reset the user's
                        // settings for it.
                        NotificationChannel mChannel = new NotificationChannel(channel, context.getPackageName(), importance);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(mChannel);
                        }
                        mBuilder.setChannelId(channel);
                    }

                    Notification notification = mBuilder.build();

                    // Between Lollipop and N, the expanded view is set directly on the built
                    // notification.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notification.bigContentView = bigViews;
                    }

                    if (notificationManager != null) {
                        // The fixed id 3010 makes each new daily verse replace the previous
                        // notification.
                        notificationManager.notify(3010, notification);
                    }
                }

                db.close(context.getClass().getSimpleName());
            } else if (action.equals("2")) {
                // Action "2" only reschedules notifications, with no database access.
                helper.scheduleNotifications(FilledAbomi.getAppContext());
            }
        }
    }
}
