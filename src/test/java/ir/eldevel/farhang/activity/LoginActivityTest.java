/*
 * Tests sign-in by mobile number. The login helper builds LoginActivity, types a number and clicks
 * login. Each seeded number leads to a different result: a known one gets a code and opens Otp
 * with the phone extra, an unknown one shows the server's message, and a banned one shows a ban
 * dialog and finishes. An empty number gets a field error, and a failure with no message shows the
 * connection-error toast.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.SharedPref;

/** Sign in by mobile number. */
public class LoginActivityTest extends AppTestBase {

    /**
     * Returns straight after the click, so callers wait for any asynchronous result themselves.
     */
    static Activity login(String phone) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etlogmobile)).setText(phone);
        login.findViewById(R.id.btnlogin).performClick();
        return login;
    }

    @Test
    public void numberSendsCodeAndOpensCodeScreen() {
        // The code screen gets the number through the EXTRA_USER_PHONE extra.
        Intent next = nextStarted(login("09121111111"));
        assertEquals(Otp.class.getName(), next.getComponent().getClassName());
        assertEquals("09121111111", next.getStringExtra("EXTRA_USER_PHONE"));
        assertNotNull(server.lastCode("09121111111"));
        // The user id is already stored at this step, before the code is entered.
        assertEquals("1", new SharedPref(RuntimeEnvironment.getApplication()).getuserid());
    }

    @Test
    public void emptyNumberShowsErrorAndSendsNothing() {
        Activity login = login("");
        waitFor(() -> ((EditText) login.findViewById(R.id.etlogmobile)).getError() != null);
        // The extra pass lets queued work run, so a toast posted late would still fail the next
        // check.
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownNumberShowsServerMessage() {
        Activity login = login("09129999999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("این شماره ثبت نشده است؛ ابتدا ثبت نام کنید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void bannedAccountClosesWithoutOpeningAScreen() {
        Activity login = login("09123333333");
        // The ban dialog's title is expected to be the banuser string.
        assertEquals(login.getString(R.string.banuser), SplashActivityTest.dialogTitle());
        Dialog ban = ShadowDialog.getLatestDialog();
        ban.findViewById(R.id.bt_positive).performClick();
        waitFor(() -> true);
        assertTrue(login.isFinishing());
        // Confirming the ban leaves no user id stored.
        assertNull(new SharedPref(login).getuserid());
        // The application-level queue is checked, so no activity at all was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void exitExtraClosesWithoutOpeningHome() {
        new SharedPref(RuntimeEnvironment.getApplication()).setloginfullname("علی رضایی");
        // With the EXIT extra the screen finishes at creation without opening home, even with a
        // stored name.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("EXIT", true)).setup().get();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failureWithoutMessageShowsConnectionError() throws Exception {
        // The static URL is set before the activity is built, so the login request goes to the
        // failing endpoint.
        Constant.WEB_URL = messagelessFailureUrl();
        Activity login = login("09121111111");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(login.getString(R.string.title_unable_connect), ShadowToast.getTextOfLatestToast());
    }
}
