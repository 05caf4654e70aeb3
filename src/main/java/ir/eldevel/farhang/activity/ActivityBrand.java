/*
 * Shows one brand's products in a paged grid loaded from the server, and lets the user add a
 * product to the local cart database or change or remove one already there. onCreate reads the
 * Brand extra, builds the list and toolbar, then calls requestAction, which posts a delayed call
 * to requestListProduct. Its Retrofit callback feeds displayApiResult or onFailRequest, and
 * scrolling to the bottom asks for the next page while the server total is above the items held.
 * Swipe refresh and the sort dialog cancel the current call, drop any pending post, clear the list
 * and start again at page 1. Tapping a product opens newdialogProductAction or
 * newdialogownproduct, depending on whether the cart already holds it. Both dialogs share the
 * count and total fields of the activity, save through DatabaseHandler and then refresh the cart
 * badge.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterProduct;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Brand;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityBrand extends AppCompatActivity {

    // EXTRA
    private static final String BRAND_OBJ = "key.BRAND_OBJ";

    /**
     * Starts this screen for one brand. The brand is put in the intent as an extra under BRAND_OBJ
     * and read back in onCreate with getSerializableExtra. initToolbar uses its name and
     * requestListProduct sends its id, so a launch without this extra leaves the screen with no
     * brand to work with.
     */
    public static void navigate(Activity activity, Brand brand) {
        Intent intent = new Intent(activity, ActivityBrand.class);
        intent.putExtra(BRAND_OBJ, brand);
        activity.startActivity(intent);
    }

    private SharedPref sharedPref;
    private Toolbar toolbar;
    private View parent_view;

    private RecyclerView recyclerView;
    private AdapterProduct mAdapter;
    private Button fab, cat, sort;
    private Animation shake;
    /**
     * Sort key sent with each page request. It starts at "0" for the default order and is replaced
     * by one of the keys set in dialogsort. It is read when each request is built, so the sort
     * handlers clear the list before asking for page 1 with the new key.
     */
    private String type = "0";

    private SwipeRefreshLayout swipe_refresh;
    private boolean flag_cart = false;
    private boolean refresh = false;
    private Brand brand;
    /**
     * Most recent page call. Each requestListProduct overwrites it, so the cancel in swipe
     * refresh, in the sort handlers and in onDestroy reaches only the newest call.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Posts the delayed page requests, so that a reset or onDestroy can remove a pending one.
     */
    private Handler handler = new Handler();
    private ActionBar actionBar;
    /**
     * Count shown in whichever product dialog is open. It is a field and not a local, so the add
     * and edit dialogs, their text watchers and their plus and minus buttons all read and write
     * the same value. Opening a dialog sets it first: to one pack or 1 in the add dialog, to the
     * cart amount in the edit dialog.
     */
    private int number_of_item = 1;
    private int number_of_itemkol = 0;
    private DatabaseHandler db;
    private TextView counter;
    private NavigationView nav_view;
    /**
     * Store data read once in onCreate; the dialogs take info.currency for every total and
     * info.mizankharidtxt for the purchase-limit message.
     */
    private Info info;
    /**
     * Totals for the current count in the open dialog: the naghdi, cheki and price rates times
     * number_of_item, plus their formatted strings. Each count change made through the buttons or
     * a non-empty field recomputes all six together.
     */
    private Double _naghdi = 0.0, _cheki = 0.0, _price = 0.0;
    private String _naghdi_string = "", _price_string = "", _cheki_string = "";

    /**
     * Total product count reported by the last successful response; onLoadMore compares it with
     * the adapter's item count to decide whether another page exists.
     */
    private int post_total = 0;
    /**
     * Page of the last failed request, which the retry button in the failed view asks for again.
     * It stays 0 until a request fails.
     */
    private int failed_page = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity attaches it, so views inflated
        // for this screen go through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * This holds the most recently created ActivityBrand. It is set in onCreate and cleared in
     * onDestroy when it still points at the screen being destroyed.
     */
    static ActivityBrand activitydetail;

    /**
     * Returns the screen that onCreate registered last, or null once that screen has been
     * destroyed and no newer one has replaced it, so callers must allow for null.
     */
    public static ActivityBrand getInstance() {

        return activitydetail;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh = true;
        setContentView(R.layout.activity_brand_product);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The layout direction of the current configuration is taken from the Persian locale,
        // which is right-to-left. Only the direction bits of the existing configuration object
        // change; the locale itself is not set here.
        Locale locale = new Locale("fa");
        getResources().getConfiguration().setLayoutDirection(locale);

        // Read before initToolbar, which puts brand.name in the title, and before the first page
        // request, which sends brand.id.
        brand = (Brand) getIntent().getSerializableExtra(BRAND_OBJ);
        activitydetail = this;

        parent_view = findViewById(android.R.id.content);

        // The database, preferences and Info data are set up before initComponent and before any
        // dialog can open, because the click handlers and dialogs read db, sharedPref and
        // info.currency.
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        info = sharedPref.getInfoData();
        initComponent();
        initToolbar();
        // Starts the first page: the spinner shows at once and the network call itself goes out
        // after the one-second delay in requestAction.
        requestAction(1);
    }

    private void initComponent() {
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        recyclerView = (RecyclerView) findViewById(R.id.product_rcl);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 0);
        // The adapter starts with an empty list, and displayApiResult appends pages to it.
        // initComponent runs again on every sort choice, which builds a fresh adapter and attaches
        // all of these listeners to it.
        recyclerView.setAdapter(mAdapter);
        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Product obj, int position) {
                // A row whose product has no name does not open a dialog; a toast asks the user to
                // wait instead.
                if (obj.name != null && !obj.name.equals("")) {
                    Cart cart = db.getCart(obj.id);
                    // Whether the cart already holds this product id picks the dialog. An existing
                    // row opens the edit dialog seeded with that row; otherwise the add dialog
                    // opens with the product's own values.
                    if (cart != null) {
                        newdialogownproduct(obj, position, cart);
                    } else {
                        newdialogProductAction(obj, position);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This overload takes the image listener type. An image tap opens the details screen with
        // the product id, its three category ids and its brand id, passing false as the flag.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View v, Product obj, int position) {
                ActivityProductDetails.navigate(ActivityBrand.this, obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id,obj.brand_id);

            }
        });
        sort = (Button) findViewById(R.id.sortitem);
        fab = (Button) findViewById(R.id.basket);
        cat = (Button) findViewById(R.id.categoryitem);
        counter = (TextView) findViewById(R.id.text_count);
        // The badge starts hidden; updateNavCounter shows it with the count once the cart holds
        // rows.
        counter.setVisibility(View.GONE);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogsort();
            }
        });
        // detect when scroll reach bottom
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // A next page is asked for only while the server total is above the items held and
                // the adapter reports a non-zero page. For example, with 45 products in all, 20
                // held and current_page 1, page 2 is requested; once 45 are held, setLoaded is
                // called instead.
                if (post_total > mAdapter.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    requestAction(next_page);
                } else {
                    mAdapter.setLoaded();
                }
            }
        });

        // on swipe list
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The in-flight call is cancelled and a pending request removed before the list
                // is cleared. The cancel makes onFailure see isCanceled() and skip onFailRequest.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                requestAction(1);
            }
        });
        // Opens the cart screen on top of this one; this screen stays in the back stack.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(intent);
            }
        });
        // Goes to MainActivity and finishes this screen, so back from there does not come here.
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shows the sort choices. Each of the five buttons stores its key in type, changes the sort
     * button's label and reloads from page 1 with the same steps in the same order, then closes
     * the dialog.
     */
    private void dialogsort() {
        final Dialog dialog = new Dialog(this);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);
        // The dialog window's own attributes are copied and widened to full width with wrapped
        // height; they are applied after show at the end of this method.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button defult = (Button) dialog.findViewById(R.id.defult);
        defult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "0";
                sort.setText("مرتب سازی (پیشفرض)");
                // The call or the pending request of the old sort is dropped, so none of its
                // pages is added to the new list.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                // initComponent binds the views again and replaces mAdapter with a new, empty
                // adapter, and it hides the cart badge. That is why requestAction follows it, so
                // the loading state lands on the new adapter, and why updateNavCounter runs after
                // it to show the count again.
                initComponent();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();
            }
        });
        Button btnew = (Button) dialog.findViewById(R.id.btnew);
        btnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reload steps as the default choice, with the key "new".
                type = "new";
                sort.setText("مرتب سازی (جدید ترین)");
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();
            }
        });
        Button btpr = (Button) dialog.findViewById(R.id.btprice);
        btpr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "arzan";
                sort.setText("مرتب سازی (ارزان ترین)");
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();
            }
        });
        Button btmojod = (Button) dialog.findViewById(R.id.btmojood);
        btmojod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "avalible";
                sort.setText("مرتب سازی (موجودی)");
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();
            }
        });
        Button btnmojd = (Button) dialog.findViewById(R.id.btnamojood);
        btnmojd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "unavalible";
                sort.setText("مرتب سازی (ناموجود)");
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The size is applied once the dialog has been shown, so it replaces the attributes the
        // window has at that point.
        dialog.getWindow().setAttributes(lp);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Home shows as an up arrow; onOptionsItemSelected handles it by finishing and opening
        // MainActivity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // brand must be non-null here, since its name builds the title.
        actionBar.setTitle("محصولات برند " + brand.name);
        getSupportActionBar().setTitle("محصولات برند " + brand.name);
        Tools.systemBarLolipop(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);
        // The inflated menu supplies the search and cart actions handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_menu = item.getItemId();
        // Up finishes this screen and starts MainActivity, the same as the back key; search and
        // cart open on top of this screen without finishing it.
        if (id_menu == android.R.id.home) {
            finish();
            MainActivity.navigate(this);
        } else if (id_menu == R.id.action_search) {
            ActivitySearch.navigate(this);
        } else if (id_menu == R.id.action_cart) {
            startActivity(new Intent(this, ActivityShoppingCart.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop the stack: it finishes this screen and starts MainActivity
        // through its navigate helper.
        finish();
        MainActivity.navigate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each return to the foreground all rows are rebound and the badge reads the cart size
        // from the database again, so both match the cart rows stored now after any change made
        // while this screen was hidden.
        mAdapter.notifyDataSetChanged();
        updateNavCounter(nav_view);
    }

    private void displayApiResult(final List<Product> products) {
        // Appends one page to the adapter and stops the spinner. A page with no products, whatever
        // its number, switches the list for the no-item view.
        mAdapter.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) showNoItemView(true);
    }

    private void newdialogProductAction(final Product model, int possition) {
        // Unit rates are taken first; once the opening count is known further down they are
        // multiplied by it and formatted again.
        _naghdi = model.naghdi;
        _cheki = model.cheki;
        _price = model.price;

        final String[] packing = {""};
        // The pattern groups thousands with commas and shows no decimals, rounding half up; with
        // Locale.US, 1234567.5 becomes "1,234,568".
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);

        final Dialog owndialog = new Dialog(this);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option_new);
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView title = ((TextView) owndialog.findViewById(R.id.title));
        title.setText(model.name);


        final TextView txtunit = ((TextView) owndialog.findViewById(R.id.txtunit));
        final TextView txtkarton = ((TextView) owndialog.findViewById(R.id.txtkarton));

        final EditText qty = ((EditText) owndialog.findViewById(R.id.quantity));
        ImageView image = ((ImageView) owndialog.findViewById(R.id.image));
        Tools.showimage(this, image, Constant.getURLimgProduct(model.image));

        final TextView naghdi = ((TextView) owndialog.findViewById(R.id.naghdi));
        TextView unit = ((TextView) owndialog.findViewById(R.id.unit));
        RelativeLayout joz = ((RelativeLayout) owndialog.findViewById(R.id.joz));
        // A packed product opens at one full pack (inkol units), cut to the stock and to a
        // purchase target as a typed amount is; any other product opens at 1.
        if (model.is_pack.equals("1")) {
            // Worked example of the opening count: with inkol 12, stock 30 and no target it opens
            // at 12; with stock 8 it drops to 8; with stock 8 and target 6 it drops again to 6.
            number_of_item = Integer.valueOf(model.inkol);
            if (number_of_item > model.qty) {
                number_of_item = Integer.valueOf(String.valueOf(model.qty));
            }
            if (model.target > 0 && number_of_item > model.target) {
                number_of_item = Integer.valueOf(String.valueOf(model.target));
            }
        } else {
            number_of_item = 1;
        }
        // The opening totals are for the opening count.
        _naghdi = model.naghdi * number_of_item;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki = model.cheki * number_of_item;
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price = model.price * number_of_item;
        _price_string = String.format(Locale.US, "%1$,.0f", _price);
        // The field is filled before the watcher below is attached, so this write does not trigger
        // it and the opening totals computed above are kept.
        qty.setText(String.valueOf(number_of_item));
        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as 0 and blanks both labels and the total; the save button
                // then refuses the count.
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {
                    // Only the empty string is handled on its own; any other text is parsed with
                    // Integer.valueOf. When the value is above stock, or above a purchase target
                    // (target > 0), the clamped value is written back, which re-enters this
                    // watcher. That pass gets a value within both, so it does not write again.
                    number_of_item = Integer.valueOf(qty.getText().toString());
                    if (number_of_item > model.qty) {
                        qty.setText(String.valueOf(model.qty));
                        number_of_item = Integer.valueOf(String.valueOf(model.qty));
                    }
                    if (model.target > 0 && number_of_item > model.target) {
                        qty.setText(String.valueOf(model.target));
                        number_of_item = Integer.valueOf(String.valueOf(model.target));
                    }

                    // Each total is rate times count; with naghdi 15000 and a count of 4 the label
                    // reads " 60,000 " followed by info.currency.
                    _naghdi = model.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);

                    _cheki = model.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                    _price = model.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);
                    // A user of type "hamkar" sees the naghdi total; any other type sees the price
                    // total.
                    if (sharedPref.getuType().equals("hamkar")) {
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    } else {
                        naghdi.setText(" " + _price_string + " " + info.currency);
                    }

                    // inkol
                    if (Integer.valueOf(model.inkol) > 0) {
                        // With inkol 12 and a count of 30, karton is 2 and unit_ is 6, so
                        // txtkarton names 2 of unitkol and txtunit adds "و 6" of the unit. A count
                        // of 6 shows only the unit label, and a count of 24 leaves the unit label
                        // empty.
                        int karton = number_of_item / Integer.valueOf(model.inkol);
                        int unit_ = number_of_item % Integer.valueOf(model.inkol);
                        if (karton > 0) {
                            txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (unit_ > 0) {
                            if (karton > 0)
                                txtunit.setText(" و " + unit_ + " " + model.unit);
                            else
                                txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                        } else {
                            txtunit.setText("");
                        }
                    }else {
                        // A pack size of 0 or less skips the division, which would throw on 0, and
                        // shows the whole count in unit names; txtkarton keeps whatever text it
                        // had.
                        txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
        //set packing

        if (Integer.valueOf(model.inkol) > 0) {
            // Labels for the opening count, worked out the same way as in the watcher, because the
            // opening setText ran before the watcher existed.
            int karton = number_of_item / Integer.valueOf(model.inkol);
            int unit_ = number_of_item % Integer.valueOf(model.inkol);
            if (karton > 0) {
                txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
            } else {
                txtkarton.setText(" ");
            }
            if (unit_ > 0) {
                if (karton > 0)
                    txtunit.setText(" و " + unit_ + " " + model.unit);
                else
                    txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
            } else {
                txtunit.setText("");
            }
        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
        }

        // Zero stock hides the joz layout instead of showing a total; a stock above zero shows the
        // total chosen by user type.
        if (model.qty > 0L) {
            if (sharedPref.getuType().equals("hamkar")) {
                naghdi.setText(" " + _naghdi_string + " " + info.currency);

            } else {
                naghdi.setText(" " + _price_string + " " + info.currency);
            }
        } else {
            joz.setVisibility(View.GONE);
        }

        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In pack mode, minus removes one full pack while above min, but not below min,
                // and drops straight to 0 from exactly min. For example, with min 2 and inkol 12:
                // 36 → 24 → 12 → 2 → 0. Below min and not 0 it does nothing.
                if (model.is_pack.equals("1")) {

                    if (number_of_item > model.min) {
                        number_of_item = Math.max(number_of_item - Integer.valueOf(model.inkol), model.min);
                        // setText fires the attached watcher at once, which parses the field and
                        // may clamp it, so the totals and labels below are worked out from the
                        // number_of_item the watcher left.
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(model.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(model.inkol);
                            int unit_ = number_of_item % Integer.valueOf(model.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + model.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                        }
                    } else if (number_of_item == model.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);


                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(model.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(model.inkol);
                            int unit_ = number_of_item % Integer.valueOf(model.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + model.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                        }
                    }
                } else {
                    // Without packs, minus steps by one while above min and drops from exactly min
                    // to 0; with min 3 the count goes 5 → 4 → 3 → 0. A count below min that is not
                    // 0 is left as it is.
                    if (number_of_item > model.min) {


                        number_of_item--;
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(model.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(model.inkol);
                            int unit_ = number_of_item % Integer.valueOf(model.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + model.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                        }

                    } else if (number_of_item == model.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(model.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(model.inkol);
                            int unit_ = number_of_item % Integer.valueOf(model.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + model.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                        }
                    }


                }
                // The cursor is moved to the end of the new text so further typing adds to it.
                qty.setSelection(qty.getText().toString().length());
            }
        });


        ((ImageView) owndialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {

                    // A target of 0 counts as no purchase limit here and is replaced by the stock.
                    // The value is written into model itself, so from then on the watcher's target
                    // check also applies to this product object.
                    if (model.target == 0) model.target = model.qty;
                    // Plus works only while the count is below both stock and target; otherwise
                    // the toast below names the target and the stock.
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        // A count below the minimum jumps straight to min instead of stepping up;
                        // with min 5 and a count of 0, one press gives 5.
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }
                            if (Integer.valueOf(model.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(model.inkol);
                                int unit_ = number_of_item % Integer.valueOf(model.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + model.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        } else {


                            // One press adds a full pack. Stock and target are checked before the
                            // addition, and the watcher fired by setText then clamps the sum: with
                            // stock 30, a count of 24 and inkol 12, 36 is written and cut back to
                            // 30.
                            number_of_item = number_of_item + Integer.valueOf(model.inkol);
                            qty.setText(String.valueOf(number_of_item));


                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }
                            if (Integer.valueOf(model.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(model.inkol);
                                int unit_ = number_of_item % Integer.valueOf(model.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + model.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        }

                    } else {
                        // The text of info.mizankharidtxt before its '*' and the text after it wrap
                        // the target number. For example, "max * items" with target 24 gives
                        // "max  24 items". Without a '*', or with nothing after it, no text of
                        // it follows the number.
                        String[] _min = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _min[0] + " " + model.target + (_min.length > 1 ? _min[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Without packs the same limits and min jump apply, and one press adds a
                    // single unit.
                    if (model.target == 0) model.target = model.qty;
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }
                            if (Integer.valueOf(model.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(model.inkol);
                                int unit_ = number_of_item % Integer.valueOf(model.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + model.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        } else {


                            number_of_item++;
                            qty.setText(String.valueOf(number_of_item));


                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }
                            if (Integer.valueOf(model.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(model.inkol);
                                int unit_ = number_of_item % Integer.valueOf(model.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + model.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }

                        }

                    } else {
                        // Same limit message as in the pack branch, built from the parts of
                        // info.mizankharidtxt around its '*'.
                        String[] _min = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _min[0] + " " + model.target + (_min.length > 1 ? _min[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }

        });
        ((Button) owndialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 (an empty field counts as 0) or below the minimum is refused. The
                // saved amount is number_of_item, which the watcher keeps in step with the field.
                if (number_of_item == 0) {
                    Toast toast = Toast.makeText(ActivityBrand.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (number_of_item < model.min) {
                    Toast.makeText(ActivityBrand.this, "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                } else {

                    // Packing text is the two labels joined as they read now, for example the pack
                    // label followed by " و 6" and the unit name, or only the unit label when no
                    // full pack is counted.
                    packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                    // A new cart row is built from the product's current prices, units and limits,
                    // the chosen count, and the current time in milliseconds as a string.
                    Cart cart = new Cart("رنگ دلخواه", model.freesend, model.id, model.name, model.image, packing[0], Integer.valueOf(number_of_item), model.weight, model.price, model.naghdi, model.naghdikol, model.cheki, model.chekikol, model.unit, model.unitkol,String.valueOf(System.currentTimeMillis()),model.qty,model.qtykol,model.target,model.targetkol,model.min,model.minkol,model.inkol);

                    try  {
                        // Before saving, an entry of the form "*p-<id>-0-<millis>" is appended to
                        // the log string kept in SharedPref.
                        sharedPref.setlog(sharedPref.getlog()+"*p-"+model.id+"-0-"+System.currentTimeMillis());
                        db.saveCart(cart);

                        mAdapter.notifyDataSetChanged();
                        refreshCartButton(model.id);
                        updateNavCounter(nav_view);

                    } catch (Exception e) {
                        // An exception from logging, saving or refreshing skips the remaining
                        // steps, is written with Log.wtf, and the dialog still closes without a
                        // message to the user.
                        Log.wtf("My ERROR : ", e.getMessage());
                    }
                    owndialog.dismiss();

                }
            }
        });
        ((Button) owndialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the add dialog this button only closes it; nothing is saved and the cart is
                // unchanged.
                owndialog.dismiss();

            }
        });


        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    private void newdialogownproduct(final Product model, int position, Cart cart) {
        // Opening totals use the prices stored in the cart row times its amount, not the product's
        // current prices.
        _naghdi = cart.naghdi * cart.amount;
        _cheki = cart.checki * cart.amount;
        _price = cart.price * cart.amount;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);
        final Dialog owndialog = new Dialog(this);
        final String[] packing = {""};
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option_new);
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        TextView title = ((TextView) owndialog.findViewById(R.id.title));
        title.setText(model.name);
        final EditText qty = ((EditText) owndialog.findViewById(R.id.quantity));
        ImageView image = ((ImageView) owndialog.findViewById(R.id.image));
        Tools.showimage(this, image, Constant.getURLimgProduct(model.image));


        final TextView naghdi = ((TextView) owndialog.findViewById(R.id.naghdi));
        final TextView txtkarton = ((TextView) owndialog.findViewById(R.id.txtkarton));
        final TextView txtunit = ((TextView) owndialog.findViewById(R.id.txtunit));
        TextView unit = ((TextView) owndialog.findViewById(R.id.unit));
        RelativeLayout joz = ((RelativeLayout) owndialog.findViewById(R.id.joz));
        unit.setText("");
        // The count starts at the amount already in the cart row.
        number_of_item = cart.amount;
        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works like the add dialog's watcher: empty means 0, other text is parsed and
                // clamped to stock and to a positive target, and totals and labels are redrawn,
                // here with model.inkol and the model's unit names.
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {
                    number_of_item = Integer.valueOf(qty.getText().toString());
                    if (number_of_item > model.qty) {
                        qty.setText(String.valueOf(model.qty));
                        number_of_item = Integer.valueOf(String.valueOf(model.qty));
                    }
                    if (model.target > 0 && number_of_item > model.target) {
                        qty.setText(String.valueOf(model.target));
                        number_of_item = Integer.valueOf(String.valueOf(model.target));
                    }

                    _naghdi = model.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);


                    _cheki = model.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                    _price = model.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    if (sharedPref.getuType().equals("hamkar")) {
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                    } else {
                        naghdi.setText(" " + _price_string + " " + info.currency);
                    }
                    // inkol
                    if (Integer.valueOf(model.inkol) > 0) {
                        int karton = number_of_item / Integer.valueOf(model.inkol);
                        int unit_ = number_of_item % Integer.valueOf(model.inkol);
                        if (karton > 0) {
                            txtkarton.setText(" تعداد کل " + karton + " " + model.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (unit_ > 0) {
                            if (karton > 0)
                                txtunit.setText(" و " + unit_ + " " + model.unit);
                            else
                                txtunit.setText("تعداد کل " + unit_ + " " + model.unit);
                        } else {
                            txtunit.setText("");
                        }
                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
        // These labels use the cart row's pack size and unit names; the watcher run by the setText
        // below redraws them with the model's values.
        if (Integer.valueOf(cart.inkol) > 0) {
            int karton = number_of_item / Integer.valueOf(cart.inkol);
            int unit_ = number_of_item % Integer.valueOf(cart.inkol);
            if (karton > 0) {
                txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
            } else {
                txtkarton.setText(" ");
            }
            if (unit_ > 0) {
                if (karton > 0)
                    txtunit.setText(" و " + unit_ + " " + cart.unit);
                else
                    txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
            } else {
                txtunit.setText("");
            }
        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
        }

        // Stock is counted in single units from the cart row: loose quantity plus packs times pack
        // size. With qty 5, qtykol 2 and inkol 12 it is 29, so the total is shown; a stock of 0
        // hides the joz layout.
        Long stock = cart.qty + Long.valueOf(cart.inkol) * cart.qtykol;
        if (stock > 0) {
            if (sharedPref.getuType().equals("hamkar")) {
                naghdi.setText(" " + _naghdi_string + " " + info.currency);

            } else {
                naghdi.setText(" " + _price_string + " " + info.currency);
            }
        } else {
            joz.setVisibility(View.GONE);
        }


        // Unlike the add dialog, this setText runs after the watcher is attached. The watcher
        // therefore fires: it clamps cart.amount to model.qty and target and recomputes the
        // totals from the current model prices, replacing the cart-based totals prepared at the
        // top of this method.
        qty.setText(String.valueOf(cart.amount));
        // Both dialogs use the same layout; here the two buttons are relabelled for editing and
        // deleting.
        Button btsave = (Button) owndialog.findViewById(R.id.bt_save);
        btsave.setText("ویرایش سبد ");
        Button btdel = (Button) owndialog.findViewById(R.id.bt_remove);
        btdel.setText("حذف محصول ");
        ((ImageView) owndialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // In this dialog minus uses the cart row's min and steps by model.inkol, while
                    // plus checks model.min. With cart.min 2 and inkol 12 the pack steps go 26 →
                    // 14 → 2 → 0.
                    if (number_of_item > cart.min) {


                        number_of_item = Math.max(number_of_item - Integer.valueOf(model.inkol), cart.min);
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);


                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(cart.inkol);
                            int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + cart.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    } else if (number_of_item == cart.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(cart.inkol);
                            int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + cart.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    }
                } else {
                    // Single-unit steps go down to cart.min, then to 0; a count below cart.min
                    // that is not 0 is left as it is.
                    if (number_of_item > cart.min) {


                        number_of_item--;
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);


                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(cart.inkol);
                            int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + cart.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }

                    } else if (number_of_item == cart.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));


                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = model.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }
                        // inkol
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int karton = number_of_item / Integer.valueOf(cart.inkol);
                            int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                            if (karton > 0) {
                                txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (unit_ > 0) {
                                if (karton > 0)
                                    txtunit.setText(" و " + unit_ + " " + cart.unit);
                                else
                                    txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }
        });


        ((ImageView) owndialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.is_pack.equals("1")) {
                    // As in the add dialog, a zero target is replaced by the stock on model, and
                    // the watcher fired by setText clamps a pack added past stock or target.
                    if (model.target == 0) model.target = model.qty;
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));


                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            // inkol
                            if (Integer.valueOf(cart.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(cart.inkol);
                                int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + cart.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        } else {

                            number_of_item = number_of_item + Integer.valueOf(model.inkol);
                            qty.setText(String.valueOf(number_of_item));


                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }
                            // inkol
                            if (Integer.valueOf(cart.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(cart.inkol);
                                int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + cart.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }
                    } else {
                        // Same limit message as in the add dialog, built around the '*' in
                        // info.mizankharidtxt.
                        String[] _min = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _min[0] + " " + model.target + (_min.length > 1 ? _min[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (model.target == 0) model.target = model.qty;
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));


                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            // inkol
                            if (Integer.valueOf(cart.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(cart.inkol);
                                int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + cart.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        } else {


                            number_of_item++;
                            qty.setText(String.valueOf(number_of_item));


                            _naghdi = model.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);


                            _cheki = model.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            _price = model.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }
                            // inkol
                            if (Integer.valueOf(cart.inkol) > 0) {
                                int karton = number_of_item / Integer.valueOf(cart.inkol);
                                int unit_ = number_of_item % Integer.valueOf(cart.inkol);
                                if (karton > 0) {
                                    txtkarton.setText(" تعداد کل " + karton + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (unit_ > 0) {
                                    if (karton > 0)
                                        txtunit.setText(" و " + unit_ + " " + cart.unit);
                                    else
                                        txtunit.setText("تعداد کل " + unit_ + " " + cart.unit);
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }

                        }
                    } else {
                        String[] _min = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _min[0] + " " + model.target + (_min.length > 1 ? _min[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }
        });
        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the add dialog, a count of 0 or below the minimum is refused and the dialog
                // stays open. The packing text is read from the two labels as they are at save time.
                if (number_of_item == 0) {
                    Toast.makeText(ActivityBrand.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number_of_item < model.min) {
                    Toast.makeText(ActivityBrand.this, "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                // The replacement row carries the product's current prices, units and limits, not
                // those stored in the old row; only the count comes from this dialog.
                Cart cart1 = new Cart("رنگ دلخواه", model.freesend, model.id, model.name, model.image, packing[0], Integer.valueOf(number_of_item), model.weight, model.price, model.naghdi, model.naghdikol, model.cheki, model.chekikol, model.unit, model.unitkol, String.valueOf(System.currentTimeMillis()), model.qty, model.qtykol, model.target, model.targetkol, model.min, model.minkol, model.inkol);

                try {
                    // The product's active row is deleted, the log entry added, then the new row
                    // saved; if a step throws, the later steps are skipped, the error goes to
                    // Log.wtf and the dialog still closes.
                    db.deleteActiveCart(model.id);
                    sharedPref.setlog(sharedPref.getlog()+"*p-"+model.id+"-0-"+System.currentTimeMillis());
                    db.saveCart(cart1);

                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);

                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });
        btdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the product's active row at once, without a confirmation, then
                // rebinds the rows and refreshes the badge.
                db.deleteActiveCart(model.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                // After the removal the shared count is set back to the product's min and
                // number_of_itemkol to its minkol.
                number_of_item = model.min;
                number_of_itemkol = model.minkol;
                owndialog.dismiss();
            }
        });

        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    /**
     * Sets flag_cart to whether the database holds a cart row for this id, after a save or delete
     * has run.
     */
    private void refreshCartButton(Long id) {

        Cart cart = db.getCart(id);
        flag_cart = cart != null;

    }


    private void requestListProduct(final int page_no) {
        // The request carries the brand id, the page number, the page size from
        // Constant.PRODUCT_PER_REQUEST and the current sort key. It is stored in callbackCall
        // before being enqueued, so a cancel issued later can reach it; on Android, Retrofit
        // delivers both callbacks on the main thread, so they can change views directly.
        callbackCall = RestAdapter.createAPI().brandproducts(this.brand.id, page_no, Constant.PRODUCT_PER_REQUEST, type);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A missing body, as Retrofit gives for an error status, or a status other than
                // "success" goes to the failure path with this page number.
                if (resp != null && resp.status.equals("success")) {
                    // post_total is updated from each successful page before the page is shown, so
                    // the next onLoadMore check uses the newest total.
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.d("ONFAIL :", "onFailure()", t);
                // Cancelled calls come from swipe refresh, a sort change or onDestroy. They are not
                // reported as failures, so no failed view appears for them.
                if (!call.isCanceled()) onFailRequest(page_no);
            }
        });
    }

    private void onFailRequest(int page_no) {
        // The failed page is kept for retry, and both the adapter's loading state and the swipe
        // spinner are ended.
        failed_page = page_no;
        mAdapter.setLoaded();
        swipeProgress(false);
        // The message depends on the connection: with a network the noproduct text is shown,
        // without one the no-internet text.
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.noproduct));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }
    }

    private void requestAction(final int page_no) {
        // Each request first hides the failed and no-item views, then shows the swipe spinner for
        // page 1 or the adapter's loading state for later pages.
        showFailedView(false, "");
        showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            mAdapter.setLoading();
        }

        // The page call starts after a 1000 ms delay; requestAction itself returns at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestListProduct(page_no);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeProgress(false);
        // A pending request is removed, and a call that was already enqueued is cancelled. Its
        // onFailure then sees isCanceled() and stays silent.
        handler.removeCallbacksAndMessages(null);
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
        if (activitydetail == this) activitydetail = null;
    }

    private void showFailedView(boolean show, String message) {
        // Switches between the list and the failed layout. The message is set on each call, to an
        // empty string when hiding, and the retry listener is set again each time.
        View lyt_failed = (View) findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        ((Button) findViewById(R.id.failed_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks again for the page that onFailRequest recorded.
                requestAction(failed_page);
            }
        });
    }

    private void showNoItemView(boolean show) {
        // Switches between the list and the no-item layout; requestAction hides it before each
        // request.
        View lyt_no_item = (View) findViewById(R.id.lyt_no_item);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    private void updateNavCounter(NavigationView nv) {
        // The badge shows the number of active cart rows in the database and is hidden when there
        // are none.
        int countnav = db.getActiveCartSize();
        if (countnav > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(countnav));
            // The animation is reset and cleared before it starts, so the shake plays from the
            // beginning on each update even if an earlier run is still going.
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    private void swipeProgress(final boolean show) {
        // Hiding happens at once. Showing is posted to the layout's queue, so it runs after the
        // current work, for example when called from onCreate before the view has been laid out.
        if (!show) {
            swipe_refresh.setRefreshing(show);
            return;
        }
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(show);
            }
        });
    }

}
