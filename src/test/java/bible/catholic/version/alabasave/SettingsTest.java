/*
 * Robolectric tests for the settings screen ReignedSuthala, reached the way NeitheGrievo opens it.
 * The @Before method starts NeitheGrievo, checks the intent it launches, then builds
 * ReignedSuthala from that same intent to reach the PreferenceFragmentCompat in R.id.container.
 * Each test changes one preference through that fragment and checks the effect: the scheduled
 * AlarmManager alarm, the voice the reader's TextToSpeech uses, or the service that is started and
 * stopped.
 */
package bible.catholic.version.alabasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import bible.catholic.version.Loaders;
import bible.catholic.version.R;
import bible.catholic.version.beseldomesti.WithoDefile;
import bible.catholic.version.fugitigoods.FiftyEngad;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private PreferenceFragmentCompat settings;

    @Before
    public void openFromNotification() {
        app = RuntimeEnvironment.getApplication();
        // NeitheGrievo is only observed through the next activity it starts; that intent must
        // target ReignedSuthala and carry FLAG_ACTIVITY_NO_HISTORY, checked by masking the flags.
        Intent open = shadowOf(Robolectric.buildActivity(NeitheGrievo.class).setup().get()).getNextStartedActivity();
        assertEquals(ReignedSuthala.class.getName(), open.getComponent().getClassName());
        assertNotEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Builds the screen from NeitheGrievo's own intent, so any extras it sets reach the
        // settings screen.
        settings = (PreferenceFragmentCompat) Robolectric.buildActivity(ReignedSuthala.class, open).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A new daily verse time reschedules the alarm to FiftyEngad at that time. */
    @Test
    public void changedTimeReschedulesDailyVerse() {
        ((ListPreference) settings.findPreference("verTime")).setValue("16:0");
        // Only setValue was called, with no click, yet exactly one alarm is now set.
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        // "16:0" is an unpadded hour:minute value, giving hour 16 and minute 0.
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(FiftyEngad.class.getName(), fired.getComponent().getClassName());
        // Same receiver and action "1" that AppHelperTest shows for scheduleAlarm.
        assertEquals("1", fired.getAction());
    }

    /** The voice list holds the language's voices with a country; the picked one is the reader's voice. */
    @Test
    public void pickedVoiceIsTheReadersVoice() {
        // Three voices: US English with a country, English without a country, and Spanish with a
        // country. Only the first is listed, so the voice without a country and the voice in
        // another language are both left out.
        Voice us = new Voice("en-us-x-one", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false,
                Collections.singleton("embeddedTts"));
        ShadowTextToSpeech.addVoice(us);
        ShadowTextToSpeech.addVoice(new Voice("en-x-plain", Locale.ENGLISH, 300, 300, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("es-es-x-one", new Locale("es", "ES"), 300, 300, true, Collections.emptySet()));
        // The voice list is only filled after the engine reports SUCCESS, so the test fires init
        // by hand on the latest engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = settings.findPreference("pref_audio_voices");
        assertEquals(Arrays.asList("en-us-x-one"), Arrays.asList(voices.getEntries()));
        // Entry values are voice names; picking the first stores "en-us-x-one".
        voices.setValue(voices.getEntryValues()[0].toString());
        ActivityController<WithoDefile> reader = Robolectric.buildActivity(WithoDefile.class, new Intent(app, WithoDefile.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis")).setup();
        // The speaker button makes the reader create its own engine, so the last instance is
        // fetched and initialised again before its voice is checked.
        reader.get().findViewById(R.id.sound).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(us, tts.getCurrentVoice());
        // Settles pending work first, then tears the reader down, so nothing of it runs after the
        // test.
        Loaders.settle();
        reader.pause().stop().destroy();
    }

    /** The toolbar switch starts the toolbar service and stops it again. */
    @Test
    public void toolbarSwitchStartsAndStopsService() {
        SwitchPreferenceCompat toolbar = settings.findPreference("pref_toolbar");
        ShadowApplication shadowApp = shadowOf(app);
        // setChecked alone starts PlaceInheri, and unchecking stops it; the shadow application
        // records both.
        toolbar.setChecked(true);
        assertEquals(PlaceInheri.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        toolbar.setChecked(false);
        assertEquals(PlaceInheri.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
