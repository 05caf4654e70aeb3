/*
 * Lists the last-level categories under one subcategory and opens a product list for the one
 * tapped. navigate packs the Subcat and its parent Category into the intent. onCreate reads both,
 * shows a blocking dialog and fetches the list by subcat_id. The list is revealed only on success.
 * The Category is kept only so that leaving can rebuild ActivitySubcat for it.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterLastcategory;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackLastCategory;
import ir.eldevel.farhang.model.Category;
import ir.eldevel.farhang.model.Lastcat;
import ir.eldevel.farhang.model.Subcat;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the last categories of one subcategory; a tap opens that category's products (level 3).
 * ActivitySubcat finishes itself before opening this screen, so back reopens it.
 */
public class ActivityLastcat extends AppCompatActivity {

    /**
     * Intent keys for the two Serializable extras; navigate and onCreate must use the same keys.
     */
    private static final String SUB_OBJ = "key.SUB_OBJ";
    private static final String CAT_OBJ = "key.Category_obj";

    /**
     * subcat must not be null, since onCreate reads its name and id straight away.
     */
    public static void navigate(Activity activity, Subcat subcat, Category category) {
        Intent i = new Intent(activity, ActivityLastcat.class);
        i.putExtra(SUB_OBJ, subcat);
        i.putExtra(CAT_OBJ, category);
        activity.startActivity(i);
    }

    private RecyclerView recyclerView;
    private AdapterLastcategory adapter;
    private ProgressDialog pDialog;
    private Subcat subcat;
    private Category category;
    /**
     * Held in a field so onDestroy can cancel a request that is still running when the screen
     * closes.
     */
    private Call<CallbackLastCategory> callbackCall;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the subcategory screen's layout, which must provide the toolbar and recyclerView
        // ids used below.
        setContentView(R.layout.activitysubcat);
        subcat = (Subcat) getIntent().getSerializableExtra(SUB_OBJ);
        category = (Category) getIntent().getSerializableExtra(CAT_OBJ);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("لطفا منتظر بمانید...");
        // Shown before the request starts and dismissed in both callbacks. It is not cancelable,
        // so the screen stays blocked until the reply.
        pDialog.show();
        initToolbar();
        initComponent();
        requestListLastcat();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(subcat.subcat_name);
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterLastcategory(this, new ArrayList<Lastcat>());
        recyclerView.setAdapter(adapter);
        // The list stays hidden until a successful reply, so a failure leaves an empty screen with
        // only the toast.
        recyclerView.setVisibility(View.GONE);
        adapter.setOnItemClickListener(new AdapterLastcategory.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Lastcat obj) {
                // Only the third slot is filled, matching the level argument 3; the first two
                // slots are null.
                ActivityCategoryDetails.navigate(ActivityLastcat.this, null, null, obj, 3);
            }
        });
    }

    private void requestListLastcat() {
        callbackCall = RestAdapter.createAPI().getlastcat(subcat.subcat_id);
        callbackCall.enqueue(new Callback<CallbackLastCategory>() {
            @Override
            public void onResponse(Call<CallbackLastCategory> call, Response<CallbackLastCategory> response) {
                pDialog.dismiss();
                CallbackLastCategory resp = response.body();
                // A null body or any status other than success goes to onFailRequest, and the list
                // stays hidden.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setItems(resp.lastcat);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackLastCategory> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                pDialog.dismiss();
                // Calls cancelled by onDestroy arrive here too; the check keeps them from showing
                // a toast over a closed screen.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(this, "خطا در بارگزاری اطلاعات", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending request is cancelled and the progress dialog closed with the screen.
        if (callbackCall != null) callbackCall.cancel();
        // The dialog is dismissed if it is still showing, because a dialog left on a destroyed
        // activity leaks its window.
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the up arrow through onBackPressed, so both ways of leaving rebuild the
            // subcategory screen; returning true marks the item handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Instead the screen finishes and a fresh
        // ActivitySubcat is started for the kept Category.
        finish();
        ActivitySubcat.navigate(this, category);
    }
}
