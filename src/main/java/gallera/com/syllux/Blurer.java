/*
 * Makes a soft copy of a bitmap by shrinking it to 16.5% per side and running RenderScript's
 * intrinsic blur on the small copy. The input bitmap is left as it is and a new bitmap is
 * returned.
 */
package gallera.com.syllux;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class Blurer {

  private static final float BITMAP_SCALE = 0.165f;
  private static final float BLUR_RADIUS = 20f;

  /*
   * Scales a bitmap down and returns a blurred copy of it
   */
  public static Bitmap BlurIt(Context cxt, Bitmap image) {

    // For a 1080x1920 image: round(178.2) = 178 and round(316.8) = 317, so the blur works on
    // 178x317 pixels.
    int width = Math.round(image.getWidth() * BITMAP_SCALE);
    int height = Math.round(image.getHeight() * BITMAP_SCALE);
    Bitmap inputBitmap = Bitmap.createScaledBitmap(image,
        width, height, false);
    // Same-sized copy used only as the destination; its pixels are overwritten by copyTo below.
    Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
    RenderScript rs = RenderScript.create(cxt);
    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
        Element.U8_4(rs));
    Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
    Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
    // ScriptIntrinsicBlur accepts radii up to 25, so 20 stays within range.
    theIntrinsic.setRadius(BLUR_RADIUS);
    theIntrinsic.setInput(tmpIn);
    theIntrinsic.forEach(tmpOut);
    tmpOut.copyTo(outputBitmap);
    // The pixels have already been copied into outputBitmap, so it stays usable after the
    // RenderScript context is destroyed.
    rs.destroy();
    return outputBitmap;
  }

}
