/*
 * The intent's data Uri does two jobs: it is the gateway's result and it carries the order's own
 * query parameters. onCreate asks ZarinPal to verify that Uri. Only a verified payment reaches
 * savePayment, which sends the amount, the reference id and the code, userid, phone and takhfif
 * parameters to the server. Every path ends in showResult, which stops the spinner and leaves the
 * outcome on screen with the close button.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbacksavepayment;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.model.Savepayment;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The payment return screen (farhang://payment?code&userid&takhfif&phone plus the gateway's own
 * parameters): verifies the payment; when paid, saves it on the server and clears the cart.
 */
public class ActivityPayment extends AppCompatActivity {

    private TextView message;
    private View progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitypayment);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("نتیجه پرداخت");
        message = (TextView) findViewById(R.id.message);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a data Uri there is nothing to verify, so a failed payment is reported at once.
        final Uri data = getIntent().getData();
        if (data == null) {
            showResult("پرداخت انجام نشد.");
            return;
        }
        // The verification result arrives in a callback, and the spinner keeps running until one
        // of the showResult calls.
        ZarinPal.getPurchase(this).verificationPayment(data, new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                if (isPaymentSuccess) {
                    // The amount comes from the PaymentRequest returned by verification; every
                    // other saved field comes from the Uri.
                    savePayment(data, refID, paymentRequest.getAmount());
                } else {
                    showResult("پرداخت انجام نشد.");
                }
            }
        });
    }

    private void savePayment(Uri data, final String refID, long amount) {
        // A query parameter that is missing becomes null in the Savepayment, because
        // getQueryParameter returns null when the key is absent.
        Savepayment savepayment = new Savepayment(amount, refID, data.getQueryParameter("userid"),
                data.getQueryParameter("code"), data.getQueryParameter("phone"), data.getQueryParameter("takhfif"));
        Call<Callbacksavepayment> callbackCall = RestAdapter.createAPI().savepayment(savepayment);
        callbackCall.enqueue(new Callback<Callbacksavepayment>() {
            @Override
            public void onResponse(Call<Callbacksavepayment> call, Response<Callbacksavepayment> response) {
                Callbacksavepayment resp = response.body();
                // Only a confirmed save clears the active cart. If the save fails, the cart is
                // kept and the message still carries refID, since the gateway has already reported
                // the payment as successful.
                if (resp != null && resp.status.equals("success")) {
                    // Online orders leave the cart in place until the payment is saved.
                    new DatabaseHandler(ActivityPayment.this).deleteActiveCart();
                    showResult("پرداخت با موفقیت انجام شد.\nکد پیگیری : " + refID);
                } else {
                    showResult("پرداخت انجام شد اما ثبت آن ناموفق بود. با فروشگاه تماس بگیرید.\nکد پیگیری : " + refID);
                }
            }

            @Override
            public void onFailure(Call<Callbacksavepayment> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A network failure during the save is reported the same way as a rejected save:
                // paid but not recorded, with the reference id.
                showResult("پرداخت انجام شد اما ثبت آن ناموفق بود. با فروشگاه تماس بگیرید.\nکد پیگیری : " + refID);
            }
        });
    }

    private void showResult(String text) {
        // This is the single exit for every outcome. It does not close the screen; only the close
        // button or the up arrow does.
        progressBar.setVisibility(View.GONE);
        message.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
