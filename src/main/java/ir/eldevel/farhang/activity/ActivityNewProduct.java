/*
 * Shows a grid of products loaded page by page through RestAdapter.createAPI().getNewProduct, and
 * lets the user add each product to the local cart database, or edit or remove it, through a
 * quantity dialog. onCreate builds the list and toolbar and asks for page 1. requestAction
 * schedules requestListProduct one second later, and its Retrofit callback either appends the page
 * through displayApiResult or hands over to onFailRequest and its retry view. Tapping an item
 * opens newdialogProductAction when the database has no cart row for its id, and
 * newdialogownproduct when it has one. Both dialogs keep the chosen count and totals in shared
 * fields that their buttons and text watcher rewrite, then save a Cart row and refresh the badge
 * through updateNavCounter.
 */
package ir.eldevel.farhang.activity;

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

public class ActivityNewProduct extends AppCompatActivity {
    /**
     * Points at the most recently created instance, assigned in onCreate. getInstance returns it,
     * and the image click, home button and back button pass it as the Context for starting the
     * next screen.
     */
    static ActivityNewProduct activitydetail;
    /**
     * Set by refreshCartButton to true when the database still holds a cart row for the product
     * just saved or deleted from a dialog, and to false otherwise.
     */
    private boolean flag_cart = false;
    private boolean refresh = false;
    /**
     * Total product count from the last successful response (count_total). onLoadMore compares it
     * with the adapter's item count to decide whether another page exists. It stays 0 until the
     * first success, so no further page is requested before then.
     */
    private int post_total;
    /**
     * Page number of the last request that failed or returned a status other than success. The
     * retry button in the failed view asks for this page again.
     */
    private int failed_page;

    private View parent_view;
    private RecyclerView recyclerView;
    private AdapterProduct mAdapter;

    private Toolbar toolbar;
    private NavigationView nav_view;
    private ActionBar actionBar;

    private Button fab;
    private Button cat;
    private TextView counter;
    private Animation shake;

    private DatabaseHandler db;
    private SwipeRefreshLayout swipe_refresh;

    private SharedPref sharedPref;
    private Info info;

    /**
     * Holds only the most recently started request. requestListProduct replaces it each time it
     * runs, and swipe refresh and onDestroy cancel it. It stays null until the first delayed
     * request starts.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Posts the delayed page requests, so refresh and onDestroy can remove one still waiting.
     */
    private Handler handler = new Handler();

    /**
     * Count chosen in whichever quantity dialog is open. It is reset when a dialog opens (1 or a
     * pack amount for a new item, cart.amount for an edit), rewritten by the plus and minus
     * buttons and the text watcher, and read by the save button. Because it is a field, every
     * listener of that dialog sees the same value.
     */
    private int number_of_item = 1;
    private int number_of_itemkol=0;
    /**
     * Totals for the current count, each a unit price times number_of_item. The matching string
     * fields hold them formatted with Locale.US grouping and no decimals, e.g. 12500 × 3 gives
     * "37,500". Only the naghdi or the price string is shown, chosen by the user type.
     */
    private Double _naghdi = 0.0;
    private Double _cheki = 0.0;
    private Double _price = 0.0;
    private String _naghdi_string = "";
    private String _price_string = "";
    private String _cheki_string = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so views inflated by
        // this screen pass through ViewPump's inflation interceptors. It has to happen here
        // because a ContextWrapper's base can be attached only once.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the static instance. It is null before any onCreate has run, and otherwise the last
     * screen created.
     */
    public static ActivityNewProduct getInstance() {
        return activitydetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refresh = true;
        setContentView(R.layout.activity_new_product);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Sets the layout direction of the current resources configuration from a fa Locale.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        activitydetail = this;

        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);

        sharedPref = new SharedPref(this);
        // Read once at creation. It supplies the currency label and the mizankharidtxt message
        // that the dialogs use.
        info = sharedPref.getInfoData();

        initComponent();
        initToolbar();

