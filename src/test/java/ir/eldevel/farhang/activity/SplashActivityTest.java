/*
 * Starts SplashActivity under Robolectric against the test server and checks what it shows and
 * where it goes next. The tests cover the version label and the move to login, and a notification
 * named in the extras shown in a dialog before login. They also cover a failed notification lookup
 * either falling through to login or showing the connection-error dialog, an update dialog that
 * stops navigation when the server requires a newer build, and retry dialogs when nothing listens
 * on the server port or no network is active. dialogTitle is the shared wait that these dialog
 * checks use.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;

/** The start. */
public class SplashActivityTest extends AppTestBase {

    /**
     * Polls until the latest dialog exists and is showing, then reads the text of its R.id.title
     * view, so every dialog checked this way must have a view with that id.
     */
    static String dialogTitle() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsVersionAndOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("ورژن : 1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void notificationExtrasShowNotificationThenLogin() {
        Intent fromNotification = new Intent().putExtra("itemid", "1").putExtra("itemtype", "notif");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, fromNotification).setup().get();
        // The title and text come from the server's notification reply for id 1; the text check
        // searches every text in the dialog's window.
        assertEquals("جشنواره بهاره", dialogTitle());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("FARHANG10"));
        // Nothing is started while the dialog is open; only the positive button moves on to login.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void failedNotificationLookupStartsAsUsual() throws Exception {
        // The server answers an unknown notification id with a failed status, and the splash then
        // goes on to login as if no extras were given.
        Activity unknown = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("itemid", "999").putExtra("itemtype", "notif")).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(unknown).getComponent().getClassName());

        // Binding port 0 gets a free port, and try-with-resources closes it, so nothing listens
        // there; this time the request cannot connect at all, unlike the failed status above.
        try (ServerSocket socket = new ServerSocket(0)) {
            Constant.WEB_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("itemid", "1").putExtra("itemtype", "notif")).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_unable_connect), dialogTitle());
    }

    @Test
    public void updateRequiredShowsUpdateDialogAndStays() {
        // The server flags an update for any build whose version code is below its minimum, so
        // raising the minimum to 2 triggers the update dialog.
        server.setMinVersion(2);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(dialogTitle().contains("بروزرسانی"));
            waitFor(() -> true);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.setMinVersion(1);
        }
    }

    @Test
    public void noServerShowsRetryDialog() throws Exception {
        int closedPort;
        // Same closed-port setup as above: the socket is closed before the URL is used, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Constant.WEB_URL = "http://127.0.0.1:" + closedPort + "/";
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_unable_connect), dialogTitle());
    }

    @Test
    public void noNetworkShowsRetryDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the dialog title must be title_no_internet instead of
        // title_unable_connect, which tells this case apart from a closed port.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_no_internet), dialogTitle());
    }
}
