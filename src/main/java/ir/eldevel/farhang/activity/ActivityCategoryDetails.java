/*
 * Shows one catalogue level (1, 2 or 3) with a strip of child categories, a strip of brands and a
 * paged product grid. It lets the user add a product to the local cart, or change its cart entry,
 * through a quantity dialog. navigate passes the level and the matching category object. onCreate
 * builds the views, asks for children and brands through displayCategoryData, and asks for page 1
 * through requestAction, which runs requestListProduct after a delay. Brand filter, sort and
 * pull-to-refresh share one reset: cancel the product call, drop the pending request, clear and
 * rebuild, then request page 1 with mybrand and type. The two dialogs keep their count and totals
 * in shared fields.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterBrand;
import ir.eldevel.farhang.adapter.AdapterLastcategory;
import ir.eldevel.farhang.adapter.AdapterProduct;
import ir.eldevel.farhang.adapter.AdapterSubcategory;
import ir.eldevel.farhang.connection.API;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackLastCategory;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.connection.callbacks.Callbacksubcategory;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Brand;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Category;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.Lastcat;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.model.Subcat;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * level is set once in onCreate from the extras and chooses which of category, subcategory and
 * lastcategory is read by every method below. Only that one object needs to be non-null, and the
 * child-category clicks pass null for the other two.
 */
public class ActivityCategoryDetails extends AppCompatActivity {

    /**
     * Keys of the four extras that navigate writes and onCreate reads back.
     */
    private static final String CAT_OBJ = "key.Category_obj";
    private static final String SUB_OBJ = "key.SUB_OBJ";
    private static final String LAST_OBJ = "key.Last_OBJ";
    private static final String LEVEL = "key.LEVEL";
    private ActionBar actionBar;
    private Toolbar toolbar;
    private SharedPref sharedPref;
    private View parent_view;
    private NavigationView nav_view;
    /**
     * Set to the newest instance in onCreate and handed out by getInstance; nothing else in this
     * class assigns it.
     */
    static ActivityCategoryDetails activitydetail;
    private RecyclerView recyclerViewbrand;
    private RecyclerView recyclerViewcat;
    private RecyclerView recyclerViewproduct;
    private TextView cattitle;
    private RelativeLayout filtersection;
    private TextView filter;
    private TextView brandtitle;
    private TextView brandselected;
    private CardView brandsection;
    private CardView catsection;
    private SwipeRefreshLayout swipe_refresh;
    private Animation shake;
    private DatabaseHandler db;
    private Button filteritem;
    private Button sort;
    /**
     * Written by refreshCartButton: true when the product last saved or removed still has a row in
     * the cart table, false otherwise.
     */
    private boolean flag_cart = false;
    private boolean refresh = false;
    /**
     * The latest product page call. Each requestListProduct replaces it, and the reset paths and
     * onDestroy cancel it once it has been executed.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * callbackCalllast is assigned both by requestListlastcat and by requestbrand, so it holds
     * whichever of those two ran last, and onDestroy cancels only that one.
     */
    private Call<Callbacksubcategory> callbackCallsub = null;
    private Call<CallbackLastCategory> callbackCalllast = null;
    /**
     * Posts the delayed product requests, so that a reset or onDestroy can remove a pending one.
     */
    private Handler handler = new Handler();
    private AdapterProduct mAdapter;
    private int number_of_itemkol = 0;
    /**
     * The count in the open quantity dialog. The watcher, the step buttons and the save button all
     * read and write it, and each dialog sets it again on opening. It is a field rather than a
     * local so the anonymous listeners can change it.
     */
    private int number_of_item = 0;
    /**
     * _naghdi, _cheki and _price hold totals for number_of_item, each a per-item price times the
     * count. The _string fields hold that text with grouping commas and no decimals, e.g.
     * 1234567.4 becomes "1,234,567".
     */
    private Double _naghdi = 0.0;
    private Double _cheki = 0.0;
    private Double _price = 0.0;
    private String _naghdi_string = "";
    private String _cheki_string = "";
    private String _price_string = "";
    private String TAG = "Activitycategory";
    /**
     * Brand id sent to getListProduct. It is "0" until a brand is tapped, and tapping the filter
     * text sets it back to "0".
     */
    private String mybrand = "0";
    /**
     * Sort key sent to getListProduct; the sort dialog sets it to "0", "new", "arzan", "avalible"
     * or "unavalible".
     */
    private String type = "0";
    /**
     * Name of the picked brand, shown in brackets in brandselected and cleared with the filter
     * text.
     */
    private String selectedbrand = "";
    /**
     * Total product count reported by the server with each page. onLoadMore compares it with the
     * adapter's item count to decide whether another page exists.
     */
    private int post_total = 0;
    private AdapterBrand adapterBrand;
    private AdapterLastcategory adapterLastcategory;
    private AdapterSubcategory adapterSubcategory;
    /**
     * Page of the last failed product request; the retry button in the failed view asks for this
     * page again.
     */
    private int failed_page = 0;
    private Category category;
    private Subcat subcategory;
    private Lastcat lastcategory;
    /**
     * Catalogue depth from the LEVEL extra: 1 for a category, 2 for a subcategory, 3 for a last
     * category.
     */
    private int level = 0;
    /**
     * Id of the category at the current level, chosen in requestListProduct before every product
     * call. It stays -1 if level is none of 1, 2 or 3.
     */
    Long sendid = -1L;
    /**
     * Title text chosen by level in initToolbar.
     */
    String catname = "";
    /**
     * Store details read from SharedPref in onCreate. Its currency is appended to every price
     * label, and its mizankharidtxt forms the limit message of the increase buttons.
     */
    private Info info;
    /**
     * Brands of the current category from the latest category or brand response. It is set to null
     * when a response fails or carries no brands, and the filter button checks that at level 3.
     */
    public List<Brand> mybrands = new ArrayList<>();

