/*
 * Runs the launch sequence and ends in LoginActivity. It records any notification payload from the
 * launching intent, registers for push messaging, and may show the notified item's message. It
 * then checks connectivity and fetches app info from the server. onCreate ends either in
 * requestnotif, whose outcome leads to startProcess, or in startProcess directly. startProcess
 * calls requestInfo only when a connection exists, and requestInfo hands the stored Info to
 * checkAppVersion, which shows the update dialog or opens login after a delay. On network or
 * server failure, a dialog offers a retry that reruns startProcess after 2 s or a close that
 * finishes the activity.
 */
package ir.eldevel.farhang.activity;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackInfo;
import ir.eldevel.farhang.connection.callbacks.CallbackNotif;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.utils.CallbackDialog;
import ir.eldevel.farhang.utils.DialogUtils;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private DatabaseHandler db;
    private SharedPref sharedPref;
    TextView version;
    TextView vpn;
    String updatemessage="";
    String TAG="spalsh";
    private Call<CallbackNotif> callBack_generalCall;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Locale newLocale = new Locale("fa");
        conf.setLayoutDirection(newLocale);
        sharedPref = new SharedPref(this);
        db = new DatabaseHandler(this);

        // clearInfoData runs before requestInfo can call setInfoData on this launch.
        sharedPref.clearInfoData();
        version = findViewById(R.id.version);
        vpn=findViewById(R.id.vpn);
       version.setText("ورژن : "+new Tools().getVersionNamePlain(this));
