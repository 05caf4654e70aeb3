package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.assertRows;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.row;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.signedIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;

/** J14: the new products and discounted products lists. */
@Config(qualifiers = "h2400dp")
public class ActivityNewProductTest extends AppTestBase {

    /** Lets the screen run on for a while (simulated time included). */
    static void settle() {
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
        settle();
        assertEquals(10, products.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_no_item).getVisibility());
        assertEquals("آبرنگ ۱۲ رنگ سپهر", ((TextView) row(products, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("خودکار آبی پارس", ((TextView) row(products, 9).findViewById(R.id.name)).getText().toString());

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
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
        assertEquals("15,000 تومان", ((TextView) row(products, 0).findViewById(R.id.price)).getText().toString());
        assertEquals("18,000 تومان", ((TextView) row(products, 0).findViewById(R.id.price_discount)).getText().toString());
        assertEquals(View.VISIBLE, row(products, 2).findViewById(R.id.myImageViewText).getVisibility());
        assertEquals(View.GONE, row(products, 2).findViewById(R.id.addtocart).getVisibility());
    }
}
