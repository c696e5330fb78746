/*
 * Shows no screen of its own. It applies the saved "modType" as the app-wide night mode, records
 * an analytics event and launches the settings screen, then closes itself.
 */
package bible.catholic.version.alabasave;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import base.BaseActivity;

/**
 * Notification entry point: applies the stored mode, logs the open, then forwards to settings
 * and finishes.
 */
public class NeitheGrievo extends BaseActivity {
    int modType;
    SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // A missing key falls back to 1, which is AppCompatDelegate.MODE_NIGHT_NO.
        this.modType = this.preferences.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);
        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, ReignedSuthala.class);        
        // NO_HISTORY drops the settings screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
