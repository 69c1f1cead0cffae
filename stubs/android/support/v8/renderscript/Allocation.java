/*
 * Stand-in for the support library's RenderScript Allocation: a copy of a bitmap's pixel bytes.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
  final byte[] bytes;
  final int width;
  final int height;
  final int rowBytes;

  private Allocation(Bitmap bitmap) {
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    rowBytes = bitmap.getRowBytes();
    ByteBuffer buffer = ByteBuffer.allocate(rowBytes * height);
    bitmap.copyPixelsToBuffer(buffer);
    bytes = buffer.array();
  }

  public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
    return new Allocation(bitmap);
  }

  /**
   * Writes the pixels back, as RenderScript does, even into an immutable bitmap.
   */
  public void copyTo(Bitmap bitmap) {
    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
  }
}