    /**
     * Starts this screen for one catalogue level. The objects travel as extras and onCreate reads
     * them back with getSerializableExtra. Only the object matching level is read, so the others
     * may be null, as the child-category clicks pass them. level should be 1, 2 or 3 for a strip,
     * a title and a product id to be chosen.
     */
    public static void navigate(Activity activity, Category category, Subcat subcategory, Lastcat lastcategory, int level) {
        Intent i = new Intent(activity, ActivityCategoryDetails.class);
        i.putExtra(CAT_OBJ, category);
        i.putExtra(SUB_OBJ, subcategory);
        i.putExtra(LAST_OBJ, lastcategory);
        i.putExtra(LEVEL, level);
        activity.startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated for this activity pass through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the instance stored by the latest onCreate, or null before any has run.
     */
    public static ActivityCategoryDetails getInstance() {
        return activitydetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh = true;
        setContentView(R.layout.activity_category_details);
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Sets the layout direction of the resources' configuration from the Persian locale, which
        // is right-to-left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        activitydetail = this;
        parent_view = findViewById(android.R.id.content);
        // The three objects are read whatever the level; the ones navigate left null come back as
        // null.
        category = (Category) getIntent().getSerializableExtra(CAT_OBJ);
        lastcategory = (Lastcat) getIntent().getSerializableExtra(LAST_OBJ);
        subcategory =(Subcat)getIntent().getSerializableExtra(SUB_OBJ);
        // The LEVEL extra must be present: the cast gives an Integer that is unboxed into the int
        // field, and a missing extra would fail here.
        level=(Integer)getIntent().getSerializableExtra(LEVEL);
        db=new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        info=sharedPref.getInfoData();
        // Order matters. initComponent creates the adapters that displayCategoryData's responses
        // fill, and initToolbar reads the category object for its title, so both run before any
        // request is made.
        initComponent();
        initToolbar();
        displayCategoryData();
        Log.e("PARAN","fortest: 1");
        // Starts the first product page; the request itself goes out after the delay in
        // requestAction.
        requestAction(1);
    }

    /**
     * Finds the views, builds a fresh product adapter, a brand adapter and the child-category
     * adapter for the level, and attaches every listener. The reset paths call it again. So each
     * reset replaces mAdapter and adapterBrand with new empty ones, attaches the listeners to them
     * anew and appends another visit entry to the log.
     */
    private void initComponent() {
        nav_view = (NavigationView) findViewById(R.id.home_nav);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        cattitle = (TextView)findViewById(R.id.cattitle);
        filtersection = (RelativeLayout)findViewById(R.id.filtersection);
        brandtitle = (TextView)findViewById(R.id.brandtitle);
        brandsection = (CardView)findViewById(R.id.brandsection);
        catsection = (CardView)findViewById(R.id.catsection);
        recyclerViewproduct=(RecyclerView)findViewById(R.id.product_rcl);
        recyclerViewcat=(RecyclerView)findViewById(R.id.cat_rcl);
        recyclerViewbrand=(RecyclerView)findViewById(R.id.brand_rcl);
        // The grid's column count comes from Tools.getGridSpanCount for this context.
        recyclerViewproduct.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        recyclerViewproduct.setHasFixedSize(true);
        // The product adapter starts with an empty list; displayApiResult adds each page as it
        // arrives.
        mAdapter=new AdapterProduct(this,recyclerViewproduct,new ArrayList<>(),0);
        recyclerViewproduct.setAdapter(mAdapter);

        recyclerViewcat.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        recyclerViewbrand.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        adapterBrand=new AdapterBrand(this, new ArrayList<>());
        recyclerViewbrand.setAdapter(adapterBrand);
        if(level==1){
            // Appends a visit entry to the log kept in SharedPref, with '*' as separator. For
            // level 1 and cat_id 15 the entry reads "*c-1-15-" followed by the time in
            // milliseconds.
            sharedPref.setlog(sharedPref.getlog()+"*"+"c-"+this.level+"-"+category.cat_id+"-"+System.currentTimeMillis());
            adapterSubcategory=new AdapterSubcategory(this,new ArrayList<>());
            recyclerViewcat.setAdapter(adapterSubcategory);
            // A tapped subcategory opens a new screen at level 2 with only that Subcat, and this
            // screen stays below it on the back stack.
            adapterSubcategory.setOnItemClickListener(new AdapterSubcategory.OnItemClickListener() {
                @Override
                public void onItemClick(View v, Subcat obj) {
                    navigate(ActivityCategoryDetails.this,null,obj,null,2);
                }
            });

        }else if(level==2){
            sharedPref.setlog(sharedPref.getlog()+"*"+"c-"+this.level+"-"+subcategory.subcat_id+"-"+System.currentTimeMillis());
            adapterLastcategory=new AdapterLastcategory(this,new ArrayList<>());
            recyclerViewcat.setAdapter(adapterLastcategory);
            // A tapped last category opens a new screen at level 3 with only that Lastcat.
            adapterLastcategory.setOnItemClickListener(new AdapterLastcategory.OnItemClickListener() {
                @Override
                public void onItemClick(View v, Lastcat obj) {
                    navigate(ActivityCategoryDetails.this,null,null,obj,3);
                }
            });
        }else if(level==3){
            // Level 3 has no child categories, so the strip and its card are hidden. Its brands
            // come from requestbrand instead.
            sharedPref.setlog(sharedPref.getlog()+"*"+"c-"+this.level+"-"+lastcategory.lastcat_id+"-"+System.currentTimeMillis());
            recyclerViewcat.setVisibility(View.GONE);
            catsection.setVisibility(View.GONE);
        }

        // A row whose product has no name yet only shows a wait message. Otherwise the cart table
        // decides which dialog opens: a product with a cart row opens the edit dialog with that
        // row, and any other product opens the add dialog.
        mAdapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                if (!(obj.name == null || obj.name.equals(""))) {
                    Cart obc = db.getCart(obj.id);
                    if (obc != null) {
                        newdialogownproduct(obj, position, obc);
                    } else {
                        newdialogProductAction(obj, position);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }
            }

        });

