/*
 * Replays synthetic touch gestures through VerseTouchListener under Robolectric and checks which
 * callbacks fire. The anonymous subclass built in setUp appends one tag per callback to calls.
 * move clears that list, sends a down, five moves and an up through send, and returns a copy. The
 * tests expect horizontal flings to swipe, vertical scrolls to hide or show the toolbar, and short
 * or steep moves to do neither.
 */
package gesture;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerseTouchListenerTest {
    private final List<String> calls = new ArrayList<>();
    private VerseTouchListener listener;
    private View view;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        listener = new VerseTouchListener(RuntimeEnvironment.getApplication()) {
            @Override public void onSwipeLeft() { calls.add("left"); }
            @Override public void onSwipeRight() { calls.add("right"); }
            @Override public void onHideToolbar() { calls.add("hide"); }
            @Override public void onShowToolbar() { calls.add("show"); }
        };
    }

    /** Moves a finger from (300, 400) by dx, dy in five quick steps and lifts it. */
    private List<String> move(float dx, float dy) {
        calls.clear();
        long t = SystemClock.uptimeMillis();
        send(t, t, MotionEvent.ACTION_DOWN, 300, 400);
        for (int i = 1; i <= 5; i++) {
            // For dx = -250 the finger sits at x 250, 200, 150, 100 and 50 at 10 to 50 ms, about 5
            // px per ms. The up event comes 10 ms later at the end point.
            send(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 + dx * i / 5, 400 + dy * i / 5);
        }
        send(t, t + 60, MotionEvent.ACTION_UP, 300 + dx, 400 + dy);
        // Returns a copy because the next move call clears calls.
        return new ArrayList<>(calls);
    }

    private void send(long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        listener.onTouch(view, e);
        e.recycle();
    }

    /** A fling to the left or the right calls onSwipeLeft or onSwipeRight once. */
    @Test
    public void horizontalFlingSwipes() {
        assertEquals(asList("left"), move(-250, 10));
        assertEquals(asList("right"), move(250, -10));
    }

    /** Scrolling down (finger up) hides the toolbar, scrolling up shows it; neither swipes. */
    @Test
    public void verticalScrollTogglesToolbar() {
        List<String> down = move(5, -250);
        assertTrue(down.contains("hide"));
        assertFalse(down.contains("show") || down.contains("left") || down.contains("right"));
        List<String> up = move(-5, 250);
        assertTrue(up.contains("show"));
        assertFalse(up.contains("hide") || up.contains("left") || up.contains("right"));
    }

    /** A short or mostly vertical move is no swipe. */
    @Test
    public void shortOrSteepMoveIsNoSwipe() {
        // Sixty pixels in 60 ms with no vertical drift must fire no callback of any kind.
        assertTrue(move(-60, 0).isEmpty());
        // The vertical part (200) is larger than the horizontal part (150), so this move must not
        // count as a swipe.
        List<String> steep = move(-150, 200);
        assertFalse(steep.contains("left") || steep.contains("right"));
    }
}
