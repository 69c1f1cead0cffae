/*
 * Shows the files saved under the external storage folder Syllux/Downloads, sorted into picture,
 * music, video and other lists, and holds the download task that saves files into those folders.
 * Tapping a category tile hides the category panel and starts a background scan of that folder.
 * The scan posts each file name through a main-thread Handler to a runnable, which adds the name
 * to a static list backing the category's ListView; a final "END" post hides the wait panel.
 * Tapping a list row opens the file with ACTION_VIEW. DownloadFromURL streams a URL into the
 * folder picked from the static FileName's extension, pushes percentages to the static progress
 * views, and when it finishes starts the next entry of the static queueList/queueNames pair.
 */
package gallera.com.syllux;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DownloadZoneView extends FragmentActivity implements View.OnClickListener{



	ImageView exitDownloadActivity;
	LinearLayout downloadView;
	RelativeLayout pictureDownloads;
	RelativeLayout musicDownloads;
	RelativeLayout videoDownloads;
	RelativeLayout otherDownloads;
	LinearLayout downloadCategory;
	LinearLayout downloadedListIndicator;
	ListView downloadedPictureView;
	ListView downloadedMusicView;
	ListView downloadedOtherView;
	ListView downloadedVideoView;

    public ImageView exitFldr;
	ImageView exitListActivity;

	TextView downloadActivityIndicator;
	TextView downloadListIndicator;
	TextView waitScreen;

	File sylluxDownloadDirectory;

	public ImageView downloadingActivity;
	ArrayAdapter<String> downloaded_picturesHolder;
	ArrayAdapter<String> downloaded_musicHolder;
	ArrayAdapter<String> downloaded_videoHolder;
	ArrayAdapter<String> downloaded_otherHolder;

	public Thread picThread;
	public Thread musicThread;
	public Thread videoThread;
	public Thread otherThread;

    RelativeLayout waitContainer;
    /**
     * Set to true by a download's onPreExecute; cleared when the queue is empty after a download
     * or when a download is cancelled. onCreate reads it to decide whether the ongoing-download
     * panel is shown.
     */
    public static boolean flagDownloading;
    /**
     * Set in onCreate; the download task writes the current name and percentage to this activity's
     * views only while it is true.
     */
    public static boolean flagUserHere;

    /**
     * Static lists back the four adapters and outlive any one activity instance, so names from
     * earlier scans stay in them; each Update runnable checks contains before adding, so a rescan
     * adds no duplicates.
     */
    public static List<String> dPictureList = new ArrayList<>();
    public static List<String> dMusicList = new ArrayList<>();
    public static List<String> dVideoList = new ArrayList<>();
    public static List<String> dOtherList = new ArrayList<>();

    /**
     * Static so the static DownloadFromURL can reach the views of whichever instance last ran
     * onCreate, which assigns them.
     */
    public static ProgressBar pBar;
    public static TextView pBar_perc;
    public static RelativeLayout onGoingDownload;
    public static TextView current_download_Indicator;

    /**
     * Name the next download is saved under; setFileName writes it, and onPreExecute and
     * doInBackground read it, so it must be set before execute is called.
     */
    public static String FileName;
    static Random random = new Random();

    /**
     * Parallel lists: the URL at index i of queueList is saved under the name at index i of
     * queueNames. onPostExecute takes and removes index 0 of both together, so they must always
     * grow and shrink in step.
     */
    public static ArrayList<String> queueList = new ArrayList<>();
    public static ArrayList<String> queueNames = new ArrayList<>();

    /**
     * Created in onCreate on the main thread, so runnables posted to them from background threads
     * run on the UI thread, where views may be changed.
     */
    static Handler  handleIt ;
    static Handler  handleItStatic ;


    RelativeLayout dlistContainer;
    Context context;

    PagerAdapter dPagerAdapter;
    ViewPager downloadPager;
    private static final int NUM_Download_PAGES = 200;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_view);

		downloadView = (LinearLayout)findViewById(R.id.downloadview);
        // Base folder; each row click appends the category subfolder and the row's name to rebuild
        // the full path of the file.
        sylluxDownloadDirectory = new File(Environment.getExternalStorageDirectory()+ File.separator + "Syllux"+File.separator +"Downloads");

		// The adapters wrap the static lists themselves, so a name added to a list shows up after
		// notifyDataSetChanged without building a new adapter.
		downloaded_picturesHolder = new ArrayAdapter<>(this,R.layout.item_picture,R.id.item_pic,dPictureList);
		downloaded_videoHolder = new ArrayAdapter<>(this,R.layout.item_video,R.id.item_vid,dVideoList);
		downloaded_musicHolder = new ArrayAdapter<>(this,R.layout.item_music,R.id.item_musi, dMusicList);
		downloaded_otherHolder = new ArrayAdapter<>(this,R.layout.item_other,R.id.item_oth,dOtherList);


		pictureDownloads = (RelativeLayout) findViewById(R.id.downloaded_pics);
		musicDownloads = (RelativeLayout) findViewById(R.id.downloaded_music);
		videoDownloads = (RelativeLayout)findViewById(R.id.downloaded_video);
		otherDownloads = (RelativeLayout)findViewById(R.id.downloaded_other);
        dlistContainer = (RelativeLayout)findViewById(R.id.download_list_container);
        downloadingActivity = (ImageView) findViewById(R.id.downloading_activity);
        downloadingActivity.setOnClickListener(this);
		pictureDownloads.setOnClickListener(this);
		musicDownloads.setOnClickListener(this);
		videoDownloads.setOnClickListener(this);
		otherDownloads.setOnClickListener(this);
		
		downloadActivityIndicator = (TextView)findViewById(R.id.download_activity_indicator);
		downloadListIndicator = (TextView)findViewById(R.id.list_activity_indicator);
		
		exitDownloadActivity = (ImageView)findViewById(R.id.exit_download_activity);
		exitListActivity = (ImageView)findViewById(R.id.exit_list_activity);
		exitListActivity.setOnClickListener(this);

		exitDownloadActivity.setOnClickListener(this);
		

        waitContainer = (RelativeLayout)findViewById(R.id.wait_container);
		pBar = (ProgressBar)findViewById(R.id.progressBar2);
		downloadedPictureView = (ListView)findViewById(R.id.picture_lv);
		downloadedMusicView = (ListView)findViewById(R.id.music_lv);
		downloadedVideoView = (ListView)findViewById(R.id.video_lv);
		downloadedOtherView = (ListView)findViewById(R.id.other_lv);

		downloadedPictureView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dPictureList, the adapter's backing list, so it maps to the
				// name shown in the tapped row; e.g. row 2 opens Picture/<third name in the list>.
				File file = new File(sylluxDownloadDirectory+File.separator+"Picture"+File.separator+dPictureList.get(position));

				Intent imageIntent = new Intent();
				imageIntent.setAction(android.content.Intent.ACTION_VIEW);
				imageIntent.setDataAndType(Uri.fromFile(file), "image/*");
				imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(imageIntent);
                downloaded_picturesHolder.notifyDataSetChanged();

			}
		});

		downloadedMusicView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(sylluxDownloadDirectory+File.separator+"Music"+File.separator+dMusicList.get(position));
				Intent musicIntent = new Intent();

				musicIntent.setAction(Intent.ACTION_VIEW);
				musicIntent.setDataAndType(Uri.fromFile(file),"audio/*");
				musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(musicIntent);
			}
		});

		downloadedVideoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(sylluxDownloadDirectory+File.separator+"Video"+File.separator+dVideoList.get(position));
				Intent videoIntent = new Intent();
				videoIntent.setAction(Intent.ACTION_VIEW);
				videoIntent.setDataAndType(Uri.fromFile(file),"video/*");
				videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(videoIntent);
			}
		});

		downloadedOtherView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(sylluxDownloadDirectory+File.separator+"Other"+File.separator+dOtherList.get(position));
				Intent otherIntent = new Intent();

				otherIntent.setAction(android.content.Intent.ACTION_VIEW);
				Uri path = Uri.fromFile(file);
				// Only .pdf and .ppt suffixes in all-lower or all-upper case get a MIME type; e.g.
				// "notes.Pdf" matches neither branch and shows the failure toast.
				if(path.getPath().endsWith(".pdf") ||path.getPath().endsWith(".PDF"))
				{
					otherIntent.setDataAndType(path,"application/pdf");
					otherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(otherIntent);
				}
				else if(path.getPath().endsWith(".ppt")||path.getPath().endsWith(".PPT"))
				{

					otherIntent.setDataAndType(path,"application/vnd.ms-powerpoint");
					otherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(otherIntent);
				}
				else
				{
					Toast.makeText(DownloadZoneView.this, "Failed to open the file!", Toast.LENGTH_LONG).show();
				}

			}
		});

		downloadedPictureView.setAdapter(downloaded_picturesHolder);
		downloadedMusicView.setAdapter(downloaded_musicHolder);
		downloadedVideoView.setAdapter(downloaded_videoHolder);
		downloadedOtherView.setAdapter(downloaded_otherHolder);
        onGoingDownload = (RelativeLayout)findViewById(R.id.ongoing_download);
        pBar_perc = (TextView)findViewById(R.id.progress_perc);
        current_download_Indicator = (TextView)findViewById(R.id.current_download_indicator);
        // Shows the panel when a download started before this instance was created, so the new
        // views pick up the running transfer.
        if(flagDownloading)
            onGoingDownload.setVisibility(View.VISIBLE);
        else
            onGoingDownload.setVisibility(View.GONE);

            flagUserHere = true;
            // Both handlers are replaced on every onCreate, binding later posts to the main looper
            // of the newest instance.
            handleIt = new Handler();
            handleItStatic = new Handler();

        banner = (Banner) findViewById(R.id.banner);
        // All listener callbacks are empty, so the banner loads and shows with no reaction from
        // the activity to its events.
        banner.setListener(new BannerListener() {
            @Override
            public void onBannerLoaded(View view) {
            }

            @Override
            public void onBannerError(View view, Exception e) {
            }

            @Override
            public void onBannerClicked(View view) {
            }

            @Override
            public void onBannerClosed(View view) {
            }

            @Override
            public void onBannerFinished() {
            }

            @Override
            public void onNoFill(View view) {
            }
        });
        // The inventory hash is set before load, which requests the ad for that hash.
        banner.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
        banner.load();

    }

    Banner banner;

    /**
     * Runs on the UI thread via handleIt. Each name adds itself if absent, refreshes the adapter,
     * labels the list "Picture", keeps the wait panel visible and shows only the picture list.
     * Because the Handler runs posts in order, the "END" post arrives after every name and hides
     * the wait panel only once all names are shown.
     */
    class UpdatePicturesUIthread implements Runnable {

		String Name;

		UpdatePicturesUIthread(String nameIn) {
			this.Name = nameIn;
		}

		public void run() {
			// "END" marks the end of the scan
			if (this.Name == "END") {

				Thread.currentThread().interrupt();
				waitContainer.setVisibility(View.GONE);

			}
			else {
				if (!dPictureList.contains(this.Name))
					dPictureList.add(this.Name);
				downloaded_picturesHolder.notifyDataSetChanged();

				downloadListIndicator.setText("Picture");

				waitContainer.setVisibility(View.VISIBLE);

				downloadedPictureView.setVisibility(View.VISIBLE);
				downloadedMusicView.setVisibility(View.GONE);
				downloadedVideoView.setVisibility(View.GONE);
				downloadedOtherView.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Same scheme as the picture runnable, applied to dMusicList and the music list.
	 */
	class UpdateMusicUIthread implements Runnable {
		String Name;

		UpdateMusicUIthread(String nameIn) {
			this.Name = nameIn;
		}

		public void run() {
			if (this.Name == "END") {
				Thread.currentThread().interrupt();
				waitContainer.setVisibility(View.GONE);
			}
			else {
				if (!dMusicList.contains(this.Name))
					dMusicList.add(this.Name);
				downloaded_musicHolder.notifyDataSetChanged();
				downloadListIndicator.setText("Music");

				waitContainer.setVisibility(View.VISIBLE);

				downloadedPictureView.setVisibility(View.GONE);
				downloadedMusicView.setVisibility(View.VISIBLE);
				downloadedVideoView.setVisibility(View.GONE);
				downloadedOtherView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same scheme as the picture runnable, applied to dVideoList and the video list.
	 */
	class UpdateVideoUIthread implements Runnable {
		String Name;

		UpdateVideoUIthread(String nameIn) {
			this.Name = nameIn;
		}

		public void run() {
			if (this.Name == "END") {
				Thread.currentThread().interrupt();
				waitContainer.setVisibility(View.GONE);

			}
			else {
				if (!dVideoList.contains(this.Name))
					dVideoList.add(this.Name);
				downloaded_videoHolder.notifyDataSetChanged();
				downloadListIndicator.setText("Video");

				waitContainer.setVisibility(View.VISIBLE);

				downloadedPictureView.setVisibility(View.GONE);
				downloadedMusicView.setVisibility(View.GONE);
				downloadedVideoView.setVisibility(View.VISIBLE);
				downloadedOtherView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same scheme as the picture runnable, applied to dOtherList and the other list.
	 */
	class UpdateOtherUIthread implements Runnable {
		String Name;

		UpdateOtherUIthread(String nameIn) {
			this.Name = nameIn;
		}

		public void run() {
			if (this.Name == "END") {
				Thread.currentThread().interrupt();
				waitContainer.setVisibility(View.GONE);

			}
			else {
				if (!dOtherList.contains(this.Name))
					dOtherList.add(this.Name);
				downloaded_otherHolder.notifyDataSetChanged();
				downloadListIndicator.setText("Other");

				waitContainer.setVisibility(View.VISIBLE);

				downloadedPictureView.setVisibility(View.GONE);
				downloadedMusicView.setVisibility(View.GONE);
				downloadedVideoView.setVisibility(View.GONE);
				downloadedOtherView.setVisibility(View.VISIBLE);

			}
		}
	}

    /**
     * Called from onPreExecute on the main thread; writes the file name to the static indicator
     * and reveals the ongoing-download panel.
     */
    public static void nowDownloadingIndic(String name)
    {
        current_download_Indicator.setText(name);
        onGoingDownload.setVisibility(View.VISIBLE);
    }

/**
 * Static so the static download task can create it; posted through handleItStatic so the
 * percentage text changes on the UI thread.
 */
public static class UpdatePercUIthread implements Runnable {

    int percentage;

    UpdatePercUIthread(int percentIn) {
        this.percentage = percentIn;
    }

    public void run() {
           pBar_perc.setText(percentage+"%");
    }
}

	/**
	 * The list indicator and exitFldr are shown or hidden together from the one flag.
	 */
	public void shListIndicator(boolean show)
	{
		if(show)
		downloadedListIndicator.setVisibility(View.VISIBLE);
        else
		downloadedListIndicator.setVisibility(View.GONE);

        if(show)
        {
            exitFldr.setVisibility(View.VISIBLE);
        }
        else
            exitFldr.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.downloaded_pics:
				scanDownloadDir("isPicture");
                // The current thread is the one running this click handler, so the check holds and
                // the wait panel appears at once, before the first scanned name is posted.
                if(Thread.currentThread().isAlive())
				waitContainer.setVisibility(View.VISIBLE);
				break;

			case R.id.downloaded_music:
				scanDownloadDir("isMusic");
				break;
			case R.id.downloaded_other:
				scanDownloadDir("isOther");
				break;
			case R.id.downloaded_video:
				scanDownloadDir("isVideo");
				break;
			case R.id.exit_download_activity:
				// When the category panel is hidden, a list is on screen, so this button first
				// returns to the panel; only a press while the panel is visible closes the
				// activity.
				if(downloadView.getVisibility() == View.GONE)
					downloadView.setVisibility(View.VISIBLE);
                else
                finish();
				break;

			case R.id.exit_list_activity:
				// This button only brings the category panel back; it never closes the activity.
				if(downloadView.getVisibility() == View.GONE)
					downloadView.setVisibility(View.VISIBLE);
				break;


		}
		
	}

	/**
	 * Maps the category key to its scan task and list; e.g. "isVideo" hides the category panel,
	 * starts ScanDVideo and makes the video list visible while its names are still arriving.
	 */
	public void scanDownloadDir(String isActivity)
	{
		downloadView.setVisibility(View.GONE);
		if(isActivity!= null && isActivity.equals("isPicture"))
		{
			new ScanDPictures().execute();
			downloadedPictureView.setVisibility(View.VISIBLE);
		

		}
		else if (isActivity.equals("isMusic"))
		{
			new ScanDMusic().execute();
			downloadedMusicView.setVisibility(View.VISIBLE);
		
		}
		else if (isActivity.equals("isVideo"))
		{
			new ScanDVideo().execute();
			downloadedVideoView.setVisibility(View.VISIBLE);
			
		}
		else if(isActivity.equals("isOther"))
		{
			new ScanDOther().execute();
			downloadedOtherView.setVisibility(View.VISIBLE);
		
		}
	}

	public class ScanDPictures extends AsyncTask<String, Float, String> {
        Context cont;


		/**
		 * listFiles returns null when the folder is missing or unreadable; then no names are
		 * posted and only "END" goes out, which hides the wait panel. Subfolders are skipped by
		 * the isFile check.
		 */
		protected String doInBackground(String... f_url) {
			File pictureDir = new File(Environment.getExternalStorageDirectory()+File.separator + "Syllux"+File.separator +"Downloads"+File.separator+"Picture");
			File[] picturesDir = pictureDir.listFiles();
			if(picturesDir != null && picturesDir.length > 0)
			{
				for(File picture:picturesDir)
				{
					if(picture.isFile())
					{
						handleIt.post( new UpdatePicturesUIthread(picture.getName()));
					}
				}
			}
			handleIt.post( new UpdatePicturesUIthread("END"));
			return null;
		}
	}
	public class ScanDMusic extends AsyncTask<String, Float, String> {

		/**
		 * Same walk as the picture scan over Downloads/Music, posting music runnables.
		 */
		protected String doInBackground(String... f_url) {
			File musicDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "Syllux"+File.separator +"Downloads"+File.separator+"Music");
			File[] musicsDir = musicDir.listFiles();
			if(musicsDir != null && musicsDir.length > 0)
			{
				for(File music:musicsDir)
				{
					if(music.isFile())
					{
						handleIt.post(new UpdateMusicUIthread(music.getName()));
					}
				}
                
			}
			handleIt.post( new UpdateMusicUIthread("END"));
			return null;
		}

	}

    public class ScanDVideo extends AsyncTask<String, Float, String> {

		/**
		 * Same walk as the picture scan over Downloads/Video, posting video runnables.
		 */
		protected String doInBackground(String... f_url) {
			File videoDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "Syllux"+File.separator +"Downloads"+File.separator+"Video");
			File[] videos = videoDir.listFiles();
			if(videos != null && videos.length > 0)
			{
				for(File vid:videos)
				{
					if(vid.isFile())
					{
						handleIt.post(new UpdateVideoUIthread(vid.getName()));
					}
				}


			}
			handleIt.post(new UpdateVideoUIthread("END"));

			return null;
		}

	}

    public class ScanDOther extends AsyncTask<String, Float, String> {

		/**
		 * Same walk as the picture scan over Downloads/Other, posting other runnables.
		 */
		protected String doInBackground(String... f_url) {
			File otherDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "Syllux"+File.separator +"Downloads"+File.separator+"Other");
			File[] others = otherDir.listFiles();
			if(others != null && others.length > 0)
			{
				for(File oth:others)
				{
					if(oth.isFile())
					{
						handleIt.post(new UpdateOtherUIthread(oth.getName()));
					}
				}


			}
			handleIt.post(new UpdateOtherUIthread("END"));
			return null;
		}

	}


    /**
     * Downloads one URL per execute. The URL goes in as the first argument and the file is saved
     * under the static FileName. On success the task returns that URL; on any exception it returns
     * null. When it finishes it starts the next queued download.
     */
    public static class DownloadFromURL extends AsyncTask<String, Integer, String> {

        Context cxt;
       public static final int progressType = 0;
        int count;

       public long total;
        public int fileLength;

        public ProgressBar pBar2;
        private ProgressDialog progressDialog;

        DownloadFromURL(Context cIn)
        {
            this.cxt = cIn;
        }

        /**
         * E.g. "photo.bin" has extension "bin", so it becomes "photo.bin" plus two random numbers
         * below 100, then ".jpg", such as "photo.bin4217.jpg". A name with no dot gives lastIndex
         * -1, so the whole name is compared with "bin".
         */
        public static void setFileName(String fName)
        {
            FileName = fName;

            int lastIndex= FileName.lastIndexOf(".");

            if(FileName.substring(lastIndex+1).equalsIgnoreCase("bin"))
            {
                FileName = FileName +String.format("%s%s",random.nextInt(100),random.nextInt(100))+".jpg";
            }

            // Built from the original fName, so this replaces any result of the bin step; e.g.
            // "img.jpg?w=200" becomes "img.jpg?w=200.jpg".
            if(fName.contains(".jpg")&& !fName.endsWith(".jpg"))
                FileName = fName.concat(".jpg");
        }


        @Override
        protected String doInBackground(String... f_url) {

            try {
                // connect is used only to read the content length; url.openStream opens a separate
                // stream for the body.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length


                fileLength = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream fileOutputStream;
                // Creates every category folder before the output file is opened; folders that
                // already exist are left as they are.
                for (String folder : new String[]{"Picture", "Music", "Video", "Other", "Offline Pages"})
                    new File(Environment.getExternalStorageDirectory(), "Syllux/Downloads/" + folder).mkdirs();

                // Routing is by case-sensitive suffix lists checked in order; e.g. "song.MP3" goes
                // to Music, while "clip.Mkv" matches no list and goes to Other.
                if(FileName.endsWith(".html") ||FileName.endsWith(".htm")||FileName.endsWith(".aspx"))
                {
                    fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/Syllux/Downloads/Offline Pages/"+FileName);
                }
                else
                {
                    if(FileName.endsWith(".JPG")||FileName.endsWith(".jpg")||FileName.endsWith(".png")||FileName.endsWith(".PNG")||FileName.endsWith(".JPEG")||FileName.endsWith(".jpeg"))
                        fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/Syllux/Downloads/Picture/"+FileName);
                    else
                    if(FileName.endsWith(".mp3")||FileName.endsWith(".m4a")||FileName.endsWith(".MP3"))
                        fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/Syllux/Downloads/Music/"+FileName);
                    else
                    if(FileName.endsWith(".mp4")||FileName.endsWith(".MP4")||FileName.endsWith(".mkv")||FileName.endsWith(".avi")||FileName.endsWith(".MP4"))
                        fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/Syllux/Downloads/Video/"+FileName);
                    else
                        fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/Syllux/Downloads/Other/"+FileName);
                }

                // Each read fills up to 4096 bytes and returns the count actually read, or -1 at
                // end of stream, which ends the loop.
                byte data[] = new byte[4096];

                 total = 0;

                while ((count = input.read(data)) != -1) {

                    // total is a long, so total * 100 does not overflow int for large files; e.g.
                    // 2048 of 8192 bytes gives 204800 / 8192 = 25 percent.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    // A server that sends no length gets no percentage.
                    if(fileLength > 0)
                    publishProgress((int)(total * 100 / fileLength));

                    // Only while a download is flagged and the user is on this screen does the
                    // percentage text get updated, through the static handler.
                    if(fileLength > 0&&DownloadZoneView.flagDownloading&&DownloadZoneView.flagUserHere) {
                        handleItStatic.post(new UpdatePercUIthread((int) (total * 100 / fileLength)));
                    }

                    fileOutputStream.write(data, 0, count);

                    // The chunk just read is written before cancellation is checked, so the
                    // partial file keeps every byte read so far.
                    if(isCancelled())
                    {
                        Toast.makeText(this.cxt, "Download Cancelled!", Toast.LENGTH_LONG).show();
                        flagDownloading = false;
                        break;
                    }

                }

                // flushing output
                fileOutputStream.flush();

                // closing streams
                fileOutputStream.close();
                input.close();
                // Also reached after a cancel break; AsyncTask then delivers this result to
                // onCancelled instead of onPostExecute.
                return f_url[0];

            }catch (Exception e)
            {
                // Any failure (bad URL, connection, file creation or write) is logged and falls
                // through to return null, which onPostExecute reports as failed.
                Log.e("Error: ", String.valueOf(e));
            }

            return null;

        }

        /**
         * AsyncTask runs this on the thread that called execute, before doInBackground, so
         * FileName must already hold this download's name.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Toast.makeText(this.cxt, "Downloading...", Toast.LENGTH_LONG).show();
            DownloadZoneView.flagDownloading = true;
            if (DownloadZoneView.flagUserHere)
                nowDownloadingIndic(FileName);
        }

        /**
         * Runs on the UI thread for each publishProgress value; the null check covers the case
         * where no activity has set pBar.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            super.onProgressUpdate(progress);

            if(DownloadZoneView.pBar != null) {
                DownloadZoneView.pBar.setProgress(progress[0]);
                DownloadZoneView.pBar.setMax(100);
                DownloadZoneView.pBar.setIndeterminate(false);
                DownloadZoneView.pBar.incrementProgressBy(1);
            }

        }


        /**
         * A cancelled task gets this call instead of onPostExecute, so the queue is not advanced
         * and the downloading flag is cleared here.
         */
        @Override
        protected void onCancelled(String Str)
        {
            super.onCancelled(Str);
            if(DownloadZoneView.pBar != null)
            DownloadZoneView.pBar.invalidate();
            DownloadZoneView.flagDownloading = false;
            Toast.makeText(this.cxt, "Download Cancelled!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {

            super.onPostExecute(file_url);

            if(DownloadZoneView.pBar != null)
            DownloadZoneView.pBar.invalidate();

            // file_url is null when the download broke off; a length the server did not send is -1.
            if(file_url != null && (fileLength < 0 || total ==fileLength))
            {
                Toast.makeText(this.cxt, "Download Successful!", Toast.LENGTH_LONG).show();
            }
            else
            Toast.makeText(this.cxt, "Download Failed!", Toast.LENGTH_LONG).show();

            // start the next queued download, if any
            if(DownloadZoneView.queueList.size()>0)
            {
                // setFileName must run before execute, because execute calls onPreExecute right
                // away and it reads FileName; the URL string is passed before index 0 is removed,
                // so the removals do not affect this download.
                setFileName(DownloadZoneView.queueNames.get(0));
                new DownloadFromURL(cxt).execute(DownloadZoneView.queueList.get(0));
                DownloadZoneView.queueList.remove(0);
                DownloadZoneView.queueNames.remove(0);
            }
            else
            DownloadZoneView.flagDownloading = false;


        }

    }
}
