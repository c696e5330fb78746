/*
 * Settings screen. AppHelper sets up the window, a custom title view replaces the default action
 * bar title, and a SettingsFragment fills the container. Back and Up both close the screen, and
 * Back also sets a custom transition animation. Each time it resumes it blanks the "ExtraData"
 * preference that the toolbar receiver sets to the tapped action.
 */
package bible.catholic.version.alabasave;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import bible.catholic.version.R;
import settings.SettingsFragment;

public class ReignedSuthala extends BaseActivity {
    private SharedPreferences prefs;
    private final AppHelper appState = AppHelper.INSTANCE;

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.again_count, R.anim.taberna_liveth);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.vpqon_never);
        this.appState.setupWindow(this, getWindow());
        // The one "BiblePreferences" file that every screen shares.
        this.prefs = this.appState.getPreferences(this, getClass().getSimpleName());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Inflated with a null parent, so the root's layout attributes are not applied and the
            // action bar lays the view out itself.
            View titleView = LayoutInflater.from(this).inflate(R.layout.heathen_captiv, null);
            TextView toolbarTitle = titleView.findViewById(R.id.rperfectTherewi);
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
            toolbarTitle.setText(getResources().getString(R.string.dpersiXpcma));
        }
        // replace instead of add, so the container holds only one fragment when this runs again
        // after the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up finishes the activity directly instead of navigating to a parent. The item still
            // goes to super, and super's result is returned.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