        // Must come after initComponent: requestAction touches recyclerView, the failed and
        // no-item layouts and swipe_refresh, which are only looked up there.
        requestAction(1);
    }

    private void initComponent() {
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        recyclerView = (RecyclerView) findViewById(R.id.product_rcl);
        // The column count comes from Tools.getGridSpanCount for this context, and the grid keeps
        // that count for the life of the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 0);
        // The adapter starts with an empty list. displayApiResult appends pages to it through
        // insertData, and swipe refresh empties it with resetListData.
        recyclerView.setAdapter(mAdapter);


        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                // Only an item with a non-null, non-empty name opens a dialog. Any other item only
                // shows the please-wait toast.
                if (obj.name != null && !obj.name.equals("")) {

                    // The local database decides which dialog opens. An existing cart row for this
                    // id opens the edit dialog seeded from that row; otherwise the new-item dialog
                    // opens.
                    Cart cart = db.getCart(obj.id);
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
        // A separate registration through the setOnItemClickListener overload that takes
        // Onimageclicklistenr. It opens the product details screen instead of a dialog.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                // Passes the product id, a false flag, and the item's three category ids and brand
                // id to the details screen.
                ActivityProductDetails.navigate(ActivityNewProduct.getInstance(), obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id,obj.brand_id);
            }
        });

        fab = (Button) findViewById(R.id.basket);
        cat = (Button) findViewById(R.id.categoryitem);
        counter = (TextView) findViewById(R.id.text_count);
        // The badge starts hidden and appears only when updateNavCounter finds a cart size above
        // 0.
        counter.setVisibility(View.GONE);

        // detect when scroll reach bottom
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // A next page is asked for only while the server's total exceeds the items held
                // and the adapter reports a non-zero page. Example: post_total 45, 40 items and
                // current_page 2 give requestAction(3). With post_total 40, no page is requested.
                if (post_total > mAdapter.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    requestAction(next_page);
                } else {
                    // No page is requested. setLoaded is called on the adapter instead, as
                    // onFailRequest also does after a failed page.
                    mAdapter.setLoaded();
                }
            }
        });

        // on swipe list

        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A running call is cancelled, and a request still waiting to start is removed,
                // before the list is cleared, so a late page cannot be appended to the fresh list.
                // onFailure ignores cancelled calls, so no failure view appears.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                requestAction(1);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the shopping cart on top of this screen without finishing it. onResume
                // refreshes the rows and badge on return.
                Intent intent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(intent);
            }
        });

        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the basket button, this one finishes the screen after starting
                // MainActivity.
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
        // Shows the up arrow. Its clicks arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("محصولات جدید");
        getSupportActionBar().setTitle("محصولات جدید");
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_category_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen and opens MainActivity; search and cart open their own
        // screens. Each case then falls through to return the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                MainActivity.navigate(getInstance());
                break;
            case R.id.action_search:
                ActivitySearch.navigate(ActivityNewProduct.this);
                break;
            case R.id.action_cart:
                Intent intent = new Intent(this, ActivityShoppingCart.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen finishes and MainActivity is started
        // through its navigate helper, as the home button does.
        finish();
        MainActivity.navigate(getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return, every row is rebound and the cart size is reread from the database, so the
        // list and badge match any cart change made while paused, for example in the shopping cart
        // screen opened from here.
        mAdapter.notifyDataSetChanged();
        updateNavCounter(nav_view);

    }

    private void displayApiResult(final List<Product> products) {
        // Appends the page to the adapter and stops the spinner.
        mAdapter.insertData(products);
        swipeProgress(false);
        // When the response holds no products, the no-item view replaces the list, whichever page
        // was asked for.
        if (products.size() == 0) {
            showNoItemView(true);
        }
    }

    private void newdialogProductAction(Product product, int position) {

        // The unit prices are read before the dialog is built. For a non-pack item, the formatted
        // strings below are the totals for the starting count of 1. A pack item overwrites them
        // once its starting count is chosen.
        _naghdi = Double.valueOf(product.naghdi);
        _cheki = Double.valueOf(product.cheki);
        _price = Double.valueOf(product.price);


        {
            // A one-element array lets the save listener assign the packing text, because an
            // anonymous class can only capture effectively final locals. At save time it holds the
            // two breakdown labels joined together.
            String[] packing = {""};
            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
            _price_string = String.format(Locale.US, "%1$,.0f", _price);
            Dialog owndialog = new Dialog(this);
            owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            owndialog.setContentView(R.layout.dialog_product_option_new);
            // The layout params copy the dialog window's attributes and widen it to full width.
            // They are applied only after show(), at the end of this block.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(owndialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            TextView name = (TextView) owndialog.findViewById(R.id.title);
            name.setText(product.name);
            TextView txtunit = (TextView) owndialog.findViewById(R.id.txtunit);
            TextView txtkarton = (TextView) owndialog.findViewById(R.id.txtkarton);
            EditText quantity = (EditText) owndialog.findViewById(R.id.quantity);
            ImageView img = (ImageView) owndialog.findViewById(R.id.image);
            // The image URL is built by Constant.getURLimgProduct from the product's image field
            // and loaded through Tools.showimage.
            Tools.showimage(this, img, Constant.getURLimgProduct(product.image));
            TextView naghdi = (TextView) owndialog.findViewById(R.id.naghdi);
            TextView txtprice = (TextView) owndialog.findViewById(R.id.unit);

            RelativeLayout joz = (RelativeLayout) owndialog.findViewById(R.id.joz);
            // Pack items open at one full pack (inkol units), cut to the stock and to a purchase
            // target above 0 as a typed amount is, with the totals for that count; others open
            // at 1. inkol must be a numeric string for Integer.valueOf.
            if (product.is_pack.equals("1")) {
                number_of_item = Integer.valueOf(product.inkol);
                if (number_of_item > product.qty) number_of_item = Integer.valueOf(String.valueOf(product.qty));
                if (product.target > 0 && number_of_item > product.target) number_of_item = Integer.valueOf(String.valueOf(product.target));
                _naghdi_string = String.format(Locale.US, "%1$,.0f", product.naghdi * number_of_item);
                _cheki_string = String.format(Locale.US, "%1$,.0f", product.cheki * number_of_item);
                _price_string = String.format(Locale.US, "%1$,.0f", product.price * number_of_item);
            } else {
                number_of_item = 1;
            }
            // The text is set before the watcher is added below, so this initial value does not
            // fire onTextChanged. That is why the pack/unit breakdown is computed separately
            // after it.
            quantity.setText(String.valueOf(number_of_item));
            quantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An emptied field sets the count to 0 and blanks both breakdown labels and
                    // the price label, without formatting any totals.
                    if (charSequence.toString().equals("")) {
                        number_of_item = 0;
                        txtkarton.setText("");
                        txtunit.setText("");
                        naghdi.setText("");
                    } else {
                        // If the typed value exceeds stock, it is clamped to product.qty, and
                        // then to a purchase target above 0. Calling setText here re-enters this
                        // watcher once with the clamped value, which is within range, so it does
                        // not loop. Example: qty 100, typing 120 leaves 100 in the field.
                        number_of_item = Integer.valueOf(quantity.getText().toString());
                        if (number_of_item > product.qty) {
                            quantity.setText(String.valueOf(product.qty));
                            number_of_item = Integer.valueOf(String.valueOf(product.qty));
                        }
                        if (product.target > 0 && number_of_item > product.target) {
                            quantity.setText(String.valueOf(product.target));
                            number_of_item = Integer.valueOf(String.valueOf(product.target));
                        }
                        // Totals are rebuilt from the unit prices on every change rather than from
                        // the previous totals, so repeated edits do not compound. Example: naghdi
                        // 12500 and count 3 give 37500, shown as 37,500.
                        _naghdi = Double.valueOf(product.naghdi);
                        _cheki = Double.valueOf(product.cheki);
                        _price = Double.valueOf(product.price);

                        _naghdi = _naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = _cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = _price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        // Users whose stored type is "hamkar" see the naghdi total; all other
                        // users see the price total. The cheki total is computed but not shown.
                        if (sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                        // Splits the count into whole groups of inkol and leftover units. Example:
                        // inkol 12 and count 26 give 2 (labelled with unitkol) and 2 (labelled
                        // with unit, after the و prefix). Count 24 leaves the unit label empty,
                        // and count 5 shows only units. An inkol of 0 or less skips the division
                        // and shows the whole count in units.
                        if (Integer.valueOf(product.inkol) > 0) {
                            int remain_number = number_of_item / Integer.valueOf(product.inkol);
                            int remain_number_unit;
                            remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                            if (remain_number > 0) {
                                txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (remain_number_unit > 0) {
                                if (remain_number > 0) {
                                    txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Same breakdown for the starting count. Example: a pack item with inkol 12 but qty 5
            // starts at 5, which gives 0 groups, a blank group label and a units-only label.
            if (Integer.valueOf(product.inkol) > 0) {
                int remain_number = number_of_item / Integer.valueOf(product.inkol);
                int remain_number_unit;
                remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                if (remain_number > 0) {
                    txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                } else {
                    txtkarton.setText(" ");
                }
                if (remain_number_unit > 0) {
                    if (remain_number > 0) {
                        txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                    } else {
                        txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                    }
                } else {
                    txtunit.setText("");
                }
            } else {
                txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
            }
            // With stock above 0, the price label shows the starting total (naghdi for a "hamkar"
            // user, price otherwise). Without stock, the joz layout is hidden and this step sets
            // no price text.
            if (product.qty > 0) {
                if (sharedPref.getuType().equals("hamkar")){
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                }else { naghdi.setText(" " + _price_string + " " + info.currency);}

            } else {
                joz.setVisibility(View.GONE);
            }
            ImageView bt_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
            bt_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.is_pack.equals("1")) {
                        // Pack items step down by inkol while above min, stopping at min. At
                        // exactly min the next tap drops to 0, so the quantity is never left
                        // between 0 and min. Example: min 2, inkol 12: 26, 14, 2, 0. Below min
                        // nothing changes.
                        if (number_of_item > product.min) {
                            number_of_item = Math.max(number_of_item - Integer.valueOf(product.inkol), product.min);
                            // setText runs the watcher synchronously. The watcher applies the qty
                            // and target clamps and sets number_of_item and the labels, and the
                            // lines below then rebuild the totals and breakdown from that same
                            // count.
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(product.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                            }
                        } else if (number_of_item == product.min) {
                            // At exactly min, the count drops to 0. The watcher accepts 0 without
                            // clamping, so the totals become 0 and both breakdown labels end up
                            // blank or empty.
                            number_of_item = 0;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(product.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                            }
                        }
                    } else {
                        // Non-pack items step down by one while above min, then drop from min to
                        // 0. Example with min 3: 5, 4, 3, 0. Below min, a tap changes nothing.
                        if (number_of_item > product.min) {
                            number_of_item--;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(product.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                            }

                        } else if (number_of_item == product.min) {
                            // Same drop to 0 as the pack branch, so the saved count can never sit
                            // between 0 and min through this button.
                            number_of_item = 0;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}
                            if (Integer.valueOf(product.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                            }
                        }
                    }
                    // Moves the cursor to the end of the rewritten text, so further typing appends
                    // digits instead of inserting them at the old cursor position.
                    quantity.setSelection(quantity.getText().toString().length());
                }
            });
            ImageView bt_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
            bt_increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.is_pack.equals("1")) {
                        // A target of 0 is replaced by the stock on this Product object. The bound
                        // below then becomes the stock, and later taps and typing in the dialog
                        // see the new target.
                        if (product.target == 0) {
                            product.target = product.qty;
                        }
                        // Growth is allowed only while the count is below both the stock and the
                        // target; otherwise the mizankharidtxt toast reports the target and the
                        // stock. Example: qty 30, min 6, inkol 12, starting from 0: 6, 18, 30,
                        // then the toast.
                        if (number_of_item < product.qty && number_of_item < product.target) {
                            // A count under min (0 after an emptied field or a decrease to 0)
                            // jumps straight to min instead of stepping.
                            if (number_of_item < product.min) {
                                number_of_item = product.min;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = product.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                _cheki = product.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                                _price = product.price * number_of_item;
                                _price_string = String.format(Locale.US, "%1$,.0f", _price);
                                if (sharedPref.getuType().equals("hamkar")){
                                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                }else {naghdi.setText(" " + _price_string + " " + info.currency);}
                                if (Integer.valueOf(product.inkol) > 0) {
                                    int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                    int remain_number_unit;
                                    remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                    if (remain_number > 0) {
                                        txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                    } else {
                                        txtkarton.setText(" ");
                                    }
                                    if (remain_number_unit > 0) {
                                        if (remain_number > 0) {
                                            txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                        }
                                    } else {
                                        txtunit.setText("");
                                    }
                                } else {
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                                }
                            } else {
                                // The pack step is not capped here; the watcher fired by setText
                                // clamps it. Example: qty 30, count 24, inkol 12 writes 36, the
                                // watcher rewrites the field to 30 and sets number_of_item to 30,
                                // and the totals below use 30.
                                number_of_item = number_of_item + Integer.valueOf(product.inkol);
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = product.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                _cheki = product.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                                _price = product.price * number_of_item;
                                _price_string = String.format(Locale.US, "%1$,.0f", _price);
                                if (sharedPref.getuType().equals("hamkar")){
                                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                                if (Integer.valueOf(product.inkol) > 0) {
                                    int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                    int remain_number_unit;
                                    remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                    if (remain_number > 0) {
                                        txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                    } else {
                                        txtkarton.setText(" ");
                                    }
                                    if (remain_number_unit > 0) {
                                        if (remain_number > 0) {
                                            txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                        }
                                    } else {
                                        txtunit.setText("");
                                    }
                                } else {
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                                }
                            }
                        } else {
                            // The part of mizankharidtxt before its '*', the target and the part
                            // after the '*' (empty when there is none) are joined into the message.
                            String[] mizan = info.mizankharidtxt.split("\\*");
                            Toast.makeText(getApplicationContext(), mizan[0] + " " + product.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + product.qty + "می باشد .", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        // Non-pack increase follows the same bounds with a step of one. Example:
                        // min 3, qty 10: 0 becomes 3, then 4, 5 and so on up to 10, after which
                        // the toast appears.
                        if (product.target == 0) {
                            product.target = product.qty;
                        }
                        if (number_of_item < product.qty && number_of_item < product.target) {
                            if (number_of_item < product.min) {
                                number_of_item = product.min;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = product.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                _cheki = product.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                                _price = product.price * number_of_item;
                                _price_string = String.format(Locale.US, "%1$,.0f", _price);
                                if (sharedPref.getuType().equals("hamkar")){
                                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                                if (Integer.valueOf(product.inkol) > 0) {
                                    int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                    int remain_number_unit;
                                    remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                    if (remain_number > 0) {
                                        txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                    } else {
                                        txtkarton.setText(" ");
                                    }
                                    if (remain_number_unit > 0) {
                                        if (remain_number > 0) {
                                            txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                        }
                                    } else {
                                        txtunit.setText("");
                                    }
                                } else {
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                                }
                            } else {
                                // A step of one cannot pass qty or target, because the condition
                                // above already required the count to be below both.
                                number_of_item++;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = product.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                _cheki = product.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                                _price = product.price * number_of_item;
                                _price_string = String.format(Locale.US, "%1$,.0f", _price);
                                if (sharedPref.getuType().equals("hamkar")){
                                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                                }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                                if (Integer.valueOf(product.inkol) > 0) {
                                    int remain_number = number_of_item / Integer.valueOf(product.inkol);
                                    int remain_number_unit;
                                    remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                                    if (remain_number > 0) {
                                        txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                                    } else {
                                        txtkarton.setText(" ");
                                    }
                                    if (remain_number_unit > 0) {
                                        if (remain_number > 0) {
                                            txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                                        }
                                    } else {
                                        txtunit.setText("");
                                    }
                                } else {
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                                }
                            }
                        } else {
                            String[] mizan = info.mizankharidtxt.split("\\*");
                            Toast.makeText(getApplicationContext(), mizan[0] + " " + product.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + product.qty + "می باشد .", Toast.LENGTH_LONG).show();

                        }
                    }
                    quantity.setSelection(quantity.getText().toString().length());
                }
            });
            // Saves a new cart row from the dialog's current count and labels, or refuses with a
            // toast and keeps the dialog open.
            Button addto_cart = (Button) owndialog.findViewById(R.id.bt_save);
            addto_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is checked, not the text: an empty field has set number_of_item
                    // to 0 through the watcher. A count below the product's minimum is refused.
                    if (number_of_item == 0) {
                        Toast.makeText(ActivityNewProduct.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    } else if (number_of_item < product.min) {
                        Toast.makeText(ActivityNewProduct.this, "حداقل تعداد قابل سفارش این کالا " + product.min + " " + product.unit + " است", Toast.LENGTH_SHORT).show();
                    } else {
                        // The stored packing text is exactly what the two breakdown labels show at
                        // this moment, group label first, then unit label.
                        packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                        // The Cart takes a fixed colour text, the product's fields, the chosen
                        // count, and the current time in milliseconds as a string.
                        Cart cart = new Cart("رنگ دلخواه", product.freesend, product.id, product.name, product.image, packing[0], number_of_item, product.weight, product.price, product.naghdi, product.naghdikol, product.cheki, product.chekikol, product.unit, product.unitkol, String.valueOf(System.currentTimeMillis()), product.qty, product.qtykol, product.target, product.targetkol, product.min, product.minkol, product.inkol);
                        try {
                            // Appends an entry of the form "*p-<id>-0-<millis>" to the log string
                            // kept in SharedPref before the row is saved.
                            sharedPref.setlog(sharedPref.getlog() + "*p-" + product.id + "-" + 0 + "-" + String.valueOf(System.currentTimeMillis()));
                            // After saving, the adapter rebinds its rows, flag_cart is refreshed
                            // for this id, and the badge count is reread from the database.
                            db.saveCart(cart);
                            mAdapter.notifyDataSetChanged();
                            refreshCartButton(product.id);
                            updateNavCounter(nav_view);
                        } catch (Exception e) {
                            // A failure in logging, saving or refreshing is only logged with its
                            // message; the dialog still closes on the next line.
                            Log.wtf("My ERROR : ", e.getMessage());
                        }
                        // Reached only in the accepted branch, so the refusals above leave the
                        // dialog open for another count.
                        owndialog.dismiss();
                    }
                }
            });
            Button delete_cart = (Button) owndialog.findViewById(R.id.bt_remove);
            delete_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without touching the database. The shared count and totals
                    // keep their last values until the next dialog resets them.
                    owndialog.dismiss();
                }
            });
            owndialog.show();
            // The widened params are applied after show(), once the dialog window exists on
            // screen.
            owndialog.getWindow().setAttributes(lp);
        }
    }

    private void newdialogownproduct(Product product, int position, Cart cart) {
        String[] packing = {""};
        // These starting totals use the prices stored in the cart row (cart.checki for the cheki
        // price) times cart.amount.
        _naghdi = cart.naghdi * cart.amount;
        _cheki = cart.checki * cart.amount;
        _price = cart.price * cart.amount;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);

        Dialog owndialog = new Dialog(this);
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option_new);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView name = (TextView) owndialog.findViewById(R.id.title);
        name.setText(product.name);
        EditText quantity = (EditText) owndialog.findViewById(R.id.quantity);
        ImageView img = (ImageView) owndialog.findViewById(R.id.image);
        Tools.showimage(this, img, Constant.getURLimgProduct(product.image));
        TextView naghdi = (TextView) owndialog.findViewById(R.id.naghdi);
        TextView txtkarton = (TextView) owndialog.findViewById(R.id.txtkarton);
        TextView txtunit = (TextView) owndialog.findViewById(R.id.txtunit);
        TextView txtprice = (TextView) owndialog.findViewById(R.id.unit);
        txtprice.setText("");

        RelativeLayout joz = (RelativeLayout) owndialog.findViewById(R.id.joz);

        // The count starts at the saved amount before the watcher is attached, so the breakdown
        // below can use it directly.
        number_of_item = cart.amount;

        // Same rules as the new-item watcher: an emptied field sets the count to 0, a typed count
        // is clamped to the stock and to a target above 0, and the totals and breakdown use the
        // product's prices, inkol and unit labels.
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {
                    number_of_item = Integer.valueOf(quantity.getText().toString());
                    if (number_of_item > product.qty) {
                        quantity.setText(String.valueOf(product.qty));
                        number_of_item = Integer.valueOf(String.valueOf(product.qty));
                    }
                    if (product.target > 0 && number_of_item > product.target) {
                        quantity.setText(String.valueOf(product.target));
                        number_of_item = Integer.valueOf(String.valueOf(product.target));
                    }
                    // Totals are rebuilt from the product's unit prices on each change, not from
                    // the prices stored in the cart row.
                    _naghdi = product.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    _cheki = product.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    _price = product.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);
                    if (sharedPref.getuType().equals("hamkar")){
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                   if (Integer.valueOf(product.inkol) > 0) {
                        int remain_number = number_of_item / Integer.valueOf(product.inkol);
                        int remain_number_unit;
                        remain_number_unit = number_of_item % Integer.valueOf(product.inkol);
                        if (remain_number > 0) {
                            txtkarton.setText(" تعداد کل " + remain_number + " " + product.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (remain_number_unit > 0) {
                            if (remain_number > 0) {
                                txtunit.setText(" و " + remain_number_unit + " " + product.unit);
                            } else {
                                txtunit.setText("تعداد کل " + remain_number_unit + " " + product.unit);
                            }
                        } else {
                            txtunit.setText("");
                        }
                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + product.unit);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Starting breakdown from the cart row's inkol and unit labels. Example: amount 30 with
        // inkol 12 shows 2 groups and 6 units.
        if (Integer.valueOf(cart.inkol) > 0) {
            int remain_number = number_of_item / Integer.valueOf(cart.inkol);
            int remain_number_unit;
            remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
            if (remain_number > 0) {
                txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
            } else {
                txtkarton.setText(" ");
            }
            if (remain_number_unit > 0) {
                if (remain_number > 0) {
                    txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                } else {
                    txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                }
            } else {
                txtunit.setText("");
            }
        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
        }


        // The price label is shown when the cart row's qty plus inkol times qtykol is above 0,
        // e.g. qty 0, inkol 12, qtykol 2 gives 24. Otherwise the joz layout is hidden.
        // Long.valueOf makes the multiplication use long arithmetic.
        if ((cart.qty + (Long.valueOf(cart.inkol) * cart.qtykol)) > 0) {
            if (sharedPref.getuType().equals("hamkar")){
                naghdi.setText(" " + _naghdi_string + " " + info.currency);
            }else {naghdi.setText(" " + _price_string + " " + info.currency);}
        } else {
            joz.setVisibility(View.GONE);
        }

        // Set after the watcher is attached, unlike the new-item dialog, so this fires
        // onTextChanged once. The totals and labels built above from cart values are then
        // recomputed from the current product prices and cart inkol. If cart.amount is above the
        // current product.qty, or a target above 0, the field is clamped down to it.
        quantity.setText(String.valueOf(cart.amount));
        Button addto_cart = (Button) owndialog.findViewById(R.id.bt_save);
        // The shared layout's buttons are relabelled for editing: save becomes the edit label, and
        // the second button removes the row instead of only closing.
        addto_cart.setText("ویرایش سبد ");
        Button delete_cart = (Button) owndialog.findViewById(R.id.bt_remove);
        delete_cart.setText("حذف محصول ");

        ImageView bt_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.is_pack.equals("1")) {
                    // The minimum, inkol for the breakdown and the unit labels are read from the
                    // cart row. The decrease step itself uses product.inkol, and stops at the
                    // minimum.
                    if (number_of_item > cart.min) {
                        number_of_item = Math.max(number_of_item - Integer.valueOf(product.inkol), cart.min);
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = product.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = product.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = product.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                        if (Integer.valueOf(cart.inkol) > 0) {
                            int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                            int remain_number_unit;
                            remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                            if (remain_number > 0) {
                                txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (remain_number_unit > 0) {
                                if (remain_number > 0) {
                                    txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    } else if (number_of_item == cart.min) {
                        // At cart.min the count drops to 0; below cart.min a tap changes nothing.
                        number_of_item = 0;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = product.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = product.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = product.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")){
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else {
                        naghdi.setText(" " + _price_string + " " + info.currency);}

                        if (Integer.valueOf(cart.inkol) > 0) {
                            int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                            int remain_number_unit;
                            remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                            if (remain_number > 0) {
                                txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (remain_number_unit > 0) {
                                if (remain_number > 0) {
                                    txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    }
                } else {
                    // Non-pack items step down by one toward cart.min, then drop to 0. Example:
                    // cart.min 2 and amount 4 give 3, 2, 0.
                    if (number_of_item > cart.min) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = product.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = product.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = product.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")){
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                        if (Integer.valueOf(cart.inkol) > 0) {
                            int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                            int remain_number_unit;
                            remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                            if (remain_number > 0) {
                                txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (remain_number_unit > 0) {
                                if (remain_number > 0) {
                                    txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    } else if (number_of_item == cart.min) {
                        // Same drop to 0 as the pack branch above, again measured against the cart
                        // row's minimum.
                        number_of_item = 0;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = product.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = product.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = product.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if (sharedPref.getuType().equals("hamkar")){
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                        if (Integer.valueOf(cart.inkol) > 0) {
                            int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                            int remain_number_unit;
                            remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                            if (remain_number > 0) {
                                txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (remain_number_unit > 0) {
                                if (remain_number > 0) {
                                    txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                        }
                    }
                }

                quantity.setSelection(quantity.getText().toString().length());
            }
        });
        ImageView bt_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase in the edit dialog uses the product's qty, target, min and inkol, as
                // the new-item dialog does, while the breakdown labels below come from the cart
                // row.
                if (product.is_pack.equals("1")) {
                    if (product.target == 0) {
                        product.target = product.qty;
                    }
                    if (number_of_item < product.qty && number_of_item < product.target) {
                        if (number_of_item < product.min) {
                            number_of_item = product.min;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        } else {
                            // The step may pass the stock. The watcher run by setText clamps it to
                            // qty, or to a target above 0, before the totals below are computed.
                            number_of_item = number_of_item + Integer.valueOf(product.inkol);
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }
                    } else {
                        String[] mizan = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), mizan[0] + " " + product.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + product.qty + "می باشد .", Toast.LENGTH_LONG).show();

                    }
                } else {
                    // As in the new-item dialog, a target of 0 is overwritten with the stock on
                    // this Product object before the bounds are checked.
                    if (product.target == 0) {
                        product.target = product.qty;
                    }
                    if (number_of_item < product.qty && number_of_item < product.target) {
                        if (number_of_item < product.min) {
                            number_of_item = product.min;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        } else {
                            // Cannot pass qty or target, since the condition above required the
                            // count to be below both.
                            number_of_item++;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = product.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = product.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = product.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);
                            if (sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else {naghdi.setText(" " + _price_string + " " + info.currency);}

                            if (Integer.valueOf(cart.inkol) > 0) {
                                int remain_number = number_of_item / Integer.valueOf(cart.inkol);
                                int remain_number_unit;
                                remain_number_unit = number_of_item % Integer.valueOf(cart.inkol);
                                if (remain_number > 0) {
                                    txtkarton.setText(" تعداد کل " + remain_number + " " + cart.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (remain_number_unit > 0) {
                                    if (remain_number > 0) {
                                        txtunit.setText(" و " + remain_number_unit + " " + cart.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + remain_number_unit + " " + cart.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }
                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);
                            }
                        }
                    } else {
                        String[] mizan = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), mizan[0] + " " + product.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + product.qty + "می باشد .", Toast.LENGTH_LONG).show();

                    }
                }
                quantity.setSelection(quantity.getText().toString().length());
            }
        });
        addto_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 (an emptied field included) or below the minimum is refused and the
                // dialog stays open; the remove button deletes the row.
                if (number_of_item == 0) {
                    Toast.makeText(ActivityNewProduct.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    return;
                } else if (number_of_item < product.min) {
                    Toast.makeText(ActivityNewProduct.this, "حداقل تعداد قابل سفارش این کالا " + product.min + " " + product.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Packing text is taken from the labels as they are now, which the last tap or
                // edit set.
                packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                // Built from the current product fields, not the old cart row, so an edit also
                // takes the product's present prices, stock and limits, plus a new timestamp.
                Cart editedCart = new Cart("رنگ دلخواه", product.freesend, product.id, product.name, product.image, packing[0], number_of_item, product.weight, product.price, product.naghdi, product.naghdikol, product.cheki, product.chekikol, product.unit, product.unitkol, String.valueOf(System.currentTimeMillis()), product.qty, product.qtykol, product.target, product.targetkol, product.min, product.minkol, product.inkol);
                try {
                    // The existing row for this id is removed before the edited Cart is saved, so
                    // the edit replaces it rather than adding a second row.
                    db.deleteActiveCart(product.id);
                    // The log entry has the same form as when a new item is added.
                    sharedPref.setlog(sharedPref.getlog() + "*p-" + product.id + "-" + 0 + "-" + String.valueOf(System.currentTimeMillis()));
                    db.saveCart(editedCart);

                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(product.id);
                } catch (Exception e) {
                    // Any failure is only logged, and the dialog is dismissed either way.
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });
        delete_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row and refreshes the list, badge and flag_cart without asking for
                // confirmation.
                db.deleteActiveCart(product.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(product.id);
                // Resets the shared count to the product's min and number_of_itemkol to minkol
                // after removal.
                number_of_item = product.min;
                number_of_itemkol = product.minkol;

                owndialog.dismiss();
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }

    private void refreshCartButton(Long id) {
        // Rereads the database after a save or delete. A null from getCart means no row exists for
        // this id.
        flag_cart = db.getCart(id) != null;
    }

    private void requestListProduct(final int page_no) {
        // Replaces callbackCall with a new call for page_no and Constant.PRODUCT_PER_REQUEST
        // items. enqueue runs it off the main thread, and Retrofit on Android delivers the
        // callbacks back on the main thread.
        callbackCall = RestAdapter.createAPI().getNewProduct(page_no, Constant.PRODUCT_PER_REQUEST);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A non-2xx reply gives a null body, and a status other than "success" also counts
                // as a failure. Both go to onFailRequest with the same page.
                if (resp != null && resp.status.equals("success")) {
                    // Refreshed from every successful page, so onLoadMore compares against the
                    // latest count_total.
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                // Logs every failure with its throwable, cancellations included, before deciding
                // whether to show the failed view.
                Log.d("ONFAIL :", "onFailure()", t);
                if (!call.isCanceled()) onFailRequest(page_no);
            }

        });
    }

    private void onFailRequest(int page_no) {
        // Remembers the page for the retry button, ends the adapter's loading state and stops the
        // spinner before showing the failed view.
        failed_page = page_no;
        mAdapter.setLoaded();
        swipeProgress(false);
        // The message depends on NetworkCheck.isConnect: a connected device gets the noproduct
        // text, a disconnected one the no-internet text.
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.noproduct));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }
    }


    private void requestAction(final int page_no) {
        // Both overlay views are hidden first, so the list is visible again before the new request
        // starts; this matters for a retry from the failed view.
        showFailedView(false, "");
        showNoItemView(false);
        // Page 1 uses the pull-to-refresh spinner; later pages use the adapter's own loading
        // state.
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            mAdapter.setLoading();
        }
        // The request starts 1000 ms after this call, and callbackCall is only replaced when the
        // runnable runs, so swipe refresh and onDestroy also remove the runnable still waiting.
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
        // Stops the spinner before the request cleanup below.
        swipeProgress(false);
        // Cancels a request still running, or still waiting to start, when the screen is
        // destroyed.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void showFailedView(boolean show, String message) {
        // Sets the message even when hiding (callers pass an empty string then), and installs a
        // new retry listener on each call that replaces the previous one.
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
                // Retry requests failed_page through requestAction, so it gets the same one-second
                // delay and progress handling as any other request.
                requestAction(failed_page);
            }
        });
    }

    private void showNoItemView(boolean show) {
        // Toggles between the list and the no-item layout; in both branches the two visibilities
        // are opposite.
        View lyt_no_item = (View) findViewById(R.id.lyt_no_item);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    private void updateNavCounter(NavigationView navigationView) {
        // The badge shows the database's active cart size, not the number of items in this list.
        int count = db.getActiveCartSize();
        if (count > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(count));
            // reset and clearAnimation before startAnimation restart the shake from its beginning
            // on every refresh, even if a previous shake is still running.
            shake.reset();
            // set animation on to textview
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    private void swipeProgress(final boolean show) {
        // Turning the spinner off happens at once, with no posting.
        if (!show) {
            swipe_refresh.setRefreshing(show);
            return;
        }
        // Turning it on is posted to the layout's queue, so it runs on a later pass of the main
        // thread, after onCreate has returned when requestAction(1) is called from there.
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(show);
            }
        });
    }

}
