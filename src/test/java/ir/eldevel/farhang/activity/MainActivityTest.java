/*
 * Tests of the home screen and its drawer. signIn stores a user and the shop info in SharedPref,
 * and home additionally marks the first launch done, then builds MainActivity. Tests then wait on
 * the activity's news_load, category_load, product_load and brand_load flags and the refresh
 * spinner before reading the fragment lists inside each frame. Some tests change the static
 * Constant.WEB_URL to force failures. Intents are checked with nextStarted, so any activity
 * started first, such as the instruction screen, would be taken in place of the expected one.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;

/** The home screen and its drawer. */
public class MainActivityTest extends AppTestBase {

    /**
     * Header user-type texts expected for partner ("hamkar") and normal users.
     */
    static final String PARTNER = "نوع کاربری : همکار فروشگاه", CUSTOMER = "نوع کاربری : مشتری فروشگاه";

    /** Signs a user in as Login and Otp leave it (with the shop info Splash stored) and opens the home. */
    static SharedPref signIn(String id, String name, String phone, String type) throws Exception {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setInfoData(RestAdapter.createAPI().getInfo(1).execute().body().info);
        pref.setuserid(id);
        pref.setloginfullname(name);
        pref.setMobileNumber(phone);
        pref.setutype(type);
        return pref;
    }

