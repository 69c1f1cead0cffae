/*
 * Tests the download path end to end against a local HTTP server. A link handed to a page's
 * download listener reaches ScreenSlidePageFragment.onDownloadStart. That either starts a
 * DownloadZoneView.DownloadFromURL task at once or queues the link while another download runs.
 * The saved bytes are then compared with what the server sent. Other tests cover how the file name
 * picks a folder, and the Downloads screen's category lists, viewer intents and exit buttons. A
 * last test checks that MainActivity's scan tasks fill its static lists.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
  HttpServer server;
  /**
   * Saved files land in a subfolder per category under this folder of the test storage.
   */
  File downloads = new File(Phone.STORAGE, "Syllux/Downloads");

  /**
   * Serves each path's own text, a thousand times over, and 404 under /missing; under /chunked
   * with no length, and under /slow after a fifth of a second.
   */
  @Before
  public void setUp() throws Exception {
    Phone.reset();
    // Port 0 lets the system pick a free port, which url() reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Each body is its path repeated, so assertSaved can tell which URL a file came from.
      byte[] body = content(exchange.getRequestURI().getPath());
      boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
      boolean chunked = exchange.getRequestURI().getPath().startsWith("/chunked");
      if (exchange.getRequestURI().getPath().startsWith("/slow")) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      // For sendResponseHeaders, -1 means no body and 0 means chunked transfer of unknown length;
      // any other value is the exact length.
      exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : chunked ? 0 : body.length);
      // Closing the body stream ends the exchange; the 404 reply writes nothing before closing.
      try (OutputStream out = exchange.getResponseBody()) {
        if (!missing) {
          out.write(body);
        }
      }
    });
    server.start();
  }

  @After
  public void tearDown() {
    // stop(0) returns without waiting for open exchanges, which frees the port before the next
    // test.
    server.stop(0);
  }

  private static byte[] content(String path) {
    // For example, "/a.mp3" has 6 characters, so the body is 6000 bytes.
    return path.repeat(1000).getBytes(StandardCharsets.UTF_8);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** A link the page in view hands on, as a WebView does with a download. */
  private void pageDownload(String path, String mimetype) {
    // Calls the listener the fragment set on its WebView. With a null content disposition, the
    // name comes from guessFileName on the URL and mimetype.
    shadowOf(Phone.page(0).page).getDownloadListener()
        .onDownloadStart(url(path), "Syllux", null, mimetype, 0);
  }

  private DownloadZoneView openDownloads(MainActivity main) {
    // The page's downloads button starts DownloadZoneView, and the screen is built from the intent
    // that was caught.
    main.findViewById(R.id.downloads).performClick();
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(DownloadZoneView.class.getName(), opened.getComponent().getClassName());
    return Robolectric.buildActivity(DownloadZoneView.class, opened).setup().get();
  }

  private void assertSaved(String folder, String name, String path) throws Exception {
    assertArrayEquals(content(path), Files.readAllBytes(new File(downloads, folder + "/" + name).toPath()));
  }

  @Test
  public void aLinkFromThePageIsSavedWhileTheDownloadsScreenShowsIt() throws Exception {
    MainActivity main = Phone.launch().get();
    DownloadZoneView screen = openDownloads(main);

    // No download is running, so onDownloadStart sets the name and starts a task at once rather
    // than queueing.
    pageDownload("/files/song.mp3", "audio/mpeg");
    assertTrue(ShadowToast.showedToast("Downloading..."));
    assertEquals("song.mp3", DownloadZoneView.current_download_Indicator.getText().toString());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.ongoing_download).getVisibility());
    // The file and the final progress are checked only after settling, since the task runs in the
    // background.
    Phone.settle();

    assertSaved("Music", "song.mp3", "/files/song.mp3");
    assertTrue(ShadowToast.showedToast("Download Successful!"));
    // A finished download must leave the bar at 100 and flagDownloading false; otherwise the next
    // link would be queued instead of started.
    assertEquals(100, DownloadZoneView.pBar.getProgress());
    assertEquals("100%", DownloadZoneView.pBar_perc.getText().toString());
    assertFalse(DownloadZoneView.flagDownloading);
  }

  @Test
  public void aServerErrorFailsAndALinkWithNoLengthSucceeds() throws Exception {
    Phone.launch();
    // A 404 must end with the failed toast and no file at the target path.
    pageDownload("/missing/song.mp3", "audio/mpeg");
    Phone.settle();

    assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(downloads, "Music/song.mp3").exists());

    // This uses the same name as the failed download, so the earlier failure must leave nothing
    // behind. The chunked reply gives no length and must still be saved whole.
    pageDownload("/chunked/song.mp3", "audio/mpeg");
    Phone.settle();
    assertSaved("Music", "song.mp3", "/chunked/song.mp3");
    assertEquals("Download Successful!", ShadowToast.getTextOfLatestToast());
  }

  /** The Downloads screen has never been opened, so it has no progress bar. */
  @Test
  public void aQueuedDownloadCancelledBeforeTheDownloadsScreenOpenedSaysSo() throws Exception {
    // Built from the application context, so the Downloads screen and its progress bar were never
    // made.
    DownloadZoneView.DownloadFromURL.setFileName("a.mp3");
    new DownloadZoneView.DownloadFromURL(RuntimeEnvironment.getApplication()).execute(url("/slow/a.mp3"));
    DownloadZoneView.DownloadFromURL waiting =
        new DownloadZoneView.DownloadFromURL(RuntimeEnvironment.getApplication());
    // AsyncTask's execute runs tasks one after another, so this one is still waiting behind the
    // slow first task when it is cancelled.
    waiting.execute(url("/b.mp3"));
    waiting.cancel(true);
    Phone.settle();

    // The cancel must report itself without a progress bar and must not stop the first task, whose
    // file is checked next.
    assertTrue(ShadowToast.showedToast("Download Cancelled!"));
    assertSaved("Music", "a.mp3", "/slow/a.mp3");
  }

  @Test
  public void linksThatComeDuringADownloadAreSavedInTurnUnderTheirOwnNames() throws Exception {
    Phone.launch();
    pageDownload("/a.mp3", "audio/mpeg");
    // The first link set flagDownloading, so this link and the next go to queueList and queueNames
    // instead of starting.
    pageDownload("/b.mp3", "audio/mpeg");
    pageDownload("/c.mp3", "audio/mpeg");
    assertEquals(List.of("b.mp3", "c.mp3"), DownloadZoneView.queueNames);
    Phone.settle();

    // All three files must exist with their own bytes. A queued download must therefore take its
    // queued name, not the last name set.
    assertSaved("Music", "a.mp3", "/a.mp3");
    assertSaved("Music", "b.mp3", "/b.mp3");
    assertSaved("Music", "c.mp3", "/c.mp3");
  }

  /** Each name goes to its folder by extension; a ".bin" name becomes a picture. */
  @Test
  public void theFolderFollowsTheExtension() throws Exception {
    String[][] cases = {{"/m.mkv", "Video"}, {"/page.html", "Offline Pages"}, {"/x.zip", "Other"}};
    for (String[] c : cases) {
      // The name is a static field shared by every DownloadFromURL task, so it is set before each
      // one.
      DownloadZoneView.DownloadFromURL.setFileName(c[0].substring(1));
      new DownloadZoneView.DownloadFromURL(RuntimeEnvironment.getApplication()).execute(url(c[0]));
      Phone.settle();
      assertSaved(c[1], c[0].substring(1), c[0]);
    }

    DownloadZoneView.DownloadFromURL.setFileName("data.bin");
    String name = DownloadZoneView.FileName;
    // "data.bin" plus ".jpg" is 12 characters; requiring more than 12 means extra text is put
    // between them. The stored FileName is read back to find the saved file.
    assertTrue(name, name.startsWith("data.bin") && name.endsWith(".jpg") && name.length() > 12);
    new DownloadZoneView.DownloadFromURL(RuntimeEnvironment.getApplication()).execute(url("/data"));
    Phone.settle();
    assertSaved("Picture", name, "/data");

    DownloadZoneView.DownloadFromURL.setFileName("photo.jpg.part");
    // An unrecognised last extension gets ".jpg" added, even when ".jpg" appears earlier in the
    // name.
    assertEquals("photo.jpg.part.jpg", DownloadZoneView.FileName);
  }

  @Test
  public void theDownloadsScreenListsEachCategoryAndOpensFilesWithAViewer() throws Exception {
    // Other gets three files: two with a viewer type and one without.
    for (String file : new String[] {"Picture/p.png", "Music/m.mp3", "Video/v.mp4",
        "Other/doc.pdf", "Other/slides.ppt", "Other/x.zip"}) {
      Phone.file("Syllux/Downloads/" + file);
    }
    DownloadZoneView screen = openDownloads(Phone.launch().get());
    // Each row holds the category button id, the list id, the file and the MIME type its viewer
    // intent should carry.
    String[][] categories = {{"downloaded_pics", "picture_lv", "Picture/p.png", "image/*"},
        {"downloaded_music", "music_lv", "Music/m.mp3", "audio/*"},
        {"downloaded_video", "video_lv", "Video/v.mp4", "video/*"},
        {"downloaded_other", "other_lv", "Other/doc.pdf", "application/pdf"},
        {"downloaded_other", "other_lv", "Other/slides.ppt", "application/vnd.ms-powerpoint"}};
    for (String[] c : categories) {
      // Returns to the categories so the next category button is on screen; on the first pass the
      // list is not open yet.
      screen.findViewById(R.id.exit_list_activity).performClick();
      screen.findViewById(id(c[0])).performClick();
      Phone.settle();
      ListView list = screen.findViewById(id(c[1]));
      assertEquals(View.VISIBLE, list.getVisibility());
      int row = -1;
      for (int i = 0; i < list.getCount(); i++) {
        // Finds the row whose text is the file's name, without assuming any order in the list.
        row = c[2].endsWith("/" + list.getItemAtPosition(i)) ? i : row;
      }
      list.performItemClick(null, row, row);
      Intent viewer = shadowOf(screen).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, viewer.getAction());
      assertEquals(c[3], viewer.getType());
      assertEquals(Uri.fromFile(new File(downloads, c[2])), viewer.getData());
    }
    ListView other = screen.findViewById(R.id.other_lv);
    assertEquals(3, other.getCount());
    // A .zip is expected to find no viewer, which shows the failure toast.
    int zip = DownloadZoneView.dOtherList.indexOf("x.zip");
    other.performItemClick(null, zip, zip);
    assertEquals("Failed to open the file!", ShadowToast.getTextOfLatestToast());
  }

  private static int id(String name) {
    // getIdentifier looks the id up by its resource name and returns 0 when there is none.
    return RuntimeEnvironment.getApplication().getResources()
        .getIdentifier(name, "id", "gallera.com.syllux");
  }

  @Test
  public void anEmptyFolderEndsTheWait() throws Exception {
    DownloadZoneView screen = openDownloads(Phone.launch().get());
    screen.findViewById(R.id.downloaded_pics).performClick();
    Phone.settle();
    // An empty Picture folder must still hide the waiting view once the scan finds nothing.
    assertEquals(View.GONE, screen.findViewById(R.id.wait_container).getVisibility());
  }

  @Test
  public void theExitButtonsGoBackToTheCategoriesThenClose() throws Exception {
    DownloadZoneView screen = openDownloads(Phone.launch().get());
    screen.findViewById(R.id.downloaded_music).performClick();
    Phone.settle();
    View categories = screen.findViewById(R.id.downloadview);
    assertEquals(View.GONE, categories.getVisibility());

    screen.findViewById(R.id.exit_list_activity).performClick();
    assertEquals(View.VISIBLE, categories.getVisibility());
    screen.findViewById(R.id.downloaded_video).performClick();
    // With a list open, the screen's exit button first goes back to the categories; a second press
    // finishes the activity.
    screen.findViewById(R.id.exit_download_activity).performClick();
    assertEquals(View.VISIBLE, categories.getVisibility());
    assertFalse(screen.isFinishing());
    screen.findViewById(R.id.exit_download_activity).performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void mainActivityScansFillItsDownloadLists() throws Exception {
    for (String file : new String[] {"Picture/p.png", "Music/m.mp3", "Video/v.mp4", "Other/o.zip"}) {
      Phone.file("Syllux/Downloads/" + file);
    }
    // The scans run directly, without the Downloads screen, and each should put just the file
    // names of its own folder into MainActivity's list.
    List<AsyncTask<String, Float, String>> scans = List.of(new MainActivity.ScanDPictures(),
        new MainActivity.ScanDMusic(), new MainActivity.ScanDVideo(), new MainActivity.ScanDOther());
    for (AsyncTask<String, Float, String> scan : scans) {
      scan.execute();
    }
    Phone.settle();

    assertEquals(List.of("p.png"), MainActivity.dPictureList);
    assertEquals(List.of("m.mp3"), MainActivity.dMusicList);
    assertEquals(List.of("v.mp4"), MainActivity.dVideoList);
    assertEquals(List.of("o.zip"), MainActivity.dOtherList);
  }
}
