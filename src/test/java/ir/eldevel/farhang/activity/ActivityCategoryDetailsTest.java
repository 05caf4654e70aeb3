/*
 * Exercises the category screens against the shop server. ActivitySubcat leads to ActivityLastcat
 * and then to ActivityCategoryDetails, and each is built from the intent the one before it
 * started. The details screen is checked for its sort, brand filter, subcategory navigation, add
 * dialog, empty view, and failure view with retry. The subcategory screens are checked for closing
 * their progress dialog. The static helpers sign in and read, wait for and tap RecyclerView rows,
 * and ActivityBrandTest reuses them.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityBrandTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Category;
import ir.eldevel.farhang.model.Lastcat;
import ir.eldevel.farhang.model.Subcat;

/** Categories, subcategories, last categories and the products of a level. A tall screen shows every row. */
@Config(qualifiers = "h2400dp")
public class ActivityCategoryDetailsTest extends AppTestBase {

    /** A signed-in normal user with the shop info the start screen stores. */
    static void signedIn() throws Exception {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // Runs getInfo(1) synchronously on the test thread, against the URL that @Before has
        // already set.
        pref.setInfoData(RestAdapter.createAPI().getInfo(1).execute().body().info);
        pref.setloginfullname("علی رضایی");
        pref.setuserid("1");
        // Together these make the screens see a signed-in normal user with id 1.
        pref.setutype("normal");
    }

    /** The texts with the given id in the shown rows of a list. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Reads only attached children, in layout order. Rows scrolled off screen are missing,
        // which is why these tests use a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Waits until the list shows these texts, then asserts them. */
    static void assertRows(RecyclerView list, int id, String... expected) {
        try {
            // Waits for the exact list, order and length included, so a sixth row would fail it.
            waitFor(() -> rows(list, id).equals(List.of(expected)));
        } catch (AssertionError timedOut) {
            // On timeout, asserts again so the failure shows the expected and actual rows instead
            // of only "timed out".
            assertEquals(List.of(expected), rows(list, id));
        }
    }

    static View row(RecyclerView list, int position) {
        // A position has a holder only once it is bound and laid out, so this waits for the
        // adapter to deliver that row.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    static Category category(long id, String name) {
        Category c = new Category();
        c.cat_id = id;
        c.cat_name = name;
        return c;
    }

    /**
     * Opens the details screen at a given level. Either the category or the last category may be
     * null, as emptyCategoryShowsNoItemView passes only a Lastcat at level 3.
     */
    static Activity level(Category c, Lastcat l, int level) {
        return Robolectric.buildActivity(ActivityCategoryDetails.class, new Intent()
                .putExtra("key.Category_obj", c).putExtra("key.Last_OBJ", l).putExtra("key.LEVEL", level)).setup().get();
    }

