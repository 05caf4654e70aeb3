/*
 * Uploads a photo of a check for an order that another screen passes in through the Intent via
 * navigate. onCreate reads the Orderhistory, shows its code, and wires the image tap to a choice
 * dialog. From that dialog the user opens the gallery through an activity-result launcher, and the
 * launcher's callback displays the picked image and appends its File to list_file. The upload
 * button runs CheckViews and then douploadcheck, which compresses every collected file and posts
 * them as multipart parts together with the order id and a detail field. On success the order
 * history screen opens and this one finishes; onStart requests any missing storage or camera
 * permissions each time the screen starts.
 */
package ir.eldevel.farhang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nanchen.compresshelper.CompressHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbackgeneral;
import ir.eldevel.farhang.model.Checkmodel;
import ir.eldevel.farhang.model.Orderhistory;
import ir.eldevel.farhang.utils.Inf_Dialog;
import ir.eldevel.farhang.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Checkuploader extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra key shared by navigate (writer) and onCreate (reader).
     */
    private static final String ORDER_OBJ = "key.Order_obj";

    Uri uri_general;
    //region Variables
    ImageView img_general;
    Button uploadcheck;
    ImageView insert_img1;
    TextView code;
    int index_general;
    List<Uri> list_uri = new ArrayList<>(1);
    /**
     * Receives one File per successful gallery pick; picks are appended rather than replaced, so
     * picking twice sends both images.
     */
    List<File> list_file = new ArrayList<>();
    Tools tools = new Tools(Checkuploader.this);


    Checkmodel checkmodel = new Checkmodel();

    //for runtime permission
    private static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,

    };

    ActivityResultLauncher<Intent> launcher;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;

    //endregion

    Orderhistory myorder;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static void navigate(Activity activity,Orderhistory orderhistory) {
        Intent i = new Intent(activity, Checkuploader.class);
        i.putExtra(ORDER_OBJ, orderhistory);
        activity.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));

        // Requires the extra set by navigate, because myorder.code and myorder.id are read without
        // a null check.
        myorder = (Orderhistory) getIntent().getSerializableExtra(ORDER_OBJ);


        uploadcheck = (Button) findViewById(R.id.uploadcheck);
        code = (TextView) findViewById(R.id.code);
        code.setText("کد سفارش : " + myorder.code);
        insert_img1 = (ImageView) findViewById(R.id.insert_img1);
        uploadcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckViews()) {
                    douploadcheck();
                }
            }
        });
        insert_img1.setImageResource(R.drawable.uploadicong);
        // Replaces the lists built by the field initializers with fresh empty ones.
        list_uri = new ArrayList<>();
        list_file = new ArrayList<>();
        insert_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which ImageView the picked image should appear in; the launcher callback
                // reads img_general.
                img_general = insert_img1;
                index_general = 0;
                Select();
            }
        });



        // registerForActivityResult has to be called before the activity reaches STARTED, so
        // registering here in onCreate satisfies that rule and sets launcher before any tap can
        // use it.
        ActivityResult();


    }

    private void Select() {
        // Only onPositive starts anything, which is opening the gallery; the other two callbacks
        // do nothing.
        new Tools().CustomDialog(true, Checkuploader.this, "انتخاب از گالری", "", "", "", "تصویر چک خود را انتخاب کنید", R.color.white, R.drawable.uploadc, new Inf_Dialog() {
            @Override
            public void onPositive() {
                SelectFromGallery();//از گالری انتخاب کنیم
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onNeutral() {
            }
        });
    }


    private void SelectFromGallery() {
        // ACTION_PICK with an image MIME type asks the gallery for one image, and the result comes
        // back through launcher.
        Intent gallery_intent = new Intent(Intent.ACTION_PICK);
        gallery_intent.setType("image/*");
        launcher.launch(gallery_intent);
    }

    private void ActivityResult() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // There are three outcomes: RESULT_OK with data shows and records the
                        // image; RESULT_OK without an Intent, or any other result code such as a
                        // cancel, only shows a toast.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                uri_general = data.getData();
                                try {
                                    img_general.setImageURI(uri_general);
                                    // The image is already displayed before the path conversion,
                                    // so if the conversion throws, the picture shows but no file
                                    // is added for upload.
                                    list_file.add(new File(tools.convert_uri_to_filePath(uri_general)));
                                } catch (Exception ex) {
                                    Toast.makeText(Checkuploader.this, "خطا،لطفا دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                                    Log.i("tag_pickFromGallery", String.valueOf(ex.getMessage()));
                                }
                            } else {
                                Toast.makeText(Checkuploader.this, "خطا،لطفا دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                                Log.i("tag_pickFromGallery", "intent is null");
                            }
                        } else {
                            Toast.makeText(Checkuploader.this, "خطا، لطفا دوباره تلاش نمایید", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Gathers every permission in the array that is not yet granted and requests them all in one
     * call. It returns true only when none is missing; otherwise the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
                Log.i("tag_p", p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {

                // Only the first entry of grantResults is examined, and the outcome is just
                // logged; nothing else depends on it.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("tag_Request", "granted");
                } else {
                    Log.i("tag_Request", "Not granted");
                }
                return;
            }
        }
    }

    @Override
    public void onStart() {
        // Runs on every onStart, so missing permissions are asked for again each time the screen
        // starts.
        if (checkPermissions()) {
            Log.i("tag_check", "true");
        } else {
            Log.i("tag_check", "false");
        }
        super.onStart();
    }

    /**
     * Removes null entries while iterating; the i-- re-checks the index that a removal shifted
     * down. For example, [a, null, null, b]: at i=1 a removal leaves [a, null, b], then i returns
     * to 1, which removes again and leaves [a, b]. The method returns true in every case.
     */
    private boolean CheckViews() {
        for (int i = 0; i < list_uri.size(); i++) {
            if (list_uri.get(i) == null) {
                list_uri.remove(i);
                i--;
            }
        }
//        ارسال عکس های سفارش
        checkmodel.setList_uri(list_uri);
        return true;
    }

    private void douploadcheck() {
        // The image array is sized to the file count, so with no picked file it is empty and the
        // request carries only the order id and the detail.
        checkmodel.setList_file(list_file);

        CompressHelper compressHelper;
        File compressedImage = null;
        MultipartBody.Part[] imageParts = new MultipartBody.Part[checkmodel.getList_file().size()];
        for (int i = 0; i < checkmodel.getList_file().size(); i++) {
            // Each file is scaled to fit within 1000×1000 at quality 80 and written to a new file,
            // and that new file is what gets sent.
            compressHelper = new CompressHelper.Builder(this)
                    .setMaxWidth(1000)
                    .setMaxHeight(1000)
                    .setQuality(80).build();
            compressedImage = compressHelper.compressToFile(checkmodel.getList_file().get(i));

            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), compressedImage);
            // Every part uses the field name "file[]", so all images arrive under one array field.
            imageParts[i] = MultipartBody.Part.createFormData("file[]", compressedImage.getName(), imageBody);
        }


        // The order id and detail are sent as plain-text parts next to the image parts.
        RequestBody order_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(myorder.id));
        RequestBody detail_pay = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(checkmodel.getDetail()));


        Call<Callbackgeneral> uploadCall = RestAdapter.createAPI().checkuploader(imageParts, order_id, detail_pay);
        uploadCall.enqueue(new Callback<Callbackgeneral>() {
            @Override
            public void onResponse(Call<Callbackgeneral> call, Response<Callbackgeneral> response) {
                Callbackgeneral resp = response.body();
                // Success requires a non-null body with status "success"; the history screen opens
                // and this screen finishes, so going back skips it.
                if (resp != null && resp.status.equals("success")) {
                    Toast.makeText(Checkuploader.this, resp.message, Toast.LENGTH_LONG).show();
                    ActivityOrderHistory.navigate(Checkuploader.this);
                    finish();
                } else {
                    // When the body is null, as on an HTTP error, the HTTP status message is shown
                    // instead of the server's message.
                    Toast.makeText(getApplicationContext(), resp != null ? resp.message : response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Callbackgeneral> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // On a transport failure, the exception text is shown, or a string resource when
                // the exception has no message.
                Toast.makeText(getApplicationContext(), t.getMessage() != null ? t.getMessage() : getString(R.string.title_unable_connect), Toast.LENGTH_SHORT).show();
            }
        });

    }


}
