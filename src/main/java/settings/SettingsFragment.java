package settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import bible.catholic.version.R;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.PlaceInheri;

/**
 * The settings of R.xml.pref, kept in the default shared preferences where the app reads them.
 * A new daily verse time or frequency reschedules the notification, the toolbar switch starts or
 * stops the toolbar service, and the permission switches show what the home screen recorded (a
 * tap opens the app's system settings, where the permissions change).
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref, rootKey);
        for (String key : new String[]{"pref_perm_location", "pref_perm_state", "pref_perm_overlay"}) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }
        Context ctx = requireContext();
        try {
            findPreference("pref_version").setSummary(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        } else if ("pref_toolbar".equals(key)) {
            Intent service = new Intent(ctx, PlaceInheri.class);
            if (prefs.getBoolean(key, false)) ContextCompat.startForegroundService(ctx, service);
            else ctx.stopService(service);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().getPackageName())));
        return false;
    }
}
