/*
 * Robolectric test of the product details screen, opened two ways: from a product row in a
 * category list, and by product name. It signs in, walks to a category list, taps the first
 * product's image, and builds the details activity from the intent that tap started. It then waits
 * for the asynchronously loaded name before checking prices, texts, pager images and the
 * related-products strip. The second half starts the details screen by name from the home activity
 * and checks the name and price that load.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.assertRows;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.signedIn;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterPagerProduct;
import ir.eldevel.farhang.model.Lastcat;

/** Product details from a product card and by name, with the related products. */
@Config(qualifiers = "h2400dp")
public class ActivityProductDetailsTest extends AppTestBase {

    /**
     * Casts the view found by id to TextView, so a missing id or a view of another type fails the
     * test at once.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsFromCardAndByName() throws Exception {
        signedIn();
        // The home activity is kept because it is the context for the lookup by name at the end.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lastcat pens = new Lastcat();
        pens.lastcat_id = 111L;
        pens.lastcat_name = "خودکار";
        // The list opened for this last category must hold exactly the two pens asserted next, in
        // that order.
        Activity list = ActivityCategoryDetailsTest.level(null, pens, 3);
        RecyclerView products = list.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "خودکار آبی پارس", "خودکار مشکی پارس");
        tapRow(products, 0, R.id.image);

        // The details screen is built from the intent the list started, so the extras the tapped
        // row put in it carry over; its fields fill only after the server replies, hence the wait.
        Activity details = Robolectric.buildActivity(ActivityProductDetails.class, nextStarted(list)).setup().get();
        waitFor(() -> text(details, R.id.name).equals("خودکار آبی پارس"));
        assertEquals("15,000 تومان", text(details, R.id.price));
        assertEquals("18,000 تومان", text(details, R.id.price_discount));
        assertEquals("خودکار نوک ۰.۷ با جوهر روان", text(details, R.id.content));
        assertEquals("رنگ آبی، بسته ۱۲ عددی", text(details, R.id.brief_content));
        AdapterPagerProduct pages = (AdapterPagerProduct) ((ViewPager) details.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(2, pages.getCount());
        // Image URLs are the test server's base URL plus the upload path, so they follow whatever
        // port the server was given.
        assertEquals(server.url() + "assets/uploads/product/p1.png", pages.getItem(0).image);
        assertEquals(server.url() + "assets/uploads/product/p1b.png", pages.getItem(1).image);
        View related = details.findViewById(R.id.samelist);
        waitFor(() -> related.getVisibility() == View.VISIBLE);
        // The same last category first, then the same subcategory, then the same category; the strip shows two.
        RecyclerView strip = related.findViewById(R.id.recyclerView);
        // The count comes from the adapter, so it includes related items beyond the two rows
        // checked next.
        assertEquals(4, strip.getAdapter().getItemCount());
        assertRows(strip, R.id.name, "خودکار مشکی پارس", "مداد مشکی آریا");

        // The next started intent is read from main, because searchnavigate was given main as its
        // context.
        ActivityProductDetails.searchnavigate(main, "کتاب کار ریاضی ششم");
        Activity byName = Robolectric.buildActivity(ActivityProductDetails.class, nextStarted(main)).setup().get();
        waitFor(() -> text(byName, R.id.name).equals("کتاب کار ریاضی ششم"));
        assertEquals("120,000 تومان", text(byName, R.id.price));
    }
}
