/*
 * Foreground service that keeps a toolbar notification with six shortcut buttons and, when
 * AppHelper reports audio control enabled, manages audio focus. onCreate and every onStartCommand
 * call startForegroundNotification. Its body runs until startForeground succeeds: it creates the
 * channel, builds the RemoteViews, wires the buttons through bindClickIntents, and with audio
 * control on posts a focus request 5 s later. AudioFocusTask requests focus off the main thread
 * and installs a listener. The listener updates the shared audio state ("music", "phone", "none")
 * kept by AppHelper and schedules retries on a single-thread scheduler. onDestroy releases focus,
 * stops the scheduler and unregisters the receiver. onTaskRemoved clears the running flags and the
 * pending start.
 */
package bible.catholic.version.alabasave;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.catholic.version.HomeActivity;
import bible.catholic.version.R;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.beseldomesti.AmorrhiThous;
import bible.catholic.version.beseldomesti.CovenaJordan;
import bible.catholic.version.beseldomesti.FallethKindl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlaceInheri extends Service {

    /**
     * Created on the main thread in onCreate, so the no-argument Handler constructor binds it to
     * the main looper, and the delayed focus start runs there.
     */
    private static class ToolbarHandler extends Handler {
        public ToolbarHandler(PlaceInheri serviceRef) {
            WeakReference<PlaceInheri> weakServiceRef = new WeakReference<>(serviceRef);
        }
    }

    /**
     * Non-static, so doInBackground reads and writes the service's audioManager, focusListener,
     * focusTask and focusFuture directly.
     */
    private class AudioFocusTask extends AsyncTask<Void, Void, Void> {        
        AudioFocusTask(PlaceInheri serviceRef) {
            WeakReference<PlaceInheri> weakServiceRef = new WeakReference<>(serviceRef);
        }

        @Override
        protected Void doInBackground(Void... params) {
            audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
            int result;
            if (audioManager != null && !appState.isPhoneActive(0)) {
                if (!audioManager.isMusicActive()) {
                    focusListener = new AudioManager.OnAudioFocusChangeListener() {
                        private void afterTransientLoss() {
                            checkCallState();
                        }

                        // Runs on the scheduler thread once a minute after a full loss. It first
                        // records what is using audio, then starts a fresh focus task.
                        private void retryFocus() {
                            pauseAudioSources();
                            focusTask = new AudioFocusTask(PlaceInheri.this);
                            focusTask.execute();
                        }
                        
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            switch (focusChange) {
                                // Focus is back, so the minute retry stops, and a state saved as
                                // "phone" is reset and audio resumed through clearPhoneState.
                                case AudioManager.AUDIOFOCUS_GAIN:
                                    cancelFocusRetry();
                                    clearPhoneState();
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS:
                                    // Retry every minute until focus comes back
                                    audioManager.abandonAudioFocus(focusListener);
                                    // A loss replaces any earlier retry, so one retry runs at a time.
                                    cancelFocusRetry();
                                    focusFuture = scheduler.scheduleWithFixedDelay(() -> retryFocus(), 60, 60, TimeUnit.SECONDS);
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                    // Transient loss checks the call state after 5 s on the
                                    // service's scheduler.
                                    scheduler.schedule(() -> {
                                        afterTransientLoss();
                                    }, 5000, TimeUnit.MILLISECONDS);
                                    break;
                                // This case has no break, but it is the last one, so nothing falls
                                // through.
                                case AudioManager.AUDIOFOCUS_NONE:
                                    focusTask = new AudioFocusTask(PlaceInheri.this);
                                    focusTask.execute();
                            }
                        }
                    };
                    // Android O and later use AudioFocusRequest. Older releases use the
                    // stream-based request on the voice-call stream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The lock is local to this call, so no other thread can ever hold it.
                        Object lock = new Object();
                        // Voice-communication usage with speech content; delayed gain is
                        // accepted, so the change listener may report the gain later.
                        result = audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(focusListener).build());
                        synchronized (lock) {
                            // Only a granted result counts; the not-failed test is already
                            // implied by it.
                            if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                cancelFocusRetry();
                                clearPhoneState();
                            }
                        }
                    } else if ((result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)) != AudioManager.AUDIOFOCUS_REQUEST_FAILED && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        cancelFocusRetry();
                        clearPhoneState();
                    }
                }
            }
            return null;
        }        
    }

    /**
     * Kept so that onDestroy and onTaskRemoved can remove the delayed focus start from the
     * handler.
     */
    private Runnable focusStartRunnable;
    /**
     * Set only after startForeground succeeds, so a failed start lets the next onStartCommand try
     * again.
     */
    private boolean foregroundStarted;
    private Context serviceContext;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Shared helper holding the audio state string, the running and toolbar flags, and the
     * preferences.
     */
    private final AppHelper appState = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private ToolbarHandler handler;
    private AudioFocusTask focusTask;
    /**
     * A single thread, created only with audio control on. It runs both the one-minute retries and
     * the 5 s transient-loss checks.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the periodic retry, cancelled through cancelFocusRetry. Null until the first full
     * loss.
     */
    private Future<?> focusFuture;
    /**
     * The receiver from the latest bindClickIntents call, kept so it can be unregistered.
     */
    private BroadcastReceiver toolbarReceiver;
    public String channelId;

    public PlaceInheri() {
        this.foregroundStarted = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.serviceContext = this;
        // With audio control off, focusTask, scheduler and handler stay null.
        if (appState.isAudioControlEnabled(this)) {
            this.focusTask = new AudioFocusTask(this);
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
            this.handler = new ToolbarHandler(this);
        }
        // Also called from onStartCommand. Once a start has succeeded, the foregroundStarted flag
        // makes later calls do nothing.
        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        // Clears the running flag in the shared state so other code sees the service as stopped.
        appState.setServiceRunning(getApplicationContext(), false);
        if (handler != null && focusStartRunnable != null) {
            handler.removeCallbacks(focusStartRunnable);
        }
        // Stops the pending focus retry and the scheduler's thread with the service.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (toolbarReceiver != null) {
            // bindClickIntents registers the receiver on the application context, so it is
            // unregistered from that same context here.
            getApplicationContext().unregisterReceiver(toolbarReceiver);
        }
    }

        /**
         * Records what is using audio in the shared state: "music" if music is playing, then
         * "phone" if a call is active, so a call overrides music. audioManager must already be set
         * by a focus task.
         */
        private void pauseAudioSources() {
        if (audioManager.isMusicActive()) {
            appState.setAudioState(getApplicationContext(), "music");
        }
        if (appState.isPhoneActive(0)) {
            appState.setAudioState(getApplicationContext(), "phone");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        // When the task is removed from recents, this clears the running and toolbar flags and
        // cancels the pending focus start. The scheduler and the receiver are left for onDestroy.
        appState.setServiceRunning(getApplicationContext(), false);
        appState.setToolbarActive(getApplicationContext(), false);
        if (handler != null && focusStartRunnable != null) {
            handler.removeCallbacks(focusStartRunnable);
        }
    }

    /**
     * Gives each of the six toolbar buttons a broadcast PendingIntent whose action names its
     * target. It also registers one receiver for those actions, which opens the matching screen.
     */
    public void bindClickIntents(RemoteViews remoteViews, Context context) {
        Intent bibleIntent = new Intent("Bible");
        Intent favIntent = new Intent("Favorites");
        Intent noteIntent = new Intent("Notes");
        Intent dayIntent = new Intent("Daily");
        Intent randomIntent = new Intent("Random");
        Intent settingsIntent = new Intent("Settings");
        // setPackage limits each broadcast to this app, so it can reach a receiver registered as
        // not exported.
        bibleIntent.setPackage(context.getPackageName());
        favIntent.setPackage(context.getPackageName());
        noteIntent.setPackage(context.getPackageName());
        dayIntent.setPackage(context.getPackageName());
        randomIntent.setPackage(context.getPackageName());
        settingsIntent.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE, required on API 31 and above.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        // All six share request code 1, but their actions differ, so the system keeps them as six
        // separate PendingIntents and does not merge them.
        PendingIntent bibleBroadcast = PendingIntent.getBroadcast(context, 1, bibleIntent, flags);
        PendingIntent favoritesBroadcast = PendingIntent.getBroadcast(context, 1, favIntent, flags);
        PendingIntent notesBroadcast = PendingIntent.getBroadcast(context, 1, noteIntent, flags);
        PendingIntent dayBroadcast = PendingIntent.getBroadcast(context, 1, dayIntent, flags);
        PendingIntent randomBroadcast = PendingIntent.getBroadcast(context, 1, randomIntent, flags);
        PendingIntent settingsBroadcast = PendingIntent.getBroadcast(context, 1, settingsIntent, flags);

        IntentFilter filter = new IntentFilter();
        filter.addAction("Bible");
        filter.addAction("Favorites");
        filter.addAction("Notes");
        filter.addAction("Daily");
        filter.addAction("Random");
        filter.addAction("Settings");
        // A new receiver is registered on every call; it replaces the one of an earlier call and
        // is unregistered in onDestroy.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action != null) {
                    analytics.logEvent(context, "Toolbar", "Action", action);
                    // Collapses the notification shade so the screen being opened is visible.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // The one "BiblePreferences" file, where the home screen reads "ExtraData"
                    appState.getPreferences(getApplicationContext(), getClass().getSimpleName()).edit().putString("ExtraData", intent.getAction()).apply();
                    Intent openIntent = null;
                    // Until the app is initialized, every action opens FallethKindl, with the
                    // tapped action passed in the "Action" extra.
                    if (!appState.isInitialized(getApplicationContext())) {
                        openIntent = new Intent(context.getApplicationContext(), FallethKindl.class);
                        openIntent.putExtra("Action", intent.getAction());
                    } else {
                        switch (action) {
                            case "Bible":
                                openIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
                                break;
                            case "Daily":
                                openIntent = new Intent(context.getApplicationContext(), CovenaJordan.class);
                                ArrayList<String> dailyVerse = appState.getDailyVerse(context);
                                // Indices 0 to 5 and 7 are read, and index 6 is skipped. Example:
                                // 0 is the chapter count, 1 the text, 2 the book id, 3 the book
                                // name, 4 the verse number, 5 the chapter number and 7 the
                                // background. A non-empty list needs at least 8 entries with
                                // numeric values where parsed. An empty list opens the screen with
                                // no extras.
                                if (dailyVerse.size() > 0) {
                                    int chapQuant = Integer.parseInt(dailyVerse.get(0));
                                    String vText = dailyVerse.get(1);
                                    int bId = Integer.parseInt(dailyVerse.get(2));
                                    String bName = dailyVerse.get(3);
                                    int vNumber = Integer.parseInt(dailyVerse.get(4));
                                    int cNumber = Integer.parseInt(dailyVerse.get(5));
                                    int imgBg = Integer.parseInt(dailyVerse.get(7));
                                    openIntent.putExtra("ChapQuant", chapQuant);
                                    openIntent.putExtra("v_text", vText);
                                    openIntent.putExtra("b_name", bName);
                                    openIntent.putExtra("v_number", vNumber);
                                    openIntent.putExtra("c_number", cNumber);
                                    openIntent.putExtra("b_id", bId);
                                    openIntent.putExtra("imgBg", imgBg);
                                    openIntent.putExtra("from", "daily");
                                }
                                break;
                            case "Favorites":
                                openIntent = new Intent(context.getApplicationContext(), AmorrhiThous.class);
                                break;
                            case "Notes":
                                openIntent = new Intent(context.getApplicationContext(), NotesActivity.class);
                                break;
                            // Opens the same screen as "Daily", but without any extras.
                            case "Random":
                                openIntent = new Intent(context.getApplicationContext(), CovenaJordan.class);
                                break;
                            case "Settings":
                                // An action outside these six leaves openIntent null, and nothing
                                // is opened.
                                openIntent = new Intent(context.getApplicationContext(), ReignedSuthala.class);
                        }
                    }
                    if (openIntent != null) {
                        // Starting from a non-activity context needs NEW_TASK.
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(openIntent);
                    }
                }
            }
        };
        if (toolbarReceiver != null) {
            context.unregisterReceiver(toolbarReceiver);
        }
        toolbarReceiver = broadcastReceiver;
        // Android 13 added the export flag. RECEIVER_NOT_EXPORTED accepts broadcasts only from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }
        remoteViews.setOnClickPendingIntent(R.id.yleagueRefres, bibleBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.ysiatQxuyf, favoritesBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.eslumbAchime, notesBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.eperhapsUtterl, dayBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.kjubileeItching, randomBroadcast);
        remoteViews.setOnClickPendingIntent(R.id.zthronCarcass, settingsBroadcast);
    }

    private void startForegroundNotification(Context context) {
        RemoteViews remoteViews;
        if (!foregroundStarted) {
            this.channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();
            Intent notificationIntent = new Intent(context, HomeActivity.class);
            // Lollipop and later use one layout, and older releases use another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.kingdom_uryfp);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.divide_ehimj);
            }
            // Passes the application context, so the receiver lives on the same context that
            // onDestroy unregisters from.
            bindClickIntents(remoteViews, getApplicationContext());
            // On Android 12 and later a PendingIntent must declare its mutability, and this one is
            // declared mutable.
            PendingIntent notificationPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(context, 0, notificationIntent, 0);
            Notification notification = new NotificationCompat.Builder(context, channelId).setContentTitle(getResources().getString(R.string.rvengeanZkuwc)).setSmallIcon(R.drawable.ic_notification).setContentIntent(notificationPendingIntent).setSound(null).setPriority(Notification.PRIORITY_DEFAULT).setContent(remoteViews).build();
            // The expanded notification uses the same views, so it shows the same six buttons.
            notification.bigContentView = remoteViews;
            try {
                // 1452 is the notification id. Posting again with the same id replaces the
                // notification instead of adding a second one.
                startForeground(1452, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                // A failed start is logged instead of thrown. foregroundStarted stays false, so
                // the next onStartCommand retries.
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e.toString());
            }
            // The service is marked running even when startForeground has failed.
            appState.setServiceRunning(getApplicationContext(), true);
            if (appState.isAudioControlEnabled(context)) {
                // The first focus request waits 5 s after the notification is posted.
                handler.postDelayed(focusStartRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A new task each time, as a task runs only once.
                        focusTask = new AudioFocusTask(PlaceInheri.this);
                        focusTask.execute();
                    }
                }, 5000L);
            }
        }
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package plus ".toolbarService" and its name is the package
            // plus ".service". Low importance makes no sound. Creating it again with the same id
            // does not add a duplicate.
            NotificationChannel channel = new NotificationChannel(this.channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void cancelFocusRetry() {
        if (focusFuture != null) {
            // cancel(true) also interrupts a retry that is running at that moment.
            focusFuture.cancel(true);
        }
    }

    private void clearPhoneState() {
        // Only a saved "phone" state is reset to "none" and followed by resumeAudio. "music" and
        // "none" are left as they are.
        if (appState.getAudioState(getApplicationContext()).equals("phone")) {
            appState.setAudioState(getApplicationContext(), "none");
            appState.resumeAudio(serviceContext.getApplicationContext());
        }
    }

    /**
     * Records music or call state first. The audio mode can then set "phone" even when
     * isPhoneActive(0) did not.
     */
    private void checkCallState() {
        pauseAudioSources();
        int mode = audioManager.getMode();
        // In call or in communication; either marks the state as phone.
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            appState.setAudioState(getApplicationContext(), "phone");
        }
    }
}
