/*
 * Shows a paged grid of discounted products and lets the user put each product in the local cart,
 * or change or remove the row it already has, through a quantity dialog. requestAction posts
 * requestListProduct on handler after a delay. Each successful response goes through
 * displayApiResult into AdapterProduct, whose load-more callback asks for the next page while
 * post_total is above the item count. A tap on a row opens newdialogProductAction when db holds no
 * Cart for the product id, and newdialogownproduct when it does. Both dialogs share number_of_item
 * and the _naghdi, _cheki and _price totals with their text watcher and plus/minus buttons, and
 * each sets number_of_item when it opens. Saving stores a Cart built from number_of_item and the
 * product's fields, then redraws the adapter and refreshes the badge over the basket button from
 * the cart size.
 */
package ir.eldevel.farhang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

/**
 * Activity behind the discounted-products list; the static activitysale lets listeners and
 * navigation helpers reach the latest instance through getInstance.
 */
public class ActivitySaleProduct extends AppCompatActivity {
    private ActionBar actionBar;
    private View parent_view;

    private RecyclerView recyclerView;
    private Button fab,cat;
    /**
     * Created with an empty list in initComponent. insertData appends each page to it, and a swipe
     * refresh clears it with resetListData before page 1 is asked for again.
     */
    private AdapterProduct mAdapter;
    private TextView counter;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Loaded once in initComponent and restarted by updateNavCounter each time the cart count is
     * shown.
     */
    private Animation shake;

    /**
     * Local cart store; db.getCart(id) decides which dialog a tap opens, and both dialogs save and
     * delete Cart rows through it.
     */
    private DatabaseHandler db;
    /**
     * Read once in onCreate from SharedPref. The dialogs take info.currency for every price label
     * and info.mizankharidtxt for the limit message.
     */
    private Info info;
    /**
     * Set by refreshCartButton to whether the product just saved or removed has a Cart row.
     */
    private boolean flag_cart = false;
    private boolean refresh = false;

    /**
     * Latest request made by requestListProduct. Each new request replaces it, so the cancel in
     * refresh and onDestroy reaches only the most recent call.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Posts the delayed page requests, so refresh and onDestroy can remove one still waiting.
     */
    private Handler handler = new Handler();
    /**
     * The count the open dialog is editing, read and written by its watcher, its plus and minus
     * buttons and its save handler. The new-item dialog starts it at 1 or at one inkol, and the
     * edit dialog starts it at cart.amount. number_of_itemkol is written only by the remove
     * button.
     */
    private int number_of_item = 1,number_of_itemkol = 0;
    private Toolbar toolbar;
    private NavigationView nav_view;
    private SharedPref sharedPref;

    /**
     * Totals for number_of_item at the per-unit prices, with their strings formatted by "%1$,.0f"
     * in Locale.US. That format groups by three and rounds half up, so 1234567.5 becomes
     * "1,234,568". The price label shows _naghdi_string for the "hamkar" user type and
     * _price_string for any other.
     */
    private Double _naghdi=0.00,_cheki=0.00;
    private String _naghdi_string="",_cheki_string="";
    private Double _price=0.00;
    private String _price_string="";

    /**
     * Wraps the base context with ViewPump, so views inflated in this activity pass through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * count_total from the last successful response. onLoadMore compares it with the adapter's
     * item count; while it is still 0, before any response, load-more only calls setLoaded.
     */
    private int post_total = 0;
    /**
     * Page number of the last failed request, used by the retry button. It keeps its value after
     * later successes.
     */
    private int failed_page = 0;
    /**
     * Set in onCreate, so it holds the most recently created instance.
     */
    static ActivitySaleProduct activitysale;
    /**
     * Used by the image-click listener and by the MainActivity.navigate calls in
     * onOptionsItemSelected and onBackPressed.
     */
    public static ActivitySaleProduct getInstance() {
        return activitysale;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh = true;
        setContentView(R.layout.activity_new_product);
        // AppCompat switch that lets vector drawables be used from resources through compat views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale("fa");
        configuration.setLayoutDirection(locale);

        // Assigned before initComponent, so the image-click listener created there already reads
        // this activity through getInstance.
        activitysale = this;
        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        // The Info object is read here only once; values changed in SharedPref later are not seen
        // until the activity is created again.
        info = sharedPref.getInfoData();

        // Order matters. initComponent must run before requestAction(1), because requestAction
        // calls showFailedView and showNoItemView, which touch recyclerView, and swipeProgress,
        // which uses swipe_refresh.
        initComponent();
        initToolbar();
        requestAction(1);
    }

