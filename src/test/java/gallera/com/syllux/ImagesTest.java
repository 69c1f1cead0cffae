/*
 * Checks the two image helpers on real pixels. Blurer.BlurIt is expected to shrink a picture and
 * blend it across a dark corner's edges. Circler.getRoundedCornerBitmap should keep the picture's
 * size and middle and clear its corners.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real drawing and pixel reads, which both the blur and the
 * rounded-corner checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

  @Test
  public void blurItShrinksAndBlendsAcrossBothEdgesOfADarkCorner() {
    // A black top-left quarter on white.
    Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.WHITE);
    for (int x = 0; x < 100; x++) {
      for (int y = 0; y < 50; y++) {
        image.setPixel(x, y, Color.BLACK);
      }
    }
    Bitmap blurred = Blurer.BlurIt(RuntimeEnvironment.getApplication(), image);

    // The black quarter ends halfway across, at 100 of 200 pixels. In a 33-pixel-wide result, that
    // edge falls near x 16.5.
    assertEquals(33, blurred.getWidth());
    assertEquals(17, blurred.getHeight());
    // Walks along row 2 from inside the black (x 0) across the edge (x 16) into the white (x 32).
    // Row 2 is used because the edge is near y 8.5 of 17.
    assertRising(blurred, 0, 2, 16, 2, 32, 2);
    assertRising(blurred, 2, 0, 2, 8, 2, 16);
  }

  /** Three pixels, from the dark corner outwards, each lighter than the one before. */
  private static void assertRising(Bitmap b, int x1, int y1, int x2, int y2, int x3, int y3) {
    int first = Color.red(b.getPixel(x1, y1));
    int middle = Color.red(b.getPixel(x2, y2));
    int last = Color.red(b.getPixel(x3, y3));
    assertTrue(first + " < " + middle + " < " + last, first < middle && middle < last);
    // Keeping the middle pixel between 40 and 215 shows real blending at the edge rather than a
    // hard step.
    assertTrue(middle > 40 && middle < 215);
  }

  @Test
  public void roundedCornersAreTransparentAndTheMiddleKept() {
    Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.RED);
    // With a radius of 30, the corner pixels fall outside the curve. (50, 0) lies on the straight
    // part of the top edge, between 30 and 70.
    Bitmap rounded = Circler.getRoundedCornerBitmap(image, 30);

    assertEquals(100, rounded.getWidth());
    assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
    assertEquals(0, Color.alpha(rounded.getPixel(99, 99)));
    assertEquals(Color.RED, rounded.getPixel(50, 50));
    assertEquals(Color.RED, rounded.getPixel(50, 0));
  }
}
