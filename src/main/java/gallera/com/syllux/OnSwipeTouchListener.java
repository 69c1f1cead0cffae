/*
 * Turns raw touches on a view into swipe and tap callbacks, whose hooks are empty here and meant
 * to be overridden. onTouch passes every event to a GestureDetector. Its inner listener treats
 * flings as horizontal swipes that start at a screen edge and scrolls as vertical swipes past 200
 * pixels. The right-edge test reads ScreenSlidePageFragment.meter's width, so that view must exist
 * before a leftward fling is handled.
 */
package gallera.com.syllux;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class OnSwipeTouchListener implements OnTouchListener {
  public static int morphBrowAreaWidth;
  private final GestureDetector gestureDetector;

  public OnSwipeTouchListener (Context ctx) {
    gestureDetector = new GestureDetector(ctx, new GestureListener());
  }

  public boolean onTouch(View v, MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  private final class GestureListener extends SimpleOnGestureListener {

    private static final int SWIPE_DISTANCE_THRESHOLD = 150;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    public boolean onDown(MotionEvent e) {

      // Returning false makes onTouch report the down event as unhandled by this listener.
      return false;
    }

    // horizontal
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
        float velocityX, float velocityY) {
      boolean result = false;
      float distanceX = e2.getX() - e1.getX();
      float distanceY = e2.getY() - e1.getY();

      int startX = (int) e1.getX();

      // Example: a start at x=40 that moves 260 px right and 30 px vertically at 800 px/s passes
      // all three tests, and since 40 < 70, onSwipeRight fires.
      if (Math.abs(distanceX) > Math.abs(distanceY)
          && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
          && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
        // only swipes starting near the screen edges count
        if (distanceX > 0
            && startX < 70) {

          onSwipeRight();
        } else if (distanceX < 0
            && startX > (ScreenSlidePageFragment.meter.getWidth()
                - 50)) {

          onSwipeLeft();
        }
        // Any fling that passes the thresholds is reported as handled, even when it started away
        // from both edges and no hook ran.
        result = true;
      }
      return result;
    }

    // vertical
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
        float distanceX, float distanceY) {
      // The distanceY parameter is only the change since the previous scroll event, while
      // distanceY2 is the total movement from the down point; direction and the 200 px limit use
      // the total.
      float distanceY2 = e2.getY() - e1.getY();

      if (Math.abs(distanceY) > Math.abs(distanceX)) {

        if (distanceY2 > 0) {
          // onScroll fires repeatedly, so once the finger is more than 200 px below its start,
          // onSwipeDown runs on every further scroll event.
          if (distanceY2 > 200)
            onSwipeDown();
          return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
          if (distanceY2 < -200)
            onSwipeUp();
          return super.onScroll(e1, e2, distanceX, distanceY);

        }
      }
      return false;

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

      // onTap runs on every single tap-up, before any double-tap is resolved.
      onTap();
      return super.onSingleTapUp(e);
    }

  }

  public void onTap() {
  }

  public void onSwipeLeft() {
  }

  public void onSwipeRight() {

  }

  public void onSwipeUp() {
  }

  public void onSwipeDown() {
  }

  public void onSwipeUporDownFast() {
  }

}
