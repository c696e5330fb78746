package settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.PlaceInheri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The settings of R.xml.pref, kept in the default shared preferences where the app reads them.
 * A new daily verse time or frequency reschedules the notification, the toolbar switch starts or
 * stops the toolbar service, and the permission switches show what the home screen recorded (a
 * tap opens the app's system settings, where the permissions change). The voice list holds the
 * reader's speech engine's voices for the chosen language.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    private TextToSpeech speech;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref, rootKey);
        // All three switches report to onPreferenceChange; each key must exist in R.xml.pref, or
        // findPreference returns null.
        for (String key : new String[]{"pref_perm_location", "pref_perm_state", "pref_perm_overlay"}) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }
        Context ctx = requireContext();
        try {
            // If the lookup fails, the summary stays as the XML sets it.
            findPreference("pref_version").setSummary(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The voice list is filled only after the engine reports SUCCESS.
        speech = new TextToSpeech(ctx, status -> {
            if (status == TextToSpeech.SUCCESS) fillVoices();
        }, "com.google.android.tts");
    }

    @Override
    public void onDestroy() {
        // Releases the speech engine bound in onCreatePreferences.
        speech.shutdown();
        super.onDestroy();
    }

    /**
     * The voices of the chosen pref_audio_lang whose locale has a country, each valued as the record
     * the reader parses: name;lang_COUNTRY;quality;latency;network flag;[feature,feature].
     */
    private void fillVoices() {
        ListPreference list = findPreference("pref_audio_voices");
        Set<Voice> voices = speech.getVoices();
        // getVoices returns null when the engine cannot list voices; the list is then left as it
        // was.
        if (voices == null) return;
        // Only the language part is compared; the country is ignored.
        String lang = new Locale(getPreferenceManager().getSharedPreferences()
                .getString("pref_audio_lang", getString(R.string.dcrownWqdgt))).getLanguage();
        List<String> names = new ArrayList<>();
        List<String> records = new ArrayList<>();
        for (Voice voice : voices) {
            Locale locale = voice.getLocale();
            // Voices with no country are skipped, since the record needs lang_COUNTRY.
            if (locale.getLanguage().equals(lang) && !locale.getCountry().isEmpty()) {
                names.add(voice.getName());
                // E.g. "name;es_ES;400;300;false;[]" for a high-quality, normal-latency local
                // voice with no features.
                records.add(voice.getName() + ";" + locale.getLanguage() + "_" + locale.getCountry() + ";" + voice.getQuality()
                        + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired()
                        + ";[" + TextUtils.join(",", voice.getFeatures()) + "]");
            }
        }
        list.setEntries(names.toArray(new CharSequence[0]));
        list.setEntryValues(records.toArray(new CharSequence[0]));
        // Disabled when no voice matches, so an empty list cannot be opened.
        list.setEnabled(!names.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is resumed; onSharedPreferenceChanged calls
        // requireContext, which throws once the fragment is detached.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Context ctx = requireContext();
        if ("verTime".equals(key) || "verFreq".equals(key)) {
            AppHelper.INSTANCE.scheduleNotifications(ctx);
        } else if ("pref_audio_lang".equals(key)) {
            fillVoices();
        } else if ("pref_toolbar".equals(key)) {
            Intent service = new Intent(ctx, PlaceInheri.class);
            // A service started this way must call startForeground soon, or the system stops it.
            if (prefs.getBoolean(key, false)) ContextCompat.startForegroundService(ctx, service);
            else ctx.stopService(service);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().getPackageName())));
        // false keeps the stored value, so the switch goes on showing what the home screen
        // recorded.
        return false;
    }
}