        // A second listener type, for the product image, opens the detail screen with the product
        // id and its category and brand ids.
        mAdapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                ActivityProductDetails.navigate(ActivityCategoryDetails.this,obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id, obj.brand_id);
            }

        });
        filteritem = (Button)findViewById(R.id.filteritem);
        sort = (Button)findViewById(R.id.categoryitem);
        filter = (TextView)findViewById(R.id.filter);
        brandselected = (TextView)findViewById(R.id.brandselected);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the brand: selectedbrand is emptied and mybrand goes back to "0" before
                // page 1 is requested, so the new request carries no picked brand.
                selectedbrand="";
                mybrand="0";
                // The running product call is cancelled, and a pending request removed, before
                // the list is cleared. A late page from the old brand or sort therefore cannot be
                // added to the new list. A cancelled call reaches onFailure with isCanceled()
                // true, which shows no error.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                // resetListData runs on the adapter in use. initComponent then puts a new adapter
                // in its place, and the child categories and page 1 are requested for it.
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                requestAction(1);
                // The filter text is only visible while a brand is picked.
                filter.setVisibility(View.GONE);
                brandselected.setText("");
            }
        });

        // Asks for the next page only while the server's total exceeds the items held and the
        // adapter reports a non-zero page. For example, post_total 45 with 20 items and
        // current_page 1 gives page 2. Otherwise setLoaded ends the adapter's loading state.
        mAdapter.setOnLoadMoreListener(new AdapterProduct.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                if (post_total > mAdapter.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    requestAction(next_page);
                } else {
                    mAdapter.setLoaded();
                }
            }
        });

        // Pull-to-refresh runs the same reset as a brand or sort change, keeping the current brand
        // and sort, and also refreshes the cart badge.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                 initComponent();
                displayCategoryData();
                requestAction(1);
                updateNavCounter(nav_view);
            }
        });
        // Toggles the filter section. A visible section slides out and is hidden; a hidden one is
        // shown and slides in. The check below can hide it again at once.
        filteritem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filtersection.getVisibility()==View.VISIBLE){
                    TranslateAnimation animate = new TranslateAnimation(
                            0,                 // fromXDelta
                            0,                 // toXDelta
                            0,                 // fromYDelta
                            filtersection.getWidth());                // toYDelta
                    // Each slide lasts 500 ms, and setFillAfter keeps the view at the animation's
                    // end position afterwards.
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    filtersection.startAnimation(animate);
                    filtersection.setVisibility(View.GONE);

                }else{
                    TranslateAnimation animate = new TranslateAnimation(
                            0,                 // fromXDelta
                            0,                 // toXDelta
                            -filtersection.getWidth(),                 // fromYDelta
                            0);                // toYDelta
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    filtersection.startAnimation(animate);
                    filtersection.setVisibility(View.VISIBLE);
                }

                // At level 3, when the brand request failed or returned no brands, the section is
                // hidden again and a message is shown instead of an empty filter.
                if (level==3 &&  mybrands== null) {
                    filtersection.setVisibility(View.GONE);
                    Toast.makeText(ActivityCategoryDetails.this, "برای این دسته بندی برندی تعریف نشده است", Toast.LENGTH_SHORT).show();

                }
            }
        });
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogsort();
            }
        });
        // Picking a brand stores its id in mybrand and runs the same reset as a refresh, so page 1
        // is requested for that brand. The filter text is shown, and brandselected gets the brand
        // name in brackets.
        adapterBrand.setOnItemClickListener(new AdapterBrand.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Brand obj, int position) {
                mybrand=obj.id;
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                requestAction(1);
                filter.setVisibility(View.VISIBLE);
                selectedbrand= obj.name;
                brandselected.setText("( "+selectedbrand+")");
            }
        });
    }
    /**
     * Loads the brands of a last category; requestListProduct calls it at level 3. Success with
     * brands shows and fills the brand strip and mybrands. Success without brands hides the card
     * and sets mybrands to null. Any other outcome sets mybrands to null and, unless the call was
     * cancelled, hides the category strip through onFailRequest().
     */
    private void requestbrand(Long lastcat_id) {
        API api = RestAdapter.createAPI();
        callbackCalllast = api.finalbrand(lastcat_id);
        callbackCalllast.enqueue(new Callback<CallbackLastCategory>() {
            @Override
            public void onResponse(Call<CallbackLastCategory> call, Response<CallbackLastCategory> response) {
                CallbackLastCategory resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    if(resp.brands!=null){
                        recyclerViewbrand.setVisibility(View.VISIBLE);
                        brandsection.setVisibility(View.VISIBLE);
                        adapterBrand.setItems(resp.brands);
                        mybrands=resp.brands;
                    }else{
                        // No brand list in a successful response is treated like a failure for the
                        // filter button, which then shows its message at level 3.
                        mybrands=null;
                        brandsection.setVisibility(View.GONE);
                    }
                } else {
                    // The no-argument onFailRequest only hides the category strip; the product
                    // grid is not touched by a brand failure.
                    onFailRequest();
                    mybrands=null;
                }
            }

            @Override
            public void onFailure(Call<CallbackLastCategory> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                if (!call.isCanceled()) onFailRequest();
                mybrands=null;
            }
        });
    }
    /**
     * Opens a dialog with five sort buttons. Each one sets type, the sort button's text and its
     * background, then runs the same reset as a refresh, refreshes the badge and closes the
     * dialog. The default button uses one background and the other four share another.
     */
    private void dialogsort() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);

        // The dialog window's attributes are copied and widened to full screen width with content
        // height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;


        Button defult=(Button)dialog.findViewById(R.id.defult);
        defult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="0";
                sort.setText("مرتب سازی (پیشفرض)");
                sort.setBackground(filter.getContext().getDrawable(R.drawable.tab1));
                // As on a refresh, the call or the pending request of the old sort is dropped, so
                // none of its pages is added to the new list.
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();

            }
        });
        Button btnew=(Button)dialog.findViewById(R.id.btnew);
        btnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset sequence as the default button; only type, the label and the
                // background differ. The three buttons below follow the same pattern.
                type="new";
                sort.setText("مرتب سازی (جدید ترین)");
                sort.setBackground(filter.getContext().getDrawable(R.drawable.tab3));
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();

            }
        });
        Button btprice=(Button)dialog.findViewById(R.id.btprice);
        btprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="arzan";
                sort.setText("مرتب سازی (ارزان ترین)");
                sort.setBackground(filter.getContext().getDrawable(R.drawable.tab3));
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();
            }
        });
        Button btmojood=(Button)dialog.findViewById(R.id.btmojood);
        btmojood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="avalible";
                sort.setText("مرتب سازی (موجودی)");
                sort.setBackground(filter.getContext().getDrawable(R.drawable.tab3));
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();

            }
        });
        Button btnamojood=(Button)dialog.findViewById(R.id.btnamojood);
        btnamojood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="unavalible";
                sort.setText("مرتب سازی (ناموجود)");
                sort.setBackground(filter.getContext().getDrawable(R.drawable.tab3));
                if (callbackCall != null && callbackCall.isExecuted()) {
                    callbackCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                mAdapter.resetListData();
                initComponent();
                displayCategoryData();
                Log.e("PARAN","fortest: 10");
                requestAction(1);
                updateNavCounter(nav_view);
                dialog.dismiss();

            }
        });
        //show dialog
        dialog.show();
        // The widened attributes are applied after show(), to the window the shown dialog uses, so
        // it spans the screen width.
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Requests the child categories and brands for levels 1 and 2. Level 3 has no request here,
     * since its brands are loaded by requestbrand inside requestListProduct.
     */
    private void displayCategoryData() {
        if(level==1){
            requestListsubcat(category.cat_id);

        }else if(level==2){
            requestListlastcat(subcategory.subcat_id);
        }
    }
    /**
     * Loads subcategories and brands for a level 1 category. On success both cards are shown and
     * filled, and the brand card is hidden again when the brand list is empty. A bad response or a
     * failure hides both cards and sets mybrands to null. A cancelled call skips onFailRequest()
     * but still hides the cards.
     */
    private void requestListsubcat(Long cat_id) {
        API api = RestAdapter.createAPI();
        callbackCallsub = api.getsubcat(cat_id);
        callbackCallsub.enqueue(new Callback<Callbacksubcategory>() {
            @Override
            public void onResponse(Call<Callbacksubcategory> call, Response<Callbacksubcategory> response) {
                Callbacksubcategory resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    recyclerViewcat.setVisibility(View.VISIBLE);
                    recyclerViewbrand.setVisibility(View.VISIBLE);
                    catsection.setVisibility(View.VISIBLE);
                    brandsection.setVisibility(View.VISIBLE);
                    // Both adapters get the lists from the response; the brand list's size is read
                    // just below, so a successful response is expected to carry one.
                    adapterSubcategory.setItems(resp.subcat);
                    adapterBrand.setItems(resp.brands);
                    // An empty brand list hides only the card; mybrands still takes the empty
                    // list, which is not null, so the level 3 check does not apply here.
                    if(resp.brands.size() ==0){
                        brandsection.setVisibility(View.GONE);

                    }
                    mybrands=resp.brands;
                } else {
                    onFailRequest();
                    brandsection.setVisibility(View.GONE);
                    catsection.setVisibility(View.GONE);

                    mybrands=null;
                }

            }

            @Override
            public void onFailure(Call<Callbacksubcategory> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                if (!call.isCanceled()) onFailRequest();
                brandsection.setVisibility(View.GONE);
                catsection.setVisibility(View.GONE);

                mybrands=null;
            }
        });
    }
    /**
     * Loads last categories and brands for a level 2 subcategory. A null brand list hides the
     * brand title, list and card and sets mybrands to null. A null last-category list hides the
     * category title, list and card. A bad response or failure sets mybrands to null and, unless
     * cancelled, hides the category strip.
     */
    private void requestListlastcat(Long subcat_id) {
        API api = RestAdapter.createAPI();
        callbackCalllast = api.getlastcat(subcat_id);
        callbackCalllast.enqueue(new Callback<CallbackLastCategory>() {
            @Override
            public void onResponse(Call<CallbackLastCategory> call, Response<CallbackLastCategory> response) {
                CallbackLastCategory resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The brand and category halves of the response are handled separately, so one
                    // can be shown while the other is hidden.
                    if(resp.brands==null){
                        brandtitle.setVisibility(View.GONE);
                        recyclerViewbrand.setVisibility(View.GONE);
                        brandsection.setVisibility(View.GONE);
                        mybrands=null;
                    }else{
                        recyclerViewbrand.setVisibility(View.VISIBLE);
                        brandsection.setVisibility(View.VISIBLE);
                        adapterBrand.setItems(resp.brands);
                        mybrands=resp.brands;
                    }
                    if(resp.lastcat==null){
                        cattitle.setVisibility(View.GONE);
                        recyclerViewcat.setVisibility(View.GONE);
                        catsection.setVisibility(View.GONE);
                    }else{

                        recyclerViewcat.setVisibility(View.VISIBLE);
                        catsection.setVisibility(View.VISIBLE);
                        adapterLastcategory.setItems(resp.lastcat);

                    }
                } else {
                    // A response without status "success" leaves the brand card as it was and only
                    // hides the category strip.
                    onFailRequest();
                    mybrands=null;
                }

            }

            @Override
            public void onFailure(Call<CallbackLastCategory> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                if (!call.isCanceled()) onFailRequest();
                mybrands=null;
            }
        });
    }
    /**
     * The no-argument overload is the failure path of the category and brand requests and only
     * hides the child-category strip. onFailRequest(int) handles product pages.
     */
    private void onFailRequest() {
        recyclerViewcat.setVisibility(View.GONE);
    }

    /**
     * Installs the toolbar with its home arrow and titles it with the name of the object for the
     * current level. catname gets the same text. The search and basket buttons open their screens
     * on top of this one.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if(level==1){
            actionBar.setTitle(category.cat_name);
            catname=category.cat_name;
        }else if(level==2){
            actionBar.setTitle(subcategory.subcat_name);
            catname=subcategory.subcat_name;
        }
        else if(level==3){
            actionBar.setTitle(lastcategory.lastcat_name);
            catname=lastcategory.lastcat_name;
        }
        ImageButton imageButton_search=(ImageButton) findViewById(R.id.action_search);
        imageButton_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySearch.navigate(ActivityCategoryDetails.this);
            }
        });
        ImageButton imageButton_basket=(ImageButton) findViewById(R.id.action_basket);
        imageButton_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityShoppingCart.navigate(ActivityCategoryDetails.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // The toolbar's home arrow behaves like the back key; the call to super afterwards
            // still returns its own result.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Rebinds the product rows and rewrites the cart badge, so both follow the cart table when the
     * screen comes back, for example from the cart screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
        updateNavCounter(nav_view);
    }

    /**
     * Appends one page to the adapter and stops the refresh indicator. An empty page hides the
     * grid and shows the no-item view.
     */
    private void displayApiResult(final List<Product> items) {
        mAdapter.insertData(items);
        swipeProgress(false);
        if (items.size() == 0) showNoItemView(true);
    }

    /**
     * Opens the add-to-cart dialog for a product with no cart row. It sets number_of_item to a
     * starting count and prices it. The watcher, the step buttons and save then all work on that
     * shared count. The step buttons keep to obj.min, obj.qty and obj.target, and save builds a
     * Cart from obj and the count.
     */
    private void newdialogProductAction(final Product obj, final int position) {
        this._naghdi = obj.naghdi;
        this._cheki = obj.cheki;
        this._price = obj.price;
        final String[] _content = {""};
        // These are the per-item strings; they are set again below for the starting count.
        this._naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        this._cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        this._price_string = String.format(Locale.US, "%1$,.0f", _price);
        // Each opening builds a new dialog with new listeners; only number_of_item and the total
        // fields are shared with any earlier dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option_new);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;


        TextView title = (TextView) dialog.findViewById(R.id.title);

        title.setText(obj.name);
        final TextView txt_karton = (TextView) dialog.findViewById(R.id.txtkarton);
        final TextView txt_unit = (TextView) dialog.findViewById(R.id.txtunit);
        final EditText quantity = (EditText) dialog.findViewById(R.id.quantity);
        final ImageView image=(ImageView)dialog.findViewById(R.id.image);
        // Loads the product image from the URL that Constant builds from obj.image.
        Tools.showimage(ActivityCategoryDetails.this,image,Constant.getURLimgProduct(obj.image));
        final TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        final TextView unit=(TextView)dialog.findViewById(R.id.unit);
        final RelativeLayout joz = (RelativeLayout) dialog.findViewById(R.id.joz);
        if(obj.is_pack.equals("1")){
            // Packed products start at one full carton (inkol items), cut to the stock and to a
            // purchase target as a typed count is; other products start at one item.
            number_of_item = Integer.valueOf(obj.inkol);
            // For example, inkol "12" with qty 8 starts at 8, and with qty 30 and target 5 it
            // starts at 5. A target of 0 sets no limit here.
            if (number_of_item > obj.qty) {
                number_of_item = Integer.valueOf(String.valueOf(obj.qty));
            }
            if (obj.target > 0 && number_of_item > obj.target) {
                number_of_item = Integer.valueOf(String.valueOf(obj.target));
            }
        }else{
            number_of_item = 1;

        }
        // The opening totals are for the starting count.
        _naghdi = obj.naghdi * number_of_item;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        _cheki = obj.cheki * number_of_item;
        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        _price = obj.price * number_of_item;
        _price_string = String.format(Locale.US, "%1$,.0f", _price);

        Log.e(TAG, "parannn: "+number_of_item);
        // This setText runs before the watcher below is attached, so the starting value is neither
        // clamped nor priced by it; that was done above. The labels for the starting count are
        // filled by hand further down.
        quantity.setText(String.valueOf(number_of_item));
        quantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {


            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // An empty field counts as 0 items and clears all three labels. A value above obj.qty,
            // or above a purchase target (target > 0), is written back cut to it. That setText
            // fires this listener again with the in-range value, which then fills the labels.
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.toString().equals("")) {
                    number_of_item = 0;
                    txt_karton.setText("");
                    txt_unit.setText("");
                    naghdi.setText("");
                } else {
                    number_of_item = Integer.valueOf(quantity.getText().toString());
                    if (number_of_item > obj.qty) {
                        quantity.setText(String.valueOf(obj.qty));
                        // The outer call carries on with the cut count, so the totals and labels
                        // it writes match what the nested call wrote.
                        number_of_item = Integer.valueOf(String.valueOf(obj.qty));

                    }
                    if (obj.target > 0 && number_of_item > obj.target) {
                        quantity.setText(String.valueOf(obj.target));
                        number_of_item = Integer.valueOf(String.valueOf(obj.target));
                    }
                    // Each total is the per-item price times the count; naghdi 25000 with 3 items
                    // gives _naghdi 75000 and the text "75,000".
                    _naghdi = obj.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    _cheki = obj.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    _price = obj.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    // User type "hamkar" sees the naghdi total and every other user type sees the
                    // price total. The cheki total is kept in its fields alongside.
                    if(sharedPref.getuType().equals("hamkar")){
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    }else{
                        naghdi.setText(" " + _price_string + " " + info.currency);

                    }

                    // The count is split into whole cartons of inkol items and a remainder: 30
                    // items with inkol "12" give 2 cartons in the first label and 6 in the second,
                    // which starts with و. A remainder of 0 empties the second label. With no
                    // whole carton, the first label holds a space and the second carries the
                    // total. An inkol of 0 or less puts the whole count in the second label.
                    if (Integer.valueOf(obj.inkol) > 0) {
                        int kartons = number_of_item / Integer.valueOf(obj.inkol);
                        int units = number_of_item % Integer.valueOf(obj.inkol);
                        if (kartons > 0) {
                            txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                        }else{
                            txt_karton.setText(" ");
                        }
                        if (units > 0) {
                            if(kartons>0){
                                txt_unit.setText(" و "+units+" "+obj.unit);
                            }else{
                                txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                            }
                        }else{
                            txt_unit.setText("");
                        }
                    }else{
                        txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                    }

                }
            }
        });

        // Same split as in the watcher, for the starting count. A start of 12 with inkol "12"
        // shows 1 carton in the first label and leaves the second empty.
        if (Integer.valueOf(obj.inkol) > 0) {
            int kartons = number_of_item / Integer.valueOf(obj.inkol);
            int units = number_of_item % Integer.valueOf(obj.inkol);
            if (kartons > 0) {
                txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
            }else{
                txt_karton.setText(" ");
            }
            if (units > 0) {
                if(kartons>0){
                    txt_unit.setText(" و "+units+" "+obj.unit);
                }else{
                    txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                }
            }else{
                txt_unit.setText("");
            }
        }else{
            txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

        }



        // The price label is filled only for a product with stock above 0. Otherwise the joz
        // section is hidden and the label is not set.
        if (obj.qty > 0) {
            if(sharedPref.getuType().equals("hamkar")){
                naghdi.setText(" " + _naghdi_string + " " + info.currency);
            }else{
                naghdi.setText(" " + _price_string + " " + info.currency);

            }
        } else {
            // The step buttons and the watcher still run for a product without stock; the increase
            // button then shows the limit message, since a count cannot be below a qty of 0 or
            // less.
            joz.setVisibility(View.GONE);
        }

        ImageView bt_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(obj.is_pack.equals("1")){
                    // For packed products, each step down removes one carton of inkol items while
                    // the count is above min, but stops at min. At exactly min, the count drops
                    // straight to 0. For example, with min 2 and inkol 12, the count goes 36, 24,
                    // 12, 2, 0. A count between 0 and min is left unchanged.
                    if (number_of_item > obj.min) {
                        number_of_item = Math.max(number_of_item - Integer.valueOf(obj.inkol), obj.min);
                        // This setText also runs the watcher, which fills the labels; the lines
                        // below set them again for the same count.
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obj.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obj.inkol);
                            int units = number_of_item % Integer.valueOf(obj.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obj.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                        }
                    } else if (number_of_item ==obj.min ) {
                        number_of_item = 0;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obj.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obj.inkol);
                            int units = number_of_item % Integer.valueOf(obj.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obj.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                        }
                    }

                }else{
                    // Non-packed products step down by one while above min and drop to 0 from
                    // exactly min, so with min 3 the count goes 5, 4, 3, 0. Below min the count is
                    // left as it is.
                    if (number_of_item > obj.min) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);

                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obj.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obj.inkol);
                            int units = number_of_item % Integer.valueOf(obj.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obj.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                        }
                    } else if (number_of_item ==obj.min ) {
                        number_of_item = 0;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obj.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obj.inkol);
                            int units = number_of_item % Integer.valueOf(obj.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obj.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                        }
                    }

                }

                // Moves the cursor to the end of the field after its text was replaced.
                quantity.setSelection(quantity.getText().toString().length());
            }
        });

        ImageView bt_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(obj.is_pack.equals("1")) {
                    // A target of 0 is replaced by qty on the Product object itself. It therefore
                    // stays set for later dialogs of this product and for the watcher's target
                    // check.
                    if(obj.target==0)
                        obj.target=obj.qty;

                    // Steps up only while the count is below both qty and target; otherwise the
                    // limit message is shown. A count below min jumps straight to min. From min or
                    // above, a packed product adds one carton of inkol items.
                    if (number_of_item < obj.qty && number_of_item<obj.target) {
                        if (number_of_item <  obj.min ) {
                            number_of_item = obj.min ;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obj.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obj.inkol);
                                int units = number_of_item % Integer.valueOf(obj.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obj.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                            }
                        }else{
                            number_of_item = number_of_item + Integer.valueOf(obj.inkol);
                            // A carton step may pass qty or target; 24 plus inkol "12" with qty 30
                            // gives 36. This setText runs the watcher, which writes 30 back and
                            // sets number_of_item to 30, so the totals and labels below use 30.
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obj.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obj.inkol);
                                int units = number_of_item % Integer.valueOf(obj.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obj.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                            }
                        }
                    }else {
                        // The text of info.mizankharidtxt before its '*' and the text after it are
                        // placed around obj.target. Without a '*', or with nothing after it, no
                        // text of it follows the number.
                        String[] _result = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _result [0] + " "+obj.target+(_result.length > 1 ? _result [1] : "")+ " و موجودی این کالا برابر " + obj.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }

                }else{
                    if(obj.target==0)
                        obj.target=obj.qty;

                    // Non-packed products use the same qty and target bounds, jumping to min when
                    // below it and otherwise stepping up by one.
                    if (number_of_item < obj.qty && number_of_item<obj.target) {
                        if (number_of_item < obj.min ) {
                            number_of_item = obj.min ;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obj.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obj.inkol);
                                int units = number_of_item % Integer.valueOf(obj.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obj.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                            }
                        } else {
                            // A step of one cannot pass qty or target here, since the count was
                            // below both.
                            number_of_item++;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obj.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obj.inkol);
                                int units = number_of_item % Integer.valueOf(obj.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obj.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                            }

                        }
                    }else{
                        // Same limit message as for packed products. For example, with
                        // mizankharidtxt "A*B" and target 20 the message starts "A 20B", followed
                        // by the stock obj.qty.
                        String[] _result = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _result [0] + " "+obj.target+(_result.length > 1 ? _result [1] : "")+ " و موجودی این کالا برابر " + obj.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }

                }
                quantity.setSelection(quantity.getText().toString().length());
            }
        });
        Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A count of 0 (an empty field counts as 0) or below the minimum is refused here.
                // The quantity must be typed or stepped up to min before anything is saved.
                if(number_of_item == 0){
                    Toast.makeText(ActivityCategoryDetails.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                }else if(number_of_item < obj.min){
                    Toast.makeText(ActivityCategoryDetails.this, "حداقل تعداد قابل سفارش این کالا " + obj.min + " " + obj.unit + " است", Toast.LENGTH_SHORT).show();
                }else {
                    // The cart text is the two count labels joined, e.g. the carton label followed
                    // by the و remainder label, or only the remainder label when there is no whole
                    // carton.
                    _content[0] = txt_karton.getText().toString() +txt_unit.getText().toString();
                    // The Cart takes a fixed first text, the count, the label text, and the time
                    // in milliseconds as a string. It also takes the product's prices, units,
                    // stock, targets, minimums and inkol as they are at this moment.
                    Cart cart = new Cart("رنگ دلخواه",obj.freesend, obj.id, obj.name, obj.image, _content[0], Integer.valueOf(number_of_item), obj.weight, obj.price,
                                            obj.naghdi, obj.naghdikol, obj.cheki, obj.chekikol, obj.unit, obj.unitkol, String.valueOf(System.currentTimeMillis()), obj.qty, obj.qtykol, obj.target, obj.targetkol, obj.min, obj.minkol, obj.inkol);
                    try {
                        // A product entry such as "*p-42-0-" plus the time in milliseconds is
                        // appended to the same log as the visits, before the row is saved.
                        sharedPref.setlog(sharedPref.getlog()+"*"+"p-"+obj.id+"-0-"+System.currentTimeMillis() );
                        // Saving, rebinding the rows, refreshing flag_cart and rewriting the badge
                        // share one try block. An exception in any step is logged and skips the
                        // steps after it, and the dialog still closes.
                        db.saveCart(cart);
                        mAdapter.notifyDataSetChanged();
                        refreshCartButton(obj.id);
                        updateNavCounter(nav_view);
                    } catch (Exception e) {
                        Log.wtf("My ERROR : ", e.getMessage());
                    }

                    dialog.dismiss();
                }

            }
        });
        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the add dialog this button only closes the dialog; nothing is saved.
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }


    /**
     * Opens the same dialog layout for a product that already has the cart row obc, starting from
     * its stored amount. The step buttons take min and the carton split from obc, and the step
     * size, price and upper limits from obj. Save replaces the row, and the second button,
     * relabelled, deletes it.
     */
    private void newdialogownproduct(final Product obj, final int position, final Cart obc) {
        this._naghdi = obj.naghdi;
        this._cheki = obj.cheki;
        this._price = obj.price;
        // These per-item texts are what the price label first shows; the setText near the end
        // replaces them with totals.
        this._naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
        this._cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        this._price_string = String.format(Locale.US, "%1$,.0f", _price);
        final Dialog dialog = new Dialog(this);
        final String[] _content = {""};
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option_new);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;


        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(obj.name);
        final EditText quantity = (EditText)dialog.findViewById(R.id.quantity);
        final ImageView image=(ImageView)dialog.findViewById(R.id.image);
        Tools.showimage(ActivityCategoryDetails.this,image,Constant.getURLimgProduct(obj.image));
        final TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        final TextView txt_karton = (TextView) dialog.findViewById(R.id.txtkarton);
        final TextView txt_unit = (TextView) dialog.findViewById(R.id.txtunit);
        final TextView unit=(TextView)dialog.findViewById(R.id.unit);
        // The unit label of the layout is emptied in the edit dialog.
        unit.setText("");
        RelativeLayout joz = (RelativeLayout) dialog.findViewById(R.id.joz);
        // number_of_item starts at the saved amount before the watcher is attached, so the label
        // block below can use it.
        number_of_item = obc.amount;


        quantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    number_of_item = 0;
                    txt_karton.setText("");
                    txt_unit.setText("");
                    naghdi.setText("");
                } else {
                    number_of_item = Integer.valueOf(quantity.getText().toString());
                    if (number_of_item > obj.qty) {
                        quantity.setText(String.valueOf(obj.qty));
                        number_of_item = Integer.valueOf(String.valueOf(obj.qty));

                    }
                    if (obj.target > 0 && number_of_item > obj.target) {
                        quantity.setText(String.valueOf(obj.target));
                        number_of_item = Integer.valueOf(String.valueOf(obj.target));
                    }
                    _naghdi = obj.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    _cheki = obj.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    _price = obj.price * number_of_item;
                    _price_string = String.format(Locale.US, "%1$,.0f", _price);

                    if(sharedPref.getuType().equals("hamkar")){
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    }else{
                        naghdi.setText(" " + _price_string + " " + info.currency);

                    }

                    if (Integer.valueOf(obj.inkol) > 0) {
                        int kartons = number_of_item / Integer.valueOf(obj.inkol);
                        int units = number_of_item % Integer.valueOf(obj.inkol);
                        if (kartons > 0) {
                            txt_karton.setText(" تعداد کل "+kartons+" "+obj.unitkol);
                        }else{
                            txt_karton.setText(" ");
                        }
                        if (units > 0) {
                            if(kartons>0){
                                txt_unit.setText(" و "+units+" "+obj.unit);
                            }else{
                                txt_unit.setText("تعداد کل "+units+" "+obj.unit);
                            }
                        }else{
                            txt_unit.setText("");
                        }
                    }else{
                        txt_unit.setText(" تعداد کل "+number_of_item+" "+obj.unit);

                    }

                }
            }
        });
        
        // Labels for the saved amount from the row's own inkol, unit and unitkol. The watcher run
        // by the later setText writes them again from obj.
        if (Integer.valueOf(obc.inkol) > 0) {
            int kartons = number_of_item / Integer.valueOf(obc.inkol);
            int units = number_of_item % Integer.valueOf(obc.inkol);
            if (kartons > 0) {
                txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
            }else{
                txt_karton.setText(" ");
            }
            if (units > 0) {
                if(kartons>0){
                    txt_unit.setText(" و "+units+" "+obc.unit);
                }else{
                    txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                }
            }else{
                txt_unit.setText("");
            }
        }else{
            txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

        }
        // Stock on the row counts loose items plus cartons: qty 5, inkol "12" and qtykol 2 give 5
        // + 24 = 29, so the price is shown. A total of 0 or less hides the joz section.
        if (obc.qty + Long.valueOf(obc.inkol) * obc.qtykol > 0) {
            if(sharedPref.getuType().equals("hamkar")){
                naghdi.setText(" " + _naghdi_string + " " + info.currency);
            }else{
                naghdi.setText(" " + _price_string + " " + info.currency);

            }
        } else {
            joz.setVisibility(View.GONE);
        }
        // This runs the watcher above, which replaces the per-item price set just before with the
        // total for obc.amount, clamped to obj.qty and a purchase target.
        quantity.setText(String.valueOf(obc.amount));
        Button bt_save = (Button) dialog.findViewById(R.id.bt_save);
        // The two buttons are relabelled, since here they update and delete the existing row.
        bt_save.setText("ویرایش سبد ");
        Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول ");
        ImageView bt_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(obj.is_pack.equals("1")) {
                    // Packed decrease uses obc.min as the floor and obj.inkol as the step. With
                    // obc.min 6 and inkol "12", 30 goes to 18, then 6, then 0.
                    if (number_of_item > obc.min) {
                        number_of_item = Math.max(number_of_item - Integer.valueOf(obj.inkol), obc.min);
                        quantity.setText(String.valueOf(number_of_item));

                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obc.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obc.inkol);
                            int units = number_of_item % Integer.valueOf(obc.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obc.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                        }
                    } else if (number_of_item ==obc.min) {
                        // From exactly obc.min the count goes to 0, which save refuses.
                        number_of_item = 0;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obc.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obc.inkol);
                            int units = number_of_item % Integer.valueOf(obc.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obc.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                        }
                    }

                }else{
                    // Non-packed decrease steps by one down to obc.min, then drops to 0; a count
                    // below obc.min is left unchanged.
                    if (number_of_item > obc.min) {
                        number_of_item--;
                        quantity.setText(String.valueOf(number_of_item));

                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);

                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obc.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obc.inkol);
                            int units = number_of_item % Integer.valueOf(obc.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obc.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                        }
                    } else if (number_of_item == obc.min) {
                        number_of_item = 0;
                        quantity.setText(String.valueOf(number_of_item));
                        _naghdi = (obj.naghdi) * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = obj.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        _price = obj.price * number_of_item;
                        _price_string = String.format(Locale.US, "%1$,.0f", _price);
                        if(sharedPref.getuType().equals("hamkar")){
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        }else{
                            naghdi.setText(" " + _price_string + " " + info.currency);

                        }

                        if (Integer.valueOf(obc.inkol) > 0) {
                            int kartons = number_of_item / Integer.valueOf(obc.inkol);
                            int units = number_of_item % Integer.valueOf(obc.inkol);
                            if (kartons > 0) {
                                txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                            }else{
                                txt_karton.setText(" ");
                            }
                            if (units > 0) {
                                if(kartons>0){
                                    txt_unit.setText(" و "+units+" "+obc.unit);
                                }else{
                                    txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                }
                            }else{
                                txt_unit.setText("");
                            }
                        }else{
                            txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                        }
                    }
                }

                quantity.setSelection(quantity.getText().toString().length());
            }
        });
        ImageView bt_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(obj.is_pack.equals("1")) {


                    // Increase takes min, qty and target from obj and, as in the add dialog,
                    // replaces a target of 0 with qty on obj.
                    if(obj.target==0)
                        obj.target=obj.qty;
                    if (number_of_item < obj.qty && number_of_item<obj.target) {
                        if (number_of_item <  obj.min ) {
                            number_of_item = obj.min ;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obc.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obc.inkol);
                                int units = number_of_item % Integer.valueOf(obc.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obc.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                            }
                        }else{



                            // As in the add dialog, the watcher run by this setText cuts a count
                            // above qty or target, and the totals below use the cut count.
                            number_of_item = number_of_item+ Integer.valueOf(obj.inkol);
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);

                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obc.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obc.inkol);
                                int units = number_of_item % Integer.valueOf(obc.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obc.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                            }
                        }

                    }else{
                        // The '*' split has the same rule as in the add dialog.
                        String[] _result = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _result [0] + " "+obj.target+(_result.length > 1 ? _result [1] : "")+ " و موجودی این کالا برابر " + obj.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }else{
                    if(obj.target==0)
                        obj.target=obj.qty;
                    if (number_of_item < obj.qty && number_of_item<obj.target) {
                        if (number_of_item <  obj.min ) {
                            number_of_item = obj.min ;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obc.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obc.inkol);
                                int units = number_of_item % Integer.valueOf(obc.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obc.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                            }
                        }else{



                            // A step of one stays within qty and target, since the count was below
                            // both.
                            number_of_item++;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = (obj.naghdi) * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            _cheki = obj.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                            _price = obj.price * number_of_item;
                            _price_string = String.format(Locale.US, "%1$,.0f", _price);

                            if(sharedPref.getuType().equals("hamkar")){
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);
                            }else{
                                naghdi.setText(" " + _price_string + " " + info.currency);

                            }

                            if (Integer.valueOf(obc.inkol) > 0) {
                                int kartons = number_of_item / Integer.valueOf(obc.inkol);
                                int units = number_of_item % Integer.valueOf(obc.inkol);
                                if (kartons > 0) {
                                    txt_karton.setText(" تعداد کل "+kartons+" "+obc.unitkol);
                                }else{
                                    txt_karton.setText(" ");
                                }
                                if (units > 0) {
                                    if(kartons>0){
                                        txt_unit.setText(" و "+units+" "+obc.unit);
                                    }else{
                                        txt_unit.setText("تعداد کل "+units+" "+obc.unit);
                                    }
                                }else{
                                    txt_unit.setText("");
                                }
                            }else{
                                txt_unit.setText(" تعداد کل "+number_of_item+" "+obc.unit);

                            }
                        }
                    }else{
                        String[] _result = info.mizankharidtxt.split("\\*");
                        Toast.makeText(getApplicationContext(), _result [0] + " "+obj.target+(_result.length > 1 ? _result [1] : "")+ " و موجودی این کالا برابر " + obj.qty + "می باشد .", Toast.LENGTH_LONG).show();
                    }
                }

                quantity.setSelection(quantity.getText().toString().length());
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the add dialog, a count of 0 or below the minimum is refused and the
                // dialog stays open.
                if(number_of_item == 0){
                    Toast.makeText(ActivityCategoryDetails.this, "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    // Each refusal returns early, so the row is neither deleted nor saved and the
                    // dialog stays open.
                    return;
                }
                if(number_of_item < obj.min){
                    Toast.makeText(ActivityCategoryDetails.this, "حداقل تعداد قابل سفارش این کالا " + obj.min + " " + obj.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                _content[0] = txt_karton.getText().toString()+txt_unit.getText().toString();
                Cart cart = new Cart("رنگ دلخواه", obj.freesend , obj.id, obj.name, obj.image, _content[0], Integer.valueOf(number_of_item), obj.weight, obj.price,
                        obj.naghdi, obj.naghdikol, obj.cheki, obj.chekikol, obj.unit, obj.unitkol, String.valueOf(System.currentTimeMillis()), obj.qty, obj.qtykol, obj.target, obj.targetkol, obj.min, obj.minkol, obj.inkol);
                try {
                    // The product's active cart row is removed before the edited row is saved.
                    // Both steps are in the try block, followed by the row, badge and flag_cart
                    // refresh.
                    db.deleteActiveCart(obj.id);
                    sharedPref.setlog(sharedPref.getlog()+"*"+"p-"+obj.id+"-0-"+System.currentTimeMillis() );
                    db.saveCart(cart);
                    mAdapter.notifyDataSetChanged();
                    updateNavCounter(nav_view);
                    refreshCartButton(obj.id);
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                dialog.dismiss();
            }
        });
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing runs outside any try block: it deletes the product's active row,
                // rebinds the rows, rewrites the badge and updates flag_cart.
                db.deleteActiveCart(obj.id);
                mAdapter.notifyDataSetChanged();
                updateNavCounter(nav_view);
                refreshCartButton(obj.id);
                // The shared counts are set to the product's minimums before the dialog closes.
                number_of_item = obj.min;
                number_of_itemkol= obj.minkol;
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }
    /**
     * Looks up the product's cart row and stores in flag_cart whether one exists.
     */
    private void refreshCartButton(Long product_id) {
        Cart c = db.getCart(product_id);

        if (c != null) {
            flag_cart = true;
        } else {

            flag_cart = false;
        }
    }

    /**
     * Runs one product page request. sendid is chosen by level, and at level 3 every page request
     * also calls requestbrand, so the brands are loaded again with each page. The call is kept in
     * callbackCall for the reset paths and onDestroy.
     */
    private void requestListProduct(final int page_no) {
        API api = RestAdapter.createAPI();
            if(level==1){
                sendid=category.cat_id;
            }else if(level==2){
                sendid=subcategory.subcat_id;
            } else if(level==3){
                sendid=lastcategory.lastcat_id;
                requestbrand(sendid);
            }
        // The arguments are the page, the page size Constant.PRODUCT_PER_REQUEST, the category id,
        // the level, the brand id and the sort key.
        callbackCall = api.getListProduct(page_no, Constant.PRODUCT_PER_REQUEST,sendid,level,mybrand,type);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // A missing body or a status other than "success" takes the failure path for this
                // page.
                if (resp != null && resp.status.equals("success")) {
                    recyclerViewproduct.setVisibility(View.VISIBLE);

                    mAdapter.notifyDataSetChanged();
                    // post_total is updated from every page before the items are added, so the
                    // next onLoadMore compares against the latest total.
                    post_total=resp.count_total;
                    displayApiResult(resp.products);
                } else {
                    onFailRequest(page_no);
                }

            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.d("ONFAIL :", "onFailure()", t);
                // A cancelled call, from a refresh, filter or sort change or onDestroy, shows no
                // error.
                if (!call.isCanceled()) onFailRequest(page_no);
            }
        });
    }

    /**
     * Failure path for a product page. It records the page for retry, ends the adapter's loading
     * state and stops the refresh indicator, then shows the failed view, which hides the grid.
     */
    private void onFailRequest(int page_no) {
        failed_page = page_no;
        mAdapter.setLoaded();
        swipeProgress(false);
        // With a connection the message is the no-product text; without one it is the no-internet
        // text.
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.noproduct));
        } else {
            showFailedView(true, getString(R.string.no_internet_text));
        }

    }

    /**
     * Prepares the screen for a page request: it hides the failed and no-item views, then shows
     * the pull indicator for page 1 or the adapter's loading state for later pages.
     */
    private void requestAction(final int page_no) {
        showFailedView(false, "");
        showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            mAdapter.setLoading();
        }
        // The product request always starts 1000 ms after this call on the main thread, whatever
        // the page. A fast second call therefore queues a second request rather than replacing the
        // first; a reset of the list removes the pending one first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was made with the no-argument constructor during field setup, so
                // this runnable runs on the main thread's looper.
                requestListProduct(page_no);
            }
        }, 1000);


    }

    /**
     * The pending product request is removed and the running calls are cancelled as the screen
     * closes, so their callbacks do not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indicator is turned off as the screen closes, whatever request was running.
        swipeProgress(false);
        handler.removeCallbacksAndMessages(null);
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
        // The category and brand calls are cancelled without the isExecuted check used for the
        // product call.
        if (callbackCallsub != null) callbackCallsub.cancel();
        if (callbackCalllast != null) callbackCalllast.cancel();

    }

    /**
     * Sets the message, then swaps the grid for the failed layout or back. Each call attaches the
     * retry listener again, and retry asks for failed_page through requestAction.
     */
    private void showFailedView(boolean show, String message) {
        View lyt_failed_home = (View) findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            recyclerViewproduct.setVisibility(View.GONE);
            lyt_failed_home.setVisibility(View.VISIBLE);
        } else {
            recyclerViewproduct.setVisibility(View.VISIBLE);
            lyt_failed_home.setVisibility(View.GONE);
        }
        ((Button) findViewById(R.id.failed_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("PARAN","fortest: 11");
                // Retry takes the normal path, so it gets the same delay and the same loading
                // indicator as any other page.
                requestAction(failed_page);
            }
        });
    }

    /**
     * Swaps the grid for the no-item layout or back; requestAction hides it before each request.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item_home = (View) findViewById(R.id.lyt_no_item);

        if (show) {
            recyclerViewproduct.setVisibility(View.GONE);
            lyt_no_item_home.setVisibility(View.VISIBLE);
        } else {
            recyclerViewproduct.setVisibility(View.VISIBLE);
            lyt_no_item_home.setVisibility(View.GONE);
        }

    }

    /**
     * Writes the active cart size from the database into the toolbar badge; the NavigationView
     * argument is not read.
     */
    private void updateNavCounter(NavigationView view) {
        TextView cart_badge = (TextView) findViewById(R.id.cart_badge);
        cart_badge.setText(String.valueOf(db.getActiveCartSize()));
    }

    /**
     * show or hide progress bar loading
     *
     * @param show
     */
    private void swipeProgress(final boolean show) {
        // Hiding is applied at once. Showing is posted to the layout's message queue and applied
        // when the main thread reaches it.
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
