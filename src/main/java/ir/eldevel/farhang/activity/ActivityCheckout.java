/*
 * Runs the checkout screen: it reads the active cart from the local database, totals it three ways
 * (naghdi, checki and price, each multiplied by amount), and lays out the form according to the
 * user type stored in SharedPref, which userinfo refreshes from the server after onCreate. For
 * users not of type hamkar, the shipping fee comes from getpostfee through checkpost and an
 * optional discount comes from checkcode; both write the shared fields _post, _total_final_normal,
 * _total_takhfif and _code, which the order later carries. submitForm validates the form, saves
 * the buyer profile and asks for confirmation; delaySubmitOrderData then posts the order. A
 * successful order either hands off to ZarinPal online payment or clears the cart and shows a
 * success dialog, and every Retrofit reply updates the views directly.
 */
package ir.eldevel.farhang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.adapter.AdapterAddrs;
import ir.eldevel.farhang.adapter.AdapterShoppingCart;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackAddress;
import ir.eldevel.farhang.connection.callbacks.CallbackOrder;
import ir.eldevel.farhang.connection.callbacks.CallbackShip;
import ir.eldevel.farhang.connection.callbacks.CallbackUser;
import ir.eldevel.farhang.connection.callbacks.Callback_takhfif;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Address;
import ir.eldevel.farhang.model.BuyerProfile;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Checkout;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.ProductOrder;
import ir.eldevel.farhang.model.ProductOrderDetail;
import ir.eldevel.farhang.utils.CallbackDialog;
import ir.eldevel.farhang.utils.DialogUtils;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCheckout extends AppCompatActivity {
    /**
     * Discount amount from the last accepted code, 0.0 until then. checkpost subtracts it from the
     * server total, so a fee reply that arrives after a code still shows the discounted sum.
     */
    private Double _total_takhfif=0.0;
    private BuyerProfile buyerProfile;
    private DatabaseHandler db;
    private AdapterShoppingCart adapter;
    private View parent_view;
    private SharedPref sharedPref;
    /**
     * type and pay are sent with every order, and checkcode replaces type with the type the server
     * returns for an accepted code. userpayment and userpost start empty and are filled by
     * submitForm from the pardakht spinner and the mashhad flag.
     */
    private String type = "ارسال دلخواه فروشگاه نمونه برای همکاران", pay = "تسویه دلخواه فروشگاه نمونه برای همکاران", userpayment = "", userpost = "";
    private EditText buyer_name, phone, postalcode, city, address, comment;
    private Info info;
    private Spinner shipping, payment,pardakht;
    private TextInputLayout buyer_name_lyt, phone_lyt, postalcode_lyt, city_lyt, address_lyt;
    private MaterialRippleLayout lyt_add_cart;
    /**
     * setTotalPrice sets the naghdi and checki sums and the plain price sum. _total_final is sent
     * with the fee and discount requests. _total_final_normal is the payable price, and checkpost
     * and checkcode overwrite it with server figures.
     */
    private Double _total_final_naghdi = 0.0, _total_final_checki =0.0, _total_final_normal =0.0, _total_final =0.0;
    private RadioGroup radiogroup;
    private RadioButton r_mashhad , r_other;
    private LinearLayout  afterprice ,afternaghdi ,afterchecki , posttypeln ,  codetakhfifln , lnprice, lnnaghd , lncheck , lncode , lnb ;
    private Button newaddress;
    /**
     * takhfif blocks a second code once one is accepted. mashhad mirrors the radio choice and
     * turns off city validation. POSTGET becomes true only after a fee reply with status
     * "Success", and for non-hamkar users submitForm refuses to confirm without it.
     */
    private Boolean takhfif =false , mashhad=false  ,POSTGET  = false;
    private String TAG = "paran_";
    private TextView total_dis_code,
            total_post,
            total_order_price,
            total_order_naghdi,
            total_order_checki,
            total_order_price_after,
            total_order_naghdi_after,
            total_order_check_after;
    private Button btcode;
    private EditText    etcode;
    private RecyclerView recyclerView;
    private String registerphone = "";
    private TextView noaddress;
    private AdapterAddrs adapterAddrs;
    /**
     * Accepted discount code, empty until checkcode succeeds; it goes into the ProductOrder and
     * into the payment callback URL.
     */
    private String _code = "";
    /**
     * Shipping fee as text from the server, "0" until a fee reply arrives. setTotalPrice and
     * checkcode parse it with Double.valueOf, so it must stay a numeric string.
     */
    private String _post = "0";
    /**
     * Intent extra keys under which navigate stores the coordinates it is given.
     */
    private static final String ADDRESS_LAT = "key.address_lat";
    private static final String ADDRESS_LON = "key.address_lon";

    /**
     * Address request issued by requestaddress; each opening of the address dialog replaces it
     * with a new call.
     */
    private Call<CallbackAddress> callbackRegionCall;

    /**
     * Starts this screen from the given activity and passes the two coordinate strings as extras.
     */
    public static void navigate(Activity activity , String lat , String lon ) {
        Intent i = new Intent(activity, ActivityCheckout.class);
        i.putExtra(ADDRESS_LAT, lat);
        i.putExtra(ADDRESS_LON, lon);
        activity.startActivity(i);
    }

    /*
      Wraps the base context with ViewPump
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shown when userinfo fails. The try-again button only dismisses the dialog and does not
     * repeat the request; the close button finishes the whole activity.
     */
    public void dialogServerNotConnect() {

        new DialogUtils(this).buildDialogWarning(R.string.title_unable_connect, R.string.msg_unable_connect, R.string.TRY_AGAIN, R.string.CLOSE, R.drawable.error, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                finish();
            }
        }).show();
    }
    public void dialogBanuser(){
        // Shown when the server reports the account as inactive; the single button ends this
        // screen, logs out and opens LoginActivity.
        new DialogUtils(this).buildDialogInfo(getString(R.string.banuser),getString(R.string.msg_user_banned), getString(R.string.CLOSE), R.drawable.blockuser, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // finish only schedules the end of the activity, so the logout and the start of
                // LoginActivity below still run.
                finish();
                dialog.dismiss();
                sharedPref.logout();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP together with the EXIT extra goes to an existing LoginActivity in the
                // task instead of stacking on top of screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
            }
        }).show();
    }
    private void userinfo() {
        // Fetches the account by the stored user id. The reply decides in order: a null body or a
        // status other than "success" shows the connection dialog, active "0" shows the ban
        // dialog, type "1" stores hamkar, and anything else stores normal.
        final Call<CallbackUser> call = RestAdapter.createAPI().userinfo(sharedPref.getuserid());
        call.enqueue(new Callback<CallbackUser>() {
            @Override
            public void onResponse(Call<CallbackUser> call, retrofit2.Response<CallbackUser> response) {
                CallbackUser resp = response.body();
                // The stored type is read before the reply can change it, so the check after the
                // branches can tell whether the form was laid out for an outdated type.
                String utype = sharedPref.getuType();
                if (resp == null || !(resp.status.equals("success"))) {
                    dialogServerNotConnect();
                } else if (resp.active.equals("0")) {
                    dialogBanuser();
                } else if (resp.type.equals("1")) {
                    sharedPref.setutype("hamkar");
                }  else {
                    sharedPref.setutype("normal");
                }
                // The form was laid out for the stored type; a type changed on the server lays it out again.
                if (!utype.equals(sharedPref.getuType())) setTotalPrice();

            }

            @Override
            public void onFailure(Call<CallbackUser> call, Throwable t) {
                // String.valueOf guards against a null message when logging the failure.
                Log.e("onFailure", String.valueOf(t.getMessage()));
                dialogServerNotConnect();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: sharedPref and info must exist before iniComponent fills the spinners
        // from info, and userinfo is started last because its reply may call setTotalPrice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // Sets the layout direction of the current configuration from the fa locale, which is
        // right to left.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        // info supplies the currency text and the shipping, pardakht and payment lists;
        // buyerProfile may be null when no profile has been saved yet.
        info = sharedPref.getInfoData();
        buyerProfile = sharedPref.getBuyerProfile();
        registerphone = sharedPref.getMobileNumber();
        initToolbar();
        iniComponent();
        userinfo();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected treats as back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("صورت حساب شما ");
        Tools.systemBarLolipop(this);
    }

    private void iniComponent() {
        // parent_view is the content root used as the anchor for every validation Snackbar.
        parent_view = findViewById(android.R.id.content);
        newaddress = findViewById(R.id.newaddress);
        lyt_add_cart = (MaterialRippleLayout) findViewById(R.id.lyt_add_cart);
        btcode = findViewById(R.id.checktakhfif);
        etcode = findViewById(R.id.etcode);
        total_dis_code = findViewById(R.id.total_dis_code);
        total_post = findViewById(R.id.total_post);
        total_order_checki = findViewById(R.id.total_order_check);
        total_order_naghdi = findViewById(R.id.total_order_naghdi);
        total_order_price = findViewById(R.id.total_order_price);
        total_order_naghdi_after = findViewById(R.id.total_order_naghdi_after);
        total_order_check_after = findViewById(R.id.total_order_check_after);
        total_order_price_after = findViewById(R.id.total_order_price_after);


        posttypeln = findViewById(R.id.posttype);
        radiogroup = findViewById(R.id.radiogroup);
        r_mashhad = (RadioButton) findViewById(R.id.mashhad);
        r_other = (RadioButton) findViewById(R.id.other);
        // "other" is checked before the radio listener is attached further down, so this first
        // selection sends no fee request; setTotalPrice asks for the fee itself.
        r_other.setChecked(true);

        lnprice= findViewById(R.id.lnprice);
        lnnaghd = findViewById(R.id.lnnaghd);
        lncheck = findViewById(R.id.lncheck);
        lncode =  findViewById(R.id.lncode);
        lnb = findViewById(R.id.lnb);
        codetakhfifln =  findViewById(R.id.codetakhfifln);
        afterprice =  findViewById(R.id.afterprice);
        afternaghdi =  findViewById(R.id.afternaghdi);
        afterchecki =  findViewById(R.id.afterchecki);

        // Placeholder texts that stay until a discount reply or a fee reply replaces them.
        total_dis_code.setText("ندارد");
        total_post.setText("در حال محاسبه");

        buyer_name = findViewById(R.id.buyer_name);
        phone = findViewById(R.id.phone);
        postalcode = findViewById(R.id.postalcode);
        city = findViewById(R.id.city);
        address = findViewById(R.id.address);
        comment = findViewById(R.id.comment);

        shipping = findViewById(R.id.shipping);
        payment= findViewById(R.id.payment);
        pardakht= findViewById(R.id.pardakht);


        // Opens the saved-address picker; picking an entry fills only the address field.
        newaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogchoosadddress();

            }
        });
        // Each spinner gets a prompt at position 0 followed by the entries from info, so position
        // 0 always means nothing was picked. For example, two shipping entries sit at positions 1
        // and 2.
        List<String> shippingNameItem = new ArrayList<>();
        shippingNameItem.add(getString(R.string.choose_shipping));
        shippingNameItem.addAll(info.shipping);
        ArrayAdapter<Object> shippingAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, shippingNameItem.toArray());
        shippingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shipping.setAdapter(shippingAdapter);

        // The pardakht positions matter later: submitForm and the order reply treat position 1 as
        // online payment and position 2 as the second label.
        List<String> pardakhtNameItem = new ArrayList<>();
        pardakhtNameItem.add(getString(R.string.choose_pardakht));
        pardakhtNameItem.addAll(info.pardakht);
        ArrayAdapter<Object> pardakhtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pardakhtNameItem.toArray());
        pardakhtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pardakht.setAdapter(pardakhtAdapter);

        List<String> paymentNameItem = new ArrayList<>();
        paymentNameItem.add(getString(R.string.choose_payment));
        paymentNameItem.addAll(info.payment);
        ArrayAdapter<Object> paymentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentNameItem.toArray());
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payment.setAdapter(paymentAdapter);

        // on editText change listener
        buyer_name.addTextChangedListener(new CheckoutTextWatcher(buyer_name));
        phone.addTextChangedListener(new CheckoutTextWatcher(phone));
        postalcode.addTextChangedListener(new CheckoutTextWatcher(postalcode));
        city.addTextChangedListener(new CheckoutTextWatcher(city));
        address.addTextChangedListener(new CheckoutTextWatcher(address));
        comment.addTextChangedListener(new CheckoutTextWatcher(comment));

        // The layouts carry the error messages that the validate methods set and clear.
        buyer_name_lyt = (TextInputLayout) findViewById(R.id.buyer_name_lyt);
            phone_lyt = (TextInputLayout) findViewById(R.id.phone_lyt);
        postalcode_lyt = (TextInputLayout)findViewById(R.id.postalcode_lyt);
        city_lyt = (TextInputLayout) findViewById(R.id.city_lyt);
        address_lyt = (TextInputLayout) findViewById(R.id.address_lyt);


        // progress dialog
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until a reply path dismisses it:
        // dialogFailedRetry, dialogFailedRetry2, dialogSuccess or the online payment branch.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.title_please_wait);
        progressDialog.setMessage(getString(R.string.content_submit_checkout));

        lyt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Only one code is accepted per visit. After takhfif turns true, further taps only show a
        // toast and send no request.
        btcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takhfif==false){
                    checkcode(etcode.getText().toString());
                }else{
                    Toast.makeText(ActivityCheckout.this, "از هر کد فقط یکبار میتوان استفاده کرد", Toast.LENGTH_SHORT).show();
                }

            }
        });


        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each change of the radio choice requests a fresh fee for the new
                        // destination, hides the city field for mashhad, and updates the flag that
                        // later sets userpost and skips city validation.
                        if (checkedId == R.id.mashhad) {
                            checkpost("mashhad");
                            city_lyt.setVisibility(View.GONE);
                            mashhad = true;
                        }

                        if (checkedId == R.id.other) {

                            checkpost("other");
                            city_lyt.setVisibility(View.VISIBLE);
                            mashhad = false;
                        }
                    }



        });

    }

    /*
     * Requests the shipping fee for the given destination, based on the
     * weight of the cart items that are not sent for free
     */

    private void checkpost(String city) {
        // Rebuilds the adapter from the database cart and sums weight times amount over the items
        // whose freesend is 0. allFree starts at 1 and is multiplied by 0 for any such item, so it
        // stays 1 only when every item is free or the cart is empty. For example, a non-free item
        // of weight 0.5 with amount 2 plus a free item of weight 1.0 gives weight 1.0 and allFree
        // 0.
        double _weight = 0.0;
        int allFree = 1;

        List<Cart> items = db.getActiveCartList();
        // Replacing the adapter here means checkcode and submitOrderData later read the cart as it
        // was loaded at this fee request.
        adapter = new AdapterShoppingCart(this, false, items);
        for (Cart c : adapter.getItem()) {
            if(c.freesend==0){
                _weight   = (c.weight * c.amount) + _weight;
                allFree *=  0;

            }else{
                allFree *=  1;

            }
        }
        Log.e(TAG, "checkpost: " + _weight);

        // The weight goes as text and the total as intValue, which drops the fraction: 1250.75 is
        // sent as 1250.
        final Call<CallbackShip> callbackPost = RestAdapter.createAPI().getpostfee(city,allFree,String.valueOf(_weight),_total_final.intValue());

        callbackPost.enqueue(new Callback<CallbackShip>() {
            @Override
            public void onResponse(Call<CallbackShip> call, Response<CallbackShip> response) {
                if (response.isSuccessful()) {
                    Log.i(("tag_post"), "Is Successful");
                    CallbackShip ship = response.body();
                    // Only the status "Success", with a capital S, counts here. A fee of "0" shows
                    // the free-shipping text; any other fee is formatted with grouping commas, so
                    // "35000" shows as 35,000 followed by the currency.
                    if (ship.status.equals("Success")) {
                        if (ship.message.equals("0")){
                            total_post.setText("ارسال رایگان");
                        }else{
                            total_post.setText(String.format(Locale.US, "%1$,.0f", Double.valueOf(ship.message)) + " " + info.currency);
                        }

                        // The payable price is the server total minus any accepted discount: a
                        // total of 500000 with a discount of 50000 gives 450000.
                        _total_final_normal = Double.valueOf(ship.total) - _total_takhfif;
                        total_order_price_after.setText(" " + String.format(Locale.US, "%1$,.0f", _total_final_normal) + " " + info.currency);

                        // The fee is stored as received so setTotalPrice and checkcode can add it
                        // to their totals.
                        _post = ship.message;
                        POSTGET = true;
                    } else {
                        Toast.makeText(ActivityCheckout.this, "خطا در استعلام هزینه پست", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i("tag_Ask", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<CallbackShip> call, Throwable t) {
                Log.i("tag_Ask", String.valueOf(t));
            }
        });

    }
    private void checkcode(String code) {

        // Sends _total_final, the code, the user id and the product id of every item in the
        // adapter. The adapter must already be built; displayData builds it in onResume, before
        // the button can be tapped.
        List<Long> idpros = new ArrayList<Long>();

        for (Cart p: adapter.getItem()) {
            idpros.add(p.product_id);
        }

        final Call<Callback_takhfif> calltakhfif = RestAdapter.createAPI().takhfif(_total_final, code,sharedPref.getuserid(),idpros);
        calltakhfif.enqueue(new Callback<Callback_takhfif>() {
            @Override
            public void onResponse(Call<Callback_takhfif> call, Response<Callback_takhfif> response) {
                if (response.isSuccessful()) {
                    Log.i(("tag_takhfif"), "Is Successful");
                    Callback_takhfif calllback =  response.body();
                    // On "Success" the discount is shown, and the payable price becomes the server
                    // price plus the stored fee. For example, a price of 450000 with _post "35000"
                    // shows 485,000. The code and the server type are kept and further codes are
                    // blocked.
                    if(calllback.getStatus().equals("Success")) {
                        Toast.makeText(ActivityCheckout.this, calllback.getMessage(), Toast.LENGTH_SHORT).show();
                        total_dis_code.setText(" " + String.format(Locale.US, "%1$,.0f", Double.valueOf(calllback.getDiscount())) + " " + info.currency);
                        total_order_price_after.setText(" " + String.format(Locale.US, "%1$,.0f", ( Double.valueOf(calllback.getPrice())+Double.valueOf(_post)   )) + " " + info.currency);
                        _total_takhfif = Double.parseDouble(calllback.getDiscount());
                        // A fee reply that arrives after this recomputes the payable price from
                        // ship.total minus _total_takhfif, replacing this sum.
                        _total_final_normal =Double.parseDouble(calllback.getPrice())+Double.valueOf(_post);
                        _code = code;
                        type = calllback.getType();
                        takhfif=true;
                    }else{
                        Toast.makeText(ActivityCheckout.this, calllback.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.i("tag_Ask", "Not Successful");
                }
            }

            @Override
            public void onFailure(Call<Callback_takhfif> call, Throwable t) {
                Log.i("tag_Ask", String.valueOf(t));
            }

        });

    }

    private void dialogchoosadddress() {
        // Builds a full-width, untitled dialog whose list and empty-state text stay hidden until
        // requestaddress answers.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_address);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;




        recyclerView= (RecyclerView)dialog.findViewById(R.id.recyclerView);
        noaddress= dialog.findViewById(R.id.noaddress);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapterAddrs = new AdapterAddrs(this, new ArrayList<Address>());
        adapterAddrs.setOnItemClickListener(new AdapterAddrs.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Address obj) {
                // Picking an address overwrites only the address text; the city and postal code
                // fields are left as they are.
                address.setText(obj.address);
                dialog.dismiss();
            }
        });

        recyclerView.setAdapter(adapterAddrs);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setVisibility(View.GONE);
        noaddress.setVisibility(View.GONE);
        requestaddress();

        dialog.show();
        // The width and height copied into lp above are applied to the window here, after show.
        dialog.getWindow().setAttributes(lp);
    }


    private void requestaddress(){
        // Fetched on every opening of the dialog. A success fills and shows the list; a null body
        // or any other status shows the empty-state text; a network failure is only logged and
        // leaves both views hidden.
        callbackRegionCall = RestAdapter.createAPI().getaddress(sharedPref.getuserid().toString());
        callbackRegionCall.enqueue(new Callback<CallbackAddress>() {
            @Override
            public void onResponse(Call<CallbackAddress> call, retrofit2.Response<CallbackAddress> response) {
                CallbackAddress resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noaddress.setVisibility(View.GONE);
                    adapterAddrs.setItems(resp.addresses);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noaddress.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(Call<CallbackAddress> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves the same as the system back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so cart changes made elsewhere show up. It also
        // refills the form fields, replacing anything typed before leaving.
        super.onResume();
        displayData();
    }

    private void displayData() {
        // The adapter built here is what setTotalPrice, checkcode and submitOrderData read until
        // checkpost replaces it.
        List<Cart> items = db.getActiveCartList();
        adapter = new AdapterShoppingCart(this, false, items);
        setTotalPrice();

        // set data

        if (buyerProfile != null) {
            // With a saved profile, the phone field still takes the registered mobile number
            // instead of the profile phone; without one, only the name and phone are filled.
            buyer_name.setText(buyerProfile.name);
            phone.setText(registerphone);
            postalcode.setText(buyerProfile.postalcode);
            city.setText(buyerProfile.city);
            address.setText(buyerProfile.address);
        } else {
            buyer_name.setText(sharedPref.getloginfullname());
            phone.setText(sharedPref.getMobileNumber());
        }

    }

    private void setTotalPrice() {

        // Sums amount times naghdi, checki and price over the cart. The fee is added only to the
        // displayed price, not to _total_final_normal. For example, one line with amount 3 and
        // price 10000 and _post "5000" shows 35,000.
        List<Cart> items = adapter.getItem();
        Double _total_naghdi = 0.0;
        Double _total_cheki = 0.0;
        Double _total_price = 0.0;
        for (Cart c : items) {
            _total_naghdi = _total_naghdi + (c.amount * c.naghdi);
            _total_cheki = _total_cheki + (c.amount * c.checki);
            _total_price = _total_price + (c.amount * c.price);
        }

        // The "%1$,.0f" pattern with Locale.US gives grouping commas and no decimals, rounding
        // 1234567.6 to 1,234,568.
        String order_naghdi = String.format(Locale.US, "%1$,.0f", _total_naghdi);
        String order_cheki = String.format(Locale.US, "%1$,.0f", _total_cheki);
        String order_price = String.format(Locale.US, "%1$,.0f", _total_price+ Double.valueOf(_post));

        total_order_naghdi.setText(" " + order_naghdi + " " + info.currency);
        total_order_checki.setText(" " + order_cheki + " " + info.currency);
        total_order_price.setText(" " + order_price + " " + info.currency);

        total_order_naghdi_after.setText(" " + order_naghdi + " " + info.currency);
        total_order_check_after.setText(" " + order_cheki + " " + info.currency);
        total_order_price_after.setText(" " + order_price + " " + info.currency);
        _total_final_naghdi = _total_naghdi;
        _total_final_checki = _total_cheki;
        // Resetting these fields drops any earlier discounted price until the fee reply subtracts
        // _total_takhfif again; the "after" labels also show the undiscounted sum until then.
        _total_final_normal = _total_price;
        _total_final = _total_price;

        // hamkar users see only the naghdi total. Payment, shipping radio and discount code are
        // hidden, the fee text says it will be set later, and no fee request is made.
        if(sharedPref.getuType().equals("hamkar")){
            pardakht.setVisibility(View.GONE);
            posttypeln.setVisibility(View.GONE);
            payment.setVisibility(View.GONE);
            shipping.setVisibility(View.GONE);
            afterchecki.setVisibility(View.GONE);
            afternaghdi.setVisibility(View.GONE);

            lnnaghd.setVisibility(View.VISIBLE);
            lncheck.setVisibility(View.GONE);
            lnprice.setVisibility(View.GONE);
            afterprice.setVisibility(View.GONE);
            lncode.setVisibility(View.GONE);
            lnb.setVisibility(View.GONE);
            codetakhfifln.setVisibility(View.GONE);
            total_post.setText("بعد از فاکتور مشخص می شود");

        }else{
            // All other types see the pardakht spinner, the shipping radio and the discount row. A
            // fee is requested for the current radio choice, and the city field and flag follow
            // it.
            pardakht.setVisibility(View.VISIBLE);
            posttypeln.setVisibility(View.VISIBLE);
            payment.setVisibility(View.GONE);
            shipping.setVisibility(View.GONE);
            afterchecki.setVisibility(View.GONE);
            afternaghdi.setVisibility(View.GONE);

            lnnaghd.setVisibility(View.GONE);
            lncheck.setVisibility(View.GONE);
            lnprice.setVisibility(View.VISIBLE);
            afterprice.setVisibility(View.VISIBLE);
            lncode.setVisibility(View.VISIBLE);
            lnb.setVisibility(View.VISIBLE);
            codetakhfifln.setVisibility(View.VISIBLE);
            checkpost(r_mashhad.isChecked() ? "mashhad" : "other");
            city_lyt.setVisibility(r_mashhad.isChecked() ? View.GONE : View.VISIBLE) ;
            postalcode_lyt.setVisibility(View.VISIBLE);
            mashhad=r_mashhad.isChecked();

        }


    }

    /**
     * Validating form
     */
    private void submitForm() {

        // Checks run in this order and the first failure shows its Snackbar and stops. An empty
        // cart gives a naghdi total of 0 and is rejected before any field is checked.
        if (_total_final_naghdi == 0){
            Snackbar.make(parent_view, R.string.invalid_price, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!validateName()) {
            Snackbar.make(parent_view, R.string.invalid_name, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (!validatePhone()) {
            Snackbar.make(parent_view, R.string.invalid_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!validateAddress()) {
            Snackbar.make(parent_view, R.string.invalid_address, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The city is required only when the destination is not mashhad.
        if (!mashhad) {
            if (!validateCity()) {
                Snackbar.make(parent_view, R.string.invalid_city, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }

        // The pardakht choice is required only for the normal type, since hamkar users never see
        // that spinner.
        if (sharedPref.getuType().equals("normal")) {
            if (!validatePardakht()) {
                Snackbar.make(parent_view, R.string.invalid_pardakht, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }

        // The profile is saved before confirmation, so it is kept even if the order is later
        // declined or fails.
        buyerProfile= new BuyerProfile();
        buyerProfile.name = buyer_name.getText().toString();
        buyerProfile.phone = phone.getText().toString();
        buyerProfile.address = address.getText().toString();
        buyerProfile.postalcode = postalcode.getText().toString();
        buyerProfile.city = city.getText().toString();
        sharedPref.setBuyerProfile(buyerProfile);

        hideKeyboard();
        if (mashhad) {
            userpost = "ارسال درون شهر مشهد";
        } else {
            userpost = "ارسال برای شهر های دیگر";
        }
        // Positions 1 and 2 map to fixed labels. At position 0, which is the hamkar case,
        // userpayment keeps its previous value, empty at first.
        if (pardakht.getSelectedItemPosition() == 1) {
            userpayment = "پرداخت آنلاین";

        } else if (pardakht.getSelectedItemPosition() == 2) {
            userpayment = "پرداخت درب منزل";
        }

        if(sharedPref.getuType().equals("hamkar")){
        dialogConfirmCheckout();
        }else {
            // Non-hamkar users can confirm only after a fee reply has set POSTGET.
            if (POSTGET) {
                dialogConfirmCheckout();
            } else {
                Toast.makeText(this, "هزینه ارسال محاسبه نشده است . مجدد تلاش کنید", Toast.LENGTH_SHORT).show();
            }
        }

    }




    public void pay(Long price , String code ,String userid ,String mobileNumber) {
        // Builds a payment request for the amount the order reply returned. The callback URL
        // carries the order code, user id, discount code and phone as query parameters. The result
        // callback finishes this screen and starts the intent it is given.
        final ZarinPal purchase = ZarinPal.getPurchase(getApplicationContext());
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID("YOUR_ZARINPAL_MERCHANT_ID");
        payment.setAmount(price);
        payment.setDescription("خرید از فروشگاه نمونه");
        payment.setCallbackURL("farhang://payment?code="+code+"&userid="+userid+"&takhfif="+_code+"&phone="+mobileNumber);
        payment.setMobile("");
        payment.setEmail("");
        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                finish();
                startActivity(intent);
            }
        });
    }
    /**
     * Kept so onFailure can tell a cancelled call from a real failure.
     */
    private Call<CallbackOrder> callbackCall = null;
    ProgressDialog progressDialog = null;
    private String em;
    private void submitOrderData() {

        // Builds the order from the saved profile, the shared totals, the fee, the code and the
        // status "wait", plus one detail per adapter item. buyerProfile must have been set by
        // submitForm first.
        Checkout checkout = new Checkout();
        checkout.product_order = new ProductOrder( buyerProfile.city, buyerProfile.postalcode, sharedPref.getuType(), userpost, userpayment, _post, _total_final_normal, _code, _total_final_naghdi, _total_final_checki, buyerProfile.name, buyerProfile.address, buyerProfile.phone, comment.getText().toString().trim(),type,pay, sharedPref.getuserid(),null,null,"wait");
        checkout.product_order_detail = new ArrayList();
        for (Cart c : adapter.getItem()) {
            ProductOrderDetail od = new ProductOrderDetail(c.color, c.price, c.product_id, c.product_name, c.amount,c.mypackage,c.naghdi,c.naghdikol,c.checki,c.checkikol, c.unit, c.unitkol  );
            checkout.product_order_detail.add(od);
        }

        callbackCall = RestAdapter.createAPI().submitProductOrder(checkout);
        callbackCall.enqueue(new Callback<CallbackOrder>() {
            @Override
            public void onResponse(Call<CallbackOrder> call, Response<CallbackOrder> response) {
                CallbackOrder resp = response.body();
                if (resp == null) {
                    dialogFailedRetry();
                } else {
                    // On "success", pardakht position 1 dismisses the progress dialog and starts
                    // online payment with resp.price. Any other choice deletes the active cart and
                    // shows the order code. A null body or any other status offers a retry.
                    if (resp.status.equals("success")) {
                        if (pardakht.getSelectedItemPosition() == 1) {
                            progressDialog.dismiss();
                            pay(resp.price, resp.data.code, sharedPref.getuserid(), sharedPref.getMobileNumber());

                        }  else {
                            db.deleteActiveCart();
                            dialogSuccess(resp.data.code);
                        }
                    }else{

                        dialogFailedRetry();
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackOrder> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A cancelled call shows no retry dialog.
                if (!call.isCanceled()) dialogFailedRetry();
            }
        });
    }
    private void submitOrderDataNo() {
        dialogFailedRetry2();
    }

    private void delaySubmitOrderData() {
        // Shows the progress dialog, then submits after 1000 ms through a Handler bound to the
        // calling thread's looper, which is the main thread here.
        progressDialog.show();
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        submitOrderData();
                    }
                }, 1000);
    }

    public void dialogConfirmCheckout() {
        // A yes answer submits the order; a no answer only closes the dialog and leaves the form
        // as it is.
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("تایید نهایی سفارش")
                .setMessage("سفارش خود را تایید می کنید؟")
                .setPositiveButton("بله، سفارش تایید شود", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delaySubmitOrderData();
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_input_add)
                .show();
    }

    public void dialogFailedRetry() {
        // Retrying goes through delaySubmitOrderData again, which rebuilds the order from the
        // current fields and totals.
        progressDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.failed);
        alertDialogBuilder.setMessage(getString(R.string.failed_checkout));
        alertDialogBuilder.setPositiveButton(R.string.TRY_AGAIN,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delaySubmitOrderData();
                    }
                });
        alertDialogBuilder.show();
    }
    public void dialogFailedRetry2() {
        // Same failure title as above, but with the text in em and no retry button.
        progressDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.failed);
        alertDialogBuilder.setMessage(em);
        alertDialogBuilder.show();
    }


    public void dialogSuccess(String oid) {
        // The order id is formatted into the success message. OK closes this screen and opens the
        // order history.
        progressDialog.dismiss();
        new DialogUtils(this).buildDialogInfo(getString(R.string.success_checkout), String.format(getString(R.string.msg_success_checkout), oid), getString(R.string.OK), R.drawable.logofarhang, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), ActivityOrderHistory.class));
            }

            @Override
            public void onNegativeClick(Dialog dialog) {

            }
        }).show();
    }

    private boolean validateName() {
        // Text that is empty after trim sets the layout error, moves focus to the field and fails;
        // otherwise the error display is turned off.
        if (buyer_name.getText().toString().trim().isEmpty()) {
            buyer_name_lyt.setError(getString(R.string.invalid_name));
            requestFocus(buyer_name);
            return false;
        } else {
            buyer_name_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePhone() {
        if (phone.getText().toString().trim().isEmpty()) {
            phone_lyt.setError(getString(R.string.invalid_phone));
            requestFocus(phone);
            return false;
        } else {
            phone_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePostalcode() {
        if (postalcode.getText().toString().trim().isEmpty()) {
            postalcode_lyt.setError(getString(R.string.invalid_postalcode));
            requestFocus(postalcode);
            return false;
        } else {
            postalcode_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateCity() {
        if (city.getText().toString().trim().isEmpty()) {
            city_lyt.setError(getString(R.string.invalid_city));
            requestFocus(city);
            return false;
        } else {
            city_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateAddress() {
        if (address.getText().toString().trim().isEmpty()) {
            address_lyt.setError(getString(R.string.invalid_address));
            requestFocus(address);
            return false;
        } else {
            address_lyt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateShipping() {
        // Position 0 is the prompt entry added in iniComponent, so it counts as no choice.
        if (shipping.getSelectedItemPosition() == 0) return false;
        return true;
    }

    private boolean validatePayment() {
        if (payment.getSelectedItemPosition() == 0) return false;
        return true;
    }

    private boolean validatePardakht() {
        if (pardakht.getSelectedItemPosition() == 0) return false;
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs the matching validator after every edit, so an error message clears as soon as the
     * field gets text. It dispatches on the id of the view it was created with.
     */
    private class CheckoutTextWatcher implements TextWatcher {

        private View view;

        private CheckoutTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.buyer_name:
                    validateName();
                    break;
                case R.id.phone:
                    validatePhone();
                    break;
                case R.id.address:
                    validateAddress();
                    break;
            }
        }
    }

}
