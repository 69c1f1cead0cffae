/*
 * Shows an about screen whose background is the theme image picked from MainActivity's static
 * randomBrowserTheme array at index intBrowserTheme, replaced by a blurred copy made by Blurer.
 * Taps on four image views are routed to outside apps: a store listing, an email composer and two
 * web pages. onCreate must bind the views and register this activity as their click listener
 * before onClick can dispatch on the view id.
 */
package gallera.com.syllux;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Aboutus extends Activity implements OnClickListener {
  ImageView RateUs, feedBack, followUs, likeUs;
  int youare = 10;
  RelativeLayout aboutBkg;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aboutus);
    youare = 20;

    aboutBkg = (RelativeLayout) findViewById(R.id.boutus);
    // The plain theme resource is set first and then replaced by the blurred bitmap of the same
    // array entry, so intBrowserTheme must be a valid index into randomBrowserTheme.
    aboutBkg.setBackgroundResource(MainActivity.
        randomBrowserTheme[MainActivity.intBrowserTheme]);
    
    Bitmap blurThis = BitmapFactory.decodeResource(
        this.getResources(),
        MainActivity.randomBrowserTheme[MainActivity.
                                        intBrowserTheme]);
    // Blurer returns a bitmap shrunk to about 16.5% per side, and the background drawable
    // stretches it back over the layout.
    Bitmap blurred = Blurer.BlurIt(Aboutus.this,
        blurThis);
    aboutBkg.setBackgroundDrawable(new BitmapDrawable(
        getResources(),
        blurred));

    RateUs = (ImageView) findViewById(R.id.star_us);
    feedBack = (ImageView) findViewById(R.id.feedback);
    followUs = (ImageView) findViewById(R.id.twitter_page);
    likeUs = (ImageView) findViewById(R.id.facebook_page);

    followUs.setOnClickListener(this);
    likeUs.setOnClickListener(this);
    feedBack.setOnClickListener(this);
    RateUs.setOnClickListener(this);
  }

  public void onClick(View v) {
    // Each case matches one of the four views registered in onCreate; any other id falls to the
    // empty default.
    switch (v.getId()) {
    case R.id.star_us:
      Uri uriRate = Uri.parse(
          "https://play.google.com/store/apps/details?id=gallera.com.syllux");
      Intent visitRate = new Intent(Intent.ACTION_VIEW, uriRate);
      startActivity(visitRate);
      break;
    case R.id.feedback:
      String Mail = "feedback@mail.example";
      String gmail[] = { Mail };
      // The intent carries only a recipient array and a MIME type, so the chosen mail app opens
      // with the address filled in and subject and body empty.
      Intent email = new Intent(Intent.ACTION_SEND);
      email.putExtra(Intent.EXTRA_EMAIL, gmail);
      email.setType("plain/text");
      startActivity(email);
      break;
    case R.id.facebook_page:
      Uri uriFb = Uri.parse(
          "https://www.facebook.com/ExampleDev");
      Intent visitFb = new Intent(Intent.ACTION_VIEW, uriFb);
      startActivity(visitFb);

      break;
    case R.id.twitter_page:
      Uri uri = Uri.parse(
          "https://www.twitter.com/ExampleDev");
      Intent visit = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(visit);
      break;
    default:

    }
  }
}
