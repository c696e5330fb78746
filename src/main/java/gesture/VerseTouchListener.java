package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the verse and book lists: a horizontal fling calls onSwipeLeft or
 * onSwipeRight, a vertical scroll down (towards later rows) onHideToolbar and up onShowToolbar.
 * Taps and scrolls stay with the list.
 */
public class VerseTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector detector;

    public VerseTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down event.
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                // Horizontal movement must dominate and cover at least 100 px, at a horizontal
                // speed of at least 100 px/s.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
                    return false;
                // A negative dx means the finger moved left.
                if (dx < 0) onSwipeLeft();
                else onSwipeRight();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive while the finger moves up, i.e. the list scrolls down.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (distanceY > 0) onHideToolbar();
                    else onShowToolbar();
                }
                // Returning false leaves the scroll to the list.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // true only when the detector consumed the event, e.g. the up event of a fling, so the
        // list does not act on it too.
        return detector.onTouchEvent(event);
    }

    /**
     * Hooks meant to be overridden; they do nothing by default.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onHideToolbar() {
    }

    public void onShowToolbar() {
    }
}
