/*
 * Tests of the cart screen. Cart rows are seeded in the local database with only a product id, a
 * placeholder name and an amount. On creation the screen is expected to price them from the
 * server, drop unavailable products with a message dialog, let a row be edited in a dialog, and
 * show partner totals with a minimum-purchase alert. Helpers sign a user in through SharedPref,
 * using shop info fetched from the test server. They also wait for dialogs and recycler rows,
 * because server replies land asynchronously.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;

/** The cart. */
public class ActivityShoppingCartTest extends AppTestBase {

    /** Signs in a seeded user as login and splash leave it: id, name, phone, type and the shop's info. */
    static SharedPref signIn(String id, String phone, String type) throws IOException {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // The shop info is fetched synchronously before any screen is built, so the cart sees it
        // at creation; a failed call throws IOException.
        pref.setInfoData(RestAdapter.createAPI().getInfo(1).execute().body().info);
        pref.setuserid(id);
        pref.setloginfullname("کاربر " + id);
        pref.setMobileNumber(phone);
        pref.setutype(type);
        return pref;
    }

    /** Puts a product row into the local cart as the product cards do (no server prices yet). */
    static void addToCart(long productId, int amount) {
        Cart c = new Cart();
        c.product_id = productId;
        c.product_name = "کالا " + productId;
        c.amount = amount;
        // nanoTime gives rows added one after another distinct, increasing creation stamps.
        c.created_at = String.valueOf(System.nanoTime());
        new DatabaseHandler(RuntimeEnvironment.getApplication()).saveCart(c);
    }

    static Dialog shownDialog() {
        // Waits until the newest dialog is showing, because dialogs appear only after server
        // replies.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void clickRow(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // A row's view holder exists only once the adapter is filled and laid out, so the click
        // waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_parent).performClick();
    }

    @Test
    public void serverPricesCartEditsRowAndGoesToCheckout() throws IOException {
        signIn("1", "09121111111", "normal");
        addToCart(1, 5);
        addToCart(5, 1);
        // Rows are seeded before the screen is built, so its first load prices both of them.
        Activity cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        Dialog messages = shownDialog();
        // Product 5 is out of stock, so the first dialog names it and it is dropped from the
        // active cart.
        assertTrue(texts(messages.getWindow().getDecorView()).toString().contains("«کالا 5» ناموجود است"));
        messages.dismiss();
        // 5 of product 1 at 15,000 each gives 75,000; the expected text keeps its leading space.
        assertEquals(" 75,000 تومان", text(cart, R.id.price_total_price));
        assertEquals(1, new DatabaseHandler(cart).getActiveCartList().size());

        clickRow(cart, 0);
        Dialog edit = shownDialog();
        edit.findViewById(R.id.img_increase).performClick();
        edit.findViewById(R.id.bt_save).performClick();
        // One increase makes the amount 6, and 6 × 15,000 = 90,000; the total updates
        // asynchronously, hence the wait.
        waitFor(() -> text(cart, R.id.price_total_price).equals(" 90,000 تومان"));
        assertEquals(6, (int) new DatabaseHandler(cart).getActiveCartList().get(0).amount);

        cart.findViewById(R.id.action_checkout).performClick();
        // Checkout is expected to open ActivityCheckout.
        assertEquals(ActivityCheckout.class.getName(), nextStarted(cart).getComponent().getClassName());
    }

    @Test
    public void plusRaisesRowWithoutCapAndStopsAtCap() throws IOException {
        signIn("1", "09121111111", "normal");
        addToCart(10, 2);
        addToCart(7, 5);
        Activity cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();

        clickRow(cart, 1); // newest first: product 10 is the second row
        Dialog edit = shownDialog();
        edit.findViewById(R.id.img_increase).performClick();
        // Product 10 has no cap, so one increase takes 2 to 3.
        assertEquals("3", text(edit, R.id.quantity));
        edit.dismiss();

        clickRow(cart, 0);
        Dialog capped = shownDialog();
        capped.findViewById(R.id.img_increase).performClick();
        // Product 7 is capped at 5 and already holds 5, so the increase leaves 5 and a toast names
        // the cap.
        assertEquals("5", text(capped, R.id.quantity));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 5 "));
    }

    @Test
    public void partnerBelowMinimumGetsAlertThenRemovesAndClears() throws IOException {
        // A partner ("hamkar") sees the partner totals block instead of the normal one.
        signIn("2", "09122222222", "hamkar");
        addToCart(4, 1);
        addToCart(3, 2);
        Activity cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        // 1 of product 4 plus 2 pencils gives 33,000; once the pencils are removed the total is
        // 20,000, so the two pencils cost 13,000.
        waitFor(() -> text(cart, R.id.price_total_naghd).equals(" 33,000 تومان"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.hamkar).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.normal).getVisibility());
        // 33,000 is below the 50,000 minimum, so the alert shows and checkout is hidden.
        assertEquals("حداقل مبلغ خرید 50,000تومان می باشد", text(cart, R.id.action_alert));
        assertEquals(View.GONE, cart.findViewById(R.id.action_checkout).getVisibility());

        // Row 0 is the newest row, the pencils added last.
        clickRow(cart, 0);
        Dialog edit = shownDialog();
        edit.findViewById(R.id.img_decrease).performClick();
        edit.findViewById(R.id.bt_save).performClick();   // 1 is below the pencil's minimum of 2
        assertTrue(edit.isShowing());
        assertEquals("حداقل تعداد قابل سفارش این کالا 2 عدد است", ShadowToast.getTextOfLatestToast());
        // Removing the row drops the pencils and reprices the cart.
        edit.findViewById(R.id.bt_remove).performClick();
        waitFor(() -> text(cart, R.id.price_total_naghd).equals(" 20,000 تومان"));
        assertEquals(1, new DatabaseHandler(cart).getActiveCartList().size());

        // Emptying the cart asks for confirmation first; only the positive button clears it.
        shadowOf(cart).clickMenuItem(R.id.action_delete);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(cart, R.id.action_alert).equals("سبد خرید خالی می باشد"));
        assertEquals(0, new DatabaseHandler(cart).getActiveCartList().size());
        assertEquals(View.GONE, cart.findViewById(R.id.action_checkout).getVisibility());
    }
}
