/*
 * Tests the browser pages that MainActivity's pager holds, each a ScreenSlidePageFragment. The
 * cases are an address handed in from outside, the URL bar's addresses and searches, settings that
 * reach only newly made pages and persist across a relaunch, the edge swipe that opens the side
 * music bar, and the distance an upward drag needs before it counts as a swipe. Each test reads
 * the last URL a page's WebView was asked to load through Robolectric's shadow.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {

  @Before
  public void setUp() throws Exception {
    // The fragment and MainActivity keep state in static fields such as externalUrl, meter and
    // enterUrl, so this runs before every test to stop one test leaking into the next.
    Phone.reset();
  }

  private static String loaded(int position) {
    // Returns the URL most recently passed to loadUrl on that page's WebView.
    return shadowOf(Phone.page(position).page).getLastLoadedUrl();
  }

  @Test
  public void anAddressHandedInLoadsInTheFirstPage() throws Exception {
    Phone.allowStorage();
    // onCreateView loads the stored external URL once and then clears it, so page 0 gets the
    // address and page 1 falls back to the Google home page.
    Phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news")));

    assertEquals("https://example.org/news", loaded(0));
    assertEquals("https://www.google.com/", loaded(1));
  }

  @Test
  public void theUrlBarLoadsAddressesAndSearchesInThePageInView() throws Exception {
    Phone.launch();
    // Making page 1 visible calls its setUserVisibleHint, which hands it the URL bar's listener,
    // so Go loads in page 1 while page 0 keeps its home page.
    MainActivity.mPager.setCurrentItem(1);
    Phone.settle();

    MainActivity.enterUrl.setText("example.com/a");
    MainActivity.enterUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("http://example.com/a", loaded(1));
    assertEquals("https://www.google.com/", loaded(0));

    MainActivity.enterUrl.setText("https://example.com/b");
    MainActivity.enterUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("https://example.com/b", loaded(1));

    // Text that is not an address is searched, and Uri.encode turns the space into %20.
    MainActivity.enterUrl.setText("night songs");
    MainActivity.enterUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("https://www.google.com/search?q=night%20songs", loaded(1));

    // onEditorAction reads the engine on each Go, so the same text, searched again, goes to Yahoo.
    MainActivity.saveSearchEngine("Yahoo");
    MainActivity.enterUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("https://search.yahoo.com/search?p=night%20songs", loaded(1));
  }

  @Test
  public void settingsReachNewPagesAndPersistThroughExit() throws Exception {
    ActivityController<MainActivity> controller = Phone.launch();
    // These values are saved after pages 0 and 1 exist, so page 0 keeps JavaScript on; page 2,
    // made when the pager moves to 1, reads the new values in onCreateView.
    MainActivity.saveSettings("loadImages", false);
    MainActivity.saveSettings("Js_Control", false);
    MainActivity.saveSettings("clearCacheOnExit", true);
    MainActivity.saveSearchEngine("Yahoo");
    MainActivity.mPager.setCurrentItem(1);
    Phone.settle();

    WebView first = Phone.page(0).page;
    WebView made = Phone.page(2).page;
    assertTrue(first.getSettings().getJavaScriptEnabled());
    assertFalse(made.getSettings().getLoadsImagesAutomatically());
    assertFalse(made.getSettings().getJavaScriptEnabled());
    assertEquals("https://search.yahoo.com/", loaded(2));

    // Destroying runs each page's onDestroy, which clears its cache because clearCacheOnExit is
    // now true.
    controller.pause().stop().destroy();
    assertTrue(shadowOf(first).wasClearCacheCalled());
    // Setting the statics back to their defaults before relaunching means the checks that follow
    // pass only if the saved values are read back.
    MainActivity.loadImages = true;
    MainActivity.speedTof = 0;
    MainActivity.clearCacheOnExit = false;
    Phone.launch();
    assertFalse(MainActivity.loadImages);
    assertEquals(1, MainActivity.speedTof);
    assertTrue(MainActivity.clearCacheOnExit);
    assertEquals("https://search.yahoo.com/", loaded(0));
  }

  @Test
  public void aSwipeFromTheLeftEdgeOpensTheSideMusicBar() throws Exception {
    Phone.launch();
    View page = Phone.page(0).page;

    // A fling from 150 px in is expected to leave the bar hidden, while one from 10 px reaches
    // onSwipeRight and shows it.
    Phone.fling(page, 150, 300);
    assertEquals(View.GONE, MainActivity.sideMusicBar.getVisibility());
    Phone.fling(page, 10, 300);
    assertEquals(View.VISIBLE, MainActivity.sideMusicBar.getVisibility());
  }

  @Test
  public void anUpwardDragIsASwipeUpOnlyOnceItIsLong() {
    int[] swipesUp = {0};
    View view = new View(RuntimeEnvironment.getApplication());
    OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication()) {
      @Override
      public void onSwipeUp() {
        swipesUp[0]++;
      }
    };
    long t = SystemClock.uptimeMillis();
    listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
    // Moves up 10 px every 10 ms. By y 320, 180 px up, no swipe may have fired; by the end, 250 px
    // up, at least one must have fired.
    for (int y = 490; y >= 250; y -= 10) {
      listener.onTouch(view, MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
      if (y == 320) {
        assertEquals(0, swipesUp[0]);
      }
    }
    assertTrue(swipesUp[0] > 0);
  }
}