    static MainActivity home(String id, String name, String phone, String type) throws Exception {
        // Marking the first launch done keeps the home from starting the instruction screen, which
        // nextStarted would otherwise return first.
        signIn(id, name, phone, type).setFirstLaunch(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity partner() throws Exception {
        return home("2", "مریم احمدی", "09122222222", "hamkar");
    }

    static void addToCart(long productId) {
        Cart c = new Cart();
        // The row's id equals the product id; one such row makes the cart badge read 1.
        c.id = productId;
        c.product_id = productId;
        c.order_id = -1L;
        c.amount = 1;
        c.product_name = "p" + productId;
        new DatabaseHandler(RuntimeEnvironment.getApplication()).saveCart(c);
    }

    /** The list or pager that a home fragment shows in this frame. */
    static ViewGroup list(MainActivity main, int frame) {
        // Descends through each first child until a RecyclerView or ViewPager; a non-group child
        // met first would fail the cast.
        View v = ((ViewGroup) main.findViewById(frame)).getChildAt(0);
        while (!(v instanceof RecyclerView || v instanceof ViewPager)) v = ((ViewGroup) v).getChildAt(0);
        return (ViewGroup) v;
    }

    /** The number of items that list or pager holds. */
    static int shown(MainActivity main, int frame) {
        ViewGroup v = list(main, frame);
        // A pager is counted in pages and a recycler in adapter items.
        return v instanceof ViewPager ? ((ViewPager) v).getAdapter().getCount() : ((RecyclerView) v).getAdapter().getItemCount();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String type(MainActivity main) {
        // The user type is read from the drawer header's first view.
        return ((TextView) ((NavigationView) main.findViewById(R.id.home_nav)).getHeaderView(0).findViewById(R.id.typetv)).getText().toString();
    }

    static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Draws a frame: this host draws none by itself, and the drawer slides only while drawn. */
    static boolean drawn(MainActivity main) {
        // Drawing into a 1×1 bitmap runs a draw pass; returning true lets it lead an && inside
        // waitFor, so every poll draws a frame.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    static Dialog shownDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeFillsFromServerForPartner() throws Exception {
        addToCart(6);
        MainActivity main = partner();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // All four sections must have loaded and the spinner stopped before counts are read.
        waitFor(() -> main.news_load && main.category_load && main.product_load && main.brand_load && !swipe.isRefreshing());
        assertEquals(2, shown(main, R.id.frame_content_slider));
        assertEquals(3, shown(main, R.id.frame_content_category));
        assertEquals(4, shown(main, R.id.frame_content_saleproduct2));
        // The sale list holds exactly one request's worth of products.
        assertEquals(Constant.PRODUCT_PER_REQUEST, shown(main, R.id.frame_content_saleproduct));
        assertEquals(4, shown(main, R.id.frame_content_brandproduct));
        assertTrue(visible(main, R.id.brandcart) && visible(main, R.id.searchln));
        // The cart row seeded before the home was built shows in both the badge and the count
        // text.
        assertEquals("1", text(main, R.id.cart_badge));
        assertEquals("1", text(main, R.id.text_count));
        assertEquals(PARTNER, type(main));
    }

    @Test
    public void homeItemsOpenTheirScreens() throws Exception {
        MainActivity main = partner();
        waitFor(() -> main.news_load && main.category_load && main.product_load && main.brand_load);
        // taps and screens pair up index by index; products gives the expected PRODUCT_ID for the
        // first six taps, where 0 means not checked, so slider page 0 opens product 3 and the
        // first new-product image opens product 10.
        View[] taps = {list(main, R.id.frame_content_slider).getChildAt(0), list(main, R.id.frame_content_slider).getChildAt(1),
                list(main, R.id.frame_content_category).getChildAt(0), list(main, R.id.frame_content_brandproduct).getChildAt(0).findViewById(R.id.lyt_parent),
                list(main, R.id.frame_content_saleproduct2).getChildAt(0).findViewById(R.id.image),
                list(main, R.id.frame_content_saleproduct).getChildAt(0).findViewById(R.id.image),
                main.findViewById(R.id.seeall2), main.findViewById(R.id.seeall), main.findViewById(R.id.fab),
                main.findViewById(R.id.action_basket), main.findViewById(R.id.action_search)};
        Class<?>[] screens = {ActivityProductDetails.class, ActivityCategoryDetails.class, ActivitySubcat.class, ActivityBrand.class,
                ActivityProductDetails.class, ActivityProductDetails.class, ActivitySaleProduct.class, ActivityNewProduct.class,
                ActivityShoppingCart.class, ActivityShoppingCart.class, ActivitySearch.class};
        long[] products = {3, 0, 0, 0, 1, 10};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            Intent next = nextStarted(main);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The extra must be a Long, since products[i] is boxed to Long for the comparison.
            if (i < products.length && products[i] > 0) assertEquals(products[i], next.getSerializableExtra("key.PRODUCT_ID"));
        }
    }

    /** The pull gesture ends in the spinner's end-of-animation call, which needs real frames; call what it calls. */
    static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener field by reflection; if the library renames it, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void normalViewThenPullToRefreshShowsServerTypeAndCart() throws Exception {
        // The user is stored as normal, but the server knows user 2 as a partner, so the first
        // view shows the customer text until a reload.
        MainActivity main = home("2", "مریم احمدی", "09122222222", "normal");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> main.news_load && !swipe.isRefreshing());
        assertEquals(CUSTOMER, type(main));
        assertFalse(visible(main, R.id.brandcart) || visible(main, R.id.searchln));
        assertEquals("0", text(main, R.id.cart_badge));
        // The stored type is expected to be updated from the server in the background before the
        // pull.
        waitFor(() -> "hamkar".equals(new SharedPref(main).getuType()));

        addToCart(6);
        pullDown(swipe);
        // news_load is cleared as soon as the refresh starts, so the next wait sees only the new
        // load.
        assertFalse(main.news_load);
        waitFor(() -> main.news_load && !swipe.isRefreshing());
        assertEquals(PARTNER, type(main));
        assertTrue(visible(main, R.id.brandcart) && visible(main, R.id.searchln));
        assertEquals("1", text(main, R.id.cart_badge));
    }

    @Test
    public void bannedUserGetsBanDialogThenLogin() throws Exception {
        // User 3 is banned on the server, so the ban dialog appears without any tap.
        MainActivity main = home("3", "حسن کریمی", "09123333333", "normal");
        Dialog ban = shownDialog();
        assertEquals(main.getString(R.string.banuser), ((TextView) ban.findViewById(R.id.title)).getText().toString());
        ban.findViewById(R.id.bt_positive).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The EXIT extra makes the login screen finish at once, as LoginActivityTest shows.
        assertTrue(next.getBooleanExtra("EXIT", false));
        assertTrue(main.isFinishing());
        assertFalse(new SharedPref(main).isLoggedIn());
    }

    @Test
    public void failedLoadShowsRetryDialogThatReloads() throws Exception {
        signIn("2", "مریم احمدی", "09122222222", "hamkar").setFirstLaunch(false);
        // Taking a free port and closing it leaves a URL with nothing listening, so every load
        // fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            Constant.WEB_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String failed = main.getString(R.string.msg_failed_load_data);
        Dialog[] retry = new Dialog[1];
        // Several dialogs may be showing, so the one whose content is the failed-load message is
        // picked; the array is needed because the lambda cannot assign a local.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.findViewById(R.id.content);
                if (d.isShowing() && content != null && failed.equals(content.getText().toString())) retry[0] = d;
            }
            return retry[0] != null;
        });
        assertEquals(0, shown(main, R.id.frame_content_slider));
        // The URL is restored before retry, so the reload reaches the test server and the slider
        // fills.
        Constant.WEB_URL = server.url();
        retry[0].findViewById(R.id.bt_positive).performClick();
        waitFor(() -> main.news_load);
        assertEquals(2, shown(main, R.id.frame_content_slider));
    }

    @Test
    public void searchBoxSuggestsOpensProductAndSearch() throws Exception {
        MainActivity main = partner();
        waitFor(() -> main.news_load);
        AutoCompleteTextView box = main.findViewById(R.id.inputSearch);
        box.setText("مداد");
        // The suggestion adapter fills asynchronously; the three pencils match the term.
        waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3);
        assertEquals("مداد مشکی آریا", box.getAdapter().getItem(0));
        box.showDropDown();
        // The dropdown's rows exist only after the popup lays them out, hence the wait for three
        // children.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitFor(() -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = nextStarted(main);
        assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
        // A suggestion passes the product name, not an id.
        assertEquals("مداد مشکی آریا", details.getStringExtra("key.PRODUCT_NAME"));

        box.setText("دفتر");
        // The search icon passes the box text as the "term" extra.
        main.findViewById(R.id.searchimage).performClick();
        Intent search = nextStarted(main);
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
        assertEquals("دفتر", search.getStringExtra("term"));
    }

    @Test
    public void contactUsSendsMessage() throws Exception {
        MainActivity main = partner();
        main.findViewById(R.id.contactus).performClick();
        Dialog dialog = shownDialog();
        // Sending with empty fields gives the error toast, and the dialog can be opened again.
        dialog.findViewById(R.id.bt_send).performClick();
        waitFor(() -> "خطا در ارسال پیام ، مجددا تلاش کنید".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.contactus).performClick();
        Dialog second = shownDialog();
        ((EditText) second.findViewById(R.id.marketname)).setText("لوازم التحریر مریم");
        ((EditText) second.findViewById(R.id.commenttxt)).setText("لطفا دفتر ۲۰۰ برگ هم بیاورید");
        second.findViewById(R.id.bt_send).performClick();
        // The dialog closes on send, before the server replies.
        assertFalse(second.isShowing());
        waitFor(() -> "پیام شما با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // The last recorded comment holds the store name as "name", and the user id and full name
        // from SharedPref.
        Map<String, String> sent = server.comments().get(server.comments().size() - 1);
        assertEquals("لطفا دفتر ۲۰۰ برگ هم بیاورید", sent.get("comment"));
        assertEquals("لوازم التحریر مریم", sent.get("name"));
        assertEquals("2", sent.get("userid"));
        assertEquals("مریم احمدی", sent.get("fullname"));
    }

    @Test
    public void drawerHeaderLinksItemsAndLogout() throws Exception {
        MainActivity main = partner();
        NavigationView nav = main.findViewById(R.id.home_nav);
        View header = nav.getHeaderView(0);
        assertEquals("مریم احمدی", ((TextView) header.findViewById(R.id.fullnametv)).getText().toString());
        assertEquals(PARTNER, type(main));
        // The dial number comes from the shop info stored by signIn.
        header.findViewById(R.id.phonecall).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05131234567", dial.getDataString());
        // The aparat view is expected to open an Instagram link.
        header.findViewById(R.id.aparat).performClick();
        Intent insta = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertTrue(insta.getDataString().startsWith("https://www.instagram.com/"));

        int[] items = {R.id.nav_message, R.id.nav_history, R.id.nav_barcode, R.id.nav_profile, R.id.nav_chefreg, R.id.nav_ghavanin, R.id.nav_about};
        Class<?>[] screens = {ActivityNotification.class, ActivityOrderHistory.class, ActivityBarcode.class, ActivityProfile.class,
                Hamkarregister.class, ActivityFaq.class, ActivityAboutus.class};
        for (int i = 0; i < items.length; i++) {
            // Runs each menu item as if selected; each must start its paired screen.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog ask = (AlertDialog) shownDialog();
        // Logout only asks first; nothing starts until the positive button.
        assertNull(shadowOf(main).getNextStartedActivity());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming logout opens the splash screen, finishes the home and clears the login.
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(new SharedPref(main).isLoggedIn());
    }

    @Test
    public void backOpensDrawerThenTwiceExits() throws Exception {
        MainActivity main = partner();
        DrawerLayout drawer = main.findViewById(R.id.home_drawer);
        // The first back opens the drawer; drawn is polled so the drawer can slide open.
        main.onBackPressed();
        waitFor(() -> drawn(main) && drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // With the drawer open, the second back only shows the exit hint.
        assertEquals(main.getString(R.string.press_again_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A third back right after the hint finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLaunchOpensInstructionOnce() throws Exception {
        signIn("1", "علی رضایی", "09121111111", "normal");
        // Without setFirstLaunch(false), the first home opens the instruction screen and the
        // second does not, so the flag is stored on that first launch.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityInstruction.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
