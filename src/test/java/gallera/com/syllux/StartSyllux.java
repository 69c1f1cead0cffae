/*
 * Launches MainActivity with its storage folder and intent taken from system properties, prints
 * the current-song text and each listed song, and renders the whole window into a PNG under
 * target.
 */
package gallera.com.syllux;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts Syllux on Robolectric's phone, outside the test run (see README): the storage is the
 * folder given as -Dstorage, -Durl hands in an address as another app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartSyllux {

  @Test
  public void start() throws Exception {
    // With no -Dstorage the working directory is the storage; nothing here creates or deletes
    // files in it.
    ShadowEnvironment.setExternalStorageDirectory(
        new File(System.getProperty("storage", ".")).getAbsoluteFile().toPath());
    String url = System.getProperty("url");
    Intent intent = url == null ? new Intent(Intent.ACTION_MAIN)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Phone.reset is not called, so the storage permission and the AsyncTask executor have to be
    // set up here instead.
    Phone.allowStorage();
    Phone.background();
    MainActivity main = Phone.launch(intent).get();

    System.out.println(((TextView) main.findViewById(R.id.currentsong)).getText());
    for (String song : MainActivity.songs) {
      System.out.println(song);
    }
    View screen = main.getWindow().getDecorView();
    // NATIVE graphics mode and the fixed w360dp-h640dp qualifier give the decor view a real size
    // and pixels that can be drawn; the quality of 100 has no effect on PNG, which is lossless.
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
        Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    File png = new File("target/syllux.png");
    try (OutputStream out = new FileOutputStream(png)) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
  }
}
