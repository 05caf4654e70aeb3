/*
 * Shows the subcategories of one category, which another screen passes in through the launching
 * Intent via navigate. onCreate reads that category, shows a non-cancelable progress dialog,
 * builds the toolbar and a hidden RecyclerView, and only then enqueues a Retrofit request for the
 * subcategories. The response callback hides the dialog and either fills the adapter and reveals
 * the list, or shows an error toast chosen by connectivity. Tapping a subcategory closes this
 * screen and opens ActivityLastcat with both the subcategory and its parent category. onDestroy
 * cancels any pending request so a late callback is not treated as a failure.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import ir.eldevel.farhang.adapter.AdapterSubcategory;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbacksubcategory;
import ir.eldevel.farhang.model.Category;
import ir.eldevel.farhang.model.Subcat;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySubcat extends AppCompatActivity {

    /**
     * Intent extra key written by navigate and read back in onCreate; both sides must use this
     * same constant.
     */
    private static final String CAT_OBJ = "key.Category_obj";

    private RecyclerView recyclerView;
    private AdapterSubcategory adapterSubcategory;
    private ProgressDialog pDialog;
    private String cat_name;
    private Long main_cat_id;
    private Category category;
    static ActivitySubcat activitySubcat;
    private Call<Callbacksubcategory> callbackCall;

    public static ActivitySubcat getInstance() {
        return activitySubcat;
    }

    /**
     * Becomes true only after a successful response has filled the adapter; it stays false after
     * any failure.
     */
    public boolean subcat_load = false;

    /**
     * onCreate reads the category back with getSerializableExtra, so it travels as a Serializable
     * extra.
     */
    public static void navigate(Activity activity, Category obj) {
        Intent i = new Intent(activity, ActivitySubcat.class);
        i.putExtra(CAT_OBJ, obj);
        activity.startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitysubcat);
        // Requires the extra set by navigate, because the id and name below are read from it
        // directly.
        category = (Category) getIntent().getSerializableExtra(CAT_OBJ);
        main_cat_id = category.cat_id;
        cat_name = category.cat_name;
        // Sets the resources' layout direction from the Persian locale, which is right-to-left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        // Static reference read through getInstance: the most recently created instance of this
        // screen, until onDestroy clears it.
        activitySubcat = this;
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("لطفا منتظر بمانید...");
        // Shown before the request starts; it is hidden in onResponse, in onFailRequest, or in
        // onDestroy.
        showDialog();
        initToolbar();

        // Must run before requestListsubcat, because the response callback uses recyclerView and
        // adapterSubcategory.
        iniComponent();
        requestListsubcat();
    }

    private void requestListsubcat() {

        // The call is kept in a field so onDestroy can cancel it.
        callbackCall = RestAdapter.createAPI().getsubcat(main_cat_id);
        callbackCall.enqueue(new Callback<Callbacksubcategory>() {
            @Override
            public void onResponse(Call<Callbacksubcategory> call, Response<Callbacksubcategory> response) {
                hideDialog();
                Callbacksubcategory resp = response.body();
                // A null body, which Retrofit returns for non-2xx responses, and any status other
                // than "success" both go to onFailRequest.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapterSubcategory.setItems(resp.subcat);
                    subcat_load = true;
                } else {
                    onFailRequest();
                }
            }
            @Override
            public void onFailure(Call<Callbacksubcategory> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A call cancelled by onDestroy is skipped here, so no toast appears for a screen
                // that is already closing.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    /**
     * Chooses the toast text by connectivity: a load error when a network is present, a connection
     * error otherwise; both branches hide the dialog.
     */
    private void onFailRequest() {
        if (NetworkCheck.isConnect(this)) {

             Toast.makeText(this, "خطا در بارگزاری اطلاعات", Toast.LENGTH_SHORT).show();
            hideDialog();

        } else {

             Toast.makeText(this, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            hideDialog();

        }
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(cat_name);
        Tools.systemBarLolipop(this);
    }

    private void iniComponent() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapterSubcategory = new AdapterSubcategory(this, new ArrayList<Subcat>());
        recyclerView.setAdapter(adapterSubcategory);
        recyclerView.setNestedScrollingEnabled(false);
        // Stays hidden until a successful response makes it visible, so the empty list is never
        // shown.
        recyclerView.setVisibility(View.GONE);
        adapterSubcategory.setOnItemClickListener(new AdapterSubcategory.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Subcat obj) {
                // This screen is finished before the next one starts, so going back from
                // ActivityLastcat skips this list.
                finish();
                ActivityLastcat.navigate(ActivitySubcat.this, obj,category);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending request is cancelled and the progress dialog closed with the screen.
        if (callbackCall != null) callbackCall.cancel();
        hideDialog();
        // The static reference is cleared only if it still points here, so a newer instance's
        // reference survives this one's destruction.
        if (activitySubcat == this) activitySubcat = null;
    }

    private void showDialog() {
        // These guards make show and hide safe to call repeatedly, since hideDialog is reached
        // from several paths.
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}
