/*
 * Fills and submits the register form under Robolectric and checks the results. A number in
 * Persian digits is converted and leads to the code screen with a code issued, while a short
 * number or one already registered is refused with a toast and nothing started. The FAQ and
 * privacy links open their screens, and a failure reply without a message shows the
 * connection-error string. register builds a fresh activity on each call, so every call starts
 * from an empty form.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;

/** Register with a name and a mobile number. */
public class RegisterActivityTest extends AppTestBase {

    /**
     * Builds a new RegisterActivity, fills the name and phone fields and presses register; it
     * returns the activity so that callers can read its toasts and started intents.
     */
    static Activity register(String name, String phone) {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.etfullname)).setText(name);
        ((EditText) register.findViewById(R.id.etmobile)).setText(phone);
        register.findViewById(R.id.btnregister).performClick();
        return register;
    }

    @Test
    public void persianDigitsRegisterAndOpenCodeScreen() {
        // The server's phone pattern uses \d, which in Java matches only ASCII digits, so the
        // extra and the non-null code show that the digits were converted before both the intent
        // and the request.
        Intent next = nextStarted(register("سارا نوری", "۰۹۱۲۴۴۴۴۴۴۴"));
        assertEquals(Otp.class.getName(), next.getComponent().getClassName());
        assertEquals("09124444444", next.getStringExtra("EXTRA_USER_PHONE"));
        assertNotNull(server.lastCode("09124444444"));
    }

    @Test
    public void invalidOrKnownNumberIsRefused() {
        // Seven digits are too short for the eleven-digit mobile form, 0 then 9 and nine more
        // digits, that the server's pattern accepts.
        Activity invalid = register("سارا نوری", "0912444");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("شماره موبایل نامعتبر هست", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invalid).getNextStartedActivity());

        Activity known = register("علی رضایی", "09121111111");
        // The first toast came from the invalid number, so a count of 2 means the second reply has
        // been shown; its text matches the server's message for a number that is already
        // registered.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("این شماره قبلا ثبت شده است؛ وارد شوید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(known).getNextStartedActivity());
    }

    @Test
    public void faqAndPrivacyLinksOpenTheirScreens() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each click is checked before the next one, so the started intents are read in click
        // order.
        register.findViewById(R.id.faq).performClick();
        assertEquals(ActivityFaq.class.getName(), nextStarted(register).getComponent().getClassName());
        register.findViewById(R.id.privacy).performClick();
        assertEquals(ActivityPrivacy.class.getName(), nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void failureWithoutMessageShowsConnectionError() throws Exception {
        // The URL is set before register() builds the activity, so the registration request goes
        // to the failing endpoint.
        Constant.WEB_URL = messagelessFailureUrl();
        Activity register = register("سارا نوری", "09124444444");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(register.getString(R.string.title_unable_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
