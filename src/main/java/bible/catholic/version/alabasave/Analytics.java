package bible.catholic.version.alabasave;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage events and screen views. No analytics service is bundled, so each event is written to the
 * log under the tag "Analytics".
 */
public class Analytics {
    public static final Analytics INSTANCE = new Analytics();
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public void logEvent(Context context, String category, String action, String label) {
        // The context is not used; the parts are joined with " / ", and a null part is written as
        // null.
        Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String name) {
        Log.i(TAG, "Screen: " + name + " (" + activity.getClass().getSimpleName() + ")");
    }
}
