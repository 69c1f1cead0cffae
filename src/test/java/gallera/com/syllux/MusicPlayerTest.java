/*
 * Drives MainActivity's music player through its views, using three test songs, A, B and C, whose
 * artists are registered with the metadata shadow. The tests cover playing and pausing from the
 * player and the side bar, moving between songs, completion and repeat, favourites, quarantine, up
 * next, song locations, the lists panel, the mp4 switch, the exit dialog and the ongoing
 * notification. Most steps click a view and idle the main looper, then read texts, drawable
 * resources or MainActivity's static lists. restart() destroys the activity and launches a new
 * one, so later checks see only what was saved.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
  /**
   * Kept so restart() and the exit tests can drive the activity through pause, stop and destroy.
   */
  ActivityController<MainActivity> controller;
  MainActivity main;

  @Before
  public void setUp() throws Exception {
    Phone.reset();
    // Tests look songs up by name, or copy the scanned order first, because they do not assume the
    // order in which the scan lists the files.
    for (String name : new String[] {"A", "B", "C"}) {
      ShadowMediaMetadataRetriever.addMetadata(Phone.file("Music/" + name + ".mp3").getPath(),
          MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist " + name);
    }
    start();
  }

  /** A start as after the app was closed: the lists hold only what was saved. */
  private void restart() throws Exception {
    // The old activity is destroyed first, so its onDestroy runs before the new launch, as it
    // would when a phone closes the app.
    controller.pause().stop().destroy();
    Phone.forget();
    start();
  }

  private void start() throws Exception {
    controller = Phone.launch();
    main = controller.get();
  }

  private void click(int id) {
    main.findViewById(id).performClick();
    // Idling runs the work the click posted to the main thread before anything is read.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  private int row(String song) {
    // Returns -1 when the song is no longer in the list, for example after quarantine.
    return MainActivity.songs.indexOf(song);
  }

  private void play(String song) {
    MainActivity.allSongs.performItemClick(null, row(song), row(song));
  }

  private void rowOptions(String song) {
    // Calls the long-click listener directly with a null view, which opens the row options that
    // the addtofavorite, deletesong, addtoupnext and showlocation clicks then use.
    MainActivity.allSongs.getOnItemLongClickListener()
        .onItemLongClick(MainActivity.allSongs, null, row(song), row(song));
  }

  /** The option icon of a row in the lists panel, which shows that list first. */
  private void listOption(int list, int button, int position) {
    // Opens the player mode, the lists panel, the list chooser and then the chosen list, so that
    // list's rows exist as child views.
    click(R.id.currentsong);
    click(R.id.allsongsbutton);
    click(R.id.listop);
    click(button);
    ((ListView) main.findViewById(list)).getChildAt(position)
        .findViewById(R.id.musicicon).performClick();
  }

  private void swipeArt(float from, float to) {
    Phone.fling(main.findViewById(R.id.albumart), from, to);
  }

  @Test
  public void playingARowShowsTheSongAndTurnsTheArt() {
    play("B");

    assertTrue(main.mp.isPlaying());
    assertEquals("B", text(R.id.currentsong));
    assertEquals("B", text(R.id.fullsongname));
    assertEquals("B", text(R.id.playingamonglist));
    assertEquals("Artist B", text(R.id.fullartistname));
    // The bar's maximum is the song's length in milliseconds; 125000 is the "2 : 05" shown in the
    // time test.
    assertEquals(125000, main.durationBar.getMax());
    // A song not in the favourites shows the empty heart.
    assertEquals(R.drawable.love_min, Phone.drawnFrom((ImageView) main.findViewById(R.id.loveit)));
    assertSame(main.animRotate, main.albumArtFull.getAnimation());
  }

  @Test
  public void playBeforeChoosingASongPlaysTheFirst() {
    // With no song chosen yet, play is expected to start the first song in the list.
    click(R.id.play);
    assertTheFirstSongPlays();
  }

  @Test
  public void theSideBarPlayBeforeChoosingASongPlaysTheFirst() {
    click(R.id.sidepause);
    assertTheFirstSongPlays();
  }

  private void assertTheFirstSongPlays() {
    // Compares the player's data source with the first song's path, not just the name on screen.
    assertEquals(DataSource.toDataSource(MainActivity.songpaths.get(0)),
        shadowOf(main.mp).getDataSource());
    assertTrue(main.mp.isPlaying());
    assertEquals(MainActivity.songs.get(0), text(R.id.currentsong));
  }

  @Test
  public void aSongTappedInTheListsPanelShowsItsNameAndBar() {
    click(R.id.currentsong);
    click(R.id.allsongsbutton);
    ((ListView) main.findViewById(R.id.alldisplay)).performItemClick(null, 1, 1);
    assertTrue(main.findViewById(R.id.fullsongname).isShown());
    assertTrue(main.durationBar.isShown());
  }

  @Test
  public void timesShowMinutesAndTwoDigitSecondsAndTheBarSeeks() {
    play("A");
    click(R.id.play);
    // 65000 ms is 65 seconds, which shows as "1 : 05" with the seconds padded to two digits.
    // Idling 100 ms lets delayed main-thread work update the text.
    main.onProgressChanged(main.durationBar, 65000, true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals("1 : 05", text(R.id.initialduration));
    assertEquals("2 : 05", text(R.id.finalduration));

    // 70000 ms gives "1 : 10", so seconds of 10 or more are shown as they are.
    main.onProgressChanged(main.durationBar, 70000, true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals("1 : 10", text(R.id.initialduration));
  }

  @Test
  public void playAndPauseFromThePlayerAndTheSideBar() {
    play("A");
    // Play toggles, and A is already playing, so this click pauses it. The click also swaps both
    // play icons and removes the album art's rotation.
    click(R.id.play);
    assertFalse(main.mp.isPlaying());
    assertEquals(R.drawable.playcircular, Phone.drawnFrom(main.playButton));
    assertEquals(R.drawable.playbar, Phone.drawnFrom(main.sidePause));
    assertNull(main.albumArtFull.getAnimation());

    click(R.id.play);
    assertTrue(main.mp.isPlaying());
    assertSame(main.animRotate, main.albumArtFull.getAnimation());

    // The side bar's button toggles the same player as the main play button.
    click(R.id.sidepause);
    assertFalse(main.mp.isPlaying());
    click(R.id.sidepause);
    assertTrue(main.mp.isPlaying());
    assertEquals(R.drawable.pausebars, Phone.drawnFrom(main.sidePause));
  }

  @Test
  public void nextAndPreviousWrapAndAlsoComeFromTheSideBarAndTheArt() {
    List<String> songs = List.copyOf(MainActivity.songs);
    play(songs.get(0));
    // Previous on the first song is expected to stay on that song.
    click(R.id.previous);
    assertEquals(songs.get(0), text(R.id.currentsong));
    click(R.id.next);
    click(R.id.next);
    assertEquals(songs.get(2), text(R.id.currentsong));
    // Next on the last of the three songs wraps to the first.
    click(R.id.next);
    assertEquals(songs.get(0), text(R.id.currentsong));

    click(R.id.sidenext);
    assertEquals(songs.get(1), text(R.id.currentsong));
    // Swipe distances are taken from the page WebView's width kept in meter. A leftward fling from
    // the right edge goes to the next song, and a rightward one from the left edge goes back.
    int width = ScreenSlidePageFragment.meter.getWidth();
    swipeArt(width - 10, width - 300);
    assertEquals(songs.get(2), text(R.id.currentsong));
    swipeArt(10, 300);
    assertEquals(songs.get(1), text(R.id.currentsong));
    assertTrue(main.mp.isPlaying());
  }

  @Test
  public void aFinishedSongIsFollowedByTheNextOrRepeated() {
    List<String> songs = List.copyOf(MainActivity.songs);
    play(songs.get(0));
    // The shadow reports the song finished, which moves on to the next song.
    shadowOf(main.mp).invokeCompletionListener();
    assertEquals(songs.get(1), text(R.id.currentsong));

    click(R.id.repeat);
    shadowOf(main.mp).invokeCompletionListener();
    assertEquals(songs.get(1), text(R.id.currentsong));
    // With repeat on, completion replays the same song, so the index stays 1 and the player keeps
    // playing.
    assertEquals(1, main.currentsong);
    assertTrue(main.mp.isPlaying());
  }

  @Test
  public void shuffleAndRepeatAreRemembered() throws Exception {
    click(R.id.shufflesong);
    click(R.id.repeat);
    // Both toggles must come back from saved state, checked and showing their selected
    // backgrounds.
    restart();

    assertTrue(main.shuffleSong.isChecked());
    assertTrue(main.repeatSong.isChecked());
    assertEquals(R.drawable.shuffleselected,
        shadowOf(main.shuffleSong.getBackground()).getCreatedFromResId());
    assertEquals(R.drawable.repeatselected,
        shadowOf(main.repeatSong.getBackground()).getCreatedFromResId());
  }

  @Test
  public void theHeartAndTheRowOptionsAddFavouritesThatOutliveARestart() throws Exception {
    play("A");
    click(R.id.loveit);
    // The heart toggles: the first click adds A and the second removes it, leaving the list empty
    // and the heart empty. The third click adds A back.
    click(R.id.loveit);
    assertTrue(MainActivity.favoriteSongs.isEmpty());
    assertEquals(R.drawable.love_min, Phone.drawnFrom(main.favoriteSongsButton));
    click(R.id.loveit);
    assertEquals(R.drawable.love_filled_min, Phone.drawnFrom(main.favoriteSongsButton));

    rowOptions("C");
    click(R.id.addtofavorite);
    // Adding C a second time is refused with a toast, so C appears once.
    rowOptions("C");
    click(R.id.addtofavorite);
    assertEquals("Your favorite already", ShadowToast.getTextOfLatestToast());
    restart();

    // Order survives the restart, and the path list stays index-aligned with the name list, so C's
    // path is at 1.
    assertEquals(List.of("A", "C"), MainActivity.favoriteSongs);
    assertEquals(MainActivity.songpaths.get(row("C")), MainActivity.favoriteSongsPath.get(1));
  }

  @Test
  public void bothFavouritesListsPlayFavouritesAndNextWalksThem() {
    List<String> songs = List.copyOf(MainActivity.songs);
    rowOptions(songs.get(2));
    click(R.id.addtofavorite);
    rowOptions(songs.get(0));
    // Favourites now hold song 2 at index 0 and song 0 at index 1.
    click(R.id.addtofavorite);

    ListView favourites = main.findViewById(R.id.favoritedisplay);
    // Row 1 is song 0, and next then walks the favourites, wrapping from the last entry to song 2.
    favourites.performItemClick(null, 1, 1);
    assertEquals(songs.get(0), text(R.id.currentsong));
    click(R.id.next);
    assertEquals(songs.get(2), text(R.id.currentsong));

    // Playing from the main list first shows that tapping the side favourites list also switches
    // next to walking the favourites.
    play(songs.get(1));
    ListView side = main.findViewById(R.id.sidefav);
    side.performItemClick(null, 0, 0);
    assertEquals(songs.get(2), text(R.id.currentsong));
    assertEquals("Artist " + songs.get(2), text(R.id.fullartistname));
    click(R.id.next);
    assertEquals(songs.get(0), text(R.id.currentsong));
  }

  /** A favourite whose file is gone, which the player and the metadata reader both refuse. */
  @Test
  public void aFavouriteThatCannotBeReadIsNotStarted() {
    rowOptions("A");
    click(R.id.addtofavorite);
    DataSource gone = DataSource.toDataSource(MainActivity.favoriteSongsPath.get(0));
    ShadowMediaPlayer.addException(gone, new IOException("gone"));
    ShadowMediaMetadataRetriever.addException(gone, new IllegalArgumentException("gone"));
    // A call in the wrong state throws, where a phone would fail the player.
    shadowOf(main.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

    // Each favourites list is tapped in turn, and with the player in ASSERT mode any wrong-state
    // call fails the test. The player must stay stopped.
    for (int list : new int[] {R.id.favoritedisplay, R.id.sidefav}) {
      ((ListView) main.findViewById(list)).performItemClick(null, 0, 0);
      assertFalse(main.mp.isPlaying());
    }
  }

  @Test
  public void unlikeRemovesAFavouriteAndTheMainListAddsAgain() {
    rowOptions("B");
    click(R.id.addtofavorite);

    // Opened from the favourites list, the same row-option button reads "Unlike!" and removes both
    // the name and the path.
    listOption(R.id.favoritedisplay, R.id.showfavorites, 0);
    assertEquals("Unlike!", text(R.id.addtofavorite));
    click(R.id.addtofavorite);
    assertTrue(MainActivity.favoriteSongs.isEmpty());
    assertTrue(MainActivity.favoriteSongsPath.isEmpty());

    // From the main list, the button adds a favourite again.
    rowOptions("C");
    click(R.id.addtofavorite);
    assertEquals(List.of("C"), MainActivity.favoriteSongs);
  }

  @Test
  public void quarantinedSongsLeaveTheListStayOutAndKeepArtistsInLine() throws Exception {
    rowOptions("A");
    click(R.id.deletesong);
    play("B");
    click(R.id.fulloption);
    // A is quarantined from its row and B from the player's options while it plays.
    click(R.id.deletequarantinebutton);

    assertEquals(List.of("C"), MainActivity.songs);
    // The artist entries leave with their songs, so songArtist stays index-aligned with songs.
    assertEquals(List.of("Artist C"), MainActivity.songArtist);
    assertEquals(List.of("A", "B"), MainActivity.quarantinedList);
    restart();

    // After the restart, the quarantine list is read back and the new scan leaves both songs out.
    assertEquals(List.of("A", "B"), MainActivity.quarantinedList);
    assertEquals(List.of("C"), MainActivity.songs);
  }

  @Test
  public void restoreTakesASongOutOfQuarantineForTheNextScan() throws Exception {
    rowOptions("A");
    click(R.id.deletesong);

    listOption(R.id.quarantineDisplay, R.id.showquarantined, 0);
    // In the quarantine list, the row options show the restore button.
    assertEquals(View.VISIBLE, main.findViewById(R.id.qrestore).getVisibility());
    click(R.id.qrestore);
    assertTrue(MainActivity.quarantinedList.isEmpty());
    restart();

    // Restore empties the quarantine, so the restart's scan lists all three songs again.
    assertEquals(3, MainActivity.songs.size());
    assertTrue(MainActivity.songs.contains("A"));
  }

  @Test
  public void upNextIsPlayedFirst() {
    List<String> songs = List.copyOf(MainActivity.songs);
    rowOptions(songs.get(2));
    click(R.id.addtoupnext);
    play(songs.get(0));

    // The queued song plays first. The next after it goes to song 1, the song after 0, not the
    // song after the queued one.
    click(R.id.next);
    assertEquals(songs.get(2), text(R.id.currentsong));
    click(R.id.next);
    assertEquals(songs.get(1), text(R.id.currentsong));
  }

  @Test
  public void theLocationShowsFromTheRowAndThePlayerAndHides() {
    rowOptions("B");
    click(R.id.showlocation);
    assertEquals(View.VISIBLE, MainActivity.locationDisplay.getVisibility());
    // The location view shows the row's file path, matched through the song's index.
    assertEquals(MainActivity.songpaths.get(row("B")), text(R.id.locationview));
    click(R.id.exitlocation);
    assertEquals(View.GONE, MainActivity.locationDisplay.getVisibility());

    play("C");
    click(R.id.fulloption);
    click(R.id.showpath);
    // The player's options show the path of the song now playing.
    assertEquals(MainActivity.songpaths.get(row("C")), text(R.id.locationview));
  }

  @Test
  public void theListsPanelShowsEachListAndThePlayerModeOpensIt() {
    View panel = main.findViewById(R.id.listscontainer);
    click(R.id.currentsong);
    // Tapping the song name opens the player mode.
    assertEquals(View.VISIBLE, main.findViewById(R.id.musicmode).getVisibility());
    click(R.id.allsongsbutton);
    assertEquals(View.VISIBLE, panel.getVisibility());
    click(R.id.listop);
    // The chooser is reopened before each list, and each list replaces the one shown before it.
    click(R.id.showfavorites);
    assertEquals(View.VISIBLE, main.findViewById(R.id.favoritedisplay).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.alldisplay).getVisibility());
    click(R.id.listop);
    click(R.id.showquarantined);
    assertEquals(View.VISIBLE, main.findViewById(R.id.quarantineDisplay).getVisibility());
    click(R.id.listop);
    click(R.id.showall);
    assertEquals(View.VISIBLE, main.findViewById(R.id.alldisplay).getVisibility());
    click(R.id.backfromlists);
    assertEquals(View.GONE, panel.getVisibility());
    // Leaving the panel hides it and shows the view behind it again.
    assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout6).getVisibility());

    click(R.id.switchtoplayermode);
    // Leaving the player mode returns to the lists panel it was opened from.
    click(R.id.exitfullmusic);
    assertEquals(View.VISIBLE, panel.getVisibility());
  }

  @Test
  public void theExcludeMp4SwitchRescansAndIsRemembered() throws Exception {
    Phone.file("Video/Clip.mp4");
    // One click leaves the switch unchecked and rescans. After that, the clip counts as a song and
    // songArtist grows to 4 entries to stay aligned.
    click(R.id.excludemp4);
    Phone.settle();
    assertTrue(MainActivity.songs.contains("Clip"));
    assertEquals(4, MainActivity.songArtist.size());
    restart();

    // The unchecked state and the clip both come back after the restart.
    assertFalse(main.excludeMP4.isChecked());
    assertTrue(MainActivity.songs.contains("Clip"));
  }

  @Test
  public void theSideBarOpensThePlayerAndHides() {
    // Calls the same static method the browser's edge swipe uses to show the bar.
    MainActivity.showSideMusicBar();
    click(R.id.exactsidebar);
    assertEquals(View.VISIBLE, main.findViewById(R.id.musicmode).getVisibility());
    click(R.id.exitsidemusicbar);
    assertEquals(View.GONE, MainActivity.sideMusicBar.getVisibility());
  }

  @Test
  public void exitAsksAndYesStopsTheMusicAndCloses() {
    play("A");
    main.onBackPressed();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Exit!", shadowOf(dialog).getTitle().toString());
    // No closes the dialog and leaves the activity running.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(main.isFinishing());

    main.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    controller.pause().stop().destroy();
    // After destroy, the player must have been released, which the shadow records as END.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(main.mp).getState());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void theOngoingNotificationReturnsToTheAppAndGoesOnExit() {
    NotificationManager manager =
        (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is looked up by tag and id, and its content intent must be the activity's
    // own pi, so tapping it returns to the app.
    assertNotNull(shadowOf(manager).getNotification("Syllux", 1444));
    assertSame(main.pi, shadowOf(manager).getNotification("Syllux", 1444).contentIntent);

    controller.pause().stop().destroy();
    // Destroying the activity must cancel the notification.
    assertNull(shadowOf(manager).getNotification("Syllux", 1444));
  }
}
