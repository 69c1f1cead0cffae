package gallera.com.syllux;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone's part in the tests: its storage, the permission prompt, the decoders and the
 * background threads. The app's lists are static and outlive a test, and SD_PATH is read once,
 * so every test uses the same storage folder and starts from empty lists.
 */
final class Phone {
  static final File STORAGE = new File("target/storage").getAbsoluteFile();
  private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
    Thread thread = new Thread(task);
    thread.setDaemon(true);
    return thread;
  });
  private static final AtomicInteger running = new AtomicInteger();

  static void reset() throws IOException {
    if (STORAGE.exists()) {
      try (var walk = Files.walk(STORAGE.toPath())) {
        walk.sorted((a, b) -> b.compareTo(a)).map(java.nio.file.Path::toFile).forEach(File::delete);
      }
    }
    STORAGE.mkdirs();
    ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
    // Every song plays for 2 : 05.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
    background();
    forget();
  }

  /** Empties the app's lists, as a new process starts. */
  static void forget() {
    for (List<?> list : List.of(MainActivity.songs, MainActivity.songpaths, MainActivity.songArtist,
        MainActivity.favoriteSongs, MainActivity.favoriteSongsPath, MainActivity.quarantinedList,
        MainActivity.quarantinedPath, MainActivity.upcomingSongList,
        MainActivity.upcomingSongListNames, MainActivity.dPictureList, MainActivity.dMusicList,
        MainActivity.dVideoList, MainActivity.dOtherList, DownloadZoneView.dPictureList,
        DownloadZoneView.dMusicList, DownloadZoneView.dVideoList, DownloadZoneView.dOtherList,
        DownloadZoneView.queueList, DownloadZoneView.queueNames)) {
      list.clear();
    }
    DownloadZoneView.flagDownloading = false;
    DownloadZoneView.flagUserHere = false;
    DownloadZoneView.pBar = null;
  }

  static File file(String path) throws IOException {
    File file = new File(STORAGE, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    return file;
  }

  static void allowStorage() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /** Starts MainActivity as the launcher does, storage allowed, and lets the scan finish. */
  static ActivityController<MainActivity> launch() throws InterruptedException {
    allowStorage();
    return launch(new Intent(Intent.ACTION_MAIN));
  }

  static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    settle();
    return controller;
  }

  /**
   * Waits for the AsyncTasks and runs what they posted, until nothing is left. The scan's end
   * markers interrupt this thread, so the flag is cleared before each wait.
   */
  static void settle() throws InterruptedException {
    do {
      while (running.get() > 0) {
        Thread.interrupted();
        Thread.sleep(10);
      }
      shadowOf(Looper.getMainLooper()).idle();
    } while (running.get() > 0);
    Thread.interrupted();
  }

  /** Runs the AsyncTasks one at a time, as AsyncTask.execute does, counting those not done. */
  static void background() {
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      running.incrementAndGet();
      WORKER.execute(() -> {
        try {
          task.run();
        } finally {
          running.decrementAndGet();
        }
      });
    });
  }

  /** A quick horizontal fling across the view, from x1 to x2. */
  static void fling(View view, float x1, float x2) {
    long t = android.os.SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 100, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 100, 0));
  }

  static int drawnFrom(android.widget.ImageView view) {
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  static ScreenSlidePageFragment page(int position) {
    return (ScreenSlidePageFragment)
        MainActivity.mPagerAdapter.instantiateItem(MainActivity.mPager, position);
  }
}
