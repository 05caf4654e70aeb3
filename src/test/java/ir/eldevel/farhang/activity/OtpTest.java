/*
 * Drives the one-time-code screen under Robolectric against the test server. A wrong code must
 * keep the screen open, and the code the server last issued must sign the user in and fill
 * SharedPref with the user's profile. The resend control must appear only after a countdown, a
 * stored push token must reach the server on the way to the home screen, and a failure reply
 * without a message must show the generic connection-error string. verify is the shared step that
 * types a code and presses send, and LoginActivityTest.login supplies the intent that opens the
 * screen for a registered number.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.SharedPref;

/** The one-time code screen; the push token after sign-in. */
public class OtpTest extends AppTestBase {

    /**
     * Puts the code into the code field and presses send; callers check the outcome afterwards,
     * and the wrong-code case polls with waitFor for the toast.
     */
    static void verify(Activity otp, String code) {
        ((EditText) otp.findViewById(R.id.etotpcode)).setText(code);
        otp.findViewById(R.id.btnsendcode).performClick();
    }

    @Test
    public void codeSignsInAndOpensHome() {
        Intent fromLogin = nextStarted(LoginActivityTest.login("09121111111"));
        Activity otp = Robolectric.buildActivity(Otp.class, fromLogin).setup().get();

        // Server codes are 10000 plus a random number below 90000, so they run from 10000 to 99999
        // and 00000 can never match; the awaited toast is the server's wrong-code message.
        verify(otp, "00000");
        waitFor(() -> "کد وارد شده صحیح نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // lastCode gives the code issued at login, and the server drops a code once it is
        // accepted, so this code signs in only once.
        verify(otp, server.lastCode("09121111111"));
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        SharedPref pref = new SharedPref(otp);
        assertTrue(pref.isLoggedIn());
        assertEquals("علی رضایی", pref.getloginfullname());
        assertEquals("09121111111", pref.getMobileNumber());
        assertEquals("normal", pref.getuType());
    }

    @Test
    public void resendLinkAfterCountdownAsksNewCode() {
        // The screen is built straight from an intent holding only the phone, so the user id is
        // put in SharedPref beforehand.
        new SharedPref(RuntimeEnvironment.getApplication()).setuserid("2");
        Activity otp = Robolectric.buildActivity(Otp.class,
                new Intent().putExtra("EXTRA_USER_PHONE", "09122222222")).setup().get();
        View resend = otp.findViewById(R.id.recodebtn);
        // idleFor moves the main looper's clock forward: the control is still hidden at 19 seconds
        // and shown at 21, so the countdown ends after 19 and by 21 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNotEquals(View.VISIBLE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // The resend click sends a new-code request, and the server records each code it issues,
        // so a non-null code for this phone shows that the request arrived.
        waitFor(() -> server.lastCode("09122222222") != null);
    }

    @Test
    public void storedTokenReachesServerAfterSignIn() {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setuserid("2");
        pref.setloginfullname("مریم احمدی");
        pref.setMobileNumber("09122222222");
        // Each activity is built from the intent the one before it started, going from splash to
        // login to main the way the app does with a saved sign-in.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(splash)).setup().get();
        Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        // The server stores the token it receives under the phone's user, so equality shows that
        // the token kept in SharedPref is the one the server holds.
        waitFor(() -> pref.gettoken() != null && pref.gettoken().equals(server.tokenOf("09122222222")));
    }

    @Test
    public void failureWithoutMessageShowsConnectionError() throws Exception {
        Activity otp = Robolectric.buildActivity(Otp.class,
                new Intent().putExtra("EXTRA_USER_PHONE", "09121111111")).setup().get();
        // The URL is changed after the screen is set up, so only the code request goes to the
        // failing endpoint.
        Constant.WEB_URL = messagelessFailureUrl();
        verify(otp, "12345");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The reply carries no message, so the toast has to use the title_unable_connect string
        // resource.
        assertEquals(otp.getString(R.string.title_unable_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }
}
