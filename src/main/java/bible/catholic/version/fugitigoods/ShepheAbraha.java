/*
 * A phone-state broadcast receiver that acts only when helper.isAllowed returns true. It records
 * the start of a call and, once the call ends, opens CovenaJordan tagged with "from" = "call".
 */
package bible.catholic.version.fugitigoods;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.beseldomesti.CovenaJordan;

public class ShepheAbraha extends BroadcastReceiver {
    private final AppHelper helper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (helper.isAllowed(context)) {
            // Any other state, such as ringing, changes nothing.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A call that went off-hook is recorded; once the line is idle again a random verse
            // opens (CovenaJordan's back clears the record).
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                helper.setCallState(context, true);
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)
                    && helper.getPreferences(context, getClass().getSimpleName()).getBoolean("inCall", false)) {
                // Starting an activity from a receiver's context, which is not an activity, needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, CovenaJordan.class).putExtra("from", "call")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
