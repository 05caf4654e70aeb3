/*
 * Checks the one-time code sent to the user and completes sign-in. onCreate reads the user id
 * stored by LoginActivity and the phone number from the EXTRA_USER_PHONE extra. A user who is
 * already logged in goes straight to MainActivity. Otherwise a countdown starts and the verify
 * button sends the typed code with the user id. On a "Success" reply the returned full name,
 * mobile and user type are stored, and MainActivity opens in place of this screen. When the
 * countdown ends, a resend link appears that posts the user id and phone for a new code and starts
 * the countdown again. The single timer field is cancelled in onDestroy.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.API;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbackcode;
import ir.eldevel.farhang.connection.callbacks.Callbackrecode;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Otpcode;
import ir.eldevel.farhang.model.Recode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Otp extends AppCompatActivity  {

    private SharedPref sharedPref;
    public String  user_id,mobilephone;
    public EditText etCode;
    public Button btnVerify;
    public TextView recode,recodebtn;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        sharedPref = new SharedPref(this);
        user_id=sharedPref.getuserid();
        mobilephone=getIntent().getStringExtra("EXTRA_USER_PHONE");
        etCode = (EditText)findViewById(R.id.etotpcode);
        recode = (TextView)findViewById(R.id.tvrecode);
        btnVerify = (Button)findViewById(R.id.btnsendcode);
        recodebtn = (TextView)findViewById(R.id.recodebtn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until a verify tap; gotologin hides it again on every callback path.
        progressBar.setVisibility(View.GONE);

        if(sharedPref.isLoggedIn()){

            finish();
            startActivity(new Intent(Otp.this,MainActivity.class));
        }else{
            // Starting the countdown here means the resend link first appears 20 seconds after the
            // screen opens.
            initial_timer(recode,recodebtn);
            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Persian digits in the typed code become ASCII. The text is not trimmed.
                    gotologin(faToEn(etCode.getText().toString()),user_id);
                }
            });
        }
    }
    ProgressBar progressBar;
    /**
     * Uses the same digit mapping as Hamkarregister.faToEn: each Persian digit becomes its ASCII
     * digit, other characters are untouched, and the argument must not be null.
     */
    public  static String faToEn(String persianStr) {
        String gettemobile = persianStr.replace("۰", "0");
        gettemobile = gettemobile.replace("۱", "1");
        gettemobile = gettemobile.replace("۲", "2");
        gettemobile = gettemobile.replace("۳", "3");
        gettemobile = gettemobile.replace("۴", "4");
        gettemobile = gettemobile.replace("۵", "5");
        gettemobile = gettemobile.replace("۶", "6");
        gettemobile = gettemobile.replace("۷", "7");
        gettemobile = gettemobile.replace("۸", "8");
        gettemobile = gettemobile.replace("۹", "9");
        return gettemobile;
    }
    /**
     * Holds the latest countdown so that onDestroy can cancel it.
     */
    private CountDownTimer timer;
    /**
     * Shows a 20 s countdown (20000 ms, one tick per second) before the resend link appears.
     * Integer division truncates, so 19600 ms left shows as 19. The countdown stops at onDestroy.
     */
    private void initial_timer(final TextView recode,final  TextView recodebtn )
    {
        timer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                recode.setVisibility(View.VISIBLE);
                recodebtn.setVisibility(View.GONE);
                recode.setText(" درخواست مجدد کد تا " +millisUntilFinished / 1000 + " " +"ثانیه دیگر ");
            }

            public void onFinish() {
                recode.setVisibility(View.GONE);
                recodebtn.setVisibility(View.VISIBLE);

                // The click listener is attached only once the countdown ends, when the link
                // becomes visible.
                recodebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requests a new code, then starts a fresh countdown. The previous timer
                        // has already finished, so replacing the field leaves only one running.
                        givemecode(user_id);
                        initial_timer(recode,recodebtn);
                    }
                });
            }
        }.start();
    }
    private void gotologin(String code,String user_id){
        final Otpcode otpcode =new Otpcode();
        otpcode.code=code;
        otpcode.user_id=user_id;
        final API mApiService = RestAdapter.createAPI();
        Call<Callbackcode> callbackCall = mApiService.code(otpcode);
        callbackCall.enqueue(new Callback<Callbackcode>() {
            @Override
            public void onResponse(Call<Callbackcode> call, Response<Callbackcode> response) {
                Callbackcode resp = response.body();
                // The capitalised "Success" is compared case-sensitively.
                if (resp != null && resp.status.equals("Success")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // These are the values Hamkarregister later pre-fills into its name and mobile
                    // fields.
                    sharedPref.setloginfullname(resp.fullname);
                    sharedPref.setMobileNumber(resp.mobilephone);
                    // Uses the same mapping as LoginActivity: "1" becomes hamkar, "0" becomes
                    // normal, and other values leave the stored type as it was.
                    if (resp.user_type.equals("1")){
                        sharedPref.setutype("hamkar");
                    }
                    if (resp.user_type.equals("0")){
                        sharedPref.setutype("normal");
                    }
                    // Finishing before starting MainActivity keeps this screen off the back stack.
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));

                } else {
                    if (resp != null) {
                        Toast.makeText(getApplicationContext(),resp.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFailure(Call<Callbackcode> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), t.getMessage() != null ? t.getMessage() : getString(R.string.title_unable_connect), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
    private void givemecode(String user_id){
        final Recode recode =new Recode();
        recode.user_id=user_id;
        // mobilephone comes from the intent extra and is null if that extra was missing.
        recode.phone=mobilephone;
        final API mApiService = RestAdapter.createAPI();
        Call<Callbackrecode> callbackCall = mApiService.recode(recode);
        callbackCall.enqueue(new Callback<Callbackrecode>() {
            @Override
            public void onResponse(Call<Callbackrecode> call, Response<Callbackrecode> response) {
                Callbackrecode resp = response.body();
                if (resp != null && resp.status.equals("Success")) {
                    // A successful resend shows no message. Only a failure status shows the
                    // server's text.
                    progressBar.setVisibility(View.INVISIBLE);

                } else {
                    if (resp != null) {
                        Toast.makeText(getApplicationContext(),resp.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFailure(Call<Callbackrecode> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), t.getMessage() != null ? t.getMessage() : getString(R.string.title_unable_connect), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();


    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when onCreate took the logged-in branch and never started a countdown.
        if (timer != null) timer.cancel();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
