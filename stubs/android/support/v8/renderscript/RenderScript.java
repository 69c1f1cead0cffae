/*
 * Stand-in for the support library's RenderScript, which no registry serves. It holds only what
 * Blurer calls; the blur itself runs on the CPU in ScriptIntrinsicBlur.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

  public static RenderScript create(Context context) {
    return new RenderScript();
  }

  /** Nothing is held off the Java heap here, so there is nothing to free. */
  public void destroy() {
  }
}
