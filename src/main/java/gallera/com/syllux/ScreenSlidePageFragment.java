package gallera.com.syllux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of MainActivity's pager: a WebView that opens links inside itself. The page in view
 * takes the URL bar's addresses and searches.
 */
public class ScreenSlidePageFragment extends Fragment implements
    TextView.OnEditorActionListener, DownloadListener, View.OnClickListener {
  public static List<String> myList = new ArrayList<>();
  public static int itemCounter;
  /**
   * The last page's web view. OnSwipeTouchListener takes its width as the screen's.
   */
  public static View meter;
  private static String externalUrl;
  WebView page;

  /**
   * The next page made loads url instead of the search engine's home page.
   */
  public static void startFromExternal(String url) {
    externalUrl = url;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
    page = (WebView) root.findViewById(R.id.webpage);
    page.setWebViewClient(new WebViewClient());
    WebSettings settings = page.getSettings();
    settings.setLoadsImagesAutomatically(MainActivity.loadImages);
    // speedTof 0 is JavaScript on, 1 is off.
    settings.setJavaScriptEnabled(MainActivity.speedTof == 0);
    page.setDownloadListener(this);
    // A swipe from the left edge opens the side music bar.
    page.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
      @Override
      public void onSwipeRight() {
        MainActivity.showSideMusicBar();
      }
    });
    meter = page;
    root.findViewById(R.id.downloads).setOnClickListener(this);
    root.findViewById(R.id.about).setOnClickListener(this);
    if (externalUrl != null) {
      page.loadUrl(externalUrl);
      externalUrl = null;
    } else if (MainActivity.theSearchEngine.equals("Yahoo")) {
      page.loadUrl("https://search.yahoo.com/");
    } else {
      page.loadUrl("https://www.google.com/");
    }
    return root;
  }

  /**
   * The pager marks the page in view, which then takes the URL bar's Go.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      MainActivity.enterUrl.setOnEditorActionListener(this);
    }
  }

  /**
   * An address loads as it is, with http:// in front when it has no scheme; other words are
   * searched with the chosen engine.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId != EditorInfo.IME_ACTION_GO && (event == null
        || event.getKeyCode() != KeyEvent.KEYCODE_ENTER
        || event.getAction() != KeyEvent.ACTION_DOWN)) {
      return false;
    }
    String text = v.getText().toString().trim();
    if (Patterns.WEB_URL.matcher(text).matches()) {
      page.loadUrl(text.contains("://") ? text : "http://" + text);
    } else if (MainActivity.theSearchEngine.equals("Yahoo")) {
      page.loadUrl("https://search.yahoo.com/search?p=" + Uri.encode(text));
    } else {
      page.loadUrl("https://www.google.com/search?q=" + Uri.encode(text));
    }
    return true;
  }

  /**
   * A link that comes while a download runs waits in the queue.
   */
  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition,
      String mimetype, long contentLength) {
    String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
    if (DownloadZoneView.flagDownloading) {
      DownloadZoneView.queueList.add(url);
      DownloadZoneView.queueNames.add(name);
    } else {
      DownloadZoneView.DownloadFromURL.setFileName(name);
      new DownloadZoneView.DownloadFromURL(getActivity()).execute(url);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.downloads) {
      startActivity(new Intent(getActivity(), DownloadZoneView.class));
    } else {
      startActivity(new Intent(getActivity(), Aboutus.class));
    }
  }

  @Override
  public void onDestroy() {
    if (MainActivity.clearCacheOnExit) {
      page.clearCache(true);
    }
    super.onDestroy();
  }

}