    private void initComponent() {
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        recyclerView = (RecyclerView) findViewById(R.id.product_rcl);
        // Column count comes from Tools.getGridSpanCount for this context.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerView.setHasFixedSize(true);
        mAdapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 0);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Product obj, int position) {
                // A product with a null or empty name only gets the wait toast. For any other
                // product, the presence of a Cart row for obj.id picks the edit dialog
                // (newdialogownproduct) or the new-item dialog (newdialogProductAction).
                if (obj.name == null || obj.name.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                } else {
                    Cart cart = db.getCart(obj.id);
                    if (cart != null) {
                        newdialogownproduct(obj,position,cart);
                    } else {newdialogProductAction(obj,position);
                    }
                }
            }
        });
        // Second listener type, Onimageclicklistenr. A tap on the image always opens
        // ActivityProductDetails with the product id and its maincat, subcat, lastcat and brand
        // ids, whatever the cart holds.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, final Product obj, int position) {
                ActivityProductDetails.navigate(ActivitySaleProduct.getInstance(), obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id, obj.brand_id);
            }
        });

        fab = (Button) findViewById(R.id.basket);
        cat = (Button) findViewById(R.id.categoryitem);
        counter = (TextView) findViewById(R.id.text_count);

        // The badge stays hidden until updateNavCounter finds at least one active cart row.
        counter.setVisibility(View.GONE);

        // detect when scroll reach bottom
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Asks for current_page + 1 only while the server's total is above what the
                // adapter holds and current_page is not 0. With post_total 45, 20 items and
                // current_page 1, page 2 is requested. Once the item count reaches 45, setLoaded
                // ends the loading state and no request is made.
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
                // Cancels an in-flight page, and removes one still waiting to be sent, so a late
                // response cannot append to the list that is cleared next. onFailure ignores
                // canceled calls, so this shows no error view.
                if (callbackCall != null && callbackCall.isExecuted())
                    callbackCall.cancel();
                handler.removeCallbacksAndMessages(null);
                // The list is emptied before page 1 is requested, so page 1's products start the
                // list again instead of being appended to the old pages.
                mAdapter.resetListData();
                requestAction(1);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity stays on the back stack, so returning from the cart screen goes
                // through onResume, which redraws rows and re-reads the cart count.
                Intent intent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(intent);
            }
        });
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the basket button, this one finishes the activity after starting
                // MainActivity, so back from there does not return here.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The home arrow enabled here is handled in onOptionsItemSelected, which finishes this
        // activity and navigates to MainActivity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("تخفیف دارها");
        getSupportActionBar().setTitle("تخفیف دارها");

        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search and cart items handled in onOptionsItemSelected come from this menu resource.
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After each branch the call still reaches super.onOptionsItemSelected, and its return
        // value is used for every item, handled or not.
        if (id == android.R.id.home) {
            this.finish();
            MainActivity.navigate(ActivitySaleProduct.getInstance());
        } else if (id == R.id.action_search) {
            ActivitySearch.navigate(this);
        } else if (id == R.id.action_cart) {
            Intent intent = new Intent(this, ActivityShoppingCart.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish() runs before navigating. The instance passed comes from getInstance(), which is
        // this activity unless another instance was created after it.
        finish();
        MainActivity.navigate(ActivitySaleProduct.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebound and the badge is re-read from db each time the activity returns to the
        // foreground, so both match the cart as it is now.
        mAdapter.notifyDataSetChanged();
        updateNavCounter(nav_view);
    }

    private void displayApiResult(final List<Product> products) {
        // Products are appended to what the adapter already holds. The spinner is stopped here for
        // every page, and the no-item view is shown when this response carries zero products.
        mAdapter.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) {
            showNoItemView(true);
        }
    }

    private void newdialogProductAction(final Product model, final int position) {
        // Starting values are the per-unit prices. For the count of 1 used by non-pack products,
        // they already equal the totals shown.
        _naghdi=model.naghdi;
        _cheki=model.cheki;
        _price=model.price;
        // A one-element array lets the save listener, an anonymous class, assign the packing text
        // to a local variable that has to stay effectively final.
        final String[] packing = {""};
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option_new);
        // The params are copied from the dialog window now but set only after dialog.show() at the
        // end, where they stretch the dialog to the full width with height wrapping its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(model.name);
        TextView txtunit = (TextView) dialog.findViewById(R.id.txtunit);
        TextView txtkarton = (TextView) dialog.findViewById(R.id.txtkarton);
        EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        ImageView imp = (ImageView) dialog.findViewById(R.id.image);
        // The image URL is built from model.image by Constant.getURLimgProduct and loaded by
        // Tools.showimage.
        Tools.showimage(this, imp, Constant.getURLimgProduct(model.image));

        TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        TextView txtmain = (TextView) dialog.findViewById(R.id.unit);
        // This block is hidden below when model.qty is not above 0, so a product out of stock
        // shows no price.
        RelativeLayout jozdata = (RelativeLayout) dialog.findViewById(R.id.joz);

        // When is_pack is "1", the count starts at one full inkol; with inkol 12 it starts at 12.
        // That count is cut to the stock and to a target above 0, as a typed one is, and the
        // totals are for it. Otherwise it starts at 1.
        if (model.is_pack.equals("1")) {
            number_of_item = Integer.valueOf(model.inkol);
            if (number_of_item > model.qty) number_of_item = Integer.valueOf(String.valueOf(model.qty));
            if (model.target > 0 && number_of_item > model.target) number_of_item = Integer.valueOf(String.valueOf(model.target));
            _naghdi_string = String.format(Locale.US, "%1$,.0f", model.naghdi * number_of_item);
            _cheki_string = String.format(Locale.US, "%1$,.0f", model.cheki * number_of_item);
            _price_string = String.format(Locale.US, "%1$,.0f", model.price * number_of_item);
        } else {
            number_of_item = 1;
        }

        // This runs before the watcher is attached, so it does not trigger it. That is why the
        // kol/joz labels are filled by hand below, and why the first price shown comes from the
        // totals computed above.
        qty.setText(String.valueOf(number_of_item));

        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field sets the count to 0 and blanks both labels and the price. The
                // save button then refuses the count until a number is typed again.
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {
                    // Typed values above stock are pulled back to model.qty, then to a target
                    // above 0. Typing 50 with qty 30 leaves 30 in the field and in number_of_item.
                    number_of_item = Integer.valueOf(qty.getText().toString());
                    if (number_of_item > model.qty)
                    {
                        qty.setText(String.valueOf(model.qty));
                        number_of_item = Integer.valueOf(String.valueOf(model.qty));
                    }
                    if (model.target > 0 && number_of_item > model.target)
                    {
                        qty.setText(String.valueOf(model.target));
                        number_of_item = Integer.valueOf(String.valueOf(model.target));
                    }
                    // The price label is written twice. The second write, chosen by user type, is
                    // the one that stays, so a "hamkar" user sees the _naghdi total and any other
                    // user sees the _price total.
                    _naghdi=model.naghdi*number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string+ " " + info.currency);
                    _cheki=model.cheki*number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    _price=model.price*number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    if (sharedPref.getuType().equals("hamkar")) {
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    } else {
                        naghdi.setText(" " + _price_string + " " + info.currency);
                    }

                    // The count is split into kol = count / inkol and joz = count % inkol. With
                    // inkol 12 and count 30, that gives kol 2 and joz 6: txtkarton gets 2 with
                    // model.unitkol, and txtunit gets the connector, 6 and model.unit. With count
                    // 5, kol is 0, so txtkarton becomes a blank and txtunit carries the 5 alone.
                    // model.inkol has to parse as an integer for this.
                    if (Integer.valueOf(model.inkol) > 0) {
                        int kol = number_of_item / Integer.valueOf(model.inkol);
                        int joz = number_of_item % Integer.valueOf(model.inkol);
                        if (kol > 0) {
                            txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (joz > 0) {
                            if (kol > 0) {
                                txtunit.setText(" و " + joz + " " + model.unit);
                            } else {
                                txtunit.setText("تعداد کل " + joz + " " + model.unit);
                            }
                        } else {
                            txtunit.setText("");
                        }
                    } else {
                        // With inkol not above 0 there is no split: the whole count goes to
                        // txtunit, and txtkarton keeps whatever it showed before.
                        txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initial labels for the starting count. A pack product with inkol 12 and enough stock
        // starts at 12: kol 1 and joz 0, so txtkarton shows one unitkol and txtunit is empty. A
        // non-pack product starts at 1: kol 0, so txtkarton is a blank and txtunit shows the total
        // of 1 with model.unit.
        if (Integer.valueOf(model.inkol) > 0) {
            int kol = number_of_item / Integer.valueOf(model.inkol);
            int joz = number_of_item % Integer.valueOf(model.inkol);
            if (kol > 0) {
                txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
            } else {
                txtkarton.setText(" ");
            }
            if (joz > 0) {
                if (kol > 0) {
                    txtunit.setText(" و " + joz + " " + model.unit);
                } else {
                    txtunit.setText("تعداد کل " + joz + " " + model.unit);
                }
            } else {
                txtunit.setText("");
            }
        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
        }

        // The price shown first uses the strings set before the dialog was built: per-unit values
        // for a count of 1, or the pack totals computed above.
        if (model.qty > 0) {
                if (sharedPref.getuType().equals("hamkar")) {
            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                } else {
                    naghdi.setText(" " + _price_string + " " + info.currency);
                }
        } else {
            jozdata.setVisibility(View.GONE);

        }

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pack decrease: above model.min, remove one inkol but stop at model.min; exactly
                // at model.min, drop to 0; below min (for example 0), do nothing. With min 2 and
                // inkol 12: 26, 14, 2, 0.
                if (model.is_pack.equals("1")) {
                    if (number_of_item > model.min) {
                        number_of_item = Math.max(number_of_item - Integer.valueOf(model.inkol), model.min);
                        // This setText triggers the watcher attached above, which recomputes
                        // totals and labels from the same model values before the lines after it
                        // run.
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi=model.naghdi*number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki=model.cheki*number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price=model.price*number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }
                        if (Integer.valueOf(model.inkol) > 0) {
                            int kol = number_of_item / Integer.valueOf(model.inkol);
                            int joz = number_of_item % Integer.valueOf(model.inkol);
                            if (kol > 0) {
                                txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (joz > 0) {
                                if (kol > 0) {
                                    txtunit.setText(" و " + joz + " " + model.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                        }
                    } else {
                        // Reached only when the count is not above model.min; the drop to 0
                        // happens only at exactly model.min, so a count already below it stays
                        // where it is.
                        if (number_of_item == model.min) {
                            number_of_item = 0;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }
                            if (Integer.valueOf(model.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(model.inkol);
                                int joz = number_of_item % Integer.valueOf(model.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + model.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        }
                    }
                } else {
                    // Non-pack decrease steps by one down to model.min, drops to 0 from exactly
                    // model.min, and leaves a lower count unchanged. With min 3: 5, 4, 3, 0.
                    if (number_of_item > model.min) {
                        number_of_item -= 1;
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi=model.naghdi*number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki=model.cheki*number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price=model.price*number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(model.inkol) > 0) {
                            int kol = number_of_item / Integer.valueOf(model.inkol);
                            int joz = number_of_item % Integer.valueOf(model.inkol);
                            if (kol > 0) {
                                txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (joz > 0) {
                                if (kol > 0) {
                                    txtunit.setText(" و " + joz + " " + model.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                        }
                    } else {
                        if (number_of_item == model.min) {
                            number_of_item = 0;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(model.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(model.inkol);
                                int joz = number_of_item % Integer.valueOf(model.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + model.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        }
                    }
                }
                // setText moves the cursor to the start of the field, so it is put back after the
                // last digit.
                qty.setSelection(qty.getText().toString().length());
            }
        });

        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.is_pack.equals("1")) {
                    // A target of 0 is replaced by the stock in model.qty. This writes to the
                    // Product object itself, so from here on the watcher's target check also
                    // applies, and later dialogs for that same object see the new target.
                    if(model.target==0)
                    {
                        model.target=model.qty;
                    }
                    // A press adds nothing once the count has reached the stock or the target; the
                    // limit message is shown instead.
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        // A count below model.min jumps straight to model.min instead of stepping.
                        // After the minus button has dropped to 0 with min 2, the next press gives
                        // 2, not one inkol.
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(model.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(model.inkol);
                                int joz = number_of_item % Integer.valueOf(model.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + model.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }

                        } else {
                            // The step of one inkol is not capped here. The setText below runs the
                            // watcher, which pulls the field and number_of_item back to model.qty
                            // and then to the target. With qty 30, target set to 30 and inkol 12,
                            // a press at 24 gives 36, and the watcher leaves 30 before the totals
                            // below are computed.
                            number_of_item+=Integer.valueOf(model.inkol);
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(model.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(model.inkol);
                                int joz = number_of_item % Integer.valueOf(model.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + model.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        }

                    } else {
                        // The text of mizankharidtxt before its '*' and the text after it (none
                        // when there is no '*') frame model.target in the message, which then adds
                        // the stock in model.qty.
                        String[] txt = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), txt[0] + " " + model.target + (txt.length > 1 ? txt[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Same guard as for packs: a zero target becomes model.qty, and a press adds
                    // nothing at the stock or the target.
                    if(model.target==0)
                    {
                        model.target=model.qty;
                    }
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(model.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(model.inkol);
                                int joz = number_of_item % Integer.valueOf(model.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + model.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }

                        } else {
                            // Non-pack steps add one, so the count cannot pass the smaller of qty
                            // and target checked just above.
                            number_of_item += 1;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(model.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(model.inkol);
                                int joz = number_of_item % Integer.valueOf(model.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + model.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + model.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                            }
                        }

                    } else {
                        // Same message as for packs. With mizankharidtxt "A*B" and target 10, it
                        // starts "A 10B" and then adds the stock part with model.qty.
                        String[] txt = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), txt[0] + " " + model.target + (txt.length > 1 ? txt[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }
        });

        ((Button) dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is refused at 0 (an emptied field sets it to 0) and below model.min.
                // The Cart itself is built from number_of_item, which the watcher keeps in step
                // with the field.
                if (number_of_item == 0) {
                    Toast.makeText(ActivitySaleProduct.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                } else if (number_of_item < model.min) {
                    Toast.makeText(ActivitySaleProduct.this, "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                } else {
                    // The packing text stored in the Cart is whatever the two labels show at save
                    // time, the kol part followed by the joz part, so it has to match
                    // number_of_item when save is pressed.
                    packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                    // The Cart holds the count, per-unit prices, units, stock, target and min
                    // values from the product, a fixed first string, and the current time in ms as
                    // a string. The totals held in the _naghdi, _cheki and _price fields are not
                    // stored.
                    Cart cart = new Cart("رنگ دلخواه", model.freesend, model.id, model.name, model.image, packing[0], Integer.valueOf(number_of_item),
                            model.weight, model.price, model.naghdi, model.naghdikol, model.cheki, model.chekikol, model.unit, model.unitkol,
                            String.valueOf(System.currentTimeMillis()), model.qty, model.qtykol, model.target, model.targetkol,model.min,model.minkol,model.inkol);

                    try {

                        // Appends an entry to the stored log string: "*p-", the product id, "-0-"
                        // and the current time in ms. For product 57 that is "*p-57-0-" followed
                        // by the time.
                        sharedPref.setlog(sharedPref.getlog() + "*p-" +model.id+ "-0-" + System.currentTimeMillis());
                        // This dialog opens only when db had no Cart for the id at tap time, so it
                        // saves without deleting a row first.
                        db.saveCart(cart);
                        mAdapter.notifyDataSetChanged();
                        refreshCartButton(model.id);
                        updateNavCounter(nav_view);

                    } catch (Exception e) {
                        // Any exception from logging, saving or the refresh calls is written with
                        // Log.wtf, and the dialog still closes below.
                        Log.wtf("My ERROR : ", e.getMessage());
                    }
                    dialog.dismiss();
                }
            }
        });

        ((Button) dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the new-item dialog this button only closes the dialog; nothing is saved and
                // the cart is untouched.
                dialog.dismiss();
            }
        });
        dialog.show();
        // The attributes are applied after show(), once the dialog window is displayed.
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Edit dialog for a product that already has a Cart row. It opens on the stored amount and,
     * when saved, replaces the row or deletes it. Labels built by the buttons use the cart row's
     * inkol and units, while totals and stock limits come from the product.
     */
    private void newdialogownproduct(final Product model, final int position,final Cart cart) {
        // Starting totals come from the cart row: cart.price 1500 with amount 4 gives 6000, shown
        // as "6,000". The watcher recomputes them from model prices once the amount is set into
        // the field below.
        _naghdi=cart.naghdi*cart.amount;
        _cheki=cart.checki*cart.amount;
        _price=cart.price*cart.amount;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);

        final Dialog dialog = new Dialog(this);
        final String[] packing = {""};
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option_new);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(model.name);
        EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        ImageView imp = (ImageView) dialog.findViewById(R.id.image);
        Tools.showimage(this, imp, Constant.getURLimgProduct(model.image));
        TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        TextView txtkarton = (TextView) dialog.findViewById(R.id.txtkarton);
        TextView txtunit = (TextView) dialog.findViewById(R.id.txtunit);
        TextView txtmain = (TextView) dialog.findViewById(R.id.unit);
        // The unit label in this dialog's layout is cleared; the new-item dialog leaves it as the
        // layout sets it.
        txtmain.setText("");
        RelativeLayout jozdata = (RelativeLayout) dialog.findViewById(R.id.joz);

        // Set before the labels below are built from it. The watcher sets it again when the amount
        // is written into the field.
        number_of_item = cart.amount;
        // Every qty.setText call runs onTextChanged again, including calls made inside this
        // watcher. That makes the watcher the final step. It re-reads the field, clamps it to
        // model.qty and to a target above 0, and recomputes totals and labels from model prices
        // and model.inkol. A clamp calls setText once more, and that second pass stops because the
        // value no longer exceeds the bound.
        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field sets the count to 0 and blanks the labels and the price, so save
                // then refuses until a number is typed.
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {
                    // The field's text has to parse as an integer here. A value above model.qty,
                    // or above a target greater than 0, is written back and becomes the count.
                    number_of_item = Integer.valueOf(qty.getText().toString());
                    if (number_of_item > model.qty)
                    {
                        qty.setText(String.valueOf(model.qty));
                        number_of_item = Integer.valueOf(String.valueOf(model.qty));
                    }
                    if (model.target > 0 && number_of_item > model.target)
                    {
                        qty.setText(String.valueOf(model.target));
                        number_of_item = Integer.valueOf(String.valueOf(model.target));
                    }
                    _naghdi=model.naghdi*number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    _cheki=model.cheki*number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    _price=model.price*number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    if (sharedPref.getuType().equals("hamkar")) {
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    } else {
                        naghdi.setText(" " + _price_string + " " + info.currency);
                    }

                    // Watcher labels use model.inkol and model units. With inkol 10 and count 25:
                    // kol 2 with model.unitkol, then the connector, 5 and model.unit.
                    if (Integer.valueOf(model.inkol) > 0) {
                        int kol = number_of_item / Integer.valueOf(model.inkol);
                        int joz = number_of_item % Integer.valueOf(model.inkol);
                        if (kol > 0) {
                            txtkarton.setText(" تعداد کل " + kol + " " + model.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (joz > 0) {
                            if (kol > 0) {
                                txtunit.setText(" و " + joz + " " + model.unit);
                            } else {
                                txtunit.setText("تعداد کل " + joz + " " + model.unit);
                            }
                        } else {
                            txtunit.setText("");
                        }
                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Labels from the cart row. With cart.inkol 10 and amount 25, txtkarton gets 2 with
        // cart.unitkol and txtunit gets 5 with cart.unit.
        if (Integer.valueOf(cart.inkol) > 0) {
            int kol = number_of_item / Integer.valueOf(cart.inkol);
            int joz = number_of_item % Integer.valueOf(cart.inkol);
            if (kol > 0) {
                txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
            } else {
                txtkarton.setText(" ");
            }
            if (joz > 0) {
                if (kol > 0) {
                    txtunit.setText(" و " + joz + " " + cart.unit);
                } else {
                    txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                }
            } else {
                txtunit.setText("");
            }
        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
        }
        // Stock is counted as loose units plus inkol times the kol stock. With qty 0, inkol 12 and
        // qtykol 2 that is 24, so the price stays visible; only a total of 0 hides the block.
        if (cart.qty + Long.valueOf(cart.inkol) * cart.qtykol > 0) {
            if (sharedPref.getuType().equals("hamkar")) {
                naghdi.setText(" " + _naghdi_string + " " + info.currency);
            } else {
                naghdi.setText(" " + _price_string + " " + info.currency);
            }
        } else {
            jozdata.setVisibility(View.GONE);
        }
        // This runs after the watcher is attached, so it triggers the watcher. The labels built
        // from cart.inkol and the totals built from cart prices are then recomputed from model
        // values, and the amount is clamped to model.qty and a target above 0. If this line were
        // placed before addTextChangedListener, the cart-based figures would stay on screen.
        qty.setText(String.valueOf(cart.amount));

        // Both layout buttons are relabeled for editing, and their listeners below save or delete
        // the existing row.
        Button btn_save = (Button) dialog.findViewById(R.id.bt_save);
        btn_save.setText("ویرایش سبد ");
        Button btn_remove = (Button) dialog.findViewById(R.id.bt_remove);
        btn_remove.setText("حذف محصول ");

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.is_pack.equals("1")) {
                    // In the edit dialog the lower bound comes from the cart row (cart.min) and
                    // the step from model.inkol; a step stops at cart.min.
                    if (number_of_item > cart.min) {
                        number_of_item = Math.max(number_of_item - Integer.valueOf(model.inkol), cart.min);
                        // This setText first runs the watcher, which writes labels from
                        // model.inkol and model units. The lines after it then overwrite the
                        // labels from cart.inkol and cart units. After a button press, the labels
                        // therefore follow the cart row while the totals follow model prices.
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi=model.naghdi*number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki=model.cheki*number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price=model.price*number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int kol = number_of_item / Integer.valueOf(cart.inkol);
                            int joz = number_of_item % Integer.valueOf(cart.inkol);
                            if (kol > 0) {
                                txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (joz > 0) {
                                if (kol > 0) {
                                    txtunit.setText(" و " + joz + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    } else {
                        // Only a count exactly at cart.min drops to 0; a count below it is left
                        // unchanged.
                        if (number_of_item == cart.min) {
                            number_of_item = 0;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(cart.inkol);
                                int joz = number_of_item % Integer.valueOf(cart.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }
                    }
                } else {
                    // Non-pack edit decrease steps by one down to cart.min and then drops to 0.
                    // With cart.min 2: 4, 3, 2, 0.
                    if (number_of_item > cart.min) {
                        number_of_item -= 1;
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi=model.naghdi*number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki=model.cheki*number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price=model.price*number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(cart.inkol) > 0) {
                            int kol = number_of_item / Integer.valueOf(cart.inkol);
                            int joz = number_of_item % Integer.valueOf(cart.inkol);
                            if (kol > 0) {
                                txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (joz > 0) {
                                if (kol > 0) {
                                    txtunit.setText(" و " + joz + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    } else {
                        if (number_of_item == cart.min) {
                            number_of_item = 0;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(cart.inkol);
                                int joz = number_of_item % Integer.valueOf(cart.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }
                    }
                }
                // Puts the cursor back at the end after setText reset it.
                qty.setSelection(qty.getText().toString().length());
            }
        });

        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase in the edit dialog checks model.qty, model.target and model.min, while
                // decrease checks cart.min. A target of 0 is set to model.qty on the Product
                // object, as in the new-item dialog.
                if (model.is_pack.equals("1")) {
                    if(model.target==0)
                    {
                        model.target=model.qty;
                    }
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        // A count below model.min, such as the 0 left by decreasing, jumps to
                        // model.min.
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(cart.inkol);
                                int joz = number_of_item % Integer.valueOf(cart.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }

                        } else {
                            // The inkol step is not capped here; setText runs the watcher, which
                            // brings the count back to model.qty or the target before the totals
                            // below use it.
                            number_of_item+=Integer.valueOf(model.inkol);
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(cart.inkol);
                                int joz = number_of_item % Integer.valueOf(cart.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }

                    } else {
                        // Limit message built as in the new-item dialog, from mizankharidtxt split
                        // at '*', model.target and model.qty.
                        String[] txt = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), txt[0] + " " + model.target + (txt.length > 1 ? txt[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if(model.target==0)
                    {
                        model.target=model.qty;
                    }
                    // Non-pack edits step by one between model.min and the smaller of stock and
                    // target.
                    if (number_of_item < model.qty && number_of_item < model.target) {
                        if (number_of_item < model.min) {
                            number_of_item = model.min;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(cart.inkol);
                                int joz = number_of_item % Integer.valueOf(cart.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }

                        } else {
                            number_of_item += 1;
                            qty.setText(String.valueOf(number_of_item));

                            _naghdi=model.naghdi*number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki=model.cheki*number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price=model.price*number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(cart.inkol);
                                int joz = number_of_item % Integer.valueOf(cart.inkol);
                                if (kol > 0) {
                                    txtkarton.setText(" تعداد کل " + kol + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + joz + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + joz + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }

                    } else {
                        // Same limit message for non-pack products.
                        String[] txt = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), txt[0] + " " + model.target + (txt.length > 1 ? txt[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }
                qty.setSelection(qty.getText().toString().length());

            }
        });


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of 0 (an emptied field included) or below model.min is refused and the
                // dialog stays open; the remove button deletes the row.
                if (number_of_item == 0) {
                    Toast.makeText(ActivitySaleProduct.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    return;
                } else if (number_of_item < model.min) {
                    Toast.makeText(ActivitySaleProduct.this, "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The packing text comes from the labels at save time, which after a button press
                // follow the cart row's inkol and units.
                packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                Cart cart = new Cart("رنگ دلخواه", model.freesend, model.id, model.name, model.image, packing[0], Integer.valueOf(number_of_item),
                        model.weight, model.price, model.naghdi, model.naghdikol, model.cheki, model.chekikol, model.unit, model.unitkol,
                        String.valueOf(System.currentTimeMillis()), model.qty, model.qtykol, model.target, model.targetkol,model.min,model.minkol,model.inkol);
                try {
                    // The active row for model.id is deleted first and the rebuilt Cart is saved
                    // after it, so the edit replaces the row rather than adding a second one. Both
                    // steps, the log append and the refreshes share one try block.
                    db.deleteActiveCart(model.id);
                    sharedPref.setlog(sharedPref.getlog() + "*p-" +model.id+ "-0-" + System.currentTimeMillis());
                    db.saveCart(cart);
                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(model.id);
                } catch (Exception e) {
                    // A failure anywhere in the block is only logged; the dialog closes either
                    // way.
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the product's active row at once, with no confirmation, then redraws the
                // list, the badge and flag_cart.
                db.deleteActiveCart(model.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(model.id);
                // Leaves the shared counts at the product's minimums after the row is gone.
                number_of_item=model.min;
                number_of_itemkol=model.minkol;
                dialog.dismiss();
            }
        });
        dialog.show();
        // Width and height take effect only once set after show().
        dialog.getWindow().setAttributes(lp);
    }

    private void refreshCartButton(Long id) {
        // flag_cart ends up true exactly when db still has a Cart for this id.
        Cart cart = db.getCart(id);
        if (cart == null) {
            flag_cart = false;
        } else {
            flag_cart = true;
        }
    }

    // load product request
    private void requestListProduct(final int page_no) {
        // Asks for page page_no of the discounted products with Constant.PRODUCT_PER_REQUEST items
        // per page, and keeps the call in callbackCall so it can be cancelled.
        callbackCall = RestAdapter.createAPI().getsaleproduct2(page_no, Constant.PRODUCT_PER_REQUEST);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                // A null body or any status other than "success" is treated like a network failure
                // for this page.
                CallbackProduct resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The total is stored before the products are inserted, so the next load-more
                    // check compares the new item count with the new total.
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                // Every failure is logged, including a cancel.
                Log.d("ONFAIL :", "onFailure()", t);
                if (!call.isCanceled()) onFailRequest(page_no);
            }

        });
    }

    private void onFailRequest(int page_no) {
        // Saved so the retry button asks for the same page again.
        failed_page = page_no;
        // Ends the adapter's loading state and the spinner before the failed view replaces the
        // list.
        mAdapter.setLoaded();
        swipeProgress(false);
        // NetworkCheck picks the message: the no-product text while the device is connected, the
        // no-internet text otherwise.
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.noproduct));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }
    }

    private void requestAction(final int page_no) {
        // Both overlays are hidden and the list shown again before a new request, including a
        // retry from the failed view.
        showFailedView(false, "");
        showNoItemView(false);
        // Page 1 shows the pull-to-refresh spinner; later pages show the adapter's own loading
        // state.
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            mAdapter.setLoading();
        }
        // Every request, first page or later, is sent 1000 ms after this call through handler,
        // which refresh and onDestroy clear. The spinner or loading row is already showing
        // meanwhile.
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
        // The spinner is switched off before the pending call and posted requests are cleared
        // below.
        swipeProgress(false);
        // Stops a pending response, or a request still waiting to be sent, from reaching the
        // views of a destroyed activity.
        if (callbackCall != null && callbackCall.isExecuted())
            callbackCall.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    private void showFailedView(boolean show, String message) {
        // The message is set every time, also when hiding, where it receives the empty string.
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
                requestAction(failed_page);
            }
        });
    }

    private void showNoItemView(boolean show) {
        // Showing this view hides the grid, and hiding it makes the grid visible again.
        View lyt_no_item = (View) findViewById(R.id.lyt_no_item);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    private void updateNavCounter(NavigationView nav_view) {
        // The badge shows the number of active cart rows from db, hidden when there are none.
        final int count = db.getActiveCartSize();
        if (count > 0) {
            this.counter.setVisibility(View.VISIBLE);
            this.counter.setText(String.valueOf(count));
            // Resetting and clearing the animation lets the shake play again from its start on
            // every call, even while a previous shake is still running.
            shake.reset();
            this.counter.clearAnimation();
            this.counter.startAnimation(shake);
        } else {
            this.counter.setVisibility(View.GONE);
        }
    }

    private void swipeProgress(final boolean show) {
        // Hiding is applied at once. Showing is posted to the view's queue, so a call from
        // onCreate takes effect after the current pass.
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
