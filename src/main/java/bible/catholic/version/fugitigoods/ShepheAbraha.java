package bible.catholic.version.fugitigoods;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import bible.catholic.version.alabasave.AppHelper;

public class ShepheAbraha extends BroadcastReceiver {
    private final AppHelper helper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (helper.isAllowed(context)) {
            intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        }
    }
}
