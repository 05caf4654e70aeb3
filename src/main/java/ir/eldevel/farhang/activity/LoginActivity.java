/*
 * Signs a user in by mobile number in two server steps before handing off to code entry. A user
 * who is already logged in goes straight to MainActivity. Otherwise the login button, after a
 * short pause, sends the trimmed phone number. On a "Success" reply it stores the returned user id
 * and user type, then asks for that user's info. An inactive account gets a ban dialog, an active
 * one opens Otp with the phone number as an extra, and a failed or unreadable info reply shows a
 * connection dialog. The register button replaces this screen with RegisterActivity.
 */
package ir.eldevel.farhang.activity;

import android.app.Dialog;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.API;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackLogin;
import ir.eldevel.farhang.connection.callbacks.CallbackUser;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Loginuser;
import ir.eldevel.farhang.utils.CallbackDialog;
import ir.eldevel.farhang.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private SharedPref sharedPref;

    EditText phone;
    Button login,register;
    ProgressBar progressBar;
    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only marks the activity to close, so onCreate returns here and sets up nothing.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        phone       = (EditText) findViewById(R.id.etlogmobile);
        login       = (Button) findViewById(R.id.btnlogin);
        register    = (Button) findViewById(R.id.btnregister);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        sharedPref = new SharedPref(this);
        // No listeners are attached in this branch, since the screen closes and MainActivity
        // opens.
        if(sharedPref.isLoggedIn()){

            finish();
            startActivity(new Intent(LoginActivity.this,MainActivity.class));
        }else{
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing first keeps this screen off the back stack, so pressing back from
                    // registration does not return here.
                    finish();
                    Intent mIntent = new Intent(getApplicationContext(), RegisterActivity.class);
                    startActivity(mIntent);
                }
            });
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delayforux();
                }
            });
        }

    }
    /**
     * Shows the progress bar, then waits 800 ms on the current thread's looper before sending the
     * request. A tap while the bar shows does nothing.
     */
    private void delayforux(){
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);
        // Short pause before sending the login request
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The Handler was created on the main thread inside onClick, so loginuser runs
                // there and may touch views.
                loginuser();
            } }, 800);
    }
    private void loginuser(){
        final String mobile = phone.getText().toString().trim();
        final Loginuser loginuser =new Loginuser();
        loginuser.phone=mobile;
        // An empty number never reaches the server. The bar is hidden so that delayforux accepts
        // the next tap again.
        if(TextUtils.isEmpty(mobile)){
            phone.setError("شماره موبایل خود را وارد کنید");
            phone.requestFocus();
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            requestotp(loginuser);
        }
    }
    private void requestotp(Loginuser loginuser){
        final API mApiService = RestAdapter.createAPI();
        Call<CallbackLogin> callbackLoginCall = mApiService.login(loginuser);
        callbackLoginCall.enqueue(new Callback<CallbackLogin>() {
            @Override
            public void onResponse(Call<CallbackLogin> call, Response<CallbackLogin> response) {
                final CallbackLogin resp = response.body();
                // The bar is hidden on every path of both callbacks, which re-opens the tap guard
                // in delayforux.
                if (resp != null && resp.status.equals("Success")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    sharedPref.setuserid(resp.user_id);
                    // Type "1" is stored as hamkar and "0" as normal. Any other value leaves the
                    // stored type unchanged.
                    if (resp.user_type.equals("1")){
                      sharedPref.setutype("hamkar");
                    }
                    if (resp.user_type.equals("0")){
                        sharedPref.setutype("normal");
                    }
                    // The login reply's message is passed on and shown only when the info check
                    // lets the user through to Otp.
                    userinfo(resp.user_id,loginuser,resp.message);
                } else {
                    // A null body shows no toast but still hides the bar.
                    if (resp != null) {
                        Toast.makeText(getApplicationContext(),resp.message, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFailure(Call<CallbackLogin> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), t.getMessage() != null ? t.getMessage() : getString(R.string.title_unable_connect), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
    private void userinfo(String userid,Loginuser user,String message){
        final API mApiService = RestAdapter.createAPI();
        Call<CallbackUser> callbackUser = mApiService.userinfo(userid);
        callbackUser.enqueue(new Callback<CallbackUser>() {
            @Override
            public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                final CallbackUser resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // Only the exact string "0" means inactive. Any other value counts as active.
                    if (resp.active.equals("0")){
                        dialogBanuser();
                    }else{
                        // Otp reads EXTRA_USER_PHONE to resend the code. This activity is not
                        // finished, so it stays under Otp on the back stack.
                        Intent intent = new Intent(getApplicationContext(), Otp.class);
                        intent.putExtra("EXTRA_USER_PHONE", user.phone);
                        Toast.makeText(LoginActivity.this, message,
                                Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    }
                } else {
                    // A null body, or any status other than lowercase "success", is treated the
                    // same as a lost connection.
                    dialogServerNotConnect();
                }
            }
            @Override
            public void onFailure(Call<CallbackUser> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                dialogServerNotConnect();
            }
        });
    }
    public void dialogBanuser() {
        DialogUtils dialogUtils = new DialogUtils(LoginActivity.this);
        Dialog dialog = dialogUtils.buildDialogInfo(
                getString(R.string.banuser),
                getString(R.string.msg_user_banned),
                getString(R.string.CLOSE),
                R.drawable.blockuser,
                new CallbackDialog() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // The screen closes and the dialog is dismissed. sharedPref.logout then
                        // runs after requestotp has already stored this user's id and type.
                        finish();
                        dialog.dismiss();
                        sharedPref.logout();
                    }
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                    }
                });
        dialog.show();
    }
    public void dialogServerNotConnect() {
        DialogUtils dialogUtils = new DialogUtils(LoginActivity.this);
        Dialog dialog = dialogUtils.buildDialogWarning(
                R.string.title_unable_connect,
                R.string.msg_unable_connect,
                R.string.TRY_AGAIN,
                R.string.CLOSE,
                R.drawable.error,
                new CallbackDialog() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // Only dismisses the dialog. The user retries by tapping login again,
                        // which works because requestotp hid the bar.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        // Closes the whole screen rather than just the dialog.
                        finish();
                    }
                });
        dialog.show();
    }
}
