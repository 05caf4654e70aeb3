/*
 * Searches products by name through a paged REST call and lets the user put results into a local
 * cart. A search from the button, the keyboard action or a "term" extra resets the list and calls
 * requestAction, which waits 1000 ms on handler and then calls requestListProduct. That call's
 * callback either appends the page through displayApiResult or records it in onFailRequest for the
 * retry button. Scrolling to the end asks for the next page while the server total exceeds the
 * adapter count. Tapping a product opens an add dialog or, when db already holds a cart row for
 * it, an edit dialog. Both dialogs read and write the same number_of_item and
 * _naghdi/_cheki/_price fields, so each dialog sets them again when it opens.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.Adaptersearch;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.Lastcat;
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
 * Keeps view references, paging state and the quantity dialogs' working values in instance fields,
 * so network callbacks, the delayed runnables and the dialog listeners all read and write the same
 * copies on the main thread.
 */
public class ActivitySearch extends AppCompatActivity {

    private SwipeRefreshLayout swipe_refresh;
    private EditText et_search;
    private ImageButton bt_search;
    private Button cat;
    private ImageButton bt_clear;
    private RecyclerView recyclerView;
    private Adaptersearch adapterProduct;
    private TextView counter;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private NavigationView nav_view;
    private Animation shake;

    private View parent_view;


    // RECYCLERVIEW PAGINATION
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Posts the delayed page requests, so a new search, clear, refresh and onDestroy can remove
     * one still waiting.
     */
    private Handler handler = new Handler();
    /**
     * Total number of matches from the last successful response (count_total). onLoadMore compares
     * it with the adapter's item count to decide whether another page exists. A new search does
     * not reset it, so it keeps the previous total until the new search's first page arrives.
     */
    private int post_total = 0;
    /**
     * Page number of the last failed request, set in onFailRequest and read by the retry button
     * that showFailedView wires up. It is 0 until a request has failed.
     */
    private int failed_page = 0;

    // extra parameters
    private static final String EXTRA_CATEGORY_NAME = "key.EXTRA_CATEGORY_NAME";
    /**
     * Intent keys written by the two navigate methods.
     */
    private static final String EXTRA_CATEGORY_ID = "key.EXTRA_CATEGORY_ID";
    /**
     * Trimmed text of the latest accepted search. Refresh, retry and load-more reuse it rather
     * than reading the field again. It starts empty, so a pull-to-refresh before any search sends
     * an empty term.
     */
    private String query = "";

    /**
     * Local cart storage. It is read when an item is tapped, written by both dialogs and counted
     * by updateNavCounter.
     */
    private DatabaseHandler db;
    private Button fab;
    /**
     * Only written when a cart row is removed, where it takes p.minkol.
     */
    private int number_of_itemkol = 0;
    /**
     * Amount shown in the open dialog, in single units. The text watcher, the plus and minus
     * buttons and the save button all share this one field, so each dialog must set it on opening:
     * the add dialog from inkol or 1, the edit dialog from the cart amount.
     */
    private int number_of_item = 0;
    /**
     * Running totals for the open dialog: per-unit price times number_of_item. Each string holds
     * its value formatted with US grouping and no decimals. For example, 12500.0 × 3 gives
     * "37,500".
     */
    private Double _naghdi = 0.0;
    private Double _price = 0.0;
    private Double _cheki = 0.0;
    private String _naghdi_string = "";
    private String _price_string = "";
    private String _cheki_string = "";
    /**
     * Supplies the user type that picks which total is shown, the stored action log that save
     * appends to, and the info record loaded in onCreate.
     */
    private SharedPref sharedPref;
    /**
     * Loaded once in onCreate. Every price line appends info.currency, and mizankharidtxt supplies
     * the wording of the limit toast. It must therefore be set before any dialog opens.
     */
    private Info info;

    /**
     * Starts the search screen with the id and name of lastcat as extras under the two keys above.
     */
    public static void navigate(Activity activity, Lastcat lastcat) {
        Intent i = new Intent(activity, ActivitySearch.class);
        i.putExtra(EXTRA_CATEGORY_ID, lastcat.lastcat_id);
        i.putExtra(EXTRA_CATEGORY_NAME, lastcat.lastcat_name);
        activity.startActivity(i);
    }

