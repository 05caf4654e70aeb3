/*
 * Runs online payment from checkout to the return screen. payOnline submits checkout with payment
 * way 1 and takes the intent the gateway starts, which must use the farhang scheme. It then builds
 * ActivityPayment from that intent. ZarinPal.setTestPaid switches the payment outcome, and order
 * codes are read from the return intent's data.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityCheckoutTest.openCheckout;
import static ir.eldevel.farhang.activity.ActivityCheckoutTest.orderCode;
import static ir.eldevel.farhang.activity.ActivityCheckoutTest.submit;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.addToCart;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.signIn;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zarinpal.ewallets.purchase.ZarinPal;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.DatabaseHandler;

/** Online payment through the payment stand-in and the return screen. */
public class ActivityPaymentTest extends AppTestBase {

    /** Checks out for online payment and opens the return screen with the intent the gateway hands back. */
    static Activity payOnline() {
        Activity checkout = openCheckout();
        submit(checkout, 1);
        Intent back = nextStarted(checkout);
        assertEquals("farhang", back.getData().getScheme());
        // Checkout finishes as it hands off. The return screen is read only after its progress bar
        // is gone.
        assertTrue(checkout.isFinishing());
        Activity payment = Robolectric.buildActivity(ActivityPayment.class, back).setup().get();
        waitFor(() -> payment.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return payment;
    }

    @Test
    public void unpaidKeepsCartThenPaidSavesPaymentAndClearsCart() throws IOException {
        signIn("1", "09121111111", "normal");
        addToCart(4, 3);
        // By default the payment fails: the order stays wait and the cart keeps its one line. That
        // kept line lets the second checkout run on the same cart.
        Activity unpaid = payOnline();
        String code = orderCode(unpaid.getIntent().getData().toString());
        assertEquals("پرداخت انجام نشد.", text(unpaid, R.id.message));
        assertEquals("wait", server.orderStatus(code));
        assertEquals(1, new DatabaseHandler(unpaid).getActiveCartList().size());

        // The paid switch is static, so the finally block restores it for other tests even when an
        // assertion fails.
        ZarinPal.setTestPaid(true);
        try {
            Activity paid = payOnline();
            String paidCode = orderCode(paid.getIntent().getData().toString());
            waitFor(() -> text(paid, R.id.message).contains("کد پیگیری"));
            assertTrue(text(paid, R.id.message).startsWith("پرداخت با موفقیت انجام شد."));
            // Only the new order turns paid. The earlier unpaid code is still wait, and the local
            // cart is now empty.
            assertEquals("paid", server.orderStatus(paidCode));
            assertEquals("wait", server.orderStatus(code));
            assertTrue(new DatabaseHandler(paid).getActiveCartList().isEmpty());
        } finally {
            ZarinPal.setTestPaid(false);
        }
    }
}
