/*
 * Runs the store's home screen: a toolbar with a navigation drawer, a search box with server-side
 * suggestions, five content fragments, a floating cart button with a count badge, and a comment
 * dialog. onCreate binds views in a set order (toolbar, then drawer, then refresh and components)
 * and then places the fragments. refresh fetches the user's status from the server again, rebinds
 * the views and redraws the cart count. It runs again on every resume and on every
 * swipe-to-refresh. The user type stored in SharedPref decides which sections and which header
 * label appear. Outside code can reach this screen through the static instance, the public load
 * flags and methods such as showDataLoaded, showDialogFailed, showbrand and updatenav.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackAutoCompelete;
import ir.eldevel.farhang.connection.callbacks.CallbackInfo;
import ir.eldevel.farhang.connection.callbacks.CallbackUser;
import ir.eldevel.farhang.connection.callbacks.CallbackVote;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.fragment.FragmentBrand;
import ir.eldevel.farhang.fragment.FragmentCategory;
import ir.eldevel.farhang.fragment.FragmentNewProduct;
import ir.eldevel.farhang.fragment.FragmentSaleProduct;
import ir.eldevel.farhang.fragment.FragmentSlider;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.utils.CallbackDialog;
import ir.eldevel.farhang.utils.DialogUtils;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance. onDestroy does not reset it.
     */
    static MainActivity activityMain;
    /**
     * Returns the activity created most recently, or null if onCreate has not run yet.
     */
    public static MainActivity getInstance() {
        return activityMain;
    }

    /**
     * Starts a new instance from the given activity, with no extras and no flags.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        activity.startActivity(i);
    }

    private Toolbar toolbar;
    private TextView fullname;
    private TextView type;
    private TextView counter;
    private ActionBar actionBar;
    private LinearLayout vizhesection;
    private View parent_view;
    AutoCompleteTextView autocomplete;
    private RelativeLayout searchln;
    private CardView search_bar;
    private CardView brandcart;
    private SwipeRefreshLayout swipe_refresh;
    private FloatingActionButton fab;
    private AppBarLayout appBarLayout;
    private Button contactus;
    RelativeLayout phonecall;
    private ImageView searchimage;
    RelativeLayout instagram;
    private TextView seeall;
    /**
     * True from onStart until onDestroy. It is static, so all instances share it.
     */
    static boolean active = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can step into view inflation for this activity. This
        // has to happen here, before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private SharedPref sharedPref;
    private DatabaseHandler db;
    private Info info;
    private NavigationView nav_view;
    private FrameLayout fbrand;
    /**
     * Shows the frame that holds the brand fragment. fbrand is bound in initComponent, so this and
     * hidebrand need onCreate to have reached that point.
     */
    public void showbrand() {
        fbrand.setVisibility(View.VISIBLE);
    }

    public void hidebrand() {
        fbrand.setVisibility(View.GONE);
    }

    /**
     * Fetches the user's status, rebinds the views and listeners, then redraws the header labels
     * and cart counts. It uses sharedPref, db, nav_view and the header views from initDrawerMenu,
     * so it may only run after onCreate has set those up.
     */
    public void refresh() {
        userinfo();
        initComponent();
        updateNavCounter(nav_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets the configuration's layout direction from a Persian locale, which gives
        // right-to-left layout.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        // Publishes this instance through getInstance before any view work, so anything reached
        // from here on can already find it.
        activityMain = this;
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        // Server info cached in preferences. checkAppVersion reads this field rather than a fresh
        // response.
        info = sharedPref.getInfoData();
        // The toolbar must come before the drawer because the drawer toggle attaches to it. The
        // drawer must come before refresh because it binds fullname and type, which initComponent
        // writes to.
        initToolbar();
        initDrawerMenu();
        refresh();
        initComponent();
        initFragment();
        // Starts the pull-to-refresh spinner. showDataLoaded stops it once news_load is true, and
        // showDialogFailed also stops it.
        swipeProgress(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The instruction screen starts only on the first launch. The flag is cleared right after
        // starting it, so it appears once while this activity stays underneath.
        if (sharedPref.isFirstLaunch()) {
            startActivity(new Intent(this, ActivityInstruction.class));
            sharedPref.setFirstLaunch(false);
        }
        // For a logged-in user with a stored token, the token goes to the application's
        // registration method each time this screen is created.
        if(sharedPref.isLoggedIn()){
            String token = sharedPref.gettoken();
            if (token != null) {
                ThisApplication.getInstance().sendRegistrationToServer(token);
            }
            Log.e(TAG, "onCreate: isLoggedIn" );
        }

    }


    /**
     * Makes the toolbar the action bar and enables its home button, where the drawer toggle draws
     * its icon.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initDrawerMenu() {
        nav_view = (NavigationView) findViewById(R.id.home_nav);
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer);

        // Links the drawer to the toolbar's home icon and switches the icon as the drawer opens
        // and closes. The onDrawerOpened override only calls super.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer_layout.setDrawerListener(toggle);
        // Matches the icon to the drawer's current open or closed state.
        toggle.syncState();

        // Every menu click goes to onItemSelected, which starts the matching screen and closes the
        // drawer. Returning true marks the item as handled.
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                onItemSelected(item.getItemId());
                return true;
            }
        });
        nav_view.setItemIconTintList(getResources().getColorStateList(R.color.nav_state_list));

        // These views live inside the first header view, not the activity layout, so they are
        // looked up on the header.
        View header = nav_view.getHeaderView(0);
        fullname = (TextView)header.findViewById(R.id.fullnametv);
        type = (TextView)header.findViewById(R.id.typetv);
        phonecall = (RelativeLayout) header.findViewById(R.id.phonecall);
        instagram = (RelativeLayout) header.findViewById(R.id.aparat);
        phonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read from preferences when tapped, not from the info cached in
                // onCreate, so a number saved later is used. ACTION_DIAL only fills in the dialer
                // and places no call.
                intent.setData(Uri.parse("tel:" + sharedPref.getInfoData().phone));
                Log.d(TAG, "onClick: "+sharedPref.getInfoData().phone);
                startActivity(intent);
            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.instagram.com/sample_store/");
                Intent insta = new Intent(Intent.ACTION_VIEW, uri);
                // Fixing the package opens the profile in that app. If it is not installed,
                // startActivity throws ActivityNotFoundException and the same address opens in any
                // viewer instead.
                insta.setPackage("com.instagram.android");
                try {
                    startActivity(insta);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/sample_store/")));
                }
            }
        });
    }
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * One transaction replaces the contents of five frames with new fragments, so running it again
     * discards the old fragments and reloads every section. By id, FragmentSaleProduct fills
     * frame_content_saleproduct2 and FragmentNewProduct fills frame_content_saleproduct.
     */
    private void initFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentSlider fragmentSlider = new FragmentSlider();
        transaction.replace(R.id.frame_content_slider, fragmentSlider);
        FragmentCategory fragmentCategory = new FragmentCategory();
        transaction.replace(R.id.frame_content_category, fragmentCategory);
        FragmentSaleProduct fragmentSaleProduct = new FragmentSaleProduct();
        transaction.replace(R.id.frame_content_saleproduct2, fragmentSaleProduct);
        FragmentNewProduct fragmentNewProduct = new FragmentNewProduct();
        transaction.replace(R.id.frame_content_saleproduct, fragmentNewProduct);
        FragmentBrand fragmentBrandProduct = new FragmentBrand();
        transaction.replace(R.id.frame_content_brandproduct, fragmentBrandProduct);
        // commit schedules the transaction, so the fragments are attached on a later pass of the
        // main thread, not inside this call.
        transaction.commit();
    }

    /**
     * Public flags that outside code can set as sections load. refreshFragment clears
     * category_load, product_load and news_load, and showDataLoaded reads only news_load.
     */
    public boolean category_load = false;
    public boolean news_load = false;
    public boolean product_load = false;
    public boolean brand_load = false;
    String TAG = "mainactivity";
    private TextView seeall2;

    /**
     * Looks up the main layout's views and attaches their listeners, then applies the stored user
     * type and name to the header and sections. It runs from both onCreate and refresh.
     */
    private void initComponent() {
        parent_view = findViewById(R.id.parent_view);
        search_bar = (CardView) findViewById(R.id.search_bar);
        brandcart = (CardView) findViewById(R.id.brandcart);
        autocomplete = (AutoCompleteTextView) findViewById(R.id.inputSearch);
        contactus = (Button) findViewById(R.id.contactus);
        searchimage = (ImageView)findViewById(R.id.searchimage);
        searchimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text goes to the search screen as the "term" extra, with no check for
                // empty text.
                String term = autocomplete.getText().toString();
                Intent searchactivity = new Intent(MainActivity.this, ActivitySearch.class);
                searchactivity.putExtra("term", term);
                startActivity(searchactivity);
            }
        });
        // Each edit, including the setText("") in onResume, sends a new suggestion request through
        // retrieveData.
        autocomplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                retrieveData(s.toString());
            }
        });
        autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen suggestion string, taken from the adapter built in retrieveData, is
                // passed to the product details screen.
                Object item = adapterView.getItemAtPosition(position);
                ActivityProductDetails.searchnavigate(MainActivity.this, item.toString());
            }
        });
        contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSendcomment();
            }
        });
        vizhesection = (LinearLayout) findViewById(R.id.vizhesection);
        searchln = (RelativeLayout) findViewById(R.id.searchln);
        seeall = (TextView) findViewById(R.id.seeall);
        seeall2 = (TextView) findViewById(R.id.seeall2);
        fbrand = (FrameLayout) findViewById(R.id.frame_content_brandproduct);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        counter = (TextView) findViewById(R.id.text_count);
        // The badge starts hidden. updateNavCounter and updatenav show it only when the cart holds
        // at least one item.
        counter.setVisibility(View.GONE);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        NestedScrollView nested = (NestedScrollView) findViewById(R.id.nested_content);
        // Scroll direction drives the cart button and the search bar. A growing y (scrolling down)
        // hides both, a shrinking y shows them, and an equal y changes nothing.
        nested.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                if (y < oldY) {
                    animateFab(false);
                    animateSearchBar(false);
                }
                if (y > oldY) {
                    animateFab(true);
                    animateSearchBar(true);
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                startActivity(intent);
            }
        });
        seeall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityNewProduct.class);
                startActivity(intent);
            }
        });
        seeall2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivitySaleProduct.class);
                startActivity(intent);
            }
        });
        // A pull rebuilds the fragments after a short delay and also reruns refresh.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshFragment();
                refresh();
            }
        });
        ImageButton bt_search = (ImageButton) findViewById(R.id.action_search);
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySearch.navigate(MainActivity.this);
            }
        });

        ImageButton bt_cart = (ImageButton) findViewById(R.id.action_basket);

        bt_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityShoppingCart.navigate(MainActivity.this);
            }
        });

        // The header shows the stored name only when one exists. Only the two known user types
        // switch the search row, the brand card and the type label; any other type leaves them as
        // the layout set them.
        if (sharedPref.getloginfullname() != null) {
            fullname.setText(sharedPref.getloginfullname());
        }
        if (sharedPref.getuType().equals("hamkar")){
            searchln.setVisibility(View.VISIBLE);
            brandcart.setVisibility(View.VISIBLE);
            type.setText("نوع کاربری : همکار فروشگاه");
        }
        if (sharedPref.getuType().equals("normal")){
            searchln.setVisibility(View.GONE);
            brandcart.setVisibility(View.GONE);
            type.setText("نوع کاربری : مشتری فروشگاه");
        }
    }

    /**
     * The pending suggestion request, kept so that the next text change can cancel it.
     */
    private Call<CallbackAutoCompelete> callbackCall = null;
    /**
     * The previous request is cancelled before each new one, so the adapter holds the response
     * for the latest text.
     */
    private void retrieveData(String s) {
        // Each request fills its own list so late responses cannot mix results
        final List<String> productList = new ArrayList<>();
        if (callbackCall != null) callbackCall.cancel();
        callbackCall = RestAdapter.createAPI().getautocompelete(s);
        callbackCall.enqueue(new Callback<CallbackAutoCompelete>() {
            @Override
            public void onResponse(Call<CallbackAutoCompelete> call, Response<CallbackAutoCompelete> response) {
                CallbackAutoCompelete resp = response.body();
                // Only a body with status "success" fills the list and installs a new adapter. Any
                // other body, and every failure including a cancel, leaves the earlier suggestions
                // in place.
                if (resp != null && resp.status.equals("success")) {
                    for (int i = 0; i < resp.products.size(); i++)
                    {
                        productList.add(resp.products.get(i));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, productList);
                    autocomplete.setAdapter(adapter);
                }
            }
            @Override
            public void onFailure(Call<CallbackAutoCompelete> call, Throwable t) {
            }
        });
    }

    /**
     * Clears three load flags, shows the spinner, and rebuilds the fragments 500 ms later through
     * a Handler on the calling thread's looper.
     */
    private void refreshFragment() {
        category_load = false;
        product_load = false;
        news_load = false;
        swipeProgress(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initFragment();
            }
        }, 500);
    }

    /**
     * Showing is posted so it runs after the layout pass, while hiding happens at once and drops
     * a show still waiting to run.
     */
    private void swipeProgress(final boolean show) {
        if (!show) {
            swipe_refresh.removeCallbacks(showProgress);
            swipe_refresh.setRefreshing(show);
            return;
        }
        swipe_refresh.post(showProgress);
    }

    /**
     * A single stored instance, so swipeProgress can remove the exact Runnable it posted when
     * hiding.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            swipe_refresh.setRefreshing(true);
        }
    };


    /**
     * Holds the latest comment request. A new send replaces the reference without cancelling the
     * earlier request.
     */
    private Call<CallbackVote> callbackVoteCall ;
    /**
     * The API receives the name first, then user id, full name and comment.
     */
    public void sendcomment(String comment,String name) {
        callbackVoteCall = RestAdapter.createAPI().sendcomment(name,sharedPref.getuserid(),sharedPref.getloginfullname(),comment);
        callbackVoteCall.enqueue(new Callback<CallbackVote>() {
            public void onResponse(Call<CallbackVote> call, Response<CallbackVote> response) {
                CallbackVote callback = response.body();
                // A missing body or a status other than "success" shows the same error toast as a
                // network failure.
                if (callback != null && callback.status.equals("success")) {
                    Toast.makeText(MainActivity.this, "پیام شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "خطا در ارسال پیام ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
                }
            }
            public void onFailure(Call<CallbackVote> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A cancelled call ends quietly. Any other failure shows the error toast.
                if (!call.isCanceled())
                {
                    Toast.makeText(MainActivity.this, "خطا در ارسال پیام ، مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Builds a dialog with no title and two text fields. layoutParams copies the window's current
     * attributes and changes only the width and height, which are applied after show().
     */
    private void dialogSendcomment() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        EditText comment = (EditText) dialog.findViewById(R.id.commenttxt);
        EditText commentname = (EditText) dialog.findViewById(R.id.marketname);
        comment.setText("");
        commentname.setText("");
        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Button bt_send = (Button) dialog.findViewById(R.id.bt_send);
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first and the field texts are read afterwards, so the send
                // uses whatever was typed. Empty strings are sent as they are.
                dialog.dismiss();
                sendcomment(comment.getText().toString(),commentname.getText().toString());
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Sends the stored user id and log value. An account whose active value is "0" gets the ban
     * dialog. Otherwise the stored log value is cleared, type "1" becomes hamkar and any other
     * type becomes normal. A bad body or a failure shows the connection dialog. The reply comes
     * after refresh has already bound the views, so a changed type appears on the next refresh.
     */
    private void userinfo() {
        Call<CallbackUser> callbackUserCall = RestAdapter.createAPI().userinfolog(sharedPref.getuserid(),sharedPref.getlog());
        callbackUserCall.enqueue(new Callback<CallbackUser>() {
            public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                CallbackUser callback = response.body();
                if (callback != null && callback.status.equals("success")) {
                    if (callback.active.equals("0")){
                        dialogBanuser();
                    }else {
                        sharedPref.setlog("");
                        if (callback.type.equals("1")){
                            sharedPref.setutype("hamkar");
                        }
                        else{
                            sharedPref.setutype("normal");
                        }
                    }
                } else {
                    dialogServerNotConnect();
                }
            }
            public void onFailure(Call<CallbackUser> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                dialogServerNotConnect();
            }
        });
    }


    /**
     * Maps each drawer item id to a screen; an unlisted id only closes the drawer. Logout asks
     * first, and on yes it clears the login, starts the splash screen and finishes this activity.
     * The method always returns true.
     */
    public boolean onItemSelected(int item_id) {
        if (item_id == R.id.nav_message) {
            Intent intent = new Intent(MainActivity.this, ActivityNotification.class);
            startActivity(intent);
        } else if (item_id == R.id.nav_chefreg) {
            Intent intent = new Intent(MainActivity.this, Hamkarregister.class);
            startActivity(intent);
        } else if (item_id == R.id.nav_barcode) {
            Intent intent = new Intent(MainActivity.this, ActivityBarcode.class);
            startActivity(intent);
        } else if (item_id == R.id.nav_history) {
            Intent intent = new Intent(MainActivity.this, ActivityOrderHistory.class);
            startActivity(intent);
        } else if (item_id == R.id.nav_profile) {
            Intent intent = new Intent(MainActivity.this, ActivityProfile.class);
            startActivity(intent);
        } else if (item_id == R.id.nav_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("خروج از حساب کاربری");
            builder.setMessage("از حساب کاربری خود خارج می شوید ؟");
            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sharedPref.logout();
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (item_id == R.id.nav_ghavanin) {
            Intent intent = new Intent(MainActivity.this, ActivityFaq.class);
            startActivity(intent);
        } else if (item_id == R.id.nav_about) {
            Intent intent = new Intent(MainActivity.this, ActivityAboutus.class);
            startActivity(intent);
        }
        // The drawer closes for every item, while logout's confirmation dialog stays open.
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer);
        drawer_layout.closeDrawers();
        return true;
    }





    /**
     * Sends the installed version code. A success body with info present leads to checkAppVersion,
     * which is given the info field loaded in onCreate. Any other outcome shows the connection
     * dialog.
     */
    private void updatechecker() {
        Call<CallbackInfo> callbackCall = RestAdapter.createAPI().getupdate(Tools.getVersionCode(this));
        callbackCall.enqueue(new Callback<CallbackInfo>() {
            public void onResponse(Call<CallbackInfo> call, Response<CallbackInfo> response) {
                CallbackInfo callback = response.body();
                if (callback != null && callback.status.equals("success") && callback.info != null) {
                    checkAppVersion(MainActivity.this.info);
                } else {
                    dialogServerNotConnect();
                }
            }
            public void onFailure(Call<CallbackInfo> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                dialogServerNotConnect();
            }
        });
    }

    /**
     * info.active picks the dialog: true opens the update prompt, false opens the up-to-date
     * notice.
     */
    private void checkAppVersion(Info info) {
        if (info.active) {
            dialogOutDate();
        } else {
            dialognoupdate();
        }
    }

    /**
     * After 4000 ms a Timer task starts the splash screen and finishes this activity. The task
     * runs on the Timer's own background thread, not the main thread.
     */
    private void startActivityMainDelay() {
        TimerTask task = new TimerTask() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        };
        new Timer().schedule(task, 4000);
    }

    /**
     * Reads the update text from preferences again for the message. The positive button opens a
     * download page in any viewer; the negative button only closes the dialog.
     */
    public void dialogOutDate() {
        Info info = sharedPref.getInfoData();
        String update = info.updatetxt;
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.buildDialogInfo(" بروزرسانی اپلیکیشن", update, "بروزرسانی", R.drawable.upgrade, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://store.example/download"));
                startActivity(intent);
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Only the positive button dismisses the dialog; the negative callback does nothing.
     */
    public void dialognoupdate() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.buildDialogInfo(R.string.title_noupdate, R.string.msg_app_noout_date, R.string.ok, R.drawable.upgrade, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
            }
        }).show();
    }


    /**
     * Try again closes the dialog and reloads the fragments through refreshFragment. Close
     * finishes this activity.
     */
    public void dialogServerNotConnect() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.buildDialogWarning(R.string.title_unable_connect, R.string.msg_unable_connect, R.string.TRY_AGAIN, R.string.CLOSE, R.drawable.error, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                refreshFragment();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                finish();
            }
        }).show();
    }

    /**
     * Its one button finishes this activity, clears the login and starts the login screen with
     * FLAG_ACTIVITY_CLEAR_TOP and an EXIT extra set to true. finish() only schedules closing, so
     * the calls after it still run.
     */
    public void dialogBanuser() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.buildDialogInfo(getString(R.string.banuser), getString(R.string.msg_user_banned),
                getString(R.string.CLOSE), R.drawable.blockuser, new CallbackDialog() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        finish();
                        dialog.dismiss();
                        sharedPref.logout();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                    }
                }).show();
    }

    /**
     * Remembers the last state requested, so repeated scroll events in the same direction do not
     * restart the animation.
     */
    private boolean isFabHide;

    private void animateFab(boolean hide) {
        // Returns at once when the requested state is already the current one. Hiding moves the
        // button down by twice its height (a 56 px button moves 112 px), taking it off screen, and
        // showing moves it back to 0. The count badge moves with it.
        if (isFabHide && hide || !isFabHide && !hide) return;
        isFabHide = hide;
        int moveY = hide ? (2 * fab.getHeight()) : 0;
        fab.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
        counter.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
    }

    private boolean isSearchBarHide;

    /**
     * The same guard as animateFab, with its own flag.
     */
    private void animateSearchBar(boolean hide) {
        if (isSearchBarHide && hide || !isSearchBarHide && !hide) return;
        isSearchBarHide = hide;
        // Hiding moves the bar up by twice its height, a negative translation (a 48 px bar moves
        // to -96), and showing moves it back to 0.
        int moveY = hide ? (-(2 * search_bar.getHeight())) : 0;
        search_bar.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the search text sends a suggestion request for the empty string through the
        // text watcher. refresh then reloads user data and the cart count after a return from
        // other screens.
        autocomplete.setText("");
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here and cleared only in onDestroy, so it stays true while the activity is stopped
        // but not destroyed.
        active = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    public void onBackPressed() {
        // Back opens the drawer first; once it is open, back goes to the exit check
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer);
        if (!drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.openDrawer(GravityCompat.START);
        } else {
            doExitApp();
        }
    }

    /**
     * Hides the whole vizhesection block. Nothing in this class shows it again.
     */
    public void hidenvizhe() {
        vizhesection.setVisibility(View.GONE);
    }

    public void hidenlabel() {
    }

    /**
     * Closes the drawer and redraws both counts from the database's active cart size. With an
     * empty cart the floating badge hides and cart_badge shows "0". counter must already be bound
     * by initComponent.
     */
    public void updatenav() {
        TextView text_count = (TextView) findViewById(R.id.cart_badge);
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer);
        drawer_layout.closeDrawers();
        int count = db.getActiveCartSize();
        if (count > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(count));
            text_count.setText(String.valueOf(count));
        } else {
            counter.setVisibility(View.GONE);
            text_count.setText("0");
        }
    }

    /**
     * Uses the same count logic as updatenav, plus a new userinfo request and header labels from
     * preferences, but does not close the drawer. A type other than hamkar or normal leaves the
     * type label unchanged.
     */
    private void updateNavCounter(NavigationView navigationView) {
        navigationView.getMenu();
        TextView text_count = (TextView) findViewById(R.id.cart_badge);
        userinfo();
        if (sharedPref.getuType().equals("hamkar")){
            type.setText("نوع کاربری : همکار فروشگاه");
        }
        if (sharedPref.getuType().equals("normal")){
            type.setText("نوع کاربری : مشتری فروشگاه");
        }
        fullname.setText(sharedPref.getloginfullname());
        int count = db.getActiveCartSize();
        if (count > 0) {
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(count));
            text_count.setText(String.valueOf(count));
        } else {
            counter.setVisibility(View.GONE);
            text_count.setText("0");
        }
    }

    /**
     * Time of the last exit warning. It starts at 0, so the first check always shows the toast.
     */
    private long exitTime = 0;

    public void doExitApp() {
        // Two presses within 2000 ms exit. A first press at t=10000 stores 10000. A second press
        // at 11500 gives a gap of 1500, which is not over 2000, so finishAffinity closes this
        // task's activities. A second press at 12500 gives a gap of 2500, which shows the toast
        // again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finishAffinity();
        }
    }

    /**
     * Stops the spinner only once news_load is true. Calls while it is false leave the spinner
     * running.
     */
    public void showDataLoaded() {
        if (news_load) {
            swipeProgress(false);
        }
    }

    /**
     * The last failure dialog, kept so that only one is on screen at a time.
     */
    private Dialog dialog_failed = null;

    public void showDialogFailed(int msg) {
        // A new dialog is built only when none exists or the previous one is no longer showing.
        // Only then is the spinner stopped. -1 is passed for the title and for the negative label.
        if (dialog_failed == null || (dialog_failed != null && !dialog_failed.isShowing())) {
            swipeProgress(false);
            dialog_failed = new DialogUtils(this).buildDialogWarning(-1, msg, R.string.TRY_AGAIN, -1, R.drawable.warning, new CallbackDialog() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    // Try again rebuilds the fragments, which resets the load flags and shows the
                    // spinner again.
                    refreshFragment();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog_failed.show();
        }
    }
}