    /**
     * Starts the search screen with only the name extra, set to the R.string.ALL text. No id is
     * put.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivitySearch.class);
        i.putExtra(EXTRA_CATEGORY_NAME, activity.getString(R.string.ALL));
        activity.startActivity(i);
    }

    /**
     * Wraps the base context with ViewPump, so its inflation interceptors apply to every view this
     * activity inflates. This has to happen here, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Inflates the layout, opens storage, loads info, binds the views and toolbar, then runs a
     * search when started with a "term" extra. initComponent must come before that search, because
     * searchAction needs et_search and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        this.db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        // Must be loaded before any dialog can open, because each price line reads info.currency.
        info = sharedPref.getInfoData();
        initComponent();
        setupToolbar();

        // A "term" extra starts a search with it. The category extras put by navigate() are not
        // read here, so those openings show the empty screen without a search.
        Bundle bundle = getIntent().getExtras();
        // A term that is empty or only spaces passes this check. searchAction trims it to "" and
        // then only shows the please_fill toast.
        if (bundle != null && bundle.getString("term") != null) {
            String term = bundle.getString("term");
            // The keyboard is hidden first, and the text is put into the field because
            // searchAction reads the query back from et_search rather than from its argument.
            hideKeyboard();
            et_search.setText(term);
            searchAction(et_search.getText().toString().trim());
        }
    }

    /**
     * Binds the views, builds the grid adapter and attaches every listener. It ends by showing the
     * empty view, so the screen starts without a list until a search returns.
     */
    private void initComponent() {
        parent_view = findViewById(android.R.id.content);

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        et_search = (EditText) findViewById(R.id.et_search);
        bt_search = (ImageButton) findViewById(R.id.bt_search);
        fab = findViewById(R.id.basket);
        cat = findViewById(R.id.categoryitem);
        // Loaded once here and replayed on the cart counter by updateNavCounter each time it finds
        // cart rows.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        counter = findViewById(R.id.text_count);
        // Hidden until updateNavCounter finds at least one active cart row.
        counter.setVisibility(View.GONE);

        bt_clear = (ImageButton) findViewById(R.id.bt_clear);
        bt_clear.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        // The column count comes from Tools.getGridSpanCount for this context, so it is fixed when
        // the activity is created.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        // Declares that adapter changes do not change the RecyclerView's own size, which lets it
        // skip a relayout of itself on each page insert.
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        adapterProduct = new Adaptersearch(this, recyclerView, new ArrayList<Product>(), 1);
        // The adapter starts with an empty list and page type 1. displayApiResult appends pages to
        // it, and resetListData empties it before each new first page.
        recyclerView.setAdapter(adapterProduct);

        // on item list clicked
        adapterProduct.setOnItemClickListener(new Adaptersearch.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Product obj, int pos) {
                // A product with a null or empty name only gets a please-wait toast. A named
                // product opens one of the two dialogs.
                if (obj.name == null || obj.name.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                } else {

                    // A cart row for this id decides the dialog. If a row exists, the edit dialog
                    // opens, seeded from the row. Otherwise the add dialog opens with the
                    // product's own values.
                    Cart c = db.getCart(obj.id);
                    if (c != null) {
                        newdialogownproduct(obj, pos, c);
                    } else {
                        newdialogProductAction(obj, pos);
                    }
                }
            }
        });
        // Registers the image-tap listener through the overload that takes Onimageclicklistenr. An
        // image tap opens the details screen with the product id, false, and the product's
        // maincat, subcat, lastcat and brand ids.
        adapterProduct.setOnItemClickListener(new Adaptersearch.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                ActivityProductDetails.navigate(ActivitySearch.this, obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id, obj.brand_id);
            }
        });

        // detect when scroll reach bottom
        adapterProduct.setOnLoadMoreListener(new Adaptersearch.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Asks for current_page + 1 only while the server total exceeds what the adapter
                // holds. Example: post_total 45, 20 items loaded, current_page 1 → page 2 is
                // requested. With all 45 loaded, or with current_page 0, setLoaded ends the
                // loading state instead.
                if (post_total > adapterProduct.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    // Uses the stored query, not the field text, so editing the field without
                    // searching does not change later pages.
                    requestAction(next_page, query);
                } else {
                    adapterProduct.setLoaded();
                }
            }
        });

        //ondetected text field clear button
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the field and the list and shows the empty view. No request is
                // made, and one still running or waiting is dropped.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                // Passing null removes every callback and message on this handler. The only ones
                // posted to it are the delayed page requests.
                handler.removeCallbacksAndMessages(null);
                et_search.setText("");
                adapterProduct.resetListData();
                showNoItemView(true);
            }
        });

        //on searchview button clicked
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the search so the results area is visible while
                // the first page loads.
                hideKeyboard();
                searchAction(et_search.getText().toString().trim());
            }
        });

        // set action when keyboard search button is actived
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search and is consumed by returning
                // true. Any other action returns false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchAction(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // on swipe list
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels the request still in flight, and removes one still waiting to start,
                // before the list is reset, then reloads page 1 for the current query.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                adapterProduct.resetListData();
                requestAction(1, query);
            }
        });
        // Opens the cart screen on top of this one. onResume refreshes the list and the counter
        // when the user comes back.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cart = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(cart);
            }
        });
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity and finishes this screen, so going back from there does not
                // return to the search.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Initial state: no results are shown and the empty view is visible until a page arrives.
        showNoItemView(true);
    }

    private void searchAction(String term) {
        // query is what refresh, retry and load-more reuse, so it is set from the field here. All
        // callers pass the same trimmed text as term. An empty query only shows a toast and leaves
        // the list as it is. A new search drops an earlier request, running or still waiting,
        // so its page cannot join the new list.
        query = et_search.getText().toString().trim();
        if (!query.equals("")) {
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
            handler.removeCallbacksAndMessages(null);
            // The list is emptied before page 1 is asked for, so the first page of the new search
            // lands in an empty adapter.
            adapterProduct.resetListData();
            requestAction(1, term);
        } else {
            Toast.makeText(ActivitySearch.this, R.string.please_fill, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Defers entirely to the default back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the failure and empty views before loading. Page 1 uses the pull-to-refresh spinner,
     * and later pages use the adapter's loading footer. swipeProgress(false) in displayApiResult
     * or onFailRequest ends the spinner, and onFailRequest also calls setLoaded.
     */
    private void requestAction(final int page_no, final String term) {
        showFailedView(false, "");
        showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            adapterProduct.setLoading();
        }
        // The real request starts 1000 ms later through handler. The spinner or footer switched
        // on above stays visible during the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page_no and term are captured when the runnable is posted. The request therefore
                // uses the values from the moment it was scheduled, even if query changes during
                // the wait.
                requestListProduct(page_no, term);
            }
        }, 1000);
    }

    /**
     * Installs the toolbar as the action bar and shows the up arrow. onOptionsItemSelected
     * finishes the activity when it is pressed.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so it is
        // not null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Stores the call in callbackCall before enqueueing, so clear, refresh, a new search and
     * onDestroy can cancel it. Each new request replaces the reference, so only the latest one can
     * be reached. Arguments are the page, Constant.PRODUCT_PER_REQUEST, the term and the string
     * "name".
     */
    private void requestListProduct(final int page_no, String term) {
        callbackCall = RestAdapter.createAPI().getsearchProduct(page_no, Constant.PRODUCT_PER_REQUEST, term, "name");
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A body whose status is "success" sets post_total from count_total and appends
                // its products. A null body, which Retrofit gives for non-2xx responses, or any
                // other status counts as a failure of this page.
                if (resp != null && resp.status.equals("success")) {
                    post_total = resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                // Cancelling an enqueued Retrofit call also ends in onFailure. Cancelled calls are
                // skipped here, so clearing, a new search or leaving the screen shows no error
                // view.
                if (!call.isCanceled()) onFailRequest(page_no);
            }

        });
    }

    /**
     * Add dialog for a product with no cart row. The amount starts at one pack, cut to stock and
     * target, or at 1, and changes by typing or with the plus and minus buttons. Save writes a new
     * Cart row. The total shown is naghdi × amount when getuType is "hamkar", and price × amount
     * otherwise.
     */
    private void newdialogProductAction(Product p, int pos) {

        // The fields start as per-unit values, before any amount is applied. The block further
        // down replaces them with amount-based totals when p.qty is above 0.
        _naghdi = p.naghdi;
        _cheki = p.cheki;
        _price = p.price;
        // A one-element array, so the anonymous save listener can assign the packing label to a
        // final local.
        final String[] packing = {""};
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option_new);

        // Copies the window's current attributes and widens them to full width. They are applied
        // only after dialog.show() at the end of this method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ((TextView) dialog.findViewById(R.id.title)).setText(p.name);

        final TextView txtunit = dialog.findViewById(R.id.txtunit);
        final TextView txtkarton = dialog.findViewById(R.id.txtkarton);
        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        ImageView image = dialog.findViewById(R.id.image);
        Tools.showimage(this, image, Constant.getURLimgProduct(p.image));

        final TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        final TextView unit = (TextView) dialog.findViewById(R.id.unit);

        // Price area that is hidden when the product has no stock, that is when p.qty is 0 or
        // less.
        final RelativeLayout joz = dialog.findViewById(R.id.joz);

        // A pack product opens at one pack, cut to the stock and to a target above 0 as a typed
        // amount is.
        if (p.is_pack.equals("1")) {

            // Example: inkol "12", qty 8, target 0 → 12 is cut to 8 by the stock check, and the
            // target check is skipped because target is 0.
            number_of_item = Integer.valueOf(p.inkol);
            if (number_of_item > p.qty) number_of_item = Integer.valueOf(String.valueOf(p.qty));
            if (p.target > 0 && number_of_item > p.target) number_of_item = Integer.valueOf(String.valueOf(p.target));

        } else {

            number_of_item = 1;
        }

        // The initial text is set before the watcher is attached, so this setText does not run it.
        // That is why the labels and totals for the starting amount are computed separately below.
        qty.setText(String.valueOf(number_of_item));
        qty.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An emptied field sets the amount to 0 and clears the pack labels and the total.
                // Save refuses an amount of 0.
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {

                    // The whole field is parsed again on every edit, so each keystroke recomputes
                    // everything from the full number.
                    number_of_item = Integer.valueOf(qty.getText().toString());

                    if (number_of_item > p.qty) {

                        qty.setText(String.valueOf(p.qty));
                        // Clamps a typed amount to the stock p.qty, then to a target above 0. The
                        // setText here runs this watcher again, this time with p.qty. That value
                        // passes the check, so the re-entry stops after one round.
                        number_of_item = Integer.valueOf(String.valueOf(p.qty));
                    }
                    if (p.target > 0 && number_of_item > p.target) {
                        qty.setText(String.valueOf(p.target));
                        number_of_item = Integer.valueOf(String.valueOf(p.target));
                    }
                    // Totals are per-unit price times the amount. Example: naghdi 15000.0 and
                    // amount 4 give 60000.0, shown as " 60,000 " followed by info.currency. The
                    // naghdi line written first is replaced right below when the user type is not
                    // "hamkar".
                    _naghdi = p.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);

                    _cheki = p.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                    _price = p.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    if (sharedPref.getuType().equals("hamkar")) {
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    } else {
                        naghdi.setText(" " + _price_string + " " + info.currency);
                    }
                    // Splits the amount into whole packs and leftover units. Example: amount 27,
                    // inkol 12 → o = 2 with p.unitkol in txtkarton, and jo = 3 with p.unit
                    // appended in txtunit. Amount 24 → jo 0, so txtunit is emptied. With inkol 0
                    // or less, the full amount is shown in units.
                    if (Integer.valueOf(p.inkol) > 0) {
                        int o = number_of_item / Integer.valueOf(p.inkol);
                        int jo = number_of_item % Integer.valueOf(p.inkol);
                        if (o > 0) {
                            txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }

                        if (jo > 0) {

                            if (o > 0) {
                                txtunit.setText(" و " + jo + " " + p.unit);
                            } else {
                                txtunit.setText("تعداد کل " + jo + " " + p.unit);
                            }
                        } else {
                            txtunit.setText("");
                        }

                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                    }

                }
            }

        });


        // Same pack split for the starting amount, needed because the watcher was not run by the
        // initial setText.
        if (Integer.valueOf(p.inkol) > 0) {
            int o = number_of_item / Integer.valueOf(p.inkol);
            int jo = number_of_item % Integer.valueOf(p.inkol);
            if (o > 0) {
                txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
            } else {
                txtkarton.setText(" ");
            }

            if (jo > 0) {

                if (o > 0) {
                    txtunit.setText(" و " + jo + " " + p.unit);
                } else {
                    txtunit.setText("تعداد کل " + jo + " " + p.unit);
                }
            } else {
                txtunit.setText("");
            }

        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
        }
        // With stock, the total for the starting amount is shown according to the user type.
        // Without stock, the price area is hidden and no total is written.
        if (p.qty > 0) {
            _naghdi = p.naghdi * number_of_item;
            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
            naghdi.setText(" " + _naghdi_string + " " + info.currency);

            _price = p.price * number_of_item;
            _price_string = String.format(Locale.US, "%1$,.0f", _price);

            if (sharedPref.getuType().equals("hamkar")) {
                naghdi.setText(" " + _naghdi_string + " " + info.currency);
            } else {
                naghdi.setText(" " + _price_string + " " + info.currency);
            }

        } else {
            joz.setVisibility(View.GONE);
        }


        // set data into dialog element
        ImageView bt_decrease = dialog.findViewById(R.id.img_decrease);

        bt_decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {

                    // Above min, the amount drops by one pack but not below min. Exactly at min,
                    // it drops to 0, so the amount never rests between 0 and min. Below min, the
                    // click changes nothing and only moves the cursor.
                    if (number_of_item > p.min) {

                        // Example: inkol 12, min 6. An amount of 30 becomes 18. An amount of 14
                        // becomes max(2, 6) = 6. From 6, the next click takes the branch below and
                        // drops to 0.
                        number_of_item = Math.max(number_of_item - Integer.valueOf(p.inkol), p.min);
                        // Setting the text also runs the watcher with the new amount, which parses
                        // it back into number_of_item and refreshes the same views. The lines
                        // below then set them once more.
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(p.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(p.inkol);
                            int jo = number_of_item % Integer.valueOf(p.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + p.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                        }
                    } else if (number_of_item == p.min) {
                        // The amount goes straight from min to 0 and never rests between them.
                        // Save refuses 0 until plus is pressed again.
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(p.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(p.inkol);
                            int jo = number_of_item % Integer.valueOf(p.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + p.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                        }

                    }
                } else {

                    // Items not sold in packs step down by 1 until min, and then drop from min to
                    // 0, as packs do.
                    if (number_of_item > p.min) {
                        number_of_item = number_of_item - 1;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(p.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(p.inkol);
                            int jo = number_of_item % Integer.valueOf(p.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + p.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                        }

                    } else if (number_of_item == p.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(p.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(p.inkol);
                            int jo = number_of_item % Integer.valueOf(p.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + p.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                        }

                    }
                }
                // Moves the cursor to the end of the new text after every click, including clicks
                // that changed nothing.
                qty.setSelection(qty.getText().toString().length());
            }
        });

        ImageView bt_increase = dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (p.is_pack.equals("1")) {

                    // A target of 0 is replaced by p.qty on the Product object itself. The change
                    // stays on that object for later dialogs and for the watcher's target check.
                    if (p.target == 0L) {
                        p.target = p.qty;
                    }
                    // Steps only while the amount is below both stock and target. Below min, it
                    // jumps straight to min. Otherwise it adds one pack, or 1 for items not sold
                    // in packs. Reaching either limit shows the limit toast instead.
                    if (number_of_item < p.qty && number_of_item < p.target) {
                        if (number_of_item < p.min) {
                            number_of_item = p.min;
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(p.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(p.inkol);
                                int jo = number_of_item % Integer.valueOf(p.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }

                                if (jo > 0) {

                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + p.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                            }

                        } else {
                            // Example: amount 12, inkol 12, qty 20. 24 is written to the field,
                            // the watcher cuts it to 20 and sets number_of_item to 20, so the
                            // totals computed next use 20 and not 24.
                            number_of_item = number_of_item + Integer.valueOf(p.inkol);
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(p.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(p.inkol);
                                int jo = number_of_item % Integer.valueOf(p.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }

                                if (jo > 0) {

                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + p.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                            }

                        }
                    } else {
                        // The target is printed between the parts of mizankharidtxt before and
                        // after its '*'; the second part is left out when there is none.
                        String[] mizan = info.mizankharidtxt.split("\\*");
                        // The toast joins the first part of mizankharidtxt, the target, the
                        // optional second part and the stock count.
                        Toast.makeText(getApplicationContext(), mizan[0] + " " + p.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + p.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                } else {

                    // Same limits for single units: a 0 target takes p.qty, below min jumps to
                    // min, and otherwise adds 1 while below stock and target.
                    if (p.target == 0L) {
                        p.target = p.qty;
                    }
                    if (number_of_item < p.qty && number_of_item < p.target) {
                        if (number_of_item < p.min) {
                            number_of_item = p.min;
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(p.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(p.inkol);
                                int jo = number_of_item % Integer.valueOf(p.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }

                                if (jo > 0) {

                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + p.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                            }

                        } else {
                            number_of_item = number_of_item + 1;
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(p.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(p.inkol);
                                int jo = number_of_item % Integer.valueOf(p.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }

                                if (jo > 0) {

                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + p.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + p.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                            }
                        }
                    } else {
                        String[] mizan = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), mizan[0] + " " + p.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + p.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }
        });

        ((Button) dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 (an emptied field sets it to 0) or below p.min is refused. Any
                // other count is saved.
                if (number_of_item == 0) {

                    Toast.makeText(ActivitySearch.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                } else if (number_of_item < p.min) {
                    Toast.makeText(ActivitySearch.this, "حداقل تعداد قابل سفارش این کالا " + p.min + " " + p.unit + " است", Toast.LENGTH_SHORT).show();
                } else {
                    // The saved packing text is the two labels exactly as displayed, pack part
                    // first and unit part second.
                    packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                    // Builds the row from the product's current values with the chosen amount. One
                    // argument is a fixed text, and another is System.currentTimeMillis() as a
                    // string.
                    Cart cart = new Cart(
                            "رنگ دلخواه",
                            p.freesend,
                            p.id,
                            p.name,
                            p.image,
                            packing[0],
                            number_of_item,
                            p.weight,
                            p.price,
                            p.naghdi,
                            p.naghdikol,
                            p.cheki,
                            p.chekikol,
                            p.unit,
                            p.unitkol,
                            String.valueOf(System.currentTimeMillis()),
                            p.qty,
                            p.qtykol,
                            p.target,
                            p.targetkol,
                            p.min,
                            p.minkol,
                            p.inkol
                    );
                    try {

                        // Appends "*p-", the id, "-0-" and the current milliseconds to the stored
                        // log string before the database is written.
                        sharedPref.setlog(sharedPref.getlog() + "*p-" + p.id + "-0-" + System.currentTimeMillis());
                        db.saveCart(cart);
                        adapterProduct.notifyDataSetChanged();
                        updateNavCounter(nav_view);

                        // deleteActiveCart(p.id) runs before this second saveCart, so the row
                        // written last follows the removal of the active row for this id.
                        db.deleteActiveCart(p.id);
                        db.saveCart(cart);
                        adapterProduct.notifyDataSetChanged();
                        updateNavCounter(nav_view);
                    } catch (Exception e) {
                        // Any exception in the log or database steps is only logged with Log.wtf,
                        // and the dialog is dismissed either way.
                        Log.wtf("My ERROR : ", e.getMessage());
                    }
                    dialog.dismiss();
                }

            }
        });

        ((Button) dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the add dialog this button only closes it. Nothing is saved and the amount
                // stays in number_of_item.
                dialog.dismiss();
            }
        });

        dialog.show();
        // The full-width attributes are applied after show(), once the dialog's window is
        // displayed.
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Edit dialog for a product that already has cart row c. Save replaces the row and remove
     * deletes it. The steps, the limits and the watcher use the product's current prices and
     * limits. The labels written by plus and minus use c.inkol, c.unit and c.unitkol, while the
     * watcher's labels use the product's inkol and units.
     */
    private void newdialogownproduct(Product p, int pos, Cart c) {
        // Starting totals come from the cart row's stored per-unit prices times its amount.
        // Example: c.naghdi 5000.0 and amount 4 give 20000.0, formatted as "20,000".
        _naghdi = c.naghdi * c.amount;
        _cheki = c.checki * c.amount;
        _price = c.price * c.amount;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price_string = String.format(Locale.US, "%1$,.0f", _price);
        Dialog dialog = new Dialog(this);
        final String[] packing = {""};
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option_new);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ((TextView) dialog.findViewById(R.id.title)).setText(p.name);

        final EditText qty = (EditText) dialog.findViewById(R.id.quantity);
        ImageView image = dialog.findViewById(R.id.image);
        Tools.showimage(this, image, Constant.getURLimgProduct(p.image));
        final TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        final TextView txtkarton = dialog.findViewById(R.id.txtkarton);
        final TextView txtunit = dialog.findViewById(R.id.txtunit);
        final TextView unit = (TextView) dialog.findViewById(R.id.unit);
        // The unit text view is blanked in this dialog. The pack labels carry the units instead.
        unit.setText("");
        final RelativeLayout joz = dialog.findViewById(R.id.joz);
        // Set before the watcher is attached, so the plus, minus and save handlers start from the
        // stored cart amount.
        number_of_item = c.amount;


        // Attached before the field is filled with c.amount further down, so that setText does run
        // this watcher. On opening, the amount is cut to the product's current qty and target, and
        // the totals and labels are recomputed from the product, replacing the cart-row values set
        // just after.
        qty.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txtkarton.setText("");
                    txtunit.setText("");
                    naghdi.setText("");
                } else {

                    number_of_item = Integer.valueOf(qty.getText().toString());

                    if (number_of_item > p.qty) {

                        qty.setText(String.valueOf(p.qty));
                        number_of_item = Integer.valueOf(String.valueOf(p.qty));
                    }
                    if (p.target > 0 && number_of_item > p.target) {
                        qty.setText(String.valueOf(p.target));
                        number_of_item = Integer.valueOf(String.valueOf(p.target));
                    }
                    _naghdi = p.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);

                    _cheki = p.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                    _price = p.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    if (sharedPref.getuType().equals("hamkar")) {
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    } else {
                        naghdi.setText(" " + _price_string + " " + info.currency);
                    }
                    if (Integer.valueOf(p.inkol) > 0) {
                        int o = number_of_item / Integer.valueOf(p.inkol);
                        int jo = number_of_item % Integer.valueOf(p.inkol);
                        if (o > 0) {
                            txtkarton.setText(" تعداد کل " + o + " " + p.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }

                        if (jo > 0) {

                            if (o > 0) {
                                txtunit.setText(" و " + jo + " " + p.unit);
                            } else {
                                txtunit.setText("تعداد کل " + jo + " " + p.unit);
                            }
                        } else {
                            txtunit.setText("");
                        }

                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                    }
                }
            }

        });
        // Pack split of the stored amount using the cart row's inkol and units. The watcher run by
        // the later setText writes these labels again from the product.
        if (Integer.valueOf(c.inkol) > 0) {
            int o = number_of_item / Integer.valueOf(c.inkol);
            int jo = number_of_item % Integer.valueOf(c.inkol);
            if (o > 0) {
                txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
            } else {
                txtkarton.setText(" ");
            }

            if (jo > 0) {

                if (o > 0) {
                    txtunit.setText(" و " + jo + " " + c.unit);
                } else {
                    txtunit.setText("تعداد کل " + jo + " " + c.unit);
                }
            } else {
                txtunit.setText("");
            }

        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
        }
        // Stock is counted as c.qty plus c.inkol × c.qtykol. Example: qty 3, inkol "12", qtykol 2
        // → 3 + 24 = 27 > 0, so the cart-row total is shown. A result of 0 or less hides the price
        // area.
        if (c.qty + (Long.valueOf(c.inkol) * c.qtykol) > 0) {

            if (sharedPref.getuType().equals("hamkar")) {
                naghdi.setText(" " + _naghdi_string + " " + info.currency);
            } else {
                naghdi.setText(" " + _price_string + " " + info.currency);
            }

        } else {
            joz.setVisibility(View.GONE);
        }

        // set data into dialog element
        qty.setText(String.valueOf(c.amount));
        Button bt_save = dialog.findViewById(R.id.bt_save);
        // Relabels the shared layout's buttons for editing an existing row and for removing it.
        bt_save.setText("ویرایش سبد ");
        Button bt_remove = dialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول ");
        ImageView bt_decrease = dialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {

                    // This step uses the cart row's min, and c.inkol for the labels. The step size
                    // and prices still come from the product; a step stops at the min.
                    if (number_of_item > c.min) {
                        // Example: inkol 12, c.min 6, amount 20 → max(8, 6) = 8. From 8, the next
                        // click gives max(-4, 6) = 6, and from 6 the branch below sets 0.
                        number_of_item = Math.max(number_of_item - Integer.valueOf(p.inkol), c.min);
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(c.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(c.inkol);
                            int jo = number_of_item % Integer.valueOf(c.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + c.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                        }
                    } else if (number_of_item == c.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(c.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(c.inkol);
                            int jo = number_of_item % Integer.valueOf(c.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + c.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                        }

                    }
                } else {

                    // Single units step down by 1 to c.min, then drop from there to 0.
                    if (number_of_item > c.min) {
                        number_of_item = number_of_item - 1;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(c.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(c.inkol);
                            int jo = number_of_item % Integer.valueOf(c.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + c.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                        }

                    } else if (number_of_item == c.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = p.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = p.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                        _price = p.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if (sharedPref.getuType().equals("hamkar")) {
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        } else {
                            naghdi.setText(" " + _price_string + " " + info.currency);
                        }

                        if (Integer.valueOf(c.inkol) > 0) {
                            int o = number_of_item / Integer.valueOf(c.inkol);
                            int jo = number_of_item % Integer.valueOf(c.inkol);
                            if (o > 0) {
                                txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }

                            if (jo > 0) {

                                if (o > 0) {
                                    txtunit.setText(" و " + jo + " " + c.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                }
                            } else {
                                txtunit.setText("");
                            }

                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                        }

                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }
        });
        ImageView bt_increase = dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (p.is_pack.equals("1")) {

                    // As in the add dialog, a 0 target is replaced by the product's stock on the
                    // Product object. The limits checked here are p.qty, p.target and p.min.
                    if (p.target == 0L) {
                        p.target = p.qty;
                    }
                    if (number_of_item < p.qty && number_of_item < p.target) {
                        if (number_of_item < p.min) {
                            number_of_item = p.min;
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(c.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(c.inkol);
                                int jo = number_of_item % Integer.valueOf(c.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (jo > 0) {
                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + c.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                            }

                        } else {
                            // A step past stock or target is cut back by the watcher that setText
                            // runs, so number_of_item holds the cut value when the totals below
                            // are computed.
                            number_of_item = number_of_item + Integer.valueOf(p.inkol);
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(c.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(c.inkol);
                                int jo = number_of_item % Integer.valueOf(c.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (jo > 0) {
                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + c.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                            }

                        }
                    } else {
                        String[] mizan = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), mizan[0] + " " + p.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + p.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                } else {


                    if (p.target == 0L) {
                        p.target = p.qty;
                    }
                    // Single-unit stepping in the edit dialog follows the same rules: min first,
                    // then +1 while below stock and target, otherwise the limit toast.
                    if (number_of_item < p.qty && number_of_item < p.target) {
                        if (number_of_item < p.min) {
                            number_of_item = p.min;
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(c.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(c.inkol);
                                int jo = number_of_item % Integer.valueOf(c.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (jo > 0) {
                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + c.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                            }

                        } else {
                            number_of_item = number_of_item + 1;
                            qty.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = p.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if (sharedPref.getuType().equals("hamkar")) {
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            } else {
                                naghdi.setText(" " + _price_string + " " + info.currency);
                            }

                            if (Integer.valueOf(c.inkol) > 0) {
                                int o = number_of_item / Integer.valueOf(c.inkol);
                                int jo = number_of_item % Integer.valueOf(c.inkol);
                                if (o > 0) {
                                    txtkarton.setText(" تعداد کل " + o + " " + c.unitkol);
                                } else {
                                    txtkarton.setText(" ");
                                }
                                if (jo > 0) {
                                    if (o > 0) {
                                        txtunit.setText(" و " + jo + " " + c.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + jo + " " + c.unit);
                                    }
                                } else {
                                    txtunit.setText("");
                                }

                            } else {
                                txtunit.setText(" تعداد کل " + number_of_item + " " + c.unit);
                            }
                        }
                    } else {
                        String[] mizan = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), mizan[0] + " " + p.target + (mizan.length > 1 ? mizan[1] : "") + " و موجودی این کالا برابر " + p.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }
                qty.setSelection(qty.getText().toString().length());
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 (an emptied field included) or below p.min is refused and the
                // dialog stays open; the remove button deletes the row.
                if (number_of_item == 0) {
                    Toast.makeText(ActivitySearch.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    return;
                } else if (number_of_item < p.min) {
                    Toast.makeText(ActivitySearch.this, "حداقل تعداد قابل سفارش این کالا " + p.min + " " + p.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved packing text is read from the labels as the last handler or the
                // watcher left them.
                packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();
                Cart cart = new Cart(
                        "رنگ دلخواه",
                        p.freesend,
                        p.id,
                        p.name,
                        p.image,
                        packing[0],
                        number_of_item,
                        p.weight,
                        p.price,
                        p.naghdi,
                        p.naghdikol,
                        p.cheki,
                        p.chekikol,
                        p.unit,
                        p.unitkol,
                        String.valueOf(System.currentTimeMillis()),
                        p.qty,
                        p.qtykol,
                        p.target,
                        p.targetkol,
                        p.min,
                        p.minkol,
                        p.inkol
                );
                try {

                    // deleteActiveCart(p.id) runs first, then the log entry is appended and
                    // saveCart writes the new row.
                    db.deleteActiveCart(p.id);
                    sharedPref.setlog(sharedPref.getlog() + "*p-" + p.id + "-0-" + System.currentTimeMillis());
                    db.saveCart(cart);
                    // notifyDataSetChanged redraws the rows, and updateNavCounter reads the new
                    // cart size from db.
                    adapterProduct.notifyDataSetChanged();
                    updateNavCounter(nav_view);

                } catch (Exception e) {
                    // A database or log failure is only logged, and the dialog closes either way.
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the cart row for p.id without asking for confirmation. It then resets
                // number_of_item to p.min and number_of_itemkol to p.minkol before closing.
                db.deleteActiveCart(p.id);
                adapterProduct.notifyDataSetChanged();
                updateNavCounter(nav_view);
                number_of_item = p.min;
                number_of_itemkol = p.minkol;
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }


    //region displayApiResult

    private void displayApiResult(final List<Product> products) {
        // Appends the page's products to the adapter and stops the spinner. An empty page, first
        // or later, shows the empty view, which hides the list.
        adapterProduct.notifyDataSetChanged();
        adapterProduct.insertData(products);
        swipeProgress(false);
        if (products.size() == 0) showNoItemView(true);
    }

    private void onFailRequest(int page_no) {
        // Remembers the page that failed so the retry button asks for that same page. With a
        // connection the failure view shows the load error; without one, the no-internet
        // message.
        failed_page = page_no;
        // setLoaded ends the adapter's loading state, so a later scroll to the end can call
        // onLoadMore again.
        adapterProduct.setLoaded();
        swipeProgress(false);
        // NetworkCheck.isConnect chooses the message only. Both cases show the same view with the
        // same retry button.
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.noproduct));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running, or still waiting to start, is dropped with the screen.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        // Rows and the cart counter are refreshed on every return to the screen, such as coming
        // back from the cart screen, so they match what db now holds.
        adapterProduct.notifyDataSetChanged();
        super.onResume();
        updateNavCounter(nav_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen. Every item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    //region COMMON LAYOUT

    private void hideKeyboard() {
        // Hides the soft keyboard through the focused view's window token. When nothing has focus,
        // it does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the message text even when hiding the view, and shows the list whenever the failure
     * view is hidden. The retry listener is attached again on each call and asks for failed_page
     * with the stored query.
     */
    private void showFailedView(boolean show, String message) {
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
            public void onClick(View v) {
                requestAction(failed_page, query);
            }
        });
    }

    /**
     * The list and the empty view are shown exclusively: one is visible, the other gone.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item = (View) findViewById(R.id.lyt_no_item);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the spinner on is posted to the layout's message queue, so it runs after the current
     * pass, for example after onCreate's term search once the layout is attached. Turning it off
     * applies at once.
     */
    private void swipeProgress(final boolean show) {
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

    /**
     * The count comes from db.getActiveCartSize, and the nav_view argument is not read. Any
     * positive count shows the number and restarts the shake animation from the beginning. A count
     * of 0 hides the counter.
     */
    private void updateNavCounter(NavigationView nav_view) {
        // update cart notification
        int cartSize = db.getActiveCartSize();
        if (cartSize > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(cartSize));
            shake.reset();
            counter.clearAnimation();
            counter.startAnimation(shake);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    //end region

}
