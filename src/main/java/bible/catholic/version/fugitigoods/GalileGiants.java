/*
 * For any broadcast with an action, it reschedules notifications and then sets the daily-verse
 * alarm. The alarm uses the stored "verTime" time (or the helper's default) and the "verFreq"
 * frequency (or "day"), and targets the FiftyEngad receiver by its package-relative name.
 */
package bible.catholic.version.fugitigoods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.alabasave.AppHelper;

public class GalileGiants extends BroadcastReceiver {
    private final AppHelper helper = AppHelper.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the default shared preferences, not the per-class helper preferences the other
        // receivers use.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String action = intent.getAction();
        if (action != null) {
            helper.scheduleNotifications(FilledAbomi.getAppContext());
            String time = prefs.getString("verTime", helper.getDefaultTime());
            String freq = prefs.getString("verFreq", "day");
            helper.scheduleAlarm(1, time, context, freq, "fugitigoods.FiftyEngad", 1, "verTime");
        }
    }
}
