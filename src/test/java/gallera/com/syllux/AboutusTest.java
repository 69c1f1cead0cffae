/*
 * Opens the About screen from the main activity and checks each of its links. The About button's
 * intent is caught instead of followed, and Aboutus is built from it. The test then checks the
 * background bitmap's width and clicks each icon, reading the intent that icon starts.
 */
package gallera.com.syllux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusTest {

  @Test
  public void aboutScreenBlursTheThemeAndItsIconsOpenTheirPages() throws Exception {
    Phone.reset();
    MainActivity main = Phone.launch().get();
    // ScreenSlidePageFragment.onClick starts Aboutus for any clicked view other than the downloads
    // button.
    main.findViewById(R.id.about).performClick();
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(Aboutus.class.getName(), opened.getComponent().getClassName());

    // Building from the intent that was caught runs Aboutus through its full setup, as the
    // platform would after the click.
    Aboutus about = Robolectric.buildActivity(Aboutus.class, opened).setup().get();
    BitmapDrawable background = (BitmapDrawable) about.findViewById(R.id.boutus).getBackground();
    assertEquals(16, background.getBitmap().getWidth());

    about.findViewById(R.id.star_us).performClick();
    assertEquals("https://play.google.com/store/apps/details?id=gallera.com.syllux",
        shadowOf(about).getNextStartedActivity().getDataString());
    // Feedback starts a send intent rather than a view intent, so the test checks its action and
    // recipient array instead of a data string.
    about.findViewById(R.id.feedback).performClick();
    Intent mail = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertArrayEquals(new String[] {"feedback@mail.example"},
        mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    about.findViewById(R.id.twitter_page).performClick();
    assertEquals("https://www.twitter.com/ExampleDev",
        shadowOf(about).getNextStartedActivity().getDataString());
    about.findViewById(R.id.facebook_page).performClick();
    assertEquals("https://www.facebook.com/ExampleDev",
        shadowOf(about).getNextStartedActivity().getDataString());
  }
}
