/*
 * Stand-in for the support library's RenderScript blur: a Gaussian blur of each of the four
 * bytes of a pixel, computed on the CPU, in a horizontal and then a vertical pass.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
  private float radius = 5f;
  private Allocation input;

  public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
    return new ScriptIntrinsicBlur();
  }

  /**
   * Any radius is kept in this stub, whereas RenderScript's blur throws for a radius that is not
   * above 0 and at most 25.
   */
  public void setRadius(float radius) {
    this.radius = radius;
  }

  public void setInput(Allocation input) {
    this.input = input;
  }

  public void forEach(Allocation output) {
    int r = (int) Math.ceil(radius);
    float sigma = 0.4f * radius + 0.6f;
    float[] kernel = new float[2 * r + 1];
    float sum = 0;
    for (int i = -r; i <= r; i++) {
      kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
      sum += kernel[i + r];
    }
    for (int i = 0; i < kernel.length; i++) {
      kernel[i] /= sum;
    }
    int w = input.width;
    int h = input.height;
    float[] across = new float[h * w * 4];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        for (int c = 0; c < 4; c++) {
          float v = 0;
          for (int i = -r; i <= r; i++) {
            int xi = Math.min(w - 1, Math.max(0, x + i));
            v += kernel[i + r] * (input.bytes[y * input.rowBytes + xi * 4 + c] & 0xff);
          }
          across[(y * w + x) * 4 + c] = v;
        }
      }
    }
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        for (int c = 0; c < 4; c++) {
          float v = 0;
          for (int i = -r; i <= r; i++) {
            int yi = Math.min(h - 1, Math.max(0, y + i));
            v += kernel[i + r] * across[(yi * w + x) * 4 + c];
          }
          output.bytes[y * output.rowBytes + x * 4 + c] = (byte) Math.round(v);
        }
      }
    }
  }
}
