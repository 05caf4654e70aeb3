/*
 * Looks up products by a typed barcode and lists the matches in a grid of product cards. The
 * search button checks the input first. requestSearch then clears the adapter, shows a blocking
 * progress dialog and requests page 1 with the query typed as a barcode. The reply either fills
 * the adapter or ends in a connectivity-aware toast. Tapping a card, or its image, opens
 * ActivityProductDetails with that product's ids.
 */
package ir.eldevel.farhang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterProduct;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search by a typed barcode: the matching products as cards; a tap opens the details.
 */
public class ActivityBarcode extends AppCompatActivity {

    private EditText et_search;
    private RecyclerView recyclerView;
    private AdapterProduct adapter;
    private View lyt_no_item;
    private ProgressDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("جستجو با بارکد");
        Tools.systemBarLolipop(this);

        // The dialog is not cancelable, so the user cannot dismiss it while a search runs. Every
        // callback path dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("لطفا منتظر بمانید...");
        et_search = (EditText) findViewById(R.id.et_search);
        lyt_no_item = findViewById(R.id.lyt_no_item);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The column count comes from Tools.getGridSpanCount, so it depends on the device screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        adapter = new AdapterProduct(this, recyclerView, new ArrayList<Product>(), 0);
        recyclerView.setAdapter(adapter);
        // setOnItemClickListener is called with both Onimageclicklistenr and OnItemClickListener.
        // Both route to openProduct, so either tap opens the same details screen.
        adapter.setOnItemClickListener(new AdapterProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                openProduct(obj);
            }
        });
        adapter.setOnItemClickListener(new AdapterProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int pos) {
                openProduct(obj);
            }
        });
        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so a field holding only spaces counts as empty and
                // shows the please-fill toast without sending a request.
                String code = et_search.getText().toString().trim();
                if (code.equals("")) {
                    Toast.makeText(ActivityBarcode.this, R.string.please_fill, Toast.LENGTH_SHORT).show();
                } else {
                    requestSearch(code);
                }
            }
        });
    }

    private void openProduct(Product obj) {
        // Passes the product id and the main, sub and last category ids plus the brand id, all
        // read from the product as the server sent them.
        ActivityProductDetails.navigate(this, obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id, obj.brand_id);
    }

    private void requestSearch(String code) {
        pDialog.show();
        // Old results are cleared before the request, so a failed search leaves the grid empty
        // rather than showing the previous barcode's matches.
        adapter.resetListData();
        lyt_no_item.setVisibility(View.GONE);
        // Only the first page of Constant.PRODUCT_PER_REQUEST products is fetched and no further
        // page is ever asked for, so matches beyond that count are not listed.
        Call<CallbackProduct> callbackCall = RestAdapter.createAPI().getsearchProduct(1, Constant.PRODUCT_PER_REQUEST, code, "barcode");
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                pDialog.dismiss();
                CallbackProduct resp = response.body();
                // A null body or any status other than success is handled as a failure.
                if (resp != null && resp.status.equals("success")) {
                    adapter.insertData(resp.products);
                    // The no-item view appears only for a successful reply with no products.
                    lyt_no_item.setVisibility(resp.products.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                pDialog.dismiss();
                // A cancelled call ends silently; only real failures get a toast.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        // Picks the message by connectivity at the moment of failure: with a network it shows the
        // load-failed text, without one the no-internet text.
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(this, R.string.msg_failed_load_data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
