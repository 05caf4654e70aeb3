/*
 * Sets up the whole app. onCreate records the instance for getInstance and installs a default
 * ViewPump, which must exist before any screen's attachBaseContext wraps its context.
 * sendRegistrationToServer posts the given token together with the stored mobile number and only
 * logs the outcome; nothing is retried or stored.
 */
package ir.eldevel.farhang.activity;

import android.app.Application;
import android.util.Log;

import io.github.inflationx.viewpump.ViewPump;

import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbackregid;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Regid;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Application: sets up ViewPump (used by every screen's attachBaseContext) and sends the push
 * token to the server.
 */
public class ThisApplication extends Application {

    private static ThisApplication mInstance;

    public static ThisApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        ViewPump.init(ViewPump.builder().build());
    }

    public void sendRegistrationToServer(String token) {
        Regid regid = new Regid();
        regid.token = token;
        // The phone number is read at send time, so it is whatever SharedPref holds at that
        // moment.
        regid.phone = new SharedPref(this).getMobileNumber();
        Call<Callbackregid> callbackCall = RestAdapter.createAPI().regid(regid);
        callbackCall.enqueue(new Callback<Callbackregid>() {
            @Override
            public void onResponse(Call<Callbackregid> call, Response<Callbackregid> response) {
                Callbackregid resp = response.body();
                // A reply with no body, as on a non-2xx status, logs "null" instead of throwing.
                Log.d("ThisApplication", "regid: " + (resp != null ? resp.status : "null"));
            }

            @Override
            public void onFailure(Call<Callbackregid> call, Throwable t) {
                Log.e("onFailure", "regid: " + t.getMessage());
            }
        });
    }
}
