/*
 * Stand-in for the support library's RenderScript Element: four unsigned bytes a pixel is the
 * only kind Blurer asks for.
 */
package android.support.v8.renderscript;

public class Element {

  public static Element U8_4(RenderScript rs) {
    return new Element();
  }
}