// When either itemid or itemtype is present, the notif flags and the item are stored for
// requestnotif; when both are null, both flags are cleared. With no extras at all, only the notif
// flag is reset and the new-notification flag keeps its value.
if (getIntent().getExtras()!=null) {
    String itemid = (String) getIntent().getExtras().get("itemid");
    String itemtype = (String) getIntent().getExtras().get("itemtype");
    if(itemid!=null||itemtype!=null){
        sharedPref.setnotif(true);
        sharedPref.setnotifitemid(itemid);
        sharedPref.setnotifitemtype(itemtype);
        sharedPref.setnewnotif(true);
    }
    else{
        sharedPref.setnotif(false);
        sharedPref.setnewnotif(false);
    }


}
else{
    sharedPref.setnotif(false);
}

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists does not add a second one, so this can run on every launch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // The token request runs in the background and the launch does not wait for it. A token is
        // saved only on success; a failure is just logged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Store token and log
                        String msg = "Token received";
                        sharedPref.settoken(token);
                        Log.d(TAG, msg);
                    }
                });

        // Subscribes to the "farhangme" topic. The result is only logged and does not change the
        // launch flow.
        FirebaseMessaging.getInstance().subscribeToTopic("farhangme")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        Log.d(TAG, msg);

                    }
                });
        // A stored item id of "0" counts as no item. The flag is cleared right after the request
        // so that onResume, which follows onCreate, does not send the same request again.
        if(!sharedPref.genotiftitemid().equals("0")&&sharedPref.hasnotif()) {
            requestnotif(sharedPref.genotiftitemid());
            sharedPref.setnotif(false);

        }
        else{
            startProcess();
        }
    }

    private void requestnotif(String id) {
        callBack_generalCall = RestAdapter.createAPI().App_Notif(id);
        callBack_generalCall.enqueue(new Callback<CallbackNotif>() {
            @Override
            public void onResponse(Call<CallbackNotif> call, Response<CallbackNotif> response) {
                CallbackNotif resp =  response.body();
                if (resp != null && resp.getStatus().equals("success")) {
                    // Only a "success" response shows the dialog, and its positive button continues
                    // into startProcess; any other answer continues at once.
                    new DialogUtils(SplashActivity.this).buildDialogNotif(resp.getTitlenotif(),resp.getSubtitlenotif(),resp.getMessage(), "ورود به اپلیکیشن", R.drawable.notification, new CallbackDialog() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            startProcess();
                        }
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    startProcess();
                }
            }
            @Override
            public void onFailure(Call<CallbackNotif> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                call.isCanceled();
                // A failed notification request still continues the launch.
                startProcess();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the same check as onCreate each time the activity returns to the foreground. It
        // sends a request only if the flag has been set again since it was last cleared.
        if(!sharedPref.genotiftitemid().equals("0")&&sharedPref.hasnotif()) {
            requestnotif(sharedPref.genotiftitemid());
            sharedPref.setnotif(false);

        }
    }

    private void startProcess() {
        // The vpn label only reflects NetworkCheck.vpn() and does not stop the launch.
        if(NetworkCheck.vpn()){
            vpn.setVisibility(View.VISIBLE);
        }
        else{
            vpn.setVisibility(View.GONE);
        }
        // Without a connection no request is sent, and the retry in the no-internet dialog comes
        // back here after 2 s.
        if (NetworkCheck.isConnect(this)){
             requestInfo();
        }else {
            dialogNoInternet();
        }
    }

    /**
     * Opens LoginActivity after 1 s. The task runs on the Timer's own thread, not the UI thread,
     * and ends that thread when done.
     */
    private void startActivityMainDelay() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                timer.cancel();
            }
        };

        timer.schedule(task, 1000);
    }

    private void requestInfo(){
        // The installed version code is sent with the request.
        Call<CallbackInfo> callbackCall = RestAdapter.createAPI().getInfo(Tools.getVersionCode(this));
        callbackCall.enqueue(new Callback<CallbackInfo>() {
            @Override
            public void onResponse(Call<CallbackInfo> call, Response<CallbackInfo> response) {
                CallbackInfo resp =  response.body();
                // Success needs a 2xx body with status exactly "success" (lowercase, unlike
                // registration) and a non-null info. Anything else, including the null body of an
                // error status, shows the server dialog.
                if (resp != null && resp.status.equals("success") && resp.info != null) {
                    // From here on the code uses the Info returned by setInfoData, not resp.info
                    // itself. updatemessage is kept for dialogOutDate to show.
                    Info info = sharedPref.setInfoData(resp.info);
                    sharedPref.settype(info.type);
                    updatemessage=info.updatetxt;
                    checkAppVersion(info);
                } else {
                    dialogServerNotConnect();
                }
            }

            @Override
            public void onFailure(Call<CallbackInfo> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                dialogServerNotConnect();
            }

        });
    }

    private void checkAppVersion(Info info) {
        // When info.active is true, the update dialog opens, and neither of its buttons leads to
        // LoginActivity. Otherwise login opens after 1 s.
        if (info.active) {
            dialogOutDate();
        } else {
            startActivityMainDelay();
        }
    }

    public void dialogServerNotConnect() {
        new DialogUtils(this).buildDialogWarning(R.string.title_unable_connect, R.string.msg_unable_connect, R.string.TRY_AGAIN, R.string.CLOSE, R.drawable.error, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                retryOpenApplication();
            }
            @Override
            public void onNegativeClick(Dialog dialog) {
                finish();
            }
        }).show();
    }

    public void dialogOutDate() {
        // The positive button opens the download address through an ACTION_VIEW intent. The body
        // text is updatemessage, which requestInfo sets before this runs.
        new DialogUtils(this).buildDialogInfo(" بروزرسانی اپلیکیشن", updatemessage, "بروزرسانی", R.drawable.upgrade, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("https://downloads.example/download"));
                startActivity(it);
            }
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    public void dialogNoInternet() {
        new DialogUtils(this).buildDialogWarning(R.string.title_no_internet, R.string.msg_no_internet, R.string.TRY_AGAIN, R.string.CLOSE, R.drawable.nowifi, new CallbackDialog() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                retryOpenApplication();
            }
            @Override
            public void onNegativeClick(Dialog dialog) {
                finish();
            }
        }).show();
    }

    private void retryOpenApplication() {
        // Handler() binds to the calling thread's looper. This is called from a dialog click on
        // the UI thread, so startProcess runs there 2 s later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startProcess();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
