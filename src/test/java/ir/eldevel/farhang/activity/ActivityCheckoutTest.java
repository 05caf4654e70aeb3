/*
 * Drives the checkout screen end to end on top of the cart helpers. openCheckout builds the cart
 * screen, waits for its total, clicks checkout and builds the checkout screen from the intent the
 * cart started. submit and order then act on that screen. Each test signs in and fills the local
 * cart before opening checkout, because checkout shows both the user's details and the cart total.
 * Results are read back from the shared server object, the local DatabaseHandler cart and the next
 * started intent.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.addToCart;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.shownDialog;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.signIn;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.text;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;

/** Checkout. */
public class ActivityCheckoutTest extends AppTestBase {

    /** The cart screen prices the local rows, then its checkout button opens checkout. */
    static Activity openCheckout() {
        Activity cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        // The checkout button is clicked only once the cart total has text, so checkout starts
        // from a priced cart.
        waitFor(() -> !text(cart, R.id.price_total_price).isEmpty());
        cart.findViewById(R.id.action_checkout).performClick();
        // Checkout is built from the intent the cart screen just started, so it carries whatever
        // the cart put in it.
        Activity checkout = Robolectric.buildActivity(ActivityCheckout.class, nextStarted(cart)).setup().get();
        // A post fee line ending in the currency word means the fee has arrived, and the form is
        // ready to read.
        waitFor(() -> text(checkout, R.id.total_post).endsWith("تومان"));
        return checkout;
    }

    /** Fills the form for another city, picks a payment way (1 online, 2 at the door), submits and confirms. */
    static void submit(Activity checkout, int pardakht) {
        ((EditText) checkout.findViewById(R.id.city)).setText("تهران");
        ((EditText) checkout.findViewById(R.id.address)).setText("تهران، خیابان آزادی، پلاک ۷");
        ((Spinner) checkout.findViewById(R.id.pardakht)).setSelection(pardakht);
        order(checkout);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the order button (the ripple layout hands its click listener to its child). */
    static void order(Activity checkout) {
        ((ViewGroup) checkout.findViewById(R.id.lyt_add_cart)).getChildAt(0).performClick();
    }

    /**
     * Returns the first run of FR and digits in the text, e.g. FR1001 from a success message. A
     * text without one fails the assertion, with the whole text as its message.
     */
    static String orderCode(String text) {
        Matcher m = Pattern.compile("FR\\d+").matcher(text);
        assertTrue(text, m.find());
        return m.group();
    }

    @Test
    public void submitsOrderWithSavedAddressPostFeeAndDiscount() throws IOException {
        // User 1 signs in with the normal role, and 10 of product 1 go in the cart. At 15,000 each
        // that is 150,000 of goods, the base for every total below.
        signIn("1", "09121111111", "normal");
        addToCart(1, 10);
        Activity checkout = openCheckout();
        // Name and phone come from the signed-in user. The fee shown before the mashhad option is
        // chosen is 30,000.
        assertEquals("30,000 تومان", text(checkout, R.id.total_post));
        assertEquals("کاربر 1", text(checkout, R.id.buyer_name));
        assertEquals("09121111111", text(checkout, R.id.phone));

        ((EditText) checkout.findViewById(R.id.etcode)).setText("FARHANG10");
        checkout.findViewById(R.id.checktakhfif).performClick();
        // The code's 15,000 off is applied to the after total: 150,000 goods + 30,000 post −
        // 15,000 = 165,000. Texts with a leading space are compared exactly as shown.
        waitFor(() -> text(checkout, R.id.total_dis_code).equals(" 15,000 تومان"));
        assertEquals(" 165,000 تومان", text(checkout, R.id.total_order_price_after));
        checkout.findViewById(R.id.mashhad).performClick();   // the discount stays with the new fee
        waitFor(() -> text(checkout, R.id.total_post).equals("20,000 تومان"));
        // Choosing mashhad hides the city field and sets the fee to 20,000, so the after total
        // becomes 150,000 + 20,000 − 15,000 = 155,000.
        assertEquals(View.GONE, checkout.findViewById(R.id.city_lyt).getVisibility());
        assertEquals(" 155,000 تومان", text(checkout, R.id.total_order_price_after));
        getInstrumentation().callActivityOnPause(checkout);   // away and back: the choice stays
        getInstrumentation().callActivityOnResume(checkout);
        // 170,000 would be the new fee with the discount dropped. The wait passes once the text is
        // anything else, and the asserts below then require both the fee and the discounted total
        // to survive the pause and resume.
        waitFor(() -> !text(checkout, R.id.total_order_price_after).equals(" 170,000 تومان"));
        assertEquals("20,000 تومان", text(checkout, R.id.total_post));
        assertEquals(" 155,000 تومان", text(checkout, R.id.total_order_price_after));

        // The saved-address dialog lists the user's addresses. Tapping the first row's lyt_parent
        // copies that address into the form.
        checkout.findViewById(R.id.newaddress).performClick();
        RecyclerView addresses = shownDialog().findViewById(R.id.recyclerView);
        waitFor(() -> addresses.findViewHolderForAdapterPosition(0) != null);
        addresses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent).performClick();
        assertEquals("مشهد، بلوار وکیل آباد، کوچه ۱۲، پلاک ۳", text(checkout, R.id.address));

        ((Spinner) checkout.findViewById(R.id.pardakht)).setSelection(2);
        // Position 2 is payment at the door. Confirming the dialog places the order, and the
        // success dialog is recognised by its bt_positive button appearing.
        order(checkout);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        // The new order code is read from the success text. The server holds that order as wait,
        // the local active cart has been emptied, and the success button starts order history.
        String code = orderCode(text(success, R.id.content));
        assertEquals("wait", server.orderStatus(code));
        assertTrue(new DatabaseHandler(checkout).getActiveCartList().isEmpty());
        success.findViewById(R.id.bt_positive).performClick();
        assertEquals(ActivityOrderHistory.class.getName(), nextStarted(checkout).getComponent().getClassName());
    }

