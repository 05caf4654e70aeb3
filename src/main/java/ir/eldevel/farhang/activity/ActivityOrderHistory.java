/*
 * Lists the user's past orders and handles three actions from each row. onCreate sets up the
 * progress dialog before requestOrders, which fetches the history by the stored user id and fills
 * AdapterOrderHistory. A row tap fetches that order's lines with requestDetail and shows them in a
 * full-width dialog. The repeat action hands the order to ActivityShoppingCart, and the cheque
 * action hands it to Checkuploader. Both requests share one progress dialog and one failure toast,
 * and the first reply to arrive dismisses the dialog.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterOrderDialog;
import ir.eldevel.farhang.adapter.AdapterOrderHistory;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackOrderStatus;
import ir.eldevel.farhang.connection.callbacks.Callbackdetail;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Details;
import ir.eldevel.farhang.model.Orderhistory;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's orders; each row opens its lines, repeats the order into the cart, or (partners)
 * uploads a cheque.
 */
public class ActivityOrderHistory extends AppCompatActivity {

    /**
     * Takes no extras, because the screen needs only the user id held in SharedPref.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivityOrderHistory.class);
        activity.startActivity(i);
    }

    private RecyclerView recyclerView;
    private AdapterOrderHistory adapter;
    private View lyt_no_item;
    private ProgressDialog pDialog;
    private SharedPref sharedPref;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        sharedPref = new SharedPref(this);
        // Created before requestOrders, which shows it. It is not cancelable, so the list stays
        // blocked until each reply arrives.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("لطفا منتظر بمانید...");
        initToolbar();
        initComponent();
        requestOrders();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_activity_history);
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        lyt_no_item = findViewById(R.id.lyt_no_item);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterOrderHistory(this, new ArrayList<Orderhistory>());
        recyclerView.setAdapter(adapter);
        // setOnItemClickListener is called with three listener types, one for each row action:
        // open the lines, repeat, and cheque upload.
        adapter.setOnItemClickListener(new AdapterOrderHistory.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Orderhistory obj) {
                // The lines are fetched again on every tap rather than kept, so the dialog always
                // shows what the server returns at that moment.
                requestDetail(obj);
            }
        });
        adapter.setOnItemClickListener(new AdapterOrderHistory.OnRepeatClickListener() {
            @Override
            public void onItemClick(View view, Orderhistory obj) {
                // The whole Orderhistory object is passed on; building the cart from it is left to
                // ActivityShoppingCart.
                ActivityShoppingCart.navigate(ActivityOrderHistory.this, obj);
            }
        });
        // Cheque upload receives the same Orderhistory, for Checkuploader to use.
        adapter.setOnItemClickListener(new AdapterOrderHistory.OnCheckClickListener() {
            @Override
            public void onItemClick(View view, Orderhistory obj) {
                Checkuploader.navigate(ActivityOrderHistory.this, obj);
            }
        });
    }

    private void requestOrders() {
        pDialog.show();
        Call<CallbackOrderStatus> callbackCall = RestAdapter.createAPI().getorderhistory(sharedPref.getuserid());
        callbackCall.enqueue(new Callback<CallbackOrderStatus>() {
            @Override
            public void onResponse(Call<CallbackOrderStatus> call, Response<CallbackOrderStatus> response) {
                pDialog.dismiss();
                CallbackOrderStatus resp = response.body();
                // A null body or any status other than success counts as a failure; the list is
                // left unchanged and only a toast appears.
                if (resp != null && resp.status.equals("success")) {
                    adapter.setItems(resp.orderhistoryList);
                    // The no-item view is shown only for a successful reply with no orders.
                    lyt_no_item.setVisibility(resp.orderhistoryList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackOrderStatus> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                pDialog.dismiss();
                // A cancelled call ends silently; the dialog is dismissed either way.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    /**
     * order is final so the callback can pass it on; its code becomes the dialog's heading.
     */
    private void requestDetail(final Orderhistory order) {
        pDialog.show();
        Call<Callbackdetail> callbackCall = RestAdapter.createAPI().getorderdetail(order.id);
        callbackCall.enqueue(new Callback<Callbackdetail>() {
            @Override
            public void onResponse(Call<Callbackdetail> call, Response<Callbackdetail> response) {
                pDialog.dismiss();
                Callbackdetail resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The dialog is built only after a successful reply, so a failed fetch shows
                    // the toast and never an empty dialog.
                    dialogOrderDetail(order, resp);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<Callbackdetail> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                pDialog.dismiss();
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void dialogOrderDetail(Orderhistory order, Callbackdetail resp) {
        // Each tap builds a new untitled Dialog, and the order's code is set as its own heading.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_order_detail);
        // Cancelable, so back closes the dialog as well as the dismiss button.
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.title)).setText(order.code);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerViewdetail);
        list.setLayoutManager(new LinearLayoutManager(this));
        AdapterOrderDialog adapterOrderDialog = new AdapterOrderDialog(this, new ArrayList<Details>());
        list.setAdapter(adapterOrderDialog);
        // setItems does not notify by itself.
        adapterOrderDialog.setItems(resp.details);
        adapterOrderDialog.notifyDataSetChanged();
        ((Button) dialog.findViewById(R.id.bt_dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Copies the window's current attributes and changes only the size, so the dialog spans
        // the screen width and its height fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void onFailRequest() {
        // Chooses the toast by connectivity when the failure happens: load-failed with a network,
        // no-internet without one.
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(this, R.string.msg_failed_load_data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes the screen; the history is fetched again only when the screen
            // is created anew.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
