/*
 * Robolectric tests for the PlaceInheri service, which shows a toolbar as a foreground
 * notification. setUp clears FilledAbomi.isReady, creates and starts the service, and inflates the
 * notification's RemoteViews into a real view so its buttons can be clicked. click() presses one
 * button, idles the main looper and returns the next started activity. BUTTONS and ACTIONS are
 * parallel arrays: button b must send ACTIONS[b], which is also written to "ExtraData" in
 * "BiblePreferences".
 */
package bible.catholic.version.alabasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.HomeActivity;
import bible.catholic.version.R;
import bible.catholic.version.activities.NotesActivity;
import bible.catholic.version.beseldomesti.AmorrhiThous;
import bible.catholic.version.beseldomesti.CovenaJordan;
import bible.catholic.version.beseldomesti.FallethKindl;

@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {
    /**
     * Same order as ACTIONS and the screens array below; changing one without the others breaks
     * both button tests.
     */
    private static final int[] BUTTONS = {R.id.yleagueRefres, R.id.ysiatQxuyf, R.id.eslumbAchime,
            R.id.eperhapsUtterl, R.id.kjubileeItching, R.id.zthronCarcass};
    private static final String[] ACTIONS = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
    private Application app;
    private ServiceController<PlaceInheri> controller;
    private PlaceInheri service;
    private View toolbar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static state shared by all tests; it is cleared here so a test starts before init unless
        // it calls AppHelper.INSTANCE.init.
        FilledAbomi.isReady = false;
        // Start flags 0 and start id 1.
        controller = Robolectric.buildService(PlaceInheri.class).create().startCommand(0, 1);
        service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // apply() inflates the layout with its click PendingIntents, so performClick sends them as
        // a tap on the notification would.
        toolbar = n.contentView.apply(app, new FrameLayout(app));
    }

    private Intent click(int button) {
        toolbar.findViewById(button).performClick();
        // Idling runs the work the click queues on the main thread before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String extraData() {
        return app.getSharedPreferences("BiblePreferences", 0).getString("ExtraData", null);
    }

    /** The service runs in the foreground with the toolbar notification, which opens Home; its receiver goes with it. */
    @Test
    public void startsInForegroundWithToolbar() {
        // Notification id 1452, on the channel named after the package plus ".toolbarService".
        assertEquals(1452, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getPackageName() + ".toolbarService", n.getChannelId());
        assertEquals(R.layout.kingdom_uryfp, n.contentView.getLayoutId());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Exactly one receiver for the action "Bible" while the service runs; destroy() takes it
        // away again.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("Bible")).size());
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("Bible")));
    }

    /** Before the app is initialised every button opens FallethKindl with its action. */
    @Test
    public void buttonsOpenLauncherBeforeInit() {
        for (int b = 0; b < BUTTONS.length; b++) {
            Intent i = click(BUTTONS[b]);
            assertEquals(FallethKindl.class.getName(), i.getComponent().getClassName());
            assertEquals(ACTIONS[b], i.getStringExtra("Action"));
            assertEquals(ACTIONS[b], extraData());
        }
    }

    /** Once initialised each button opens its own screen; "Daily" with the stored verse. */
    @Test
    public void buttonsOpenTheirScreensAfterInit() {
        // After init the buttons skip FallethKindl and open their own screens.
        AppHelper.INSTANCE.init(app);
        app.getSharedPreferences("BiblePreferences", 0).edit()
                .putString("dailyVerse", "50|John|1|14|1|1|John|And the Word was made flesh").apply();
        // "Daily" and "Random" both open CovenaJordan; only their extras differ, as checked at the
        // end.
        Class<?>[] screens = {HomeActivity.class, AmorrhiThous.class, NotesActivity.class, CovenaJordan.class,
                CovenaJordan.class, ReignedSuthala.class};
        for (int b = 0; b < BUTTONS.length; b++) {
            Intent i = click(BUTTONS[b]);
            assertEquals(screens[b].getName(), i.getComponent().getClassName());
            assertEquals(ACTIONS[b], extraData());
        }
        // Extras come from the stored string: the text, verse number 14, book id 50, and "from"
        // set to "daily".
        Intent daily = click(R.id.eperhapsUtterl);
        assertEquals("And the Word was made flesh", daily.getStringExtra("v_text"));
        assertEquals(14, daily.getIntExtra("v_number", 0));
        assertEquals(50, daily.getIntExtra("b_id", 0));
        assertEquals("daily", daily.getStringExtra("from"));
        // Random opens CovenaJordan with no extras at all.
        assertNull(click(R.id.kjubileeItching).getExtras());
    }
}
