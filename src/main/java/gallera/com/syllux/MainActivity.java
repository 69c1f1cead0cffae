/*
 * Runs the app's main screen: a 200-page ViewPager of ScreenSlidePageFragment pages next to a
 * music player built on one MediaPlayer. On start it reads settings and the JSON-saved favorite
 * and quarantine lists from SharedPreferences. Once storage permission allows, an AsyncTask walks
 * external storage and posts each matching audio file to the main thread, where UpdateUIthread
 * appends it to the parallel songs, songpaths and songArtist lists. Playback state is shared
 * through currentsong, which indexes either the main lists or the favorite lists depending on
 * fromFavorite, and nextSong plays the up-next queue before returning to normal or shuffled order.
 * Static fields and methods expose lists, views and settings to other classes, and onDestroy
 * writes several settings back before releasing the player.
 */
package gallera.com.syllux;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
    //List holders
    public static ArrayList<String> sideBookmarkList = new ArrayList<String>();
    public static ArrayList<String> bookmarkPosition = new ArrayList<String>();
    public static ArrayList<String> sideReadingList = new ArrayList<String>();
    public static ArrayList<String> sideReadingPath = new ArrayList<String>();
    public static ArrayList<String> sideReadingListPosition = new ArrayList<String>();
    public static ArrayList<String> historyList = new ArrayList<String>();
    public static ArrayList<String> offlinepagesList = new ArrayList<String>();
    public static Context context;
    /**
     * songs, songpaths and songArtist are kept parallel by index. UpdateUIthread appends to all
     * three together, so an index taken from the list view addresses the title, the file and the
     * artist alike.
     */
    public static List<String> songs = new ArrayList<String>();
    public static List<String> songpaths = new ArrayList<String>();
    public static List<String> songArtist = new ArrayList<String>();
    /**
     * Artists for the favorites list, restored in onCreate from their own JSON key and handed to
     * favoriteAd together with favoriteSongs.
     */
    public static List<String> favoriteArtist = new ArrayList<String>();
    /**
     * File names found by the ScanD tasks, one list for each subfolder of Syllux/Downloads on
     * external storage. This class only appends to these lists and never clears them.
     */
    public static List<String> dPictureList = new ArrayList<String>();
    public static List<String> dMusicList = new ArrayList<String>();
    public static List<String> dVideoList = new ArrayList<String>();
    public static List<String> dOtherList = new ArrayList<String>();
    /**
     * The up-next queue: upcomingSongList holds file paths and upcomingSongListNames the matching
     * titles, and the add-to-up-next buttons always append to both together. nextSong plays the
     * entries in order using upcomingSongListCounter, and played entries are not removed.
     */
    public static List<String> upcomingSongListNames = new ArrayList<>();
    public static List<String> upcomingSongList = new ArrayList<String>();
    //SharedPrefs
    public static SharedPreferences saverSpeed;
    public static SharedPreferences saverCachePrefs;
    public static SharedPreferences saverLoadImages;
    public static SharedPreferences saverButtonOrSwipe;
    public static SharedPreferences saverColorPrefs;
    public static SharedPreferences saverHistory;
    public static SharedPreferences saverBookmark;
    public static SharedPreferences saverBookmarkPosition;
    public static SharedPreferences saverQuarantined;
    public static SharedPreferences saverQuarantinedPath;
    public static SharedPreferences saverSearchEngine;
    public static SharedPreferences saverPrivateBrowsing;
    public static SharedPreferences saverJsPrefs;
    public static SharedPreferences saverJs;

    static final String INTERNAL_PATH = "/storage/";
    /**
     * Read once, when the class loads. updatePlaylist scans this root before it scans the
     * /storage/ tree.
     */
    final static String SD_PATH = Environment.getExternalStorageDirectory().toString();
    /**
     * Starts as "Google". onCreate replaces it with the saved value, and saveSearchEngine changes
     * it and persists it.
     */
    public static String theSearchEngine = "Google";

    //PREFS BOOLEANS
    public static boolean unColorTof = false;
    /**
     * These are defaults. onCreate replaces autoColor, clearCacheOnExit, loadImages and shortcut
     * with saved values, saveSettings changes them at run time, and onDestroy writes them back.
     */
    public static boolean autoColor = true;
    public static boolean jsControl = true;
    public static boolean suggestSearch = true;
    public static boolean clearCacheOnExit = false;
    public static boolean loadImages = true;
    public static boolean privateBrowsing = false;
    public static boolean shortcut = true;
    /**
     * speedTof is 0 when Js_Control is switched on through saveSettings and 1 when it is switched
     * off. It is loaded from "Kulf_Js_Pref" with 0 as the default and saved by saveJsControl.
     */
    public static int speedTof = 0;
    //THEME
    static int[] randomMusicTheme = {R.drawable.mountain_green, R.drawable.red_line_m, R.drawable.iocean, R.drawable.mountains_sunset, R.drawable.blue_dots, R.drawable.mountain_silv};
    static int[] randomBrowserTheme = {R.drawable.mountain_green, R.drawable.red_line_m, R.drawable.occean, R.drawable.mountains_sunset, R.drawable.blue_dots, R.drawable.mountain_silv};
    public static String[] colors = {"#009900", "#cc3366", "#339966", "#996633", "#0099cc", "#660099"};
    public static Random randColor = new Random();
    /**
     * Drawn once when the class loads, so it stays the same for the life of the process. With
     * colorAt equal to 2, both RandomPosition and colorRandom hold "#339966".
     */
    public static final int colorAt = randColor.nextInt(colors.length);
    public static String RandomPosition = colors[colorAt];
    public static String colorRandom = colors[colorAt];

    public static InputMethodManager inputManager;

    protected static final String TAG = "SlideableActivity";
    /**
     * The pager adapter's getCount returns this value, so the pager offers 200 pages and each one
     * is a fresh ScreenSlidePageFragment.
     */
    private static final int NUM_PAGES = 200;
    private static final int ACTION_TYPE_DEFAULT = 0;
    private static final int ACTION_TYPE_UP = 1;
    private static final int ACTION_TYPE_RIGHT = 2;
    private static final int ACTION_TYPE_DOWN = 3;
    private static final int ACTION_TYPE_LEFT = 4;
    private static final int SLIDE_RANGE = 40;


    public static Button addtoUpNext;
    public static Button cancelButton;
    public static Button deleteButton;
    public static TextView songTitle;
    public static Button addToFavoriteButton;
    public static Button locationButton;
    public static Button qRestore;

    public static AutoCompleteTextView enterUrl;
    public static ListView allSongs;
    public static ListView allDisplay;
    public static TextView locationView;
    static LinearLayout exactSideBar;
    /**
     * customAd backs both allSongs and allDisplay, so one notifyDataSetChanged refreshes both
     * lists. favoriteAd likewise backs sideFavorite and favoriteDisplayer.
     */
    public static MusicAdapter customAd;
    public static FavoriteAdapter favoriteAd;
    public static QuarantineAdapter qAdapter;
    public static int tabTracker;
    public static NotificationManager notificationManager;
    public static ArrayAdapter<String> upcomingSongHolder;
    /**
     * These hold the arrays Gson decodes in onCreate. Their contents are then copied into the live
     * favorite and quarantine lists.
     */
    public static ArrayList<String> retrievedFavoriteSongs;
    public static ArrayList<String> retrievedFavoritePaths;
    public static ArrayList<String> retrievedQuarantine;
    public static ArrayList<String> retrievedQuarantinePath;
    /**
     * favoriteSongs and favoriteSongsPath are parallel by index, as are quarantinedList and
     * quarantinedPath. Each pair is saved as two separate JSON arrays, and array order is what
     * keeps a pair aligned after reload.
     */
    public static ArrayList<String> favoriteSongs = new ArrayList<String>();
    public static ArrayList<String> favoriteSongsPath = new ArrayList<String>();
    public static ArrayList<String> quarantinedList = new ArrayList<String>();
    public static ArrayList<String> quarantinedPath = new ArrayList<String>();
    public static ArrayAdapter<String> quarantineHolder;
    static Handler handleD;
    public static ProgressBar pBar;
    /**
     * Indexes into the theme arrays, drawn in onCreate. intBrowserTheme is static, and it is the
     * index that picks the theme and fallback artwork from randomMusicTheme.
     */
    int intTheme;
    static int intBrowserTheme;
    private float mTouchStartPointX;
    private float mTouchStartPointY;
    public static LinearLayout locationDisplay;
    public static FrameLayout sideMusicBar;
    public ImageView backfromLists;
    public static RelativeLayout songLongClick;
    public static LinearLayout deleteQuarantineView;
    public static LinearLayout optionFullView;
    /**
     * Static, because the pager adapter's notifyDataSetChanged reads the current page from it.
     */
    public static ViewPager mPager;
    public static PagerAdapter mPagerAdapter;
    /**
     * Decides which lists currentsong indexes. When true, playback, naming and the heart button
     * work on favoriteSongs and favoriteSongsPath; when false, they work on songs and songpaths.
     */
    boolean fromFavorite = false;
    public Button showAllButton;
    ListView quarantineDisplayer;
    ListView favoriteDisplayer;
    public Button showFavoritesButton;
    public Button showQuarantinedButton;
    LinearLayout playerButtons;
    /**
     * Index of the entry an options panel acts on. It points into songs, favoriteSongs or
     * quarantinedList, depending on which option method last bound the panel's buttons.
     */
    public static int positionofSelected;
    ListView upcomingSongDisplay;
    public static ImageView exitlocation;

    LinearLayout albumArtContainer;
    RelativeLayout musicMode;
    ImageView allSongsButton;
    ImageView favoriteSongsButton;
    public Button fDeleteButton;
    public Button fQuarantineButton;
    public Button fDQButton;
    ImageView fullOptionButton;
    ImageView listOpButton;
    public static LinearLayout tabsContainer;
    LinearLayout listTypes;
    LinearLayout darkenIt;
    public ImageView backfromFullMusic;
    LinearLayout ListsContainer;
    public TextView removeOp;
    ImageView MusicShower;
    public static final int progressType = 0;
    public ProgressDialog progressDialog;
    public TextView locationShow;
    LinearLayout MusicStuff;
    ImageView musicSetting;
    LinearLayout currentPlayingController;
    ArrayList<String> retrievedFavoriteArtist;
    public ToggleButton shuffleSong;
    public ToggleButton repeatSong;
    String nameofSong;
    String songachin;
    String pathOfMusic;
    LinearLayout listDisplay;
    /**
     * Embedded picture bytes of the file most recently passed to albumArtRetriever.
     */
    byte[] art;
    public SeekBar durationBar;
    public TextView currentTrack;
    public TextView playingAmongList;
    public TextView currentTrackfull;
    public TextView songArtistfull;
    public Switch switchToPlayerMode;
    public Switch excludeMP4;
    ImageView hideList;
    ImageView albumArt;
    ImageView albumArtFull;
    public ImageView playButton;
    public ImageView sidePause;
    public ImageView sideNext;
    public ImageView nextButton;
    public ImageView previousButton;
    ImageView exitSideMusicBar;
    WifiManager wifiManager;
    /**
     * Reused for artist lookup during the scan and for album art and artist during playback. Each
     * use first calls setDataSource, so it always describes whichever file was set last.
     */
    public MediaMetadataRetriever mRetriever;
    ViewGroup bannerContainer;
    View itemView;

    public ArrayAdapter<String> favoriteHolder;
    public ArrayAdapter<String> songList;

    SharedPreferences saverShuffle;
    SharedPreferences saverRepeat;
    SharedPreferences saverFavorite;
    SharedPreferences saverFavoritePath;
    SharedPreferences saverFavoriteArtist;
    SharedPreferences saverExcludeMP4;

    int swipetabbing = 0;
    /**
     * The single player used for all playback. Every new track goes through reset, setDataSource,
     * prepare and start in that order, because MediaPlayer accepts a data source only in its idle
     * state.
     */
    MediaPlayer mp = new MediaPlayer();
    ListView sideFavorite;
    /**
     * Position of the loaded track in songpaths, or in favoriteSongsPath while fromFavorite is
     * true. Tracks played from the up-next queue leave it unchanged.
     */
    int currentsong = 0;
    /**
     * Next queue position to play. It only grows, so once it equals the queue size nextSong falls
     * back to normal order until more entries are queued.
     */
    int upcomingSongListCounter = 0;
    int lengthOfMusic;

    /**
     * Scratch flag shared by the shuffle and repeat cases of onClick, written to preferences right
     * after it is set.
     */
    boolean tof = false;


    PowerManager pm;
    Handler handleUI;
    Random rand;
    Random randomTheme;
    Random randBrowserTheme;
    //ANIMATION
    Animation animRotate;
    Animation animBlink;
    Animation animSlideUp;
    Animation animSlideDown;
    Animation animSlideLeft;
    Animation animSlideRight;
    Animation animBlinkOnce;

    private int mActionType = ACTION_TYPE_DEFAULT;

    /**
     * Executed once, either at the end of onCreate or after permission is granted. An AsyncTask
     * accepts only one execute, which is why the exclude-MP4 switch starts a fresh
     * ScanForSongFiles instead of reusing this one.
     */
    ScanForSongFiles sfsf;
    Notification notification;
    Notification musicNotification;
    PendingIntent pi;
    String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent startIntent = getIntent();
        // When the app is opened with a VIEW intent, the data URI is handed as a string to
        // ScreenSlidePageFragment.startFromExternal, and externalvsinternal is set to 1.
        if (startIntent.getAction().equals(Intent.ACTION_VIEW)) {
            String startUrl = startIntent.getData().toString();
            ScreenSlidePageFragment.startFromExternal(startUrl);
            externalvsinternal = 1;
        }
        // Created before anything can reach albumArtRetriever, nameOfSong or the scan, all of
        // which call setDataSource on it.
        mRetriever = new MediaMetadataRetriever();
        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter's notifyDataSetChanged reads mPager, so mPager must be assigned before this
        // call. The call records page 0 before the pager is shown at its first page.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(0);
        pBar = (ProgressBar) findViewById(R.id.progressBar2);
        exactSideBar = (LinearLayout) findViewById(R.id.exactsidebar);
        musicMode = (RelativeLayout) findViewById(R.id.musicmode);
        albumArtContainer = (LinearLayout) findViewById(R.id.albumartcontainer);
        // The listener does nothing, but setting one makes the view clickable, so taps on the
        // music mode view stop there instead of reaching the views behind it.
        musicMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Both indexes come out in 0..5, matching the six entries of each theme array.
        randomTheme = new Random();
        intTheme = randomTheme.nextInt(randomMusicTheme.length);
        randBrowserTheme = new Random();
        intBrowserTheme = randomTheme.nextInt(randomBrowserTheme.length);
        favoriteSongsButton = (ImageView) findViewById(R.id.loveit);
        allSongsButton = (ImageView) findViewById(R.id.allsongsbutton);
        fullOptionButton = (ImageView) findViewById(R.id.fulloption);
        showAllButton = (Button) findViewById(R.id.showall);
        showFavoritesButton = (Button) findViewById(R.id.showfavorites);
        showQuarantinedButton = (Button) findViewById(R.id.showquarantined);
        showAllButton.setOnClickListener(this);
        showFavoritesButton.setOnClickListener(this);
        showQuarantinedButton.setOnClickListener(this);
        listOpButton = (ImageView) findViewById(R.id.listop);
        listOpButton.setOnClickListener(this);
        fullOptionButton.setOnClickListener(this);
        favoriteSongsButton.setOnClickListener(this);
        allSongsButton.setOnClickListener(this);
        currentPlayingController = (LinearLayout) findViewById(R.id.currentplayingcontroller);
        // Same empty listener, so taps on the controller bar are consumed by it.
        currentPlayingController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Each preference has its own file. On first launch the reads below fall back to these
        // defaults: auto color on, speed setting 0, no cache clearing on exit, images loaded,
        // button style true and Google as the search engine.
        saverShuffle = getSharedPreferences("saverShufflesetting", MODE_PRIVATE);
        saverRepeat = getSharedPreferences("saverRepeatsetting", MODE_PRIVATE);
        saverJs = getSharedPreferences("saverDatasetting", MODE_PRIVATE);
        saverSpeed = getSharedPreferences("saverSpeed", MODE_PRIVATE);
        saverPrivateBrowsing = getSharedPreferences("saverPrivateBrowsing", MODE_PRIVATE);
        saverHistory = getSharedPreferences("Setting", MODE_PRIVATE);
        saverFavorite = getSharedPreferences("saveFavoriteSetting", MODE_PRIVATE);
        saverFavoritePath = getSharedPreferences("saveFavoritePath", MODE_PRIVATE);
        saverFavoriteArtist = getSharedPreferences("saverFavoriteArtist", MODE_PRIVATE);
        saverBookmark = getSharedPreferences("saveBookmarkSetting", MODE_PRIVATE);
        saverBookmarkPosition = getSharedPreferences("saveBookmarkPosition", MODE_PRIVATE);
        saverExcludeMP4 = getSharedPreferences("saveExcludeMp4", MODE_PRIVATE);
        saverQuarantined = getSharedPreferences("saveQuarantined", MODE_PRIVATE);
        saverQuarantinedPath = getSharedPreferences("saveQuarantinePath", MODE_PRIVATE);
        saverColorPrefs = getSharedPreferences("saveAutoColor", MODE_PRIVATE);
        autoColor = saverColorPrefs.getBoolean("Kulf_Color_Pref", true);
        saverJsPrefs = getSharedPreferences("saveJsPref", MODE_PRIVATE);
        speedTof = saverJsPrefs.getInt("Kulf_Js_Pref", 0);
        saverCachePrefs = getSharedPreferences("saveCachePref", MODE_PRIVATE);
        clearCacheOnExit = saverCachePrefs.getBoolean("Kulf_Cache_Pref", false);
        saverLoadImages = getSharedPreferences("saveLoadImages", MODE_PRIVATE);
        loadImages = saverLoadImages.getBoolean("Kulf_LoadImages", true);
        saverButtonOrSwipe = getSharedPreferences("saveSideBarStyle", MODE_PRIVATE);
        shortcut = saverButtonOrSwipe.getBoolean("Kulf_Button_Or_Swipe", true);
        saverSearchEngine = getSharedPreferences("saveSearchEngine", MODE_PRIVATE);
        theSearchEngine = saverSearchEngine.getString("Kulf_Search_Engine", "Google");

        // Saved lists come back as JSON array strings. A null string means the list was never
        // saved, and the live list then keeps what it already holds.
        String favoriteSongsSet = saverFavorite.getString("kulfFavoriteSongs", null);
        String favoritePathSet = saverFavoritePath.getString("kulfFavoritePath", null);
        String favoriteArtistSet = saverFavoriteArtist.getString("kulfFavoriteArtist", null);
        String quarantinedSet = saverQuarantined.getString("kulfQuarantine", null);
        String quarantinedPathSet = saverQuarantinedPath.getString("kulfQuarantinedPath", null);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the generic type ArrayList<String>, so Gson
        // decodes each string into a list of strings.
        Type type = new TypeToken<ArrayList<String>>() {

        }.getType();
        if (quarantinedSet != null) {
            // The lists are static and outlive this activity within the process. Each one is
            // emptied before the saved copy is added, so recreating the activity does not append a
            // second copy.
            quarantinedList.removeAll(quarantinedList);
            retrievedQuarantine = gson.fromJson(quarantinedSet, type);
            quarantinedList.addAll(retrievedQuarantine);
        }
        if (quarantinedPathSet != null) {
            quarantinedPath.removeAll(quarantinedPath);
            retrievedQuarantinePath = gson.fromJson(quarantinedPathSet, type);
            quarantinedPath.addAll(retrievedQuarantinePath);
        }
        if (favoriteSongsSet != null) {
            favoriteSongs.removeAll(favoriteSongs);
            retrievedFavoriteSongs = gson.fromJson(favoriteSongsSet, type);
            favoriteSongs.addAll(retrievedFavoriteSongs);
        }
        if (favoritePathSet != null) {
            favoriteSongsPath.removeAll(favoriteSongsPath);
            retrievedFavoritePaths = gson.fromJson(favoritePathSet, type);
            favoriteSongsPath.addAll(retrievedFavoritePaths);
        }
        if (favoriteArtistSet != null) {
            favoriteArtist.removeAll(favoriteArtist);
            retrievedFavoriteArtist = gson.fromJson(favoriteArtistSet, type);
            favoriteArtist.addAll(retrievedFavoriteArtist);
        }
        // Plain adapter over songs. onItemClick reads titles from it by position, and those
        // positions match songs by index.
        songList = new ArrayAdapter<String>(this, R.layout.song_list, R.id.itemname, songs);
        allSongs = (ListView) findViewById(R.id.allsongs);
        allDisplay = (ListView) findViewById(R.id.alldisplay);
        // Assigned here. Several onClick cases check its visibility before doing anything else.
        optionDisplayer = (RelativeLayout) findViewById(R.id.optiondisplayer);
        customAd = new MusicAdapter(getApplication().getApplicationContext(), R.layout.song_list, R.id.itemname, songs, songArtist);
        favoriteAd = new FavoriteAdapter(getApplication().getApplicationContext(), R.layout.song_list, R.id.itemname, favoriteSongs, favoriteArtist);
        qAdapter = new QuarantineAdapter(getApplicationContext(), R.layout.song_list, R.id.itemname, quarantinedList);

        allSongs.setAdapter(customAd);
        allDisplay.setAdapter(customAd);

        customAd.setNotifyOnChange(true);
        customAd.notifyDataSetChanged();
        allSongs.setOnItemClickListener(this);
        allSongs.setFadingEdgeLength(70);
        allDisplay.setFadingEdgeLength(150);
        allDisplay.setOnItemClickListener(this);
        // Plain adapters over the favorite and quarantine name lists. They are notified alongside
        // the custom adapters whenever those lists change.
        favoriteHolder = new ArrayAdapter<String>(this, R.layout.song_list, R.id.itemname, favoriteSongs);
        quarantineHolder = new ArrayAdapter<String>(this, R.layout.song_list, R.id.itemname, quarantinedList);
        favoriteDisplayer = (ListView) findViewById(R.id.favoritedisplay);
        quarantineDisplayer = (ListView) findViewById(R.id.quarantineDisplay);
        quarantineDisplayer.setAdapter(qAdapter);
        sideFavorite = (ListView) findViewById(R.id.sidefav);
        sideFavorite.setAdapter(favoriteAd);
        favoriteDisplayer.setAdapter(favoriteAd);
        favoriteDisplayer.setFadingEdgeLength(150);
        sideFavorite.setFadingEdgeLength(80);
        // Plays the tapped favorite. fromFavorite and currentsong are set first because
        // nameOfSong, nextSong and previousSong read the favorite lists only while fromFavorite is
        // true. The index i addresses favoriteSongsPath, which is parallel to favoriteSongs.
        sideFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fromFavorite = true;
                currentsong = i;
                mp.reset();
                try {
                    favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                    playButton.setImageResource(R.drawable.pausecircular);
                    sidePause.setImageResource(R.drawable.pausebars);
                    // The data source and the artwork come from the same path. nameOfSong runs
                    // after prepare, so a file that fails to prepare jumps to the catch and leaves
                    // the old labels in place.
                    mp.setDataSource(favoriteSongsPath.get(i).toString());
                    albumArtRetriever(favoriteSongsPath.get(i).toString());
                    mp.prepare();
                    nameOfSong(i);
                    mp.start();
                } catch (IOException p) {
                    Log.v("Prob", "Loading Problem");
                }
            }
        });
        // Same play sequence for the full favorites list, except that a failure prints the stack
        // trace instead of logging a line.
        favoriteDisplayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fromFavorite = true;
                currentsong = i;
                mp.reset();
                try {
                    favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                    playButton.setImageResource(R.drawable.pausecircular);
                    sidePause.setImageResource(R.drawable.pausebars);
                    mp.setDataSource(favoriteSongsPath.get(i).toString());
                    albumArtRetriever(favoriteSongsPath.get(i).toString());
                    mp.prepare();
                    nameOfSong(i);
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        durationBar = (SeekBar) findViewById(R.id.seekBar);
        // Tints the bar's indeterminate drawable white; SRC_ATOP keeps the drawable's shape and
        // replaces its color.
        durationBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        // The activity is the seek listener. onProgressChanged seeks only when the change comes
        // from the user.
        durationBar.setOnSeekBarChangeListener(this);
        durationBar.setOnClickListener(this);
        tabsContainer = (LinearLayout) findViewById(R.id.tabscontainer);
        // Adapter over the queued paths, notified whenever an entry is added to the up-next queue.
        upcomingSongHolder = new ArrayAdapter<String>(this, R.layout.item_picture, upcomingSongList);
        hideList = (ImageView) findViewById(R.id.exitsidemusicbar);
        backfromFullMusic = (ImageView) findViewById(R.id.exitfullmusic);
        backfromLists = (ImageView) findViewById(R.id.backfromlists);
        listDisplay = (LinearLayout) findViewById(R.id.listDisplay);
        ListsContainer = (LinearLayout) findViewById(R.id.listscontainer);
        songLongClick = (RelativeLayout) findViewById(R.id.songlongclick);
        qRestore = (Button) findViewById(R.id.qrestore);
        currentTrack = (TextView) findViewById(R.id.currentsong);
        playingAmongList = (TextView) findViewById(R.id.playingamonglist);
        currentTrackfull = (TextView) findViewById(R.id.fullsongname);
        songArtistfull = (TextView) findViewById(R.id.fullartistname);
        // TextView marquee scrolling runs only while the view is selected, so this turns it on for
        // long titles wherever the layout uses marquee ellipsizing.
        currentTrack.setSelected(true);
        playingAmongList.setSelected(true);
        currentTrackfull.setSelected(true);
        songArtistfull.setSelected(true);
        nextButton = (ImageView) findViewById(R.id.next);

        previousButton = (ImageView) findViewById(R.id.previous);
        playButton = (ImageView) findViewById(R.id.play);
        sidePause = (ImageView) findViewById(R.id.sidepause);
        sideNext = (ImageView) findViewById(R.id.sidenext);
        enterUrl = (AutoCompleteTextView) findViewById(R.id.searchurl);
        sideMusicBar = (FrameLayout) findViewById(R.id.sidemusicbar);
        exitSideMusicBar = (ImageView) findViewById(R.id.exitsidemusicbar);
        albumArt = (ImageView) findViewById(R.id.albumart);
        albumArtFull = (ImageView) findViewById(R.id.albumartfull);
        darkenIt = (LinearLayout) findViewById(R.id.darkenit);
        // Swiping the album art changes tracks: a right swipe plays the previous song and a left
        // swipe plays the next one.
        albumArt.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeRight() {
                previousSong();
            }

            @Override
            public void onSwipeLeft() {
                nextSong();
            }
        });
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        shuffleSong = (ToggleButton) findViewById(R.id.shufflesong);
        repeatSong = (ToggleButton) findViewById(R.id.repeat);
        switchToPlayerMode = (Switch) findViewById(R.id.switchtoplayermode);
        excludeMP4 = (Switch) findViewById(R.id.excludemp4);
        switchToPlayerMode.setOnClickListener(this);
        // Excluding MP4 files is on by default when nothing has been saved yet.
        Boolean excludeSaved = saverExcludeMP4.getBoolean("kulfExclude", true);
        excludeMP4.setChecked(excludeSaved);
        // Toggling the switch empties the three parallel song lists and rescans from scratch with
        // a fresh task, because the scan reads excludeMP4.isChecked() as it walks. The new state
        // is then saved.
        excludeMP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songs.removeAll(songs);
                songpaths.removeAll(songpaths);
                songArtist.removeAll(songArtist);
                new ScanForSongFiles().execute();
                saveExcludeMp4();
            }
        });

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        sidePause.setOnClickListener(this);
        sideNext.setOnClickListener(this);
        currentTrack.setOnClickListener(this);
        shuffleSong.setOnClickListener(this);
        repeatSong.setOnClickListener(this);
        backfromFullMusic.setOnClickListener(this);
        backfromLists.setOnClickListener(this);
        exitSideMusicBar.setOnClickListener(this);
        sideMusicBar.setOnClickListener(this);
        exactSideBar.setOnClickListener(this);
        // Restores the shuffle toggle from key "kulf2", the key the shuffle case in onClick
        // writes, and picks the matching background.
        boolean shuffleSaved = saverShuffle.getBoolean("kulf2", false);
        if (shuffleSaved == true) {
            shuffleSong.setBackgroundResource(R.drawable.shuffleselected);
        } else {
            shuffleSong.setBackgroundResource(R.drawable.shuffledim);
        }
        shuffleSong.setChecked(shuffleSaved);
        // Restores the repeat toggle from "kulf3"; onCompletion reads the toggle's checked state
        // to decide whether to replay the track.
        boolean repeatSaved = saverRepeat.getBoolean("kulf3", false);
        if (repeatSaved) {
            repeatSong.setBackgroundResource(R.drawable.repeatselected);
        } else {
            repeatSong.setBackgroundResource(R.drawable.repeatdim);
        }
        repeatSong.setChecked(repeatSaved);
        // Must run after albumArt, albumArtFull, albumArtContainer, musicMode and exactSideBar are
        // found, since it sets images on all of them.
        musicThemeOnStart();
        // Without this, a finished track would simply stop; with it, onCompletion repeats the
        // track or moves to the next one.
        mp.setOnCompletionListener(this);
        // The notification's tap target is the intent that started this activity, so tapping the
        // notification starts it with that same intent. The request code is taken from the clock.
        Intent notificationIntent = getIntent();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, 0);
        body = "Syllux";
        // Posted with the text "Syllux" and no sound.
        notification = new Notification(R.mipmap.notif_sy, body, System.currentTimeMillis());
        notification.sound = null;
        // FLAG_ONGOING_EVENT is applied only on API 21 and below; newer versions get the value
        // of Intent.FLAG_ACTIVITY_NEW_TASK instead.
        if (Build.VERSION.SDK_INT <= 21) {
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        else
            notification.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        // Posted under tag "Syllux" and id 1444, the same pair that cancelNotification removes.
        notification.contentIntent = pi;
        notificationManager.notify("Syllux", 1444, notification);
        // Kept in a static field so other classes can reach the input method manager.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        songTitle = (TextView) findViewById(R.id.songtitlee);
        locationButton = (Button) findViewById(R.id.showlocation);
        locationShow = (TextView) findViewById(R.id.showpath);
        locationShow.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.deletesong);
        fDeleteButton = (Button) findViewById(R.id.btnDelete);
        fQuarantineButton = (Button) findViewById(R.id.btnQuarantine);
        deleteQuarantineView = (LinearLayout) findViewById(R.id.deletequarantine);
        optionFullView = (LinearLayout) findViewById(R.id.optionsfull);
        removeOp = (TextView) findViewById(R.id.deletequarantinebutton);
        listTypes = (LinearLayout) findViewById(R.id.typeoflist);
        playerButtons = (LinearLayout) findViewById(R.id.linearLayout6);
        // Quarantines the track at currentsong, taken from the main lists. A toast shows the path
        // just added, and the options panel is hidden when done.
        removeOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and path are copied to quarantine while currentsong still points at the
                // entry; removing first would quarantine the following song instead.
                // saveQuarantined runs before the removal because it writes only the quarantine
                // lists.
                quarantinedList.add(songs.get(currentsong));
                quarantinedPath.add(songpaths.get(currentsong));
                qAdapter.notifyDataSetChanged();
                Toast.makeText(MainActivity.this, quarantinedPath.get(quarantinedPath.size() - 1), Toast.LENGTH_LONG).show();
                quarantineHolder.notifyDataSetChanged();
                saveQuarantined();
                songs.remove(currentsong);
                songpaths.remove(currentsong);
                songArtist.remove(currentsong);
                customAd.notifyDataSetChanged();
                songLongClick.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Quarantined", Toast.LENGTH_SHORT).show();
            }
        });
        addToFavoriteButton = (Button) findViewById(R.id.addtofavorite);
        addToFavoriteButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancelremoving);
        locationDisplay = (LinearLayout) findViewById(R.id.locationdisplay);
        exitlocation = (ImageView) findViewById(R.id.exitlocation);
        locationView = (TextView) findViewById(R.id.locationview);
        addtoUpNext = (Button) findViewById(R.id.addtoupnext);
        // hideList and exitSideMusicBar look up the same view id, and a view keeps only its last
        // click listener. This listener therefore replaces the activity listener set earlier: a
        // tap shows the pager and hides the side bar.
        hideList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setVisibility(View.VISIBLE);
                sideMusicBar.setVisibility(View.GONE);
            }
        });
        // A long press opens the options panel for that song and binds its buttons for that entry.
        allSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Stored in the static field that the button listeners below read when they are
                // clicked, not when they are bound.
                positionofSelected = position;
                songLongClick.setVisibility(View.VISIBLE);
                addToFavoriteButton.setText(R.string.add_favorite);
                songTitle.setText(songs.get(positionofSelected).toString());
                // Shows the selected file's path in the location panel and wires the panel's close
                // button.
                locationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationDisplay.setVisibility(View.VISIBLE);
                        songLongClick.setVisibility(View.GONE);
                        exitlocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                locationDisplay.setVisibility(View.GONE);
                            }
                        });
                        locationView.setText(songpaths.get(positionofSelected));

                    }
                });
                // Adds the title and path to quarantine and saves before removing the entry from
                // all three main lists, so the index still points at the chosen song when it is
                // copied.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quarantinedList.add(songs.get(positionofSelected));
                        quarantinedPath.add(songpaths.get(positionofSelected));
                        qAdapter.notifyDataSetChanged();
                        saveQuarantined();
                        songs.remove(positionofSelected);
                        songpaths.remove(positionofSelected);
                        songArtist.remove(positionofSelected);
                        customAd.notifyDataSetChanged();
                        songLongClick.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, "Quarantined", Toast.LENGTH_SHORT).show();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        songLongClick.setVisibility(View.GONE);
                    }
                });
                // Appends path and title to the two queue lists together, keeping them parallel
                // for nextSong.
                addtoUpNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upcomingSongList.add(songpaths.get(positionofSelected));
                        upcomingSongListNames.add(songs.get(positionofSelected));
                        upcomingSongHolder.setNotifyOnChange(true);
                        upcomingSongHolder.notifyDataSetChanged();
                        Toast.makeText(MainActivity.this, songs.get(positionofSelected).toString() + " added to Upnext!", Toast.LENGTH_SHORT).show();
                        songLongClick.setVisibility(View.GONE);
                    }
                });
                // Returning true consumes the long press, so the list does not also deliver an
                // item click that would start playback.
                return true;
            }
        });
        // Created on the main thread, so runnables posted to handleUI from the scan run on the
        // main thread.
        handleUI = new Handler();
        handleD = new Handler();
        sfsf = new ScanForSongFiles();
        // The activity listens to most of these animations, but its animation callbacks are empty.
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotator);
        animRotate.setAnimationListener(this);
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.albumart_blink);
        animBlinkOnce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_once);
        animBlink.setAnimationListener(this);
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animSlideUp.setAnimationListener(this);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        animSlideDown.setAnimationListener(this);
        albumArtFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        animSlideLeft.setAnimationListener(this);
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        // Scanning starts right away unless both storage permissions are denied; with only one of
        // the two granted, the scan still runs. Otherwise permission is requested and the scan
        // waits for the result.
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            sfsf.execute();
        } else {
            reqPermission();
        }
    }

    /**
     * Asks for both storage permissions in one request. The request code 99 is the one
     * onRequestPermissionsResult checks.
     */
    public void reqPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
        return;
    }

    /**
     * Only the first result, for WRITE_EXTERNAL_STORAGE, decides the outcome. If it is granted,
     * the scan held in sfsf starts; otherwise a dialog appears whose Ok button asks again, so the
     * prompt repeats until access is granted or the dialog is dismissed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int result[]) {
        if (requestCode == 99) {
            if (result.length > 0
                    && result[0] == PackageManager.PERMISSION_GRANTED) {
                sfsf.execute();
            } else {
                new AlertDialog.Builder(this).setTitle("Permission Required!").setMessage("Syllux requires storage permission inorder to read song files, save pages, bookmarks etc. Please enable it?").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reqPermission();
                    }
                }).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permission, result);
    }

    /**
     * Runs on the AsyncTask's worker thread. It walks two roots, the external storage directory
     * and /storage/, passing subfolders to scanDirectory and checking top-level files itself. Each
     * accepted file goes to the main thread as an UpdateUIthread. That object holds its own copy
     * of path, name and artist, so later writes to pathOfMusic do not change an item that is
     * already posted.
     */
    public void updatePlaylist() {
        if (SD_PATH != null) {
            File v = new File(SD_PATH);
            File[] dirs = v.listFiles();
            if (dirs != null && dirs.length > 0) {
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        // Hidden folders (names starting with "."), DCIM and any folder whose name
                        // contains "Telegram" are not descended into.
                        if (!dir.getName().startsWith(".") && !dir.getName().toString().equals("DCIM") && !dir.getName().contains("Telegram")) {
                            scanDirectory(dir);
                        } else {
                            throwFolderAway();
                        }
                    } else {
                        // Matching is by suffix and is case-sensitive, except that mp3 and mp4
                        // also accept upper case; a file ending in ".M4A" or ".WMA" is not listed.
                        if (dir.getName().endsWith(".mp3") || dir.getName().endsWith(".MP3") || dir.getName().endsWith(".mp4") || dir.getName().endsWith(".MP4") || dir.getName().endsWith(".m4a") || dir.getName().endsWith(".wma")) {
                            String nameOfSong = dir.getName();
                            // Every accepted suffix is four characters including the dot, so
                            // dropping the last four leaves the title: "song.mp3" becomes "song"
                            // and "tune.m4a" becomes "tune".
                            nameOfSong = nameOfSong.substring(0, nameOfSong.length() - 4);

                            pathOfMusic = dir.getPath();
                            // A path is skipped when it is already listed, lies under an
                            // "Android/data" folder, or is in quarantinedPath. That last check
                            // keeps quarantined files out after every rescan.
                            if (!songpaths.contains(pathOfMusic) && !pathOfMusic.contains("Android/data") && quarantinedPath.contains(pathOfMusic) != true) {
                                if (excludeMP4.isChecked()) {
                                    if (dir.getName().endsWith(".mp4") || dir.getName().endsWith(".MP4")) {
                                        throwFolderAway();
                                    } else {
                                        // When a file has no artist tag, it is listed with
                                        // "<Unknown>".
                                        mRetriever.setDataSource(pathOfMusic);
                                        String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                        if (retrieveArtist == null) {
                                            retrieveArtist = "<Unknown>";
                                        }
                                        mRetriever.setDataSource(pathOfMusic);
                                        // New entries reach songpaths only when this posted item
                                        // runs on the main thread, which is where the list append
                                        // happens.
                                        handleUI.post(new UpdateUIthread(pathOfMusic, nameOfSong, retrieveArtist));
                                    }
                                } else {
                                    mRetriever.setDataSource(pathOfMusic);
                                    String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                    if (retrieveArtist == null) {
                                        retrieveArtist = "<Unknown>";
                                    }
                                    mRetriever.setDataSource(pathOfMusic);
                                    handleUI.post(new UpdateUIthread(pathOfMusic, nameOfSong, retrieveArtist));
                                }
                            } else {
                                throwFolderAway();
                            }
                        }
                    }
                }
            }
            // One end marker is posted after the first root and another after /storage/. The label
            // therefore shows "Ready to play!" after the first pass, switches back to the scanning
            // text if the second pass adds files, and ends on "Ready to play!".
            handleUI.post(new UpdateUIthread("End", "End", "End"));
        }
        // Second pass over /storage/. Here top-level files under "/storage/emulated/legacy/" are
        // skipped as well.
        File v = new File("/storage/");
        File[] dirs = v.listFiles();
        if (dirs != null && dirs.length > 0) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    if (!dir.getName().startsWith(".") && !dir.getName().toString().equals("DCIM") && !dir.getName().contains("Telegram")) {
                        scanDirectory(dir);
                    } else {
                        throwFolderAway();
                    }
                } else {
                    if (dir.getName().endsWith(".mp3") || dir.getName().endsWith(".MP3") || dir.getName().endsWith(".mp4") || dir.getName().endsWith(".MP4") || dir.getName().endsWith(".m4a") || dir.getName().endsWith(".wma")) {
                        String nameOfSong = dir.getName();
                        nameOfSong = nameOfSong.substring(0, nameOfSong.length() - 4);

                        pathOfMusic = dir.getPath();
                        if (!songpaths.contains(pathOfMusic) && !pathOfMusic.contains("Android/data") && !pathOfMusic.contains("/storage/emulated/legacy/") && quarantinedPath.contains(pathOfMusic) != true) {
                            // With MP4 excluded, only the ".mp4" and ".MP4" suffixes are dropped;
                            // every other accepted suffix goes on to the artist lookup.
                            if (excludeMP4.isChecked() && (dir.getName().endsWith(".mp4") || dir.getName().endsWith(".MP4"))) {
                                throwFolderAway();
                            } else {
                                mRetriever.setDataSource(pathOfMusic);
                                String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                if (retrieveArtist == null) {
                                    retrieveArtist = "<Unknown>";
                                }
                                handleUI.post(new UpdateUIthread(pathOfMusic, nameOfSong, retrieveArtist));
                            }
                        } else {
                            throwFolderAway();
                        }
                    }
                }
            }
        }
        // Final end marker, posted after both roots have been walked.
        handleUI.post(new UpdateUIthread("End", "End", "End"));
    }


    /**
     * Recursive depth-first walk that uses the same folder and suffix filters as updatePlaylist.
     * Besides the path checks, it also compares titles against songs before a file is listed. A
     * failure while reading one file's metadata is caught inside this loop, so the walk continues
     * with the next file.
     */
    private void scanDirectory(File directory) {
        if (directory != null) {
            File[] listFile = directory.listFiles();
            if (listFile != null && listFile.length > 0) {
                for (File file : listFile) {
                    if (file.isDirectory()) {
                        if (!file.getName().startsWith(".") && !file.getName().toString().equals("DCIM") && !file.getName().contains("Telegram")) {
                            scanDirectory(file);
                        } else {
                            throwFolderAway();
                        }
                    } else {
                        if (file.getName().endsWith(".mp3") || file.getName().endsWith(".MP3") || file.getName().endsWith(".mp4") || file.getName().endsWith(".MP4") || file.getName().endsWith(".m4a") || file.getName().endsWith(".wma")) {
                            // pathOfMusic is a field written on the worker thread. Each posted
                            // item captures its current value, so the next file does not overwrite
                            // it.
                            pathOfMusic = file.getPath().toString();
                            String nameOfSong = file.getName();
                            nameOfSong = nameOfSong.substring(0, nameOfSong.length() - 4);
                            // A path is listed only once, and files under "Android/data", the
                            // legacy emulated root or a quarantined path are passed over.
                            if (!songpaths.contains(pathOfMusic) && !pathOfMusic.contains("Android/data") && !pathOfMusic.contains("/storage/emulated/legacy/") && quarantinedPath.contains(pathOfMusic) != true) {
                                // Titles are compared too. For two files named "Song.mp3" in
                                // different folders, the first one the walk reaches is listed and
                                // the second goes to the check below.
                                if (!songs.contains(nameOfSong.toString())) {
                                    // Exceptions from setDataSource or the metadata read on an
                                    // unreadable file are dropped here, so only that one file is
                                    // left out.
                                    try {
                                        if (excludeMP4.isChecked()) {
                                            if (file.getName().toString().endsWith(".mp4") || file.getName().toString().endsWith(".MP4")) {
                                                throwFolderAway();
                                            } else {
                                                mRetriever.setDataSource(pathOfMusic);
                                                String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                                if (retrieveArtist == null) {
                                                    retrieveArtist = "<Unknown>";
                                                }
                                                handleUI.post(new UpdateUIthread(pathOfMusic, nameOfSong, retrieveArtist));
                                            }
                                        } else {
                                            mRetriever.setDataSource(pathOfMusic);
                                            String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                            if (retrieveArtist == null) {
                                                retrieveArtist = "<Unknown>";
                                            }
                                            handleUI.post(new UpdateUIthread(pathOfMusic, nameOfSong, retrieveArtist));
                                        }
                                    } catch (Exception p) {
                                    }
                                } else {
                                    // A name already listed is only added again when it looks like a generic track name
                                    try {
                                        if (nameOfSong.contains("Track") || nameOfSong.contains("track") || nameOfSong.contains("TRACK")) {
                                            mRetriever.setDataSource(pathOfMusic);
                                            String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                            if (retrieveArtist == null) {
                                                retrieveArtist = "<Unknown>";
                                            }
                                            handleUI.post(new UpdateUIthread(pathOfMusic, nameOfSong, retrieveArtist));
                                        } else {
                                            throwFolderAway();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                throwFolderAway();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static hook that lets other classes refresh the main song list views backed by customAd
     * without the activity instance.
     */
    public static void notifyCustomAdChanged() {
        customAd.notifyDataSetChanged();
    }


    /**
     * Opens the song options panel for the main-list entry at positionofSelected and rebinds its
     * buttons. The listeners read positionofSelected when they are clicked, so songOptionPosition
     * or the long-press handler must set it first. Each call replaces the previous listeners,
     * because a view keeps only one click listener.
     */
    public static void songOptionClick() {
        songLongClick.setVisibility(View.VISIBLE);
        addToFavoriteButton.setText(R.string.add_favorite);
        songTitle.setText(songs.get(positionofSelected).toString());
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDisplay.setVisibility(View.VISIBLE);
                songLongClick.setVisibility(View.GONE);
                exitlocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationDisplay.setVisibility(View.GONE);
                    }
                });
                locationView.setText(songpaths.get(positionofSelected));
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and path are copied to quarantine and saved while positionofSelected still
                // points at the chosen entry; the path and artist are then removed by index and
                // the title through customAd.
                quarantinedList.add(songs.get(positionofSelected));
                quarantinedPath.add(songpaths.get(positionofSelected));
                qAdapter.notifyDataSetChanged();
                saveQuarantined();
                songpaths.remove(positionofSelected);
                customAd.remove(songs.get(positionofSelected));
                customAd.notifyDataSetChanged();
                songArtist.remove(positionofSelected);
                songLongClick.setVisibility(View.GONE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songLongClick.setVisibility(View.GONE);
            }
        });
        addtoUpNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the path and title together, keeping the two queue lists parallel for
                // nextSong.
                upcomingSongList.add(songpaths.get(positionofSelected));
                upcomingSongListNames.add(songs.get(positionofSelected));
                upcomingSongHolder.notifyDataSetChanged();
                songLongClick.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Same panel for a favorites entry: positionofSelected then indexes favoriteSongs and
     * favoriteSongsPath instead of the main lists.
     */
    public static void songFavOptionClick() {
        songLongClick.setVisibility(View.VISIBLE);
        songTitle.setText(favoriteSongs.get(positionofSelected).toString());
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDisplay.setVisibility(View.VISIBLE);
                songLongClick.setVisibility(View.GONE);
                exitlocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationDisplay.setVisibility(View.GONE);
                    }
                });
                locationView.setText(favoriteSongsPath.get(positionofSelected));
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the favorite's title and path into quarantine and saves them before the
                // favorite is removed.
                quarantinedList.add(favoriteSongs.get(positionofSelected));
                quarantinedPath.add(favoriteSongsPath.get(positionofSelected));
                qAdapter.notifyDataSetChanged();
                saveQuarantined();
                // The path is removed by index and the title through favoriteAd. The updated
                // favorites are then saved through the activity taken from the panel view's
                // context, because saveFavorite is an instance method and this code is static.
                favoriteSongsPath.remove(positionofSelected);
                favoriteAd.remove(favoriteSongs.get(positionofSelected));
                favoriteAd.notifyDataSetChanged();
                ((MainActivity) songLongClick.getContext()).saveFavorite();
                songLongClick.setVisibility(View.GONE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songLongClick.setVisibility(View.GONE);
            }
        });
        addtoUpNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upcomingSongList.add(favoriteSongsPath.get(positionofSelected));
                upcomingSongListNames.add(favoriteSongs.get(positionofSelected));
                upcomingSongHolder.notifyDataSetChanged();
                songLongClick.setVisibility(View.GONE);
            }
        });
        // This label is what the addtofavorite case in onClick checks: "Unlike!" makes that button
        // remove the favorite at positionofSelected instead of adding one.
        addToFavoriteButton.setText("Unlike!");


    }

    /**
     * Restoring only drops the entry from the quarantine lists and saves them. The file returns to
     * the main list on the next scan, which no longer finds its path in quarantinedPath.
     */
    public static void qOptionClicked() {
        qRestore.setVisibility(View.VISIBLE);
        qRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qRestore.setVisibility(View.GONE);
                // Both entries are removed by the same index, so the name and path lists stay
                // aligned in the saved JSON.
                quarantinedList.remove(positionofSelected);
                quarantinedPath.remove(positionofSelected);
                qAdapter.notifyDataSetChanged();
                saveQuarantined();

            }
        });
    }

    /**
     * Sets the index that the option panel buttons read when they are clicked.
     */
    public static void songOptionPosition(int x) {
        positionofSelected = x;
    }

    /**
     * Fills the album art views for the file at url. The embedded picture goes into albumArt, a
     * blurred copy goes behind the art container, the side bar and the music mode view, and a
     * rounded copy goes into albumArtFull. Any exception switches to the theme image instead.
     */
    public void albumArtRetriever(String url) {
        try {
            mRetriever.setDataSource(url);
            // getEmbeddedPicture returns null for a file without a picture. art.length then
            // throws, and that exception lands in the catch below.
            art = mRetriever.getEmbeddedPicture();
            Bitmap bitmap = BitmapFactory
                    .decodeByteArray(art, 0, art.length);
            albumArt.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            Bitmap bitmapBlurred = Blurer.BlurIt(getApplication().getApplicationContext(), bitmap);
            albumArtContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
            exactSideBar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
            musicMode.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
            Bitmap bitmapEdited = Circler.getRoundedCornerBitmap(bitmap, 300);
            albumArtFull.setImageBitmap(bitmapEdited);
        } catch (Exception r) {
            // No embedded picture: fall back to the theme image
            Bitmap bitmap = BitmapFactory
                    .decodeResource(getResources(), randomMusicTheme[intBrowserTheme]);
            Bitmap bitmapBlurred = Blurer.BlurIt(getApplicationContext(), bitmap);
            exactSideBar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
            albumArt.setBackgroundResource(randomMusicTheme[intBrowserTheme]);
            albumArtContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
            musicMode.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
            albumArtFull.setImageResource(randomMusicTheme[intBrowserTheme]);
        }
    }


    /**
     * Static, so code without the activity instance can show the side music bar.
     */
    public static void showSideMusicBar() {
        sideMusicBar.setVisibility(View.VISIBLE);
    }

    /**
     * albumArtFull spins while a track plays; clearAnimation stops it. resetRotation does the same
     * before each new start.
     */
    public void startRotation() {
        albumArtFull.startAnimation(animRotate);
    }

    public void stopRotation() {
        albumArtFull.clearAnimation();
    }

    /**
     * Shows the theme picture chosen by intBrowserTheme before any song has art: sharp in albumArt
     * and albumArtFull, and blurred behind the side bar, the art container and the music mode
     * view.
     */
    public void musicThemeOnStart() {
        Bitmap bitmap = BitmapFactory
                .decodeResource(getResources(), randomMusicTheme[intBrowserTheme]);
        Bitmap bitmapBlurred = Blurer.BlurIt(getApplicationContext(), bitmap);
        exactSideBar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
        albumArt.setBackgroundResource(randomMusicTheme[intBrowserTheme]);
        albumArtContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
        musicMode.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapBlurred));
        albumArtFull.setImageResource(randomMusicTheme[intBrowserTheme]);

    }

    public void throwFolderAway(){
    }
    /**
     * Static so it can be called without an instance, but notificationManager is set only in
     * onCreate. cancel matches on both tag and id, so "Syllux" and 1444 must equal the pair used
     * when the notification is posted.
     */
    public static void cancelNotification() {
        notificationManager.cancel("Syllux", 1444);
    }

    /**
     * Stores the switch state under "kulfExclude", the key onCreate reads with true as the
     * default. commit writes synchronously before it returns.
     */
    public void saveExcludeMp4() {
        SharedPreferences.Editor editor = saverExcludeMP4.edit();
        if (excludeMP4.isChecked()) {
            editor.putBoolean("kulfExclude", true);
        } else {
            editor.putBoolean("kulfExclude", false);
        }
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Settings changed through the static setters live only in fields until this point, so
        // they are written back first.
        saveAutoColorPreference();
        saveClearCacheOnExit();
        saveLoadImages();
        saveSideBarStyle();
        saveJsControl();
        saveExcludeMp4();
        // Removes the notification posted in onCreate, using the same tag and id.
        cancelNotification();
        if (mp.isPlaying()) {
            mp.stop();
        }
        // updateSongDuration calls into mp on every tick, so it is removed from handleUI before
        // the player is released.
        handleUI.removeCallbacks(updateSongDuration);
        mp.release();
        try {
            mRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving. Yes empties the static ScreenSlidePageFragment.myList and finishes
        // the activity; No or cancelling leaves everything as it was.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle("Exit!");
        alert.setIcon(R.drawable.error_warning);
        alert.setMessage("Are you sure you want to exit ?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScreenSlidePageFragment.myList.removeAll(ScreenSlidePageFragment.myList);
                MainActivity.this.finish();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alert.create().show();
    }
    /**
     * Options panel view, found in onCreate. Several onClick cases hide it and skip their usual
     * action when it is open.
     */
    RelativeLayout optionDisplayer;

    /**
     * Slides the view down by its own height over 500 ms and sets it GONE right away; for a
     * 600-pixel view the translation runs from 0 to 600. A view whose height is 0 gets a
     * translation of zero distance.
     */
    public static void slideToBottom(View view) {
        TranslateAnimation slideOffscreen = new TranslateAnimation(0, 0, 0, view.getHeight());
        slideOffscreen.setDuration(500);
        view.startAnimation(slideOffscreen);
        view.setVisibility(View.GONE);
    }

    /**
     * The reverse of slideToBottom: the view is set VISIBLE and slides from its height back to 0
     * over 500 ms.
     */
    public static void slideToTop(View view) {
        TranslateAnimation slideOffscreen = new TranslateAnimation(0, 0, view.getHeight(), 0);
        slideOffscreen.setDuration(500);
        view.startAnimation(slideOffscreen);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Single handler for the player's buttons, chosen by view id. Several cases first check
        // optionDisplayer: if the options panel is open, the click only closes it and the button's
        // usual action is skipped.
        switch (v.getId()) {
            case R.id.next:
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                }
                // An empty library gets a toast instead of a track change; otherwise the play icon
                // switches to pause and nextSong loads the next track.
                if (songs.size() == 0) {
                    Toast.makeText(this, "No music file found", Toast.LENGTH_SHORT).show();
                } else {
                    playButton.setImageResource(R.drawable.pausecircular);
                    nextSong();

                }
                break;
            case R.id.play:
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                }
                // A playing track is paused. An empty library only gets a toast. Otherwise
                // playback starts or resumes.
                if (mp.isPlaying() == true || songs.isEmpty() == true) {
                    if (songs.isEmpty() == true) {
                        Toast.makeText(this, "No music file found!", Toast.LENGTH_SHORT).show();
                    } else {
                        playButton.setImageResource(R.drawable.playcircular);
                        sidePause.setImageResource(R.drawable.playbar);
                        mp.pause();
                        stopRotation();
                    }
                } else {
                    try {
                        // Every load names the song in the full player, so an empty name there
                        // means that no song has been loaded yet.
                        if (currentTrackfull.length() == 0) {
                            mp.reset();
                            mp.setDataSource(songpaths.get(currentsong));
                            albumArtRetriever(songpaths.get(currentsong));
                            mp.prepare();
                        }

                        // Refreshes the labels for currentsong. While fromFavorite is true, the
                        // name comes from the favorite lists.
                        nameOfSong(currentsong);

                        playButton.setImageResource(R.drawable.pausecircular);
                        sidePause.setImageResource(R.drawable.pausebars);
                        mp.start();
                        startRotation();
                        // The bar's range is the track length in milliseconds. The updater posted
                        // here moves the bar every 100 ms.
                        durationBar.setMax(mp.getDuration());
                        durationBar.setProgress(0);
                        handleUI.postDelayed(updateSongDuration, 100);
                    } catch (IOException prob) {
                        Toast.makeText(this, "Bad File!", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.previous:
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                }
                if (songs.size() == 0) {
                    Toast.makeText(this, "No music file found.", Toast.LENGTH_SHORT).show();
                } else {
                    playButton.setImageResource(R.drawable.pausecircular);
                    previousSong();
                }
                break;
            // Leaving the full player stops the spin. With the player-mode switch on, the list
            // view slides in instead; with it off, the music mode view slides away and the side
            // bar hides.
            case R.id.exitfullmusic:
                stopRotation();
                unColorTof = false;
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                }
                if (switchToPlayerMode.isChecked() == true) {

                    playerButtons.setVisibility(View.GONE);
                    MainActivity.slideToTop(ListsContainer);
                    ListsContainer.setVisibility(View.VISIBLE);
                    darkenIt.setVisibility(View.GONE);
                    listDisplay.setVisibility(View.VISIBLE);
                } else {
                    slideToBottom(musicMode);
                    sideMusicBar.setVisibility(View.GONE);
                }
                break;
            case R.id.backfromlists:
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                } else {
                    MainActivity.slideToBottom(ListsContainer);
                    playerButtons.setVisibility(View.VISIBLE);
                    darkenIt.setVisibility(View.VISIBLE);
                }
                break;
            // Toggles the options panel, hides the restore button, and shows the full option set
            // instead of the delete/quarantine view. A tap on the player buttons area then closes
            // the panel.
            case R.id.fulloption:
                qRestore.setVisibility(View.GONE);
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                } else {
                    optionDisplayer.setVisibility(View.VISIBLE);
                }
                playerButtons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionDisplayer.setVisibility(View.GONE);
                    }
                });
                deleteQuarantineView.setVisibility(View.GONE);
                optionFullView.setVisibility(View.VISIBLE);
                break;
            // Slides the lists container in and hides the player buttons and the darkening layer,
            // unless the options panel was open.
            case R.id.allsongsbutton:
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                } else {
                    playerButtons.setVisibility(View.GONE);
                    MainActivity.slideToTop(ListsContainer);
                    ListsContainer.setVisibility(View.VISIBLE);
                    darkenIt.setVisibility(View.GONE);
                }
                break;
            // The three list tabs work alike: exactly one of allDisplay, favoriteDisplayer and
            // quarantineDisplayer is shown, its button is set bold and the other two are set
            // normal.
            case R.id.showall:
                qRestore.setVisibility(View.GONE);
                allDisplay.setVisibility(View.VISIBLE);
                favoriteDisplayer.setVisibility(View.GONE);
                quarantineDisplayer.setVisibility(View.GONE);
                listTypes.setVisibility(View.GONE);
                showAllButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                showFavoritesButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                showQuarantinedButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case R.id.showfavorites:
                qRestore.setVisibility(View.GONE);
                allDisplay.setVisibility(View.GONE);
                favoriteDisplayer.setVisibility(View.VISIBLE);
                listTypes.setVisibility(View.GONE);
                quarantineDisplayer.setVisibility(View.GONE);
                showAllButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                showFavoritesButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                showQuarantinedButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case R.id.showquarantined:
                qRestore.setVisibility(View.GONE);
                allDisplay.setVisibility(View.GONE);
                favoriteDisplayer.setVisibility(View.GONE);
                quarantineDisplayer.setVisibility(View.VISIBLE);
                listTypes.setVisibility(View.GONE);
                showAllButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                showFavoritesButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                showQuarantinedButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            // Toggles the list-type picker and hides the restore button.
            case R.id.listop:
                qRestore.setVisibility(View.GONE);

                if (listTypes.getVisibility() == View.GONE) {
                    listTypes.setVisibility(View.VISIBLE);
                } else {
                    listTypes.setVisibility(View.GONE);
                }
                break;
            case R.id.sidemusicbar:
                sideMusicBar.setVisibility(View.GONE);
                unColorTof = false;
                break;
            case R.id.loveit:
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                    break;
                }
                // While fromFavorite is true, currentsong indexes the favorite lists, so the heart
                // removes that position from both favorite lists directly.
                if (fromFavorite == true) {
                    favoriteSongsPath.remove(currentsong);
                    favoriteSongs.remove(currentsong);
                    favoriteAd.notifyDataSetChanged();
                    favoriteSongsButton.setImageResource(R.drawable.love_min);
                    Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show();
                } else {
                    // From the main list, membership is decided by path. A listed path is removed
                    // by value from both favorite lists; an unlisted one is added together with
                    // its title.
                    if (favoriteSongsPath.contains(songpaths.get(currentsong).toString()) == true) {
                        favoriteSongs.remove(songs.get(currentsong).toString());
                        favoriteSongsPath.remove(songpaths.get(currentsong).toString());
                        favoriteHolder.notifyDataSetChanged();
                        favoriteAd.notifyDataSetChanged();
                        favoriteSongsButton.setImageResource(R.drawable.love_min);
                        Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show();
                    } else {
                        favoriteSongs.add(songs.get(currentsong).toString());
                        favoriteSongsPath.add(songpaths.get(currentsong).toString());
                        favoriteHolder.notifyDataSetChanged();
                        favoriteAd.notifyDataSetChanged();
                        favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                        Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after either branch, so every heart toggle is written to preferences at
                // once.
                saveFavorite();
                break;
            // Shows the path of the track at currentsong in the main list and closes the options
            // panel if it is open.
            case R.id.showpath:
                locationDisplay.setVisibility(View.VISIBLE);
                songLongClick.setVisibility(View.GONE);
                exitlocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationDisplay.setVisibility(View.GONE);
                    }
                });
                locationView.setText(songpaths.get(currentsong));
                if (optionDisplayer.getVisibility() == View.VISIBLE) {
                    optionDisplayer.setVisibility(View.GONE);
                }
                break;
            case R.id.shufflesong: {
                if (shuffleSong.isChecked()) {
                    shuffleSong.setBackgroundResource(R.drawable.shuffleselected);
                    tof = true;
                    Toast.makeText(this, "Shuffle On", Toast.LENGTH_SHORT).show();
                } else {
                    shuffleSong.setBackgroundResource(R.drawable.shuffledim);
                    Toast.makeText(this, "Shuffle Off", Toast.LENGTH_SHORT).show();
                    tof = false;
                }
                // Saved under "kulf2", the key onCreate reads to restore the toggle.
                SharedPreferences.Editor t = saverShuffle.edit();
                t.putBoolean("kulf2", tof);
                t.commit();
                break;
            }
            case R.id.repeat: {
                if (repeatSong.isChecked()) {
                    repeatSong.setBackgroundResource(R.drawable.repeatselected);
                    tof = true;
                    Toast.makeText(this, "Repeat On", Toast.LENGTH_SHORT).show();
                } else {
                    repeatSong.setBackgroundResource(R.drawable.repeatdim);
                    Toast.makeText(this, "Repeat Off", Toast.LENGTH_SHORT).show();
                    tof = false;
                }
                // Saved under "kulf3", the key onCreate reads to restore the toggle.
                SharedPreferences.Editor e = saverRepeat.edit();
                e.putBoolean("kulf3", tof);
                e.commit();
                break;
            }
            case R.id.addtofavorite:
                // The "Unlike!" label is set by songFavOptionClick, so this branch runs only for a
                // panel opened from favorites, and positionofSelected then indexes the favorite
                // lists.
                if(addToFavoriteButton.getText().equals("Unlike!")){
                    favoriteAd.remove(favoriteSongs.get(positionofSelected));
                    favoriteSongsPath.remove(positionofSelected);
                    favoriteAd.notifyDataSetChanged();
                    saveFavorite();
                    songLongClick.setVisibility(View.GONE);
                }
                else {
                    if (optionDisplayer.getVisibility() == View.VISIBLE) {
                        optionDisplayer.setVisibility(View.GONE);
                        break;
                    }
                    // Favorites are compared by path, so the same file cannot be added twice; a
                    // second copy under another path can be.
                    if(favoriteSongsPath.contains(songpaths.get(positionofSelected).toString()) == true){
                        Toast.makeText(MainActivity.this, "Your favorite already", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        favoriteSongs.add(songs.get(positionofSelected).toString());
                        favoriteSongsPath.add(songpaths.get(positionofSelected).toString());
                        favoriteHolder.notifyDataSetChanged();
                        favoriteAd.notifyDataSetChanged();
                        favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                        Toast.makeText(MainActivity.this, "Added to favorites", Toast.LENGTH_SHORT).show();
                        songLongClick.setVisibility(View.GONE);
                    }
                    saveFavorite();
                }
                break;
            // Opens the full player from the track label and starts the spin if a track is
            // playing.
            case R.id.currentsong:
                if (mp.isPlaying() == true) {
                    startRotation();
                }
                findViewById(R.id.lineabovemusic).setVisibility(View.GONE);
                musicMode.setVisibility(View.VISIBLE);
                break;
            case R.id.sidenext:
                if (songs.size() == 0) {
                    Toast.makeText(this, "No music file found", Toast.LENGTH_SHORT).show();
                } else {
                    playButton.setImageResource(R.drawable.pausecircular);
                    nextSong();

                }
                break;
            // The side bar's play/pause works like the play button. A playing track is paused;
            // otherwise a track is loaded if none is, then started. The start runs even after a
            // load failure, because it comes after the try.
            case R.id.sidepause:
                if (mp.isPlaying()) {
                    sidePause.setImageResource(R.drawable.playbar);
                    playButton.setImageResource(R.drawable.playcircular);
                    mp.pause();
                    stopRotation();
                    albumArt.clearAnimation();
                } else if (songs.isEmpty() == true) {
                    Toast.makeText(this, "No music file found.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // As in the play case, an empty name means that no song is loaded.
                        if (currentTrackfull.length() == 0) {
                            mp.reset();
                            mp.setDataSource(songpaths.get(currentsong));
                            albumArtRetriever(songpaths.get(currentsong));
                            mp.prepare();
                        }

                        nameOfSong(currentsong);
                        sidePause.setImageResource(R.drawable.pausebars);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mp.start();
                    startRotation();
                    playButton.setImageResource(R.drawable.pausecircular);
                    durationBar.setMax(mp.getDuration());
                    durationBar.setProgress(0);
                    handleUI.postDelayed(updateSongDuration, 100);
                }
                break;
            // Tapping the side bar opens the full music mode view.
            case R.id.exactsidebar:
                musicMode.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only "Google" and "Yahoo" change the engine; any other value keeps the current one and saves
     * it again. Calling it with "Other" while "Yahoo" is set stores "Yahoo".
     */
    public static void saveSearchEngine(String searchEngine) {
        if (searchEngine.equals("Google")) {
            theSearchEngine = "Google";
        } else if (searchEngine.equals("Yahoo")) {
            theSearchEngine = "Yahoo";
        }
        SharedPreferences.Editor e = saverSearchEngine.edit();
        e.putString("Kulf_Search_Engine", theSearchEngine);
        e.commit();
    }

    //Settings code
    public static void saveSettings(String settingTyper, boolean tof) {
        // Only updates the static fields; the save methods persist them, several of them from
        // onDestroy. An unknown setting name changes nothing. For Js_Control, true maps to
        // speedTof 0 and false maps to 1.
        if (settingTyper.equals("autoColor")) {
            autoColor = tof;
        }
        if (settingTyper.equals("Js_Control")) {
            if (tof == true) {
                speedTof = 0;
            }
            if (tof == false) {
                speedTof = 1;
            }
        }
        if (settingTyper.equals("loadImages")) {
            loadImages = tof;
        }
        if (settingTyper.equals("clearCacheOnExit")) {
            clearCacheOnExit = tof;
        }
        if (settingTyper.equals("suggestSearch")) {
            suggestSearch = tof;
        }
        // Copies the flag into shortcut, which saveSideBarStyle saves under
        // "Kulf_Button_Or_Swipe".
        if (settingTyper.equals("ButtonOrSwipe")) {
            if (tof == true) {
                shortcut = true;
            } else if (tof == false) {
                shortcut = false;
            }
        }
    }

    /**
     * Writes favoriteSongs and favoriteSongsPath as two JSON arrays under the keys onCreate reads.
     * Each write has its own synchronous commit.
     */
    public void saveFavorite() {
        Gson gson = new Gson();
        String json = gson.toJson(favoriteSongs);

        SharedPreferences.Editor e = saverFavorite.edit();
        e.putString("kulfFavoriteSongs", json);
        e.commit();
        gson = new Gson();
        json = gson.toJson(favoriteSongsPath);

        e = saverFavoritePath.edit();
        e.putString("kulfFavoritePath", json);
        e.commit();
    }


    /**
     * Static so the static option panel listeners can call it. It writes both quarantine arrays
     * under the keys onCreate reads; the scan skips every path stored here.
     */
    public static void saveQuarantined() {
        Gson gson = new Gson();
        String json = gson.toJson(quarantinedList);
        SharedPreferences.Editor e = saverQuarantined.edit();
        e.putString("kulfQuarantine", json);
        e.commit();
        gson = new Gson();
        json = gson.toJson(quarantinedPath);

        e = saverQuarantinedPath.edit();
        e.putString("kulfQuarantinedPath", json);
        e.commit();
    }

    /**
     * Each of these writes one static value under the key onCreate reads it from.
     * saveAutoColorPreference, saveJsControl, saveClearCacheOnExit, saveLoadImages and
     * saveSideBarStyle all run from onDestroy.
     */
    public static void saveAutoColorPreference() {
        SharedPreferences.Editor e = saverColorPrefs.edit();
        e.putBoolean("Kulf_Color_Pref", autoColor);
        e.commit();
    }

    public static void saveJsControl() {
        SharedPreferences.Editor e = saverJsPrefs.edit();
        e.putInt("Kulf_Js_Pref", speedTof);
        e.commit();
    }

    public static void saveClearCacheOnExit() {
        SharedPreferences.Editor e = saverCachePrefs.edit();
        e.putBoolean("Kulf_Cache_Pref", clearCacheOnExit);
        e.commit();
    }

    public static void saveLoadImages() {
        SharedPreferences.Editor e = saverLoadImages.edit();
        e.putBoolean("Kulf_LoadImages", loadImages);
        e.commit();
    }

    public static void saveSideBarStyle() {
        SharedPreferences.Editor e = saverButtonOrSwipe.edit();
        e.putBoolean("Kulf_Button_Or_Swipe", shortcut);
        e.commit();
    }

    /**
     * Stays 0 unless onCreate sees a VIEW intent, in which case it is set to 1.
     */
    public static int externalvsinternal = 0;

    /**
     * Plays the tapped main-list entry. fromFavorite is cleared first so next, previous and naming
     * use the main lists. The picker and lists container are hidden and the player buttons shown
     * before the player loads the file.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fromFavorite = false;
        allSongs.setVisibility(View.VISIBLE);
        sideFavorite.setVisibility(View.GONE);
        if (listTypes.getVisibility() == View.VISIBLE) {
            listTypes.setVisibility(View.GONE);
        }
        if(ListsContainer.getVisibility() == View.VISIBLE)
            MainActivity.slideToBottom(ListsContainer);
        if(playerButtons.getVisibility() == View.GONE)
            playerButtons.setVisibility(View.VISIBLE);
        // position indexes songpaths, songList and songArtist alike, because the scan appends to
        // all three together.
        try {
            mp.reset();
            mp.setDataSource(songpaths.get(position));

            albumArtRetriever(songpaths.get(position));
            mp.prepare();
            mp.start();
            resetRotation();
            startRotation();
            durationBar.setMax(mp.getDuration());
            durationBar.setProgress(0);
            handleUI.postDelayed(updateSongDuration, 100);
            // All three title labels and the artist label are set from the same index, so the
            // compact bar, the list header and the full player agree.
            currentTrack.setText(songList.getItem(position).toString());
            playingAmongList.setText(songList.getItem(position).toString());
            currentTrackfull.setText(songList.getItem(position).toString());
            songArtistfull.setText(songArtist.get(position).toString());
            // currentsong is set only after playback starts. If loading fails, it keeps the
            // previous index, and the heart check below then uses that index.
            currentsong = position;
            playButton.setImageResource(R.drawable.pausecircular);
            sidePause.setImageResource(R.drawable.pausebars);
        } catch (IOException e) {
            Log.v(getString(R.string.app_name), String.valueOf(e));
        }
        // The heart icon reflects whether this track's path is a favorite.
        if (favoriteSongsPath.contains(songpaths.get(currentsong).toString()) == true) {
            favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
        } else {
            favoriteSongsButton.setImageResource(R.drawable.love_min);
        }
    }

    /**
     * With repeat on, the track at currentsong is loaded again from whichever list fromFavorite
     * selects; otherwise nextSong picks the next track. The mp parameter is the field's player,
     * because that is the only player this listener is set on.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (fromFavorite) {
            if (repeatSong.isChecked()) {
                try {
                    mp.reset();
                    mp.setDataSource(favoriteSongsPath.get(currentsong));
                    albumArtRetriever(favoriteSongsPath.get(currentsong));
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                nextSong();
        } else {
            if (repeatSong.isChecked()) {
                try {
                    mp.reset();
                    mp.setDataSource(songpaths.get(currentsong));
                    albumArtRetriever(songpaths.get(currentsong));
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                nextSong();
        }
    }

    /**
     * Loads and starts the next track. Queued tracks come first, in the order they were added.
     * After that, a random index is used when shuffle is on, or the index after currentsong,
     * wrapping to 0, from the list that fromFavorite selects. prepare and start run once after
     * whichever branch set the data source.
     */
    public void nextSong() {
        try {
            mp.reset();
            // An empty queue means normal order, with no queue check at all.
            if (upcomingSongList.size() == 0) {
                if (fromFavorite) {
                    favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                    if (shuffleSong.isChecked()) {
                        // Any index in 0..size-1 can come up, including the current track.
                        int in = new Random().nextInt(favoriteSongsPath.size());
                        currentsong = in;
                        mp.setDataSource(favoriteSongsPath.get(in));
                        albumArtRetriever(favoriteSongsPath.get(in));
                        nameOfSong(in);
                    } else {
                        // Wraps to the first favorite: with five favorites, currentsong 4 (or 5)
                        // becomes 0, and 2 becomes 3.
                        if (currentsong == (favoriteSongsPath.size() - 1) || currentsong == favoriteSongsPath.size()) {
                            currentsong = 0;
                            mp.setDataSource(favoriteSongsPath.get(currentsong));
                            albumArtRetriever(favoriteSongsPath.get(currentsong));
                            nameOfSong(currentsong);
                        } else {
                            currentsong++;

                            mp.setDataSource(favoriteSongsPath.get(currentsong));
                            albumArtRetriever(favoriteSongsPath.get(currentsong));
                            nameOfSong(currentsong);
                        }
                    }
                } else {
                    if (shuffleSong.isChecked()) {
                        int in = new Random().nextInt(songs.size());
                        currentsong = in;
                        mp.setDataSource(songpaths.get(in));
                        albumArtRetriever(songpaths.get(in));
                        nameOfSong(in);
                    } else {
                        // Same wrap for the main list: with 10 songs, currentsong 9 goes to 0.
                        if (currentsong == (songpaths.size() - 1) || currentsong == songpaths.size()) {
                            currentsong = 0;
                            mp.setDataSource(songpaths.get(currentsong));
                            albumArtRetriever(songpaths.get(currentsong));
                        } else {
                            currentsong++;
                            mp.setDataSource(songpaths.get(currentsong));
                            albumArtRetriever(songpaths.get(currentsong));
                        }
                        nameOfSong(currentsong);
                    }
                    // Updates the heart for the new main-list track by checking its path among the
                    // favorites.
                    if (favoriteSongsPath.contains(songpaths.get(currentsong).toString()) == true) {
                        favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                    } else {
                        favoriteSongsButton.setImageResource(R.drawable.love_min);
                    }
                }
            } else {
                // Plays queue entries in turn: with two queued, the first two calls play entries 0
                // and 1, and the third call falls through to the order below. currentsong is not
                // touched here, so normal order later resumes after the last track it held.
                if(upcomingSongListCounter!=upcomingSongList.size()) {
                    mp.setDataSource(upcomingSongList.get(upcomingSongListCounter));
                    albumArtRetriever(upcomingSongList.get(upcomingSongListCounter));
                    String songNameUp = upcomingSongListNames.get(upcomingSongListCounter).toString();
                    currentTrack.setText(songNameUp);
                    playingAmongList.setText(songNameUp);
                    currentTrackfull.setText(songNameUp);
                    // albumArtRetriever has just read this file.
                    String artistUp = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    songArtistfull.setText(artistUp == null ? "<Unknown>" : artistUp);
                    upcomingSongListCounter++;
                }
                else{
                    // Once the queue is used up, the same shuffle or next-index rules apply. Here
                    // the wrap happens only at size - 1.
                    if(shuffleSong.isChecked()){
                        if(fromFavorite) {
                            favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                            int in = new Random().nextInt(favoriteSongs.size());
                            currentsong = in;
                            mp.setDataSource(favoriteSongsPath.get(in));
                            albumArtRetriever(favoriteSongsPath.get(in));
                            nameOfSong(in);
                        }
                        else{
                            int in = new Random().nextInt(songs.size());
                            currentsong = in;
                            mp.setDataSource(songpaths.get(in));
                            albumArtRetriever(songpaths.get(in));
                            nameOfSong(in);
                        }
                    }
                    else{
                        if(fromFavorite) {
                            favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                            if (currentsong == (favoriteSongs.size() - 1)) {
                                currentsong = 0;
                                mp.setDataSource(favoriteSongsPath.get(currentsong));
                                albumArtRetriever(favoriteSongsPath.get(currentsong));
                            } else {
                                currentsong++;
                                mp.setDataSource(favoriteSongsPath.get(currentsong));
                                albumArtRetriever(favoriteSongsPath.get(currentsong));
                            }
                            nameOfSong(currentsong);
                        }
                        else {
                            if (currentsong == (songpaths.size() - 1)) {
                                currentsong = 0;
                                mp.setDataSource(songpaths.get(currentsong));
                                albumArtRetriever(songpaths.get(currentsong));
                            } else {
                                currentsong++;
                                mp.setDataSource(songpaths.get(currentsong));
                                albumArtRetriever(songpaths.get(currentsong));
                            }
                            nameOfSong(currentsong);
                        }
                    }
                }
            }
            // Shared tail for every branch: prepare, start, switch the side icon to pause, reset
            // the progress bar to the new length and start the updater.
            mp.prepare();
            mp.start();
            sidePause.setImageResource(R.drawable.pausebars);
            durationBar.setMax(mp.getDuration());
            durationBar.setProgress(0);
            handleUI.postDelayed(updateSongDuration, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The spin is restarted even if loading failed, because these calls come after the catch.
        resetRotation();
        startRotation();
    }

    /**
     * Loads the track before currentsong in the list that fromFavorite selects, or a random one
     * when shuffle is on. The up-next queue is never consulted. At index 0 there is no wrap: the
     * first track is loaded again.
     */
    private void previousSong() {
        try {
            mp.reset();
            if (fromFavorite == true) {
                favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                if (shuffleSong.isChecked()) {
                    int in = new Random().nextInt(favoriteSongsPath.size());
                    currentsong = in;
                    mp.setDataSource(favoriteSongsPath.get(in));
                    albumArtRetriever(favoriteSongsPath.get(in));
                    nameOfSong(in);
                } else {
                    if (currentsong == 0) {
                        currentsong = 0;
                        mp.setDataSource(favoriteSongsPath.get(currentsong));
                        albumArtRetriever(favoriteSongsPath.get(currentsong));
                        nameOfSong(currentsong);
                    } else {
                        currentsong--;
                        mp.setDataSource(favoriteSongsPath.get(currentsong));
                        albumArtRetriever(favoriteSongsPath.get(currentsong));
                        nameOfSong(currentsong);
                    }
                }
            } else {
                if (shuffleSong.isChecked()) {
                    rand = new Random();
                    int in = rand.nextInt(songs.size());
                    currentsong = in;
                    mp.setDataSource(songpaths.get(in));
                    albumArtRetriever(songpaths.get(in));
                    nameOfSong(in);
                } else {
                    if (currentsong == 0) {
                        mp.setDataSource(songpaths.get(0));
                        albumArtRetriever(songpaths.get(0));
                        nameOfSong(0);
                    } else {
                        // The pre-decrement moves currentsong before it is used, so from index 3
                        // the track at index 2 is loaded and currentsong holds 2 for the lines
                        // after.
                        mp.setDataSource(songpaths.get(--currentsong));
                        albumArtRetriever(songpaths.get(currentsong));
                        nameOfSong(currentsong);
                    }
                }
                if (favoriteSongsPath.contains(songpaths.get(currentsong).toString()) == true) {
                    favoriteSongsButton.setImageResource(R.drawable.love_filled_min);
                } else {
                    favoriteSongsButton.setImageResource(R.drawable.love_min);
                }
            }

            mp.prepare();
            mp.start();
            sidePause.setImageResource(R.drawable.pausebars);
            durationBar.setMax(mp.getDuration());
            durationBar.setProgress(0);
            handleUI.postDelayed(updateSongDuration, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
        resetRotation();
        startRotation();
    }

    /**
     * Sets the three title labels and the artist label for indexOfSong in the list that
     * fromFavorite selects. Favorites get their artist by reading the file's tags; main-list
     * entries use the artist cached during the scan.
     */
    private void nameOfSong(int indexOfSong) {
        String namingMusic = "";
        if (fromFavorite == true) {
            namingMusic = favoriteSongs.get(indexOfSong).toString();
            String pathOfSong = favoriteSongsPath.get(indexOfSong).toString();
            // This replaces whatever file mRetriever described before, such as the one
            // albumArtRetriever just set.
            mRetriever.setDataSource(pathOfSong);
            String retrieveArtist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (retrieveArtist == null) {
                songArtistfull.setText("<Unknown>");
            } else {
                songArtistfull.setText(retrieveArtist);
            }
        } else {
            namingMusic = songs.get(indexOfSong).toString();
            songArtistfull.setText(songArtist.get(indexOfSong));
        }
        currentTrack.setText(namingMusic);
        playingAmongList.setText(namingMusic);
        currentTrackfull.setText(namingMusic);
    }

    /**
     * Reposts itself every 100 ms until onDestroy removes it from handleUI.
     */
    private Runnable updateSongDuration = new Runnable() {
        @Override
        public void run() {
            // The bar and both time labels are refreshed, and the runnable reposts itself every
            // 100 ms.
            durationBar.setProgress(mp.getCurrentPosition());
            handleUI.postDelayed(this, 100);
            TextView initial = (TextView) findViewById(R.id.initialduration);
            TextView fin = (TextView) findViewById(R.id.finalduration);
            long iMS = mp.getCurrentPosition();
            long fMS = mp.getDuration();
            // Seconds within the minute: 125000 ms gives 125 seconds minus 2 whole minutes, which
            // is 5.
            long iS = TimeUnit.MILLISECONDS.toSeconds(iMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(iMS));
            long fS = TimeUnit.MILLISECONDS.toSeconds(fMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fMS));
            // Values 0 to 9 get a leading zero, so 125000 ms shows "2 : 05" and 83000 ms shows "1
            // : 23".
            if (iS <= 9) {
                initial.setText(String.format("%d : 0%d", TimeUnit.MILLISECONDS.toMinutes(iMS), TimeUnit.MILLISECONDS.toSeconds(iMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(iMS))));
            } else {
                initial.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes(iMS), TimeUnit.MILLISECONDS.toSeconds(iMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(iMS))));
            }
            if (fS <= 9) {
                fin.setText(String.format("%d : 0%d", TimeUnit.MILLISECONDS.toMinutes(fMS), TimeUnit.MILLISECONDS.toSeconds(fMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fMS))));
            } else {
                fin.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes(fMS), TimeUnit.MILLISECONDS.toSeconds(fMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fMS))));
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The updater's own setProgress calls report fromUser as
        // false, so they never cause a seek.
        if (fromUser && mp != null) {
            seekBar.setProgress(progress);
            mp.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void resetRotation() {
        albumArtFull.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Carries one scan result from the worker thread to the main thread through handleUI, so the
     * song lists are appended to and the views updated on the main thread.
     */
    class UpdateUIthread implements Runnable {
        String path;
        String songnm;
        String sArtist;
        Context context;

        UpdateUIthread(String songpath, String songname, String songArtist) {
            path = songpath;
            songnm = songname;
            sArtist = songArtist;
        }

        @Override
        public void run() {
            // The end-of-scan marker is matched by reference, not by content. It matches because
            // updatePlaylist posts the literal "End", and Java interns identical string literals.
            // A path read from disk never takes this branch, even if its text were "End".
            if (path == "End") {
                Thread.currentThread().interrupt();
                currentTrack.setText("Ready to play!");
            } else {
                // Appended in the same order to all three lists, which keeps songpaths, songs and
                // songArtist aligned by index.
                songpaths.add(path);
                songs.add(songnm);
                songArtist.add(sArtist);
                // The adapter is set again and notified for each file, so the list grows while the
                // scan runs.
                allSongs.setAdapter(customAd);
                customAd.notifyDataSetChanged();


                currentTrack.setText("Scanning, please wait...");
            }
        }
    }

    /**
     * doInBackground runs updatePlaylist off the main thread. Every list and view change it causes
     * arrives later through handleUI posts. The result is always null, and no progress or
     * completion step is overridden.
     */
    class ScanForSongFiles extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            updatePlaylist();
            return null;
        }
    }

    /**
     * Serves the pager's 200 pages. Each request builds a new ScreenSlidePageFragment, and the
     * override of notifyDataSetChanged records the current page before the usual refresh.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> mFragments;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<>();
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public Fragment getItem(int position) {
            // The position is not used: every page gets a new, identical fragment.
            return new ScreenSlidePageFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void notifyDataSetChanged() {
            // The current page is stored in ScreenSlidePageFragment.itemCounter before the pager
            // refreshes.
            ScreenSlidePageFragment.itemCounter = mPager.getCurrentItem();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }


    /**
     * Lists regular files, not subfolders, in Syllux/Downloads/Picture on external storage and
     * appends their names to dPictureList on the worker thread. A missing folder gives a null
     * listing and adds nothing. Names are appended without clearing, so each run adds every name
     * again.
     */
    public static class ScanDPictures extends AsyncTask<String, Float, String> {
        Context cont;

        @Override
        protected String doInBackground(String... params) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Syllux" + File.separator + "Downloads" + File.separator + "Picture");
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File child : childFiles) {
                    if (child.isFile()) {
                        dPictureList.add(child.getName());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same listing for Syllux/Downloads/Music, appended to dMusicList.
     */
    public static class ScanDMusic extends AsyncTask<String, Float, String> {
        @Override
        protected String doInBackground(String... params) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Syllux" + File.separator + "Downloads" + File.separator + "Music");
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File child : childFiles) {
                    if (child.isFile()) {
                        dMusicList.add(child.getName());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same listing for Syllux/Downloads/Video, appended to dVideoList.
     */
    public static class ScanDVideo extends AsyncTask<String, Float, String> {
        @Override
        protected String doInBackground(String... params) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Syllux" + File.separator + "Downloads" + File.separator + "Video");
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File child : childFiles) {
                    if (child.isFile()) {
                        dVideoList.add(child.getName());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same listing for Syllux/Downloads/Other, appended to dOtherList, with the running list size
     * logged after each name.
     */
    public static class ScanDOther extends AsyncTask<String, Float, String> {
        @Override
        protected String doInBackground(String... params) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Syllux" + File.separator + "Downloads" + File.separator + "Other");
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File child : childFiles) {
                    if (child.isFile()) {
                        dOtherList.add(child.getName());

                        Log.e("here?size", dOtherList.size() + "");
                    }
                }

            }
            return null;
        }
    }

}
