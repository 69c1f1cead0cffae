/*
 * Checks which files MainActivity's storage scan lists as songs. Each test makes files under the
 * shared test storage with Phone, launches the activity and compares the sorted names. Phone.reset
 * before each test deletes that storage and empties the app's static lists, so one test's files
 * and names don't reach the next.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

  @Before
  public void setUp() throws Exception {
    Phone.reset();
  }

  /**
   * Sorts a copy, so the scan's own order is not asserted, and checks that the name, path and
   * artist lists stayed the same length.
   */
  private static List<String> listed() {
    List<String> songs = new ArrayList<>(MainActivity.songs);
    Collections.sort(songs);
    assertEquals(songs.size(), MainActivity.songpaths.size());
    assertEquals(songs.size(), MainActivity.songArtist.size());
    return songs;
  }

  @Test
  public void onlySongFilesOutsideSkippedPlacesAreListedOnceWithoutTheirExtension()
      throws Exception {
    Phone.file("Root.mp3");
    for (String name : new String[] {"Low.mp3", "High.MP3", "Voice.m4a", "Old.wma", "Film.mp4",
        "Mixed.Mp3", "notes.txt", "Gone.mp3"}) {
      Phone.file("Music/" + name);
    }
    for (String folder : new String[] {".hidden", "DCIM", "My Telegram", "Android/data/app"}) {
      Phone.file(folder + "/Skipped.mp3");
    }
    // Gone.mp3 is written again only to get its path; saved as a one-element JSON array under the
    // quarantine preference before launch, it is left out of the list.
    String gone = Phone.file("Music/Gone.mp3").getPath();
    RuntimeEnvironment.getApplication().getSharedPreferences("saveQuarantinePath",
        Context.MODE_PRIVATE).edit().putString("kulfQuarantinedPath", "[\"" + gone + "\"]").commit();

    Phone.launch();

    // High.MP3 counts, while Mixed.Mp3, Film.mp4, notes.txt and every file in the four skipped
    // folders do not.
    assertEquals(List.of("High", "Low", "Old", "Root", "Voice"), listed());
  }

  /** The lists outlive the activity, so a later start sees the names listed before. */
  @Test
  public void aRepeatedNameIsListedOnceUnlessItIsATrack() throws Exception {
    Phone.file("One/Same.mp3");
    Phone.file("One/Track 01.mp3");
    Phone.launch().pause().stop().destroy();
    Phone.file("Two/Same.mp3");
    Phone.file("Two/Track 01.mp3");

    // Phone.forget is not called between the launches, so the second scan adds to the names kept
    // from the first.
    Phone.launch();

    assertEquals(List.of("Same", "Track 01", "Track 01"), listed());
  }
}
