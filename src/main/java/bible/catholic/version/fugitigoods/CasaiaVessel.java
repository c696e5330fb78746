/*
 * A broadcast receiver: for any intent that carries an action, it has AppHelper reschedule the
 * app's notifications with the application context. Intents with a null action are ignored.
 */
package bible.catholic.version.fugitigoods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.alabasave.AppHelper;

public class CasaiaVessel extends BroadcastReceiver {
    private final AppHelper helper = AppHelper.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            helper.scheduleNotifications(FilledAbomi.getAppContext());
        }
    }
}
