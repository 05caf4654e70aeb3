/*
 * Opens one product screen. onCreate shows a wait dialog the user cannot dismiss, then
 * requestProduct asks the server for the product: by name when the EXTRA_NAME extra is present,
 * else by the id extra. On a good reply, displayData fills the image pager, title, prices and
 * texts, then puts FragmentSameproduct in the lower frame with the product and category ids as
 * string arguments. Any failure dismisses the dialog and shows a toast chosen by network state.
 * The related-products area starts hidden and is toggled by show() and hiden().
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterPagerProduct;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackProductDetails;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.fragment.FragmentSameproduct;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.model.ProductImage;
import ir.eldevel.farhang.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One product, loaded by id or by name: its images, name, prices by user type, text, and the
 * related products below.
 */
public class ActivityProductDetails extends AppCompatActivity {

    /**
     * Intent extra keys. requestProduct checks EXTRA_NAME first, so a name extra wins over an id
     * extra.
     */
    private static final String EXTRA_ID = "key.PRODUCT_ID";
    private static final String EXTRA_NAME = "key.PRODUCT_NAME";

    /**
     * Set in onCreate to the newest screen and never cleared here, so getInstance returns the last
     * created screen, or null before any has been created.
     */
    static ActivityProductDetails activityProductDetails;

    public static ActivityProductDetails getInstance() {
        return activityProductDetails;
    }

    /**
     * Starts the screen by id, stored as a Long extra that requestProduct reads back with
     * getSerializableExtra.
     */
    public static void navigate(Activity activity, Long id, boolean flag, Long maincat, Long subcat, Long lastcat, Long brand) {
        Intent i = new Intent(activity, ActivityProductDetails.class);
        i.putExtra(EXTRA_ID, id);
        activity.startActivity(i);
    }

    /**
     * Starts the screen by product name, so requestProduct uses the name lookup instead of the id
     * one.
     */
    public static void searchnavigate(Activity activity, String name) {
        Intent i = new Intent(activity, ActivityProductDetails.class);
        i.putExtra(EXTRA_NAME, name);
        activity.startActivity(i);
    }

    private View samelist;
    private ProgressDialog pDialog;
    private SharedPref sharedPref;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump, which ThisApplication.onCreate initialises at start-up.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // Sets the configuration's layout direction from the Farsi locale, which is right-to-left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        activityProductDetails = this;
        sharedPref = new SharedPref(this);
        initToolbar();
        samelist = findViewById(R.id.samelist);
        // Related products stay hidden until show() is called.
        samelist.setVisibility(View.GONE);
        pDialog = new ProgressDialog(this);
        // Both request callbacks dismiss this dialog, so it stays up until the server answers or
        // the call fails.
        pDialog.setCancelable(false);
        pDialog.setMessage("لطفا منتظر بمانید...");
        pDialog.show();
        requestProduct();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("جزئیات محصول");
    }

    /**
     * Enqueues the call rather than running it, so the callbacks run later on the main thread.
     * Only one of the two endpoints is used per screen.
     */
    private void requestProduct() {
        String name = getIntent().getStringExtra(EXTRA_NAME);
        Call<CallbackProductDetails> callbackCall;
        if (name != null) {
            callbackCall = RestAdapter.createAPI().getProductByName(name);
        } else {
            callbackCall = RestAdapter.createAPI().getProductDetails((Long) getIntent().getSerializableExtra(EXTRA_ID));
        }
        callbackCall.enqueue(new Callback<CallbackProductDetails>() {
            @Override
            public void onResponse(Call<CallbackProductDetails> call, Response<CallbackProductDetails> response) {
                pDialog.dismiss();
                CallbackProductDetails resp = response.body();
                // Only a body with status "success" and a product is displayed. A missing body, as
                // on a non-2xx reply, another status or a null product are all treated as a
                // failure.
                if (resp != null && resp.status.equals("success") && resp.product != null) {
                    displayData(resp.product);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackProductDetails> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                pDialog.dismiss();
                // A cancelled call dismisses the dialog but shows no toast.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    /**
     * Shows the no-internet text when NetworkCheck reports no connection, else a generic load
     * failure; nothing is retried.
     */
    private void onFailRequest() {
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(this, R.string.msg_failed_load_data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }

    private void displayData(Product product) {
        getSupportActionBar().setTitle(product.name);

        // AdapterPagerProduct shows product.image as it is, so each page carries a full URL: the
        // server sends product_images[].name as full URLs, product.image as a bare file name.
        List<Product> pages = new ArrayList<>();
        // Builds one pager page per product image; each page is a throwaway Product holding only
        // the image URL.
        for (ProductImage img : product.product_images) {
            Product p = new Product();
            p.image = img.name;
            pages.add(p);
        }
        // A product with no extra images falls back to its main image, so the pager always gets at
        // least one page.
        if (pages.isEmpty()) {
            Product main = new Product();
            main.image = Constant.getURLimgProduct(product.image);
            pages.add(main);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new AdapterPagerProduct(this, pages));

        ((TextView) findViewById(R.id.name)).setText(product.name);
        TextView price = (TextView) findViewById(R.id.price);
        TextView price_discount = (TextView) findViewById(R.id.price_discount);
        TextView outofstock = (TextView) findViewById(R.id.myImageViewText);
        // The currency text follows each formatted price. Locale.US fixes the grouping to commas,
        // so 1250000 shows as 1,250,000 whatever the device locale.
        String cur = sharedPref.getInfoData().currency;
        // Prices as the product cards show them: partners the cash price per unit, others the
        // list price and the discounted one.
        if (product.qty == null || product.qty <= 0) {
            // A null or non-positive qty counts as out of stock: the badge shows and both price
            // fields are blanked.
            outofstock.setVisibility(View.VISIBLE);
            price.setText("");
            price_discount.setText("");
        } else if (sharedPref.getuType().equals("hamkar")) {
            price.setText(String.format(Locale.US, "%1$,.0f", product.naghdi) + " " + cur + " هر " + product.unit);
            price_discount.setText("");
        } else {
            price.setText(String.format(Locale.US, "%1$,.0f", product.price) + " " + cur);
            // A null or zero discount leaves the second field blank instead of showing 0.
            if (product.price_discount != null && product.price_discount > 0) {
                price_discount.setText(String.format(Locale.US, "%1$,.0f", product.price_discount) + " " + cur);
            } else {
                price_discount.setText("");
            }
        }
        ((TextView) findViewById(R.id.content)).setText(product.content);
        ((TextView) findViewById(R.id.brief_content)).setText(product.description);

        // The fragment takes its ids as strings; a missing id becomes "0" through idText.
        Bundle args = new Bundle();
        args.putString("pid", idText(product.id));
        args.putString("mainid", idText(product.maincat_id));
        args.putString("subid", idText(product.subcat_id));
        args.putString("lastid", idText(product.lastcat_id));
        FragmentSameproduct fragment = new FragmentSameproduct();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the swap go through even if the reply arrives after the
        // screen's state was saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content_sameproduct, fragment).commitAllowingStateLoss();
    }

    /**
     * Turns an id into text without failing on null: null gives "0", 42 gives "42".
     */
    private static String idText(Long id) {
        return id == null ? "0" : id.toString();
    }

    /**
     * Shows the related-products area; hiden() hides it again.
     */
    public void show() {
        samelist.setVisibility(View.VISIBLE);
    }

    public void hiden() {
        samelist.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
