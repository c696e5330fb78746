package bible.catholic.version;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;

/** Test helper: lets the loaders' background queries deliver to the main looper. */
public final class Loaders {
    private Loaders() {
    }

    /** Runs the main looper until the list's adapter holds at least {@code rows} rows (5 s at most). */
    public static Adapter await(AdapterView<?> list, int rows) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Adapter adapter = list.getAdapter();
            if ((adapter != null && adapter.getCount() >= rows) || System.currentTimeMillis() > end) {
                return adapter;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
