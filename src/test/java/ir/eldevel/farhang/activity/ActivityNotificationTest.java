/*
 * Checks that the notification screen lists only what the server holds for the signed-in user, and
 * shows its no-item view when there is nothing. User 2's id is written straight into SharedPref.
 * The screen is awaited until a known user-2 title appears, and a user-1 title must be absent.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;

/** The notifications list. */
public class ActivityNotificationTest extends AppTestBase {

    @Test
    public void listsUsersNotificationsAndNoneShowsNoItemView() {
        new SharedPref(RuntimeEnvironment.getApplication()).setuserid("2");
        Activity screen = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        waitFor(() -> texts(screen.findViewById(R.id.recyclerView)).contains("جشنواره بهاره"));
        List<String> shown = texts(screen.findViewById(R.id.recyclerView));
        assertFalse(shown.contains("سفارش شما ارسال شد")); // user 1's own notification
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_no_item_notif).getVisibility());

        // The first screen is left as is. A new one is built so that it loads from the cleared
        // server, must show lyt_no_item_notif and must list no text.
        server.clearNotifications();
        Activity empty = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.lyt_no_item_notif).getVisibility() == View.VISIBLE);
        assertTrue(texts(empty.findViewById(R.id.recyclerView)).isEmpty());
    }
}
