/*
 * Builds each text screen and compares its text view with the expected string. The FAQ and privacy
 * texts come straight from string resources. The about text appears only after SplashActivity has
 * fetched and stored the shop info, so the test runs the splash and waits for SharedPref to report
 * the info loaded before opening ActivityAboutus.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;

/** The FAQ, privacy and about texts. */
public class ActivityFaqTest extends AppTestBase {

    /**
     * Builds and sets up the given screen, then returns what its text view shows.
     */
    static String text(Class<? extends Activity> screen) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        return ((TextView) a.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void showsFaqPrivacyAndAboutTexts() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_faq), text(ActivityFaq.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_privacy), text(ActivityPrivacy.class));
        Robolectric.buildActivity(SplashActivity.class).setup(); // getInfo stores the shop info
        waitFor(() -> new SharedPref(RuntimeEnvironment.getApplication()).isInfoLoaded());
        assertEquals(
                "فروشگاه فرهنگ از سال ۱۳۸۰ عرضه کننده نوشت افزار، کتاب و لوازم هنری است. سفارش ها در مشهد با پیک و در شهرهای دیگر با پست ارسال می شوند.",
                text(ActivityAboutus.class));
    }
}
