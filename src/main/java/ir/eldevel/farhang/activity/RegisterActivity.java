/*
 * Collects a full name and mobile number, validates them locally, sends them to the server to
 * request a one-time code, and then opens the Otp screen. A tap on register goes to delayforux,
 * which after 800 ms calls registerUser; registerUser validates the form and hands a valid one to
 * requestotp for the network call. The progress bar serves as the busy flag shared by these three
 * methods. faToEn turns Persian digits into ASCII ones, so validation and the request both see
 * plain numbers.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbackregister;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Register;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    private SharedPref sharedPref;
    TextView tvprivacy;
    TextView qavanin;
    EditText fullname;
    EditText phone;
    Button loginbefor;
    Button register;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        sharedPref=new SharedPref(this);
        tvprivacy=findViewById(R.id.privacy);
        qavanin=findViewById(R.id.faq);
        fullname=findViewById(R.id.etfullname);
        phone=findViewById(R.id. etmobile);
        loginbefor=findViewById(R.id.tvloginbefor);
        register=findViewById(R.id.btnregister);
        progressBar = findViewById(R.id.progressBar);
        // This check runs after the views are bound but before any listener is set, and the early
        // return skips the wiring. Calling finish() before startActivity still starts
        // MainActivity, because finishing only takes effect after onCreate returns.
        if (sharedPref.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            finish();
            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            return;
        }


        qavanin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), ActivityFaq.class);

                startActivity(intent);
            }
        });
        tvprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), ActivityPrivacy.class);

                startActivity(intent);
            }
        });

        // This link finishes the screen after opening LoginActivity, so back does not return to
        // registration. The FAQ and privacy links leave this screen on the stack.
        loginbefor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                startActivity(intent);
                finish();

            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delayforux();


            }
        });

    }

    /**
     * Shows the progress bar, then runs registerUser 800 ms later on this thread's looper. Every
     * branch in registerUser that stops before the network call hides the bar again, as does every
     * reply; a tap while the bar shows does nothing.
     */
    private void delayforux(){
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                registerUser();
            }
        }, 800);


    }

    private void registerUser() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String fullnameStr =fullname .getText().toString().trim();
        String phoneStr = phone.getText().toString().trim();


        // Check for empty data in the form
        if (TextUtils.isEmpty(fullnameStr)) {
            fullname.setError("نام و نام خانوادگی را وارد نمایید");
            fullname.requestFocus();
            progressBar.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(phoneStr)) {
            phone.setError("موبایل خود را وارد نمایید");
            progressBar.setVisibility(View.INVISIBLE);
            phone.requestFocus();
        } else {
            // The pattern is tested after faToEn because \d in Java regex matches only ASCII
            // digits by default. matches needs the whole string to fit: an optional +98 or 0, then
            // 9 and nine more digits. For example, 09121234567, +989121234567 and 9121234567 pass,
            // while 0912123456 (one digit short) fails.
            if (!faToEn(phoneStr).matches("(\\+98|0)?9\\d{9}")) {
                // not valid
                Toast.makeText(RegisterActivity.this, "شماره موبایل نامعتبر هست", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            } else  {
                // valid
                Register register = new Register();
                register.fullname = fullnameStr;
                // The converted number is sent with its prefix as typed, so the server can receive
                // any of the three accepted forms.
                register.phone = faToEn(phoneStr);
                requestotp(register);
            }

        }

    }



    private void requestotp(final Register register) {

        Call<Callbackregister> registerCall = RestAdapter.createAPI().register(register);
        registerCall.enqueue(new Callback<Callbackregister>() {
            @Override
            public void onResponse(Call<Callbackregister> call, Response<Callbackregister> response) {
                Callbackregister resp = response.body();
                // Success needs a parsed body whose status is exactly "Success", and the
                // comparison is case-sensitive. An error status leaves response.body() null in
                // Retrofit, so it takes the else branch with no toast.
                if (resp != null && resp.status.equals("Success")) {
                    progressBar.setVisibility(View.INVISIBLE);

                    // The server's user id and the account type "normal" are saved before Otp
                    // opens, and the phone goes along as an intent extra. This activity is not
                    // finished, so back from Otp returns here.
                    sharedPref.setuserid(resp.user_id);
                    sharedPref.setutype("normal");

                    Intent intent = new Intent(getApplicationContext(), Otp.class);
                    intent.putExtra("EXTRA_USER_PHONE",register.phone);
                    Toast.makeText(RegisterActivity.this,resp.message, Toast.LENGTH_LONG).show();
                    startActivity(intent);

                } else {
                    if (resp != null) {
                        Toast.makeText(getApplicationContext(), resp.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Callbackregister> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // The toast shows the exception message when there is one, otherwise the
                // title_unable_connect string.
                Toast.makeText(getApplicationContext(), t.getMessage() != null ? t.getMessage() : getString(R.string.title_unable_connect), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);

            }
        });

    }
    /**
     * Replaces each of the ten Persian digits with its ASCII digit and leaves every other
     * character unchanged, so "۰۹۱۲" becomes "0912".
     */
    public static String faToEn(String ar_str) {
        String fa_str = ar_str;

        fa_str=fa_str.replace('۰', '0');
        fa_str=fa_str.replace('۱', '1');
        fa_str=fa_str.replace('۲', '2');
        fa_str=fa_str.replace('۳', '3');
        fa_str=fa_str.replace('۴', '4');
        fa_str=fa_str.replace('۵', '5');
        fa_str=fa_str.replace('۶', '6');
        fa_str=fa_str.replace('۷', '7');
        fa_str=fa_str.replace('۸', '8');
        fa_str=fa_str.replace('۹', '9');

        return fa_str;
    }

}
