/*
 * Tests partner registration. openForm stores a signed-in user in SharedPref and builds the form,
 * which is expected to prefill name and mobile from that store. fill sets the national code, city
 * and address, then presses register. Outcomes are read from the next started activity, toasts,
 * field errors, and server.hamkarOf, which returns what the test server recorded for a user id, or
 * null when nothing arrived.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Hamkarreg;

/** Partner registration. */
public class HamkarregisterTest extends AppTestBase {
    /**
     * The form under test, set by openForm; field and fill use it, so openForm must run first.
     */
    Activity form;

    void openForm(String userid) {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setuserid(userid);
        pref.setloginfullname("کاربر یک");
        pref.setMobileNumber("09121111111");
        form = Robolectric.buildActivity(Hamkarregister.class).setup().get();
    }

    EditText field(int id) {
        return (EditText) form.findViewById(id);
    }

    /**
     * The address is always filled, so only the national code and city decide whether validation
     * passes.
     */
    void fill(String mellicode, String city) {
        field(R.id.etmellicode).setText(mellicode);
        field(R.id.etcity).setText(city);
        field(R.id.address).setText("مشهد، بلوار وکیل آباد");
        form.findViewById(R.id.registerbtn).performClick();
    }

    @Test
    public void registersPartnerThenOpensHome() {
        openForm("1");
        assertEquals("کاربر یک", field(R.id.etfullname).getText().toString());
        assertEquals("09121111111", field(R.id.etmobile).getText().toString());
        fill("1234567891", "مشهد");
        assertEquals(MainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        // A successful register sends the form to the server, where it is stored under the
        // signed-in user id.
        Hamkarreg stored = server.hamkarOf("1");
        assertEquals("1234567891", stored.mellicode);
        assertEquals("مشهد", stored.city);
    }

    @Test
    public void persianDigitsAreSentAsAscii() {
        openForm("3");
        // The mobile and national code are typed in Persian digits, and the server is expected to
        // receive ASCII digits.
        field(R.id.etmobile).setText("۰۹۱۲۳۳۳۳۳۳۳");
        fill("۱۲۳۴۵۶۷۸۹۱", "مشهد");
        nextStarted(form);
        assertEquals("09123333333", server.hamkarOf("3").phone);
        assertEquals("1234567891", server.hamkarOf("3").mellicode);
    }

    @Test
    public void invalidNationalCodeIsRefused() {
        openForm("2");
        // This code differs from the accepted one only in its last digit; the form's check refuses
        // it with a field error and a toast, and no request is sent.
        fill("1234567890", "مشهد");
        assertEquals("کد ملی معتبر نمی باشد", field(R.id.etmellicode).getError().toString());
        assertEquals("این کد ملی اعتبار ندارد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(server.hamkarOf("2"));
    }

    @Test
    public void emptyFieldIsRefused() {
        openForm("2");
        // An empty city is refused before any request, so nothing reaches the server.
        fill("1234567891", "");
        assertEquals("شهر فعالیت را مشخص نمایید", field(R.id.etcity).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(server.hamkarOf("2"));
    }

    @Test
    public void failureWithoutMessageShowsConnectionError() throws Exception {
        openForm("4");
        // The URL is switched after the form is built, so only the register request goes to the
        // failing endpoint; a failure with no message falls back to the connection-error toast.
        Constant.WEB_URL = messagelessFailureUrl();
        fill("1234567891", "مشهد");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(form.getString(R.string.title_unable_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