    @Test
    public void invalidCodeAndEmptyFieldsAreRefused() throws IOException {
        signIn("1", "09121111111", "normal");
        // Here 3 of product 2 are in the cart. An unknown code gives the refusal toast and leaves
        // the discount line at its none text.
        addToCart(2, 3);
        Activity checkout = openCheckout();
        ((EditText) checkout.findViewById(R.id.etcode)).setText("NOCODE");
        checkout.findViewById(R.id.checktakhfif).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("کد تخفیف معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertEquals("ندارد", text(checkout, R.id.total_dis_code));

        // Each row holds a field id, its TextInputLayout id and the error string expected on it.
        int[][] fields = {{R.id.buyer_name, R.id.buyer_name_lyt, R.string.invalid_name},
                {R.id.phone, R.id.phone_lyt, R.string.invalid_phone},
                {R.id.address, R.id.address_lyt, R.string.invalid_address},
                {R.id.city, R.id.city_lyt, R.string.invalid_city}};
        for (int[] f : fields) ((EditText) checkout.findViewById(f[0])).setText("");
        // All four fields are blanked, then each click must flag the next still-empty field.
        // Filling that field after the check moves the next click on to the following one, so the
        // rows must stay in the order the form checks them.
        for (int[] f : fields) {
            order(checkout);
            TextInputLayout lyt = checkout.findViewById(f[1]);
            assertEquals(checkout.getString(f[2]), String.valueOf(lyt.getError()));
            ((EditText) checkout.findViewById(f[0])).setText("مقدار " + f[0]);
        }
        // With every field filled but the payment spinner left at its starting position, the click
        // opens no new dialog. Only after position 2 is chosen does it open the confirmation
        // AlertDialog.
        Dialog before = ShadowDialog.getLatestDialog();
        order(checkout);
        assertSame(before, ShadowDialog.getLatestDialog());
        ((Spinner) checkout.findViewById(R.id.pardakht)).setSelection(2);
        order(checkout);
        assertSame(AlertDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    @Test
    public void bannedUserIsSignedOutToLogin() throws IOException {
        // User 3 is refused as soon as checkout opens: the shown dialog carries the banuser title.
        // Its button finishes checkout, clears the stored user id and starts LoginActivity.
        signIn("3", "09123333333", "normal");
        addToCart(4, 3);
        Activity checkout = openCheckout();
        waitFor(() -> shownDialog().findViewById(R.id.bt_positive) != null);
        assertEquals(checkout.getString(R.string.banuser), text(shownDialog(), R.id.title));
        shownDialog().findViewById(R.id.bt_positive).performClick();
        assertTrue(checkout.isFinishing());
        assertNull(new SharedPref(checkout).getuserid());
        assertEquals(LoginActivity.class.getName(), nextStarted(checkout).getComponent().getClassName());
    }
}
