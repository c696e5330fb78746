package bible.catholic.version.alabasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import bible.catholic.version.R;
import bible.catholic.version.fugitigoods.FiftyEngad;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private PreferenceFragmentCompat settings;

    @Before
    public void openFromNotification() {
        app = RuntimeEnvironment.getApplication();
        Intent open = shadowOf(Robolectric.buildActivity(NeitheGrievo.class).setup().get()).getNextStartedActivity();
        assertEquals(ReignedSuthala.class.getName(), open.getComponent().getClassName());
        assertNotEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        settings = (PreferenceFragmentCompat) Robolectric.buildActivity(ReignedSuthala.class, open).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Job 12: a new daily verse time reschedules the alarm to FiftyEngad at that time. */
    @Test
    public void changedTimeReschedulesDailyVerse() {
        ((ListPreference) settings.findPreference("verTime")).setValue("16:0");
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(FiftyEngad.class.getName(), fired.getComponent().getClassName());
        assertEquals("1", fired.getAction());
    }

    /** Job 12: the toolbar switch starts the toolbar service and stops it again. */
    @Test
    public void toolbarSwitchStartsAndStopsService() {
        SwitchPreferenceCompat toolbar = settings.findPreference("pref_toolbar");
        ShadowApplication shadowApp = shadowOf(app);
        toolbar.setChecked(true);
        assertEquals(PlaceInheri.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        toolbar.setChecked(false);
        assertEquals(PlaceInheri.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
