/*
 * Tests what MainActivity shows and scans at start. With storage allowed it lists the audio files
 * and their artists. Without the permission it asks for it, asks again after a refusal, and scans
 * once both permissions are granted. Each test begins from Phone.reset, so the storage and the
 * static song lists start empty.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Before
  public void setUp() throws Exception {
    Phone.reset();
  }

  @Test
  public void launcherShowsThePageAndListsTheSongsInStorage() throws Exception {
    Phone.file("Music/Intro.mp3");
    String live = Phone.file("Music/Live.m4a").getPath();
    // Robolectric's metadata retriever gives an artist only for this path; Intro has none, which
    // the app lists as <Unknown>.
    ShadowMediaMetadataRetriever.addMetadata(live, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
    // A file in a dot folder is skipped by the scan, which is why two songs are expected below.
    Phone.file(".hidden/Secret.mp3");

    MainActivity main = Phone.launch().get();

    assertEquals(View.VISIBLE, main.findViewById(R.id.searchurl).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
    assertEquals("Ready to play!", ((TextView) main.findViewById(R.id.currentsong)).getText().toString());
    assertEquals(2, MainActivity.songs.size());
    assertEquals(List.of("<Unknown>", "Band"),
        List.of(MainActivity.songArtist.get(MainActivity.songs.indexOf("Intro")),
            MainActivity.songArtist.get(MainActivity.songs.indexOf("Live"))));
    assertEquals(live, MainActivity.songpaths.get(MainActivity.songs.indexOf("Live")));
  }

  @Test
  public void storagePromptRefusedAsksAgainAndAllowedScans() throws Exception {
    Phone.file("Music/Intro.mp3");
    // This overload of launch skips Phone.allowStorage, so the permission is not held and the
    // activity requests it instead of scanning.
    MainActivity main = Phone.launch(new Intent(Intent.ACTION_MAIN)).get();
    ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
    // The request is answered below with the same code, 99.
    assertEquals(99, asked.requestCode);
    assertTrue(MainActivity.songs.isEmpty());

    // Two denials, one for each requested permission, bring up the alert; its neutral button makes
    // the activity request again, which assertNotSame detects as a new request object.
    main.onRequestPermissionsResult(99, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Permission Required!", shadowOf(dialog).getTitle().toString());
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    Phone.settle();
    assertNotSame(asked, shadowOf(main).getLastRequestedPermission());

    // Granting both starts the scan; settle waits for its AsyncTasks and the work they post before
    // the list is read.
    main.onRequestPermissionsResult(99, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    Phone.settle();
    assertEquals(List.of("Intro"), MainActivity.songs);
  }
}