    @Test
    public void categoryToSubcatToLastcatToProducts() throws Exception {
        signedIn();
        Activity subcat = Robolectric.buildActivity(ActivitySubcat.class,
                new Intent().putExtra("key.Category_obj", category(1, "نوشت افزار"))).setup().get();
        RecyclerView subs = subcat.findViewById(R.id.recyclerView);
        assertRows(subs, R.id.title, "خودکار و مداد", "دفتر");
        // lyt_parent is the row's clickable root, and tapping it starts the next screen, which
        // nextStarted picks up.
        tapRow(subs, 0, R.id.lyt_parent);
        Activity lastcat = Robolectric.buildActivity(ActivityLastcat.class, nextStarted(subcat)).setup().get();
        RecyclerView lasts = lastcat.findViewById(R.id.recyclerView);
        assertRows(lasts, R.id.title, "خودکار", "مداد");
        tapRow(lasts, 0, R.id.lyt_parent);
        Activity details = Robolectric.buildActivity(ActivityCategoryDetails.class, nextStarted(lastcat)).setup().get();
        RecyclerView products = details.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "خودکار آبی پارس", "خودکار مشکی پارس");
    }

    @Test
    public void sortsFiltersByBrandAndOpensSubcategory() throws Exception {
        signedIn();
        Activity details = level(category(1, "نوشت افزار"), null, 1);
        RecyclerView products = details.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "خودکار آبی پارس", "خودکار مشکی پارس", "مداد مشکی آریا",
                "دفتر مشق ۴۰ برگ نگار", "دفتر فنری ۱۰۰ برگ نگار");

        // A sort picked while the page of the one before is pending replaces it: the list comes once.
        details.findViewById(R.id.categoryitem).performClick();
        // Newest is picked, then the sort is reopened at once and cheapest replaces it, with no
        // looper run in between.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnew).performClick();
        details.findViewById(R.id.categoryitem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btprice).performClick();
        // Cheapest first puts the pencil ahead of the pens.
        assertRows(products, R.id.name, "مداد مشکی آریا", "خودکار آبی پارس", "خودکار مشکی پارس",
                "دفتر مشق ۴۰ برگ نگار", "دفتر فنری ۱۰۰ برگ نگار");
        // A real sleep plus two seconds of looper time let any late answer to the first sort
        // arrive. A count that stays at 5 shows it added no rows.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, products.getAdapter().getItemCount());
        assertEquals("مرتب سازی (ارزان ترین)", ((TextView) details.findViewById(R.id.categoryitem)).getText().toString());

        details.findViewById(R.id.filteritem).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.filtersection).getVisibility());
        RecyclerView brands = details.findViewById(R.id.brand_rcl);
        assertRows(brands, R.id.name, "پارس", "آریا", "نگار");
        // Position 2 is the third brand, whose products are the two notebooks.
        tapRow(brands, 2, R.id.lyt_parent);
        assertRows(products, R.id.name, "دفتر مشق ۴۰ برگ نگار", "دفتر فنری ۱۰۰ برگ نگار");
        // filter appears once a brand is chosen, and tapping it restores all 5 products.
        assertEquals(View.VISIBLE, details.findViewById(R.id.filter).getVisibility());

        details.findViewById(R.id.filter).performClick();
        waitFor(() -> products.getAdapter().getItemCount() == 5);

        RecyclerView subs = details.findViewById(R.id.cat_rcl);
        assertRows(subs, R.id.title, "خودکار و مداد", "دفتر");
        // Position 1 is the notebook subcategory, which opens a level 2 details screen through the
        // started intent.
        tapRow(subs, 1, R.id.lyt_parent);
        Activity level2 = Robolectric.buildActivity(ActivityCategoryDetails.class, nextStarted(details)).setup().get();
        RecyclerView products2 = level2.findViewById(R.id.product_rcl);
        // Level 2 lists that subcategory's own children and only its products.
        assertRows(level2.findViewById(R.id.cat_rcl), R.id.title, "دفتر مشق", "دفتر فنری");
        assertRows(products2, R.id.name, "دفتر مشق ۴۰ برگ نگار", "دفتر فنری ۱۰۰ برگ نگار");
    }

    @Test
    public void addDialogOpensAtAPackPricedAsOneAndRefusesAnEmptyAmount() throws Exception {
        signedIn();
        Activity details = level(category(1, "نوشت افزار"), null, 1);
        RecyclerView products = details.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "خودکار آبی پارس", "خودکار مشکی پارس", "مداد مشکی آریا",
                "دفتر مشق ۴۰ برگ نگار", "دفتر فنری ۱۰۰ برگ نگار");
        // 12 a pack of 15,000.
        tapRow(products, 1, R.id.imgAdd);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("12", text(add, R.id.quantity));
        assertEquals(" 180,000 تومان", text(add, R.id.naghdi));
        ((TextView) add.findViewById(R.id.quantity)).setText("");
        // An emptied field counts as 0, so the save is refused, the dialog stays open and nothing
        // is saved.
        add.findViewById(R.id.bt_save).performClick();
        assertEquals("مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(new DatabaseHandler(details).getCart(2));
    }

    @Test
    public void subcategoryScreensClosedWhileLoadingCloseTheirProgressDialog() throws Exception {
        signedIn();
        // The socket is bound but never accepts, so connections wait in the OS backlog unanswered,
        // the requests hang, and the progress dialog stays up.
        try (ServerSocket silent = new ServerSocket(0)) {
            Constant.WEB_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ActivityController<ActivitySubcat> subcat = Robolectric.buildActivity(ActivitySubcat.class,
                    new Intent().putExtra("key.Category_obj", category(1, "نوشت افزار"))).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // No answer ever arrives, so only the lifecycle can close the dialog here.
            subcat.pause().stop().destroy();
            assertFalse(progress.isShowing());

            Subcat pens = new Subcat();
            pens.subcat_id = 11L;
            pens.subcat_name = "خودکار و مداد";
            ActivityController<ActivityLastcat> lastcat = Robolectric.buildActivity(ActivityLastcat.class,
                    new Intent().putExtra("key.SUB_OBJ", pens).putExtra("key.Category_obj", category(1, "نوشت افزار"))).setup();
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            lastcat.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void emptyCategoryShowsNoItemView() throws Exception {
        signedIn();
        Lastcat empty = new Lastcat();
        // An id with no products: the load succeeds with an empty list, so the no-item view shows
        // and the failure view stays hidden.
        empty.lastcat_id = 999L;
        empty.lastcat_name = "گواش";
        Activity details = level(null, empty, 3);
        View noItem = details.findViewById(R.id.lyt_no_item);
        waitFor(() -> noItem.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.lyt_failed).getVisibility());
    }

    @Test
    public void failedLoadShowsFailureViewAndRetries() throws Exception {
        signedIn();
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when this block ends, so the port most likely refuses connections
            // and the load fails.
            Constant.WEB_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        Activity details = level(category(3, "لوازم هنری"), null, 1);
        View failed = details.findViewById(R.id.lyt_failed);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.noproduct),
                ((TextView) details.findViewById(R.id.failed_message)).getText().toString());

        // Pointing back at the server before the retry lets the same screen load category 3
        // without being rebuilt.
        Constant.WEB_URL = server.url();
        details.findViewById(R.id.failed_retry).performClick();
        RecyclerView products = details.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "مداد رنگی ۱۲ رنگ آریا", "مداد رنگی ۲۴ رنگ آریا", "آبرنگ ۱۲ رنگ سپهر");
        assertEquals(View.GONE, failed.getVisibility());
    }
}
