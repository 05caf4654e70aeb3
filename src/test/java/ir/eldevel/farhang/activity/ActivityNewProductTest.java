/*
 * Exercises the new-products and sale-products lists and the add-to-cart dialogs opened from their
 * rows, using the row helpers from the category tests. The tall h2400dp qualifier gives the list
 * room to lay out more rows at once. Dialog checks read the cart back from DatabaseHandler by
 * product id: an emptied amount must leave the cart untouched, while a real amount is stored.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.assertRows;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.row;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.signedIn;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.DatabaseHandler;

/** The new products and discounted products lists. */
@Config(qualifiers = "h2400dp")
public class ActivityNewProductTest extends AppTestBase {

    /** Lets the screen run on for a while (simulated time included). */
    static void settle() {
        // waitFor serves as a timed pause here. Its condition turns true only after 1.5 s of wall
        // time, and the screen's pending work keeps running meanwhile.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void newProductsPageUntilCountTotalAndRefresh() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(ActivityNewProduct.class).setup().get();
        RecyclerView products = screen.findViewById(R.id.product_rcl);
        // 10 products, 6 a page: the second page comes as the end of the list shows, then paging stops.
        waitFor(() -> products.getAdapter().getItemCount() == 10);
        // The pause after the count reaches 10 gives paging the chance to ask for a third page. A
        // count still at 10 shows that paging stopped.
        settle();
        assertEquals(10, products.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_no_item).getVisibility());
        // The first and tenth rows span both pages, 6 from the first and 4 from the second.
        assertEquals("آبرنگ ۱۲ رنگ سپهر", ((TextView) row(products, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("خودکار آبی پارس", ((TextView) row(products, 9).findViewById(R.id.name)).getText().toString());

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is a private field of SwipeRefreshLayout. It is read by reflection
        // and called directly in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing empties the adapter at once, then both pages load again back to 10.
        assertEquals(0, products.getAdapter().getItemCount());
        waitFor(() -> products.getAdapter().getItemCount() == 10);
        settle();
        assertEquals(10, products.getAdapter().getItemCount());
    }

    @Test
    public void saleProductsShowPricesAndStock() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(ActivitySaleProduct.class).setup().get();
        RecyclerView products = screen.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "خودکار آبی پارس", "مداد مشکی آریا", "دفتر فنری ۱۰۰ برگ نگار", "مداد رنگی ۱۲ رنگ آریا");
        // A discounted row shows its sale price in price and the higher one in price_discount,
        // e.g. the blue pen at 15,000 against 18,000.
        assertEquals("15,000 تومان", ((TextView) row(products, 0).findViewById(R.id.price)).getText().toString());
        assertEquals("18,000 تومان", ((TextView) row(products, 0).findViewById(R.id.price_discount)).getText().toString());
        // The row 2 product shows the myImageViewText overlay and hides its addtocart button.
        assertEquals(View.VISIBLE, row(products, 2).findViewById(R.id.myImageViewText).getVisibility());
        assertEquals(View.GONE, row(products, 2).findViewById(R.id.addtocart).getVisibility());
    }

    /**
     * The toast text expected when the chosen amount is zero or empty.
     */
    static final String ZERO = "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید";

    static TextView amount(Dialog d) {
        return d.findViewById(R.id.quantity);
    }

    @Test
    public void newProductDialogsRefuseAnEmptiedAmount() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(ActivityNewProduct.class).setup().get();
        RecyclerView products = screen.findViewById(R.id.product_rcl);
        DatabaseHandler db = new DatabaseHandler(screen);
        // Product 10 is the first new product. Blanking its amount and saving shows the zero
        // toast, keeps the dialog open and stores nothing, while 3 is stored.
        tapRow(products, 0, R.id.imgAdd);
        Dialog add = ShadowDialog.getLatestDialog();
        amount(add).setText("");
        add.findViewById(R.id.bt_save).performClick();
        assertEquals(ZERO, ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(db.getCart(10));
        amount(add).setText("3");
        add.findViewById(R.id.bt_save).performClick();
        assertEquals(3, (int) db.getCart(10).amount);

        // Tapping the same row again opens the dialog for the existing cart line. Blanking there
        // is refused too, and the stored 3 remains.
        tapRow(products, 0, R.id.imgAdd);
        Dialog edit = ShadowDialog.getLatestDialog();
        amount(edit).setText("");
        edit.findViewById(R.id.bt_save).performClick();
        assertTrue(edit.isShowing());
        assertEquals(3, (int) db.getCart(10).amount);
    }

    @Test
    public void saleDialogsOpenAtOnePackPricedAsSuchAndRefuseAnEmptiedAmount() throws Exception {
        signedIn();
        Activity screen = Robolectric.buildActivity(ActivitySaleProduct.class).setup().get();
        RecyclerView products = screen.findViewById(R.id.product_rcl);
        DatabaseHandler db = new DatabaseHandler(screen);
        // The blue pen: 12 a pack, 15,000 each, at most 50 an order.
        tapRow(products, 0, R.id.imgAdd);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("12", amount(add).getText().toString());
        assertEquals(" 180,000 تومان", ((TextView) add.findViewById(R.id.naghdi)).getText().toString());
        // Typing 60 is brought down to the 50 per-order limit as soon as it is entered.
        amount(add).setText("60");
        assertEquals("50", amount(add).getText().toString());
        amount(add).setText("");
        add.findViewById(R.id.bt_save).performClick();
        assertEquals(ZERO, ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(db.getCart(1));
        // 13 is accepted even though it is not a whole pack, so amounts are not forced to
        // multiples of 12.
        amount(add).setText("13");
        add.findViewById(R.id.bt_save).performClick();
        assertEquals(13, (int) db.getCart(1).amount);

        // A second tap edits the stored line, and an emptied amount there is refused, leaving 13.
        tapRow(products, 0, R.id.imgAdd);
        Dialog edit = ShadowDialog.getLatestDialog();
        amount(edit).setText("");
        edit.findViewById(R.id.bt_save).performClick();
        assertTrue(edit.isShowing());
        assertEquals(13, (int) db.getCart(1).amount);
    }
}
