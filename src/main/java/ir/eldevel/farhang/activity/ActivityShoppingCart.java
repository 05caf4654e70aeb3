/*
 * Shows the user's active cart, checks it against the server and works out its payment totals
 * before letting the user go to checkout. Each refresh reads the locally stored cart and sends it
 * with the user type to the server. On success it builds the list adapter from the server's
 * version, recomputes the totals against the minimum from the stored Info, and overwrites the
 * local cart with that reply. A screen opened with a past order first asks the server to rebuild
 * the cart from that order, and the myorder field holds off the normal refresh until that reply or
 * failure arrives. Item dialogs change an amount or remove a row in the local store and then
 * refresh again, so the list only ever shows a cart returned by the server.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterMessage;
import ir.eldevel.farhang.adapter.AdapterShoppingCart;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbackshoppingcart;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.Orderhistory;
import ir.eldevel.farhang.model.Updatecart;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityShoppingCart extends AppCompatActivity {
    /**
     * Intent extra key under which navigate passes the order to repeat; onCreate reads it back
     * with getSerializableExtra.
     */
    private static final String ORDER_OBJ = "key.Order_obj";

    private View parent_view;
    private RecyclerView recyclerViewcart;
    private RecyclerView recyclerView;
    private RelativeLayout normal;
    private RelativeLayout hamkar;
    private DatabaseHandler db;
    private AdapterShoppingCart adapter;
    private AdapterMessage adaptermessage;
    private SharedPref sharedPref;
    private Info info;
    private Button checkout;
    private Button alert;
    private TextView price_total_naghd;
    private TextView price_total_check;
    private TextView price_total_price;
    private TextView labelnormal;
    private TextView labelcheck;
    private TextView labelnaghd;
    /**
     * Order still waiting to be rebuilt by the server; it is non-null from onCreate until a
     * repeatorder callback runs, and while it is set onResume skips displayData.
     */
    Orderhistory myorder=null;
    /**
     * Latest cart update request from displayData, kept so that the next displayData can cancel it
     * before sending a new one.
     */
    private Call<Callbackshoppingcart> callbackCall = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its registered interceptors act on views as
        // this screen's layouts are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));}

    /**
     * Opens the cart without an order extra, so onCreate leaves myorder null and onResume runs a
     * plain refresh.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivityShoppingCart.class);
        activity.startActivity(i);
    }
    /**
     * Opens the cart and has it rebuild its contents from a past order before any plain refresh.
     */
    public static void navigate(Activity activity,Orderhistory myorder) {
         Intent i = new Intent(activity, ActivityShoppingCart.class);
        i.putExtra(ORDER_OBJ, myorder);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        android.content.res.Configuration conf = getResources().getConfiguration();
        conf.setLayoutDirection(new Locale("fa"));
         sharedPref = new SharedPref(this);
         // A screen recreated from saved state keeps the cart it had and does not repeat again.
         myorder= savedInstanceState == null ? (Orderhistory) getIntent().getSerializableExtra(ORDER_OBJ) : null;

        if (myorder!=null){
             // While myorder is set, onResume sends no cart of its own: this reply replaces the
             // adapter and the stored cart, and a failure shows the local cart instead.
             repeatorder(myorder);
        }

        // info supplies the currency, the minimum cash total and the message templates used by
        // setTotalPrice and dialogCartAction, so it must be loaded before any reply reaches
        // setTotalPrice.
        info = sharedPref.getInfoData();
         initToolbar();
        iniComponent();
    }

    /**
     * Binds the views and resets them to the loading state. It runs in onCreate, in every onResume
     * and after a row is removed, so each call hides the list until the next successful reply
     * shows it again, and each call makes a new DatabaseHandler.
     */
    private void iniComponent() {
        db = new DatabaseHandler(this);
        parent_view = findViewById(android.R.id.content);
        recyclerView =  findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setVisibility(View.GONE);
        normal= findViewById(R.id.normal);
        hamkar= findViewById(R.id.hamkar);
        labelnormal= findViewById(R.id.labelnormal);
        labelcheck= findViewById(R.id.labelcheck);
        labelnaghd= findViewById(R.id.labelnaghd);
        price_total_check= findViewById(R.id.price_total_check);
        price_total_naghd= findViewById(R.id.price_total_naghd);
        price_total_price= findViewById(R.id.price_total_price);
        // Partner users (type "hamkar") see the hamkar block and no cheque total; every other type
        // sees the normal block.
        if (sharedPref.getuType().equals("hamkar")) {
            normal.setVisibility(View.GONE);
            hamkar.setVisibility(View.VISIBLE);
            price_total_check.setVisibility(View.GONE);
            labelcheck.setVisibility(View.GONE);
        } else {
            hamkar.setVisibility(View.GONE);
            normal.setVisibility(View.VISIBLE);
        }
        checkout= findViewById(R.id.action_checkout);
        alert= findViewById(R.id.action_alert);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout needs a reply-built adapter with at least one row; before the first
                // successful reply the adapter is null and the Snackbar shows instead. Finishing
                // here means going back from checkout does not return to this screen.
                if (adapter != null && adapter.getItemCount() > 0) {
                    Intent intent = new Intent(ActivityShoppingCart.this, ActivityCheckout.class);
                    startActivity(intent);
                    finish();
                } else {
                    Snackbar.make(parent_view, R.string.msg_cart_empty, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Puts the toolbar in place of the action bar with an up arrow, which onOptionsItemSelected
     * handles as a back press.
     */
    private void initToolbar() {
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_activity_cart);
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_shopping_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up behaves as back. Delete clears the whole cart only after dialogDeleteConfirmation,
        // and only when the adapter has rows. Other ids fall through to the framework.
        if (id == android.R.id.home) {
            super.onBackPressed();
        } else if (id == R.id.action_delete) {
            if (adapter == null || adapter.getItemCount() == 0) {
                Snackbar.make(parent_view, R.string.msg_cart_empty, Snackbar.LENGTH_SHORT).show();
                return true;
            }
            dialogDeleteConfirmation();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Every return to the screen resets the views and starts a new server check of the local
        // cart, unless an order repeat is still pending.
        super.onResume();
        iniComponent();
        alert.setVisibility(View.VISIBLE);
        alert.setText("برور رسانی سبد خرید ...");
        checkout.setVisibility(View.VISIBLE);
        if (myorder == null) displayData();
        // Clearing the totals after the request is enqueued still works, because the reply arrives
        // later and setTotalPrice writes them again; an empty cart leaves them blank.
        price_total_naghd.setText("");
        price_total_check.setText("");
        price_total_price.setText("");


    }

    /**
     * Asks the server to rebuild the cart from a past order's id for the current user type. On
     * success the reply becomes both the displayed list and the new local cart; otherwise the
     * screen falls back to displayData on whatever the local store holds.
     */
    public void repeatorder(Orderhistory myorder) {

        Call<Callbackshoppingcart> call = RestAdapter.createAPI().repeatorder(myorder.id, sharedPref.getuType());
        call.enqueue(new Callback<Callbackshoppingcart>() {
                         @Override
                         public void onResponse(Call<Callbackshoppingcart> call, Response<Callbackshoppingcart> response) {
                             // Clearing myorder first lets later onResume calls refresh normally,
                             // whether or not this reply is usable.
                             ActivityShoppingCart.this.myorder = null;
                             Callbackshoppingcart resp = response.body();
                             if (resp != null && resp.status.equals("success") && resp.mycart != null) {
                                 adapter = new AdapterShoppingCart(ActivityShoppingCart.this, true, resp.mycart);
                                 recyclerView.setVisibility(View.VISIBLE);
                                 recyclerView.setAdapter(adapter);
                                 recyclerView.setNestedScrollingEnabled(false);
                                 // on item list clicked
                                 adapter.setOnItemClickListener(new AdapterShoppingCart.OnItemClickListener() {
                                     @Override
                                     public void onItemClick(View view, Cart model) {
                                         dialogCartAction(model);
                                     }
                                 });
                                 // setTotalPrice reads its rows from the new adapter, so it must
                                 // follow the adapter assignment.
                                 setTotalPrice();
                                 if (resp.message.size()>0) {
                                     // Any notes the server sent back with the cart are shown
                                     // together in a list dialog.
                                     dialogcartmessage(resp.message);
                                 }

                                 // The local cart is cleared and refilled from the reply, so the
                                 // next displayData sends the server's version, including its
                                 // amounts.
                                 db.deleteActiveCart();
                                 for (int i = 0; i < resp.mycart.size(); i++) {
                                     db.saveCart(resp.mycart.get(i));
                                 }
                             } else {
                                 // A null body, a status other than "success" or a missing cart
                                 // counts as a failure, and the local cart is sent for checking
                                 // instead.
                                 Toast.makeText(ActivityShoppingCart.this, "خطا در بروزرسانی سبد خرید", Toast.LENGTH_SHORT).show();
                                 displayData();
                             }
                         }

                         @Override
                         public void onFailure(Call<Callbackshoppingcart> call, Throwable t) {
                             ActivityShoppingCart.this.myorder = null;
                             Toast.makeText(ActivityShoppingCart.this, "خطا در بروزرسانی سبد خرید از سمت سرور", Toast.LENGTH_SHORT).show();
                             Log.e("onFailure", String.valueOf(t.getMessage()));
                             displayData();
                         }
                     }

        );
    }
    /**
     * Sends the locally stored cart with the user type for checking, and the reply replaces the
     * adapter, totals and local store just as in repeatorder. An empty local cart sends nothing
     * and shows the empty-cart message instead.
     */
    private void displayData() {
         // A reply still in flight carries an older cart; it must not overwrite this one.
         if (callbackCall != null) callbackCall.cancel();
         // The store's active rows are the source for each check, so the dialogs must save their
         // changes there before calling this.
         List<Cart> items = db.getActiveCartList();
        Updatecart myupdate = new Updatecart();
            myupdate.items = items;
            myupdate.usertype = sharedPref.getuType();
         if (items.size() > 0) {
            labelnaghd.setText("تسویه نقدی :");
            labelnormal.setText("قیمت اجناس :");
            // Kept in callbackCall so that a later displayData, such as one started by saving an
            // amount, can cancel it.
            callbackCall = RestAdapter.createAPI().getupdatecart(myupdate);
            callbackCall.enqueue(new Callback<Callbackshoppingcart>() {
                             @Override
                             public void onResponse(Call<Callbackshoppingcart> call, Response<Callbackshoppingcart> response) {
                                 Callbackshoppingcart resp = response.body();
                                 if (resp != null && resp.status.equals("success") && resp.mycart != null) {
                                     adapter = new AdapterShoppingCart(ActivityShoppingCart.this, true, resp.mycart);
                                     recyclerView.setVisibility(View.VISIBLE);
                                     recyclerView.setAdapter(adapter);
                                     recyclerView.setNestedScrollingEnabled(false);
                                     // on item list clicked
                                     adapter.setOnItemClickListener(new AdapterShoppingCart.OnItemClickListener() {
                                         @Override
                                         public void onItemClick(View view, Cart model) {
                                             dialogCartAction(model);
                                         }
                                     });
                                     setTotalPrice();
                                     if (resp.message.size()>0) {
                                         dialogcartmessage(resp.message);
                                     }

                                     db.deleteActiveCart();
                                     for (int i = 0; i < resp.mycart.size(); i++) {
                                         db.saveCart(resp.mycart.get(i));
                                     }
                                 } else {
                                     // On an unusable reply the previous list and the local cart
                                     // stay as they were.
                                     Toast.makeText(ActivityShoppingCart.this, "خطا در بروزرسانی سبد خرید", Toast.LENGTH_SHORT).show();
                                 }
                             }

                             @Override
                             public void onFailure(Call<Callbackshoppingcart> call, Throwable t) {
                                 Log.e("onFailure", String.valueOf(t.getMessage()));
                                 // A call cancelled through callbackCall.cancel reports here with
                                 // isCanceled true, so only real errors show a toast.
                                 if (!call.isCanceled()) Toast.makeText(ActivityShoppingCart.this, "خطا در بروزرسانی سبد خرید از سمت سرور", Toast.LENGTH_SHORT).show();
                             }
                         }

            );

        } else {
            // Checkout and the partner block are hidden, and the list stays hidden as iniComponent
            // left it.
            alert.setText("سبد خرید خالی می باشد");
            checkout.setVisibility(View.GONE);
            hamkar.setVisibility(View.GONE);
         }
    }
    /**
     * Shows the server's messages in a one-column list inside a dialog as wide as the screen.
     */
    private void dialogcartmessage(List<String> messages) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cart_message);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        recyclerViewcart = (RecyclerView) dialog.findViewById(R.id.recyclerViewcart);
        recyclerViewcart.setLayoutManager(new GridLayoutManager(this, 1));
        adaptermessage = new AdapterMessage(this, new ArrayList<String>());
        recyclerViewcart.setAdapter(adaptermessage);
        recyclerViewcart.setNestedScrollingEnabled(false);
        recyclerViewcart.setVisibility(View.VISIBLE);
        adaptermessage.setItems(messages);
        dialog.show();
        // The copied layout params, set to full width and content height, are applied after show.
        dialog.getWindow().setAttributes(lp);
    }
    /**
     * display total price
     */
    private void setTotalPrice() {
        // Totals come from the rows the adapter holds, so they reflect the last server reply, not
        // unsaved dialog counts. Each row adds amount times its cash, cheque and list unit price;
        // for example, rows of 3 at 50,000 cash and 1 at 20,000 cash give a cash total of 170,000.
        List<Cart> data = adapter.getItem();
        Double naghd = 0.0;
        Double check = 0.0;
        Double all = 0.0;
        for (Cart d : data) {
            naghd = naghd + (d.amount * d.naghdi);
            check = check + (d.amount * d.checki);
            all = all + (d.amount * d.price);
         }
        // Locale.US with "%1$,.0f" groups thousands with commas and rounds away decimals, so
        // 1234567.6 prints as 1,234,568.
        String total_naghd = String.format(Locale.US, "%1$,.0f", naghd);
        String total_check = String.format(Locale.US, "%1$,.0f", check);
        String total_all = String.format(Locale.US, "%1$,.0f", all);
        String min = String.format(Locale.US, "%1$,.0f", info.min);
        price_total_naghd.setText(" "+total_naghd + " " + info.currency);
        price_total_check.setText(" "+total_check + " " + info.currency);
        price_total_price.setText(" "+total_all + " " + info.currency);
        // Checkout opens only when the cash total reaches info.min. With a minimum of 200,000 and
        // the 170,000 above, the button is hidden and the alert shows the kafekharid text with the
        // minimum.
        if (info.min > naghd) {
            // The text is split around a literal '*', and the formatted minimum plus currency is
            // placed between the two pieces; a text with nothing after a '*' has no second piece.
            String []pieces=info.kafekharid.split("\\*");
            checkout.setVisibility(View.GONE); //--- ادامه فرآیند خرید غیر فعال
            alert.setVisibility(View.VISIBLE);
            alert.setText(pieces[0] + min  + info.currency+  (pieces.length > 1 ? pieces[1] : ""));
        } else {
            checkout.setVisibility(View.VISIBLE);
            alert.setVisibility(View.GONE);
        }
    }

    // dialog cart action clicked
    private void dialogCartAction(Cart model) {
        // Lets the user change one row's amount or remove it. Changes reach the local store only
        // through save or remove, and both then call displayData so the server checks the cart
        // again.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cart_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
         ((TextView) dialog.findViewById(R.id.title)).setText("محصول " + model.product_name + "از سبد خرید حذف شود ؟");
        final TextView quantity=  dialog.findViewById(R.id.quantity);
        // The dialog counts on its own; the row's amount changes only on save.
        final int[] amount = {model.amount};
        // The one-element array lets the click listeners below change the count, since they can
        // capture only final locals.
        quantity.setText(""+amount[0]);

        ((ImageView) dialog.findViewById(R.id.img_decrease)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus stops at 1, not at model.min, so a count below the minimum is caught only
                // when saving.
                if (amount[0]>1) {
                    amount[0]=amount[0]-1;
                    quantity.setText(""+amount[0]);
                }
            }
        });
        ((ImageView) dialog.findViewById(R.id.img_increase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus stops at the lower of model.qty and model.target. For example, with qty 5
                // and target 3 the count tops out at 3, and further taps show the mizankharidtxt
                // message with the target.
                if (amount[0] < model.qty && amount[0] < model.target) {
                    amount[0] += 1;
                    quantity.setText("" + amount[0]);
                } else {
                    String []pieces=info.mizankharidtxt.split("\\*");
                    Toast.makeText(getApplicationContext(), pieces[0]+" "+ model.target+" " +(pieces.length > 1 ? pieces[1] : ""), Toast.LENGTH_LONG).show();
                }
            }
        });
        // save cart action
         ((Button) dialog.findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after this toast so the user can raise the count.
                if (amount[0] < model.min) {
                    Toast.makeText(getApplicationContext(), "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count is written into the row object and stored, and displayData then sends
                // the whole local cart so the server reprices it.
                model.amount = amount[0];
                db.saveCart(model);
                displayData();
                dialog.dismiss();
             }
        });
        // remove cart action
        ((Button) dialog.findViewById(R.id.bt_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this product's row is removed. iniComponent then hides the list and shows
                // the updating text until displayData's reply rebuilds it, or until the empty
                // message appears if nothing is left.
                db.deleteActiveCart(model.product_id);
                iniComponent();
                alert.setVisibility(View.VISIBLE);
                alert.setText("بروزرسانی سبد خرید ....");
                price_total_naghd.setText("");
                price_total_check.setText("");
                displayData();
                dialog.dismiss();
             }
        });
        // dismiss dialog cart action
        ((Button) dialog.findViewById(R.id.bt_dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
         dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks before emptying the whole local cart; Cancel just closes the dialog.
     */
    public void dialogDeleteConfirmation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.title_delete_confirm);
        alertDialogBuilder.setMessage(getString(R.string.content_delete_confirm));
        alertDialogBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                db.deleteActiveCart();
                // Calling onResume directly reruns the same reset and refresh, which now finds an
                // empty store and shows the empty-cart message.
                onResume();
                Snackbar.make(parent_view, R.string.delete_success, Snackbar.LENGTH_SHORT).show();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.CANCEL, null);
        alertDialogBuilder.show();
    }

}
