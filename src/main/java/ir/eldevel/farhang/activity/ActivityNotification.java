/*
 * Loads the signed-in user's notifications once, on create, and lists the title, body and creation
 * date of each. The screen's own NotifAdapter reads the activity's items field directly. So the
 * callback swaps in the server's list and notifies the adapter instead of passing the data in. A
 * blocking dialog covers the request. The no-item view shows only when a successful reply has no
 * entries.
 */
package ir.eldevel.farhang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackNotification;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Notification;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications, or the no-item view when there are none.
 */
public class ActivityNotification extends AppCompatActivity {

    private RecyclerView recyclerView;
    private View lyt_no_item;
    private ProgressDialog pDialog;
    /**
     * Starts as an empty list so the adapter reports zero rows before the reply. After a success
     * it refers to the list from the response.
     */
    private List<Notification> items = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_activity_notifications);
        Tools.systemBarLolipop(this);

        // The empty view on this layout has its own id, lyt_no_item_notif, not lyt_no_item.
        lyt_no_item = findViewById(R.id.lyt_no_item_notif);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before the request, so the list is laid out empty while loading.
        recyclerView.setAdapter(new NotifAdapter());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("لطفا منتظر بمانید...");
        // Shown here and dismissed in both callbacks, blocking the screen until the one request
        // ends.
        pDialog.show();
        requestNotification();
    }

    private void requestNotification() {
        Call<CallbackNotification> callbackCall = RestAdapter.createAPI().getnotification(new SharedPref(this).getuserid());
        callbackCall.enqueue(new Callback<CallbackNotification>() {
            @Override
            public void onResponse(Call<CallbackNotification> call, Response<CallbackNotification> response) {
                pDialog.dismiss();
                CallbackNotification resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // Replacing the reference is enough, because NotifAdapter looks up items on
                    // every bind and count. notifyDataSetChanged then makes it redraw every row.
                    items = resp.notif;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Checked on the new list, so an empty but successful reply shows the no-item
                    // view; failures leave it hidden.
                    lyt_no_item.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackNotification> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                pDialog.dismiss();
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        // Connectivity is checked when the failure happens: with a network the load-failed text is
        // shown, without one the no-internet text.
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(this, R.string.msg_failed_load_data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner, non-static class, so it reads the enclosing activity's items field and keeps no
     * list of its own.
     */
    private class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            TextView title, body, date;

            Holder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.title);
                body = (TextView) v.findViewById(R.id.body);
                date = (TextView) v.findViewById(R.id.date);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView adds the row itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notif, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Notification n = items.get(position);
            holder.title.setText(n.title);
            holder.body.setText(n.body);
            // The created value is shown exactly as sent; no date formatting happens here.
            holder.date.setText(n.created);
        }

        @Override
        public int getItemCount() {
            return items.size();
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
