package bible.catholic.version;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helpers: lets the loaders' background queries deliver to the main looper; resets the night mode. */
public final class Loaders {
    private Loaders() {
    }

    /** Runs the main looper until the list's adapter holds at least {@code rows} rows (5 s at most). */
    public static Adapter await(AdapterView<?> list, int rows) {
        // Real time, not looper time: the loaders query on background threads, which the sleep
        // lets run.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Adapter adapter = list.getAdapter();
            // After 5 s the adapter is returned even if short or null; callers assert the count.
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

    /**
     * Runs the main looper until no loader query is left running (5 s at most): a query that outlives
     * its test makes Robolectric bind the content provider to that test's application for the next test.
     */
    public static void settle() {
        ThreadPoolExecutor pool;
        try {
            // The loaders' background pool, read by reflection. Without that class this throws
            // AssertionError.
            pool = ReflectionHelpers.getStaticField(Class.forName("androidx.loader.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The pool is read both before and after idling: delivering results can start new
            // loads, so both readings must show no task pending.
            boolean done = pool.getTaskCount() == pool.getCompletedTaskCount();
            shadowOf(Looper.getMainLooper()).idle();
            if ((done && pool.getTaskCount() == pool.getCompletedTaskCount()) || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Day mode again, without recreating anything: AppCompat keeps the activities of earlier tests in
     * a static set, and a night-mode change would recreate those dead ones too.
     */
    public static void resetNightMode() {
        try {
            // Clearing the static set leaves nothing for the night-mode change to recreate.
            // Without that field this throws AssertionError.
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // With the set empty, this only sets the default mode for activities created later.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
