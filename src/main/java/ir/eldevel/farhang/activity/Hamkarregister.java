/*
 * Collects a partner registration form (full name, mobile, national code, address and city) and
 * posts it to the server. onCreate pre-fills name and mobile from SharedPref, which Otp fills
 * after a verified code. The register button runs CheckViews, and only when every field passes
 * does registerchef read the fields again and send them with the stored user id. Persian digits in
 * the mobile and national code are turned into ASCII by faToEn before they are checked or sent,
 * and the national code must pass validateMelliCode's ten-digit checksum. On a success status the
 * screen hands off to MainActivity.navigate, and any server message is shown as a toast.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.API;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.Callbackgeneral;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Hamkarreg;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.Arrays;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Hamkarregister  extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
        {
            private static final String TAG = "Hamkarregister";
            String temp_userid;

            Hamkarreg chefreg = new Hamkarreg();
            private SharedPref sharedPref;

            EditText etfullname,etmobile,etmellicode,address,city;
            @Override
            protected void attachBaseContext(Context newBase) {
                // Wraps the base context with ViewPump so that views this activity inflates pass
                // through ViewPump's inflation interceptors. It has to happen here, before
                // onCreate inflates the layout.
                super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_register_chef);
                // Lets AppCompat load vector drawables from resources on older platform versions.
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
                // Sets the layout direction on the resources' configuration from the Persian
                // locale, which is right-to-left.
                getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
                initToolbar();
                sharedPref = new SharedPref(this);
                etfullname   = (EditText) findViewById(R.id.etfullname);
                etmobile   = (EditText) findViewById(R.id.etmobile);
                etmellicode   = (EditText) findViewById(R.id.etmellicode);
                address   = (EditText) findViewById(R.id.address);
                city   = (EditText) findViewById(R.id.etcity);

                // Name and mobile come from SharedPref, where Otp stores them after a verified
                // code, so a signed-in user sees them pre-filled but can still edit them.
                etfullname.setText(sharedPref.getloginfullname());
                etmobile.setText(sharedPref.getMobileNumber());
                registerbtn = (Button) findViewById(R.id.registerbtn);
                registerbtn.setVisibility(View.VISIBLE);
                registerbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // registerchef runs only when CheckViews reports every field valid.
                        // Otherwise the field errors stay on screen and nothing is sent.
                        if(CheckViews()){
                            registerchef();
                        }
                    }
                });
            }
            /**
             * getSupportActionBar returns the toolbar that was just set, so actionBar is not null
             * here. The up arrow is shown and the title is a fixed string.
             */
            private void initToolbar() {
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("ثبت نام همکاران");
                Tools.systemBarLolipop(this);
            }
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
            /* Android back menu action */
                int id = item.getItemId();
                // The toolbar's up arrow arrives as android.R.id.home and acts like the back
                // button.
                if (id == android.R.id.home) {
                    super.onBackPressed();
                }
                return super.onOptionsItemSelected(item);
            }

            Button registerbtn;
            /**
             * Sends the form to the server. The request is built from the trimmed field text, with
             * Persian digits in the mobile and national code turned into ASCII as CheckViews does,
             * plus the stored user id. The local chefreg shadows the field that CheckViews fills,
             * so that field is not what gets sent.
             */
            private void registerchef(){
                final API mApiService = RestAdapter.createAPI();
                String gettfullname = etfullname.getText().toString().trim();
                String gettemobile = etmobile.getText().toString().trim();
                String gettmellicode = etmellicode.getText().toString().trim();
                String gettaddress = address.getText().toString().trim();
                String gettcity = city.getText().toString().trim();
                // The user id was stored by LoginActivity after its login request succeeded.
                Hamkarreg chefreg = new Hamkarreg(gettfullname,faToEn(gettemobile),faToEn(gettmellicode),gettaddress,gettcity,sharedPref.getuserid());
                Call<Callbackgeneral> callbackCall = mApiService.registerhamkar(chefreg);
                callbackCall.enqueue(new Callback<Callbackgeneral>() {
                    @Override
                    public void onResponse(Call<Callbackgeneral> call, Response<Callbackgeneral> response) {
                        Callbackgeneral resp = response.body();
                        // The status is compared case-sensitively with lowercase "success", while
                        // the login and code calls in the other activities compare with "Success".
                        if (resp != null && resp.status.equals("success")) {
                            Toast.makeText(Hamkarregister.this, resp.message, Toast.LENGTH_LONG).show();
                            MainActivity.navigate(Hamkarregister.this);
                        } else if (resp != null) {
                            Toast.makeText(getApplicationContext(), resp.message, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<Callbackgeneral> call, Throwable t) {
                        Log.e("onFailure", String.valueOf(t.getMessage()));
                        // Shows the exception message, or the unable-to-connect string when that
                        // message is null.
                        Toast.makeText(getApplicationContext(), t.getMessage() != null ? t.getMessage() : getString(R.string.title_unable_connect), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            /**
             * Picks the toast by connectivity: one message when NetworkCheck reports a connection,
             * and a connection-error message otherwise.
             */
            private void onFailRequest() {
                if (NetworkCheck.isConnect(this)) {
                    Toast.makeText(this, "خطا در دریافت قوانین", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                }
            }
            /**
             * Checks every field even after one fails, so all errors show at once. Each failing
             * field takes focus, so the last failing one in the order city, address, full name,
             * mobile, national code ends up focused. Valid values are copied into the chefreg
             * field.
             */
            private boolean CheckViews() {
                boolean isSuccess = true;
                String gettfullname = etfullname.getText().toString().trim();
                String gettemobile = etmobile.getText().toString().trim();
                String gettmellicode = etmellicode.getText().toString().trim();
                String gettaddress = address.getText().toString().trim();
                String gettcity = city.getText().toString().trim();
                if (TextUtils.isEmpty(gettcity)) {
                    city.setError("شهر فعالیت را مشخص نمایید");
                    city.requestFocus();
                    isSuccess = false;
                } else {
                    chefreg.setCity(gettcity);
                }
                if (TextUtils.isEmpty(gettaddress)) {
                    address.setError("آدرس خود را وارد کنید");
                    address.requestFocus();
                    isSuccess = false;
                } else {
                    chefreg.setAddress(gettaddress);
                }
                if (TextUtils.isEmpty(gettfullname)) {
                    etfullname.setError("نام و نام خانوادگی را وارد نمایید");
                    etfullname.requestFocus();
                    isSuccess = false;
                } else {
                    chefreg.setFullname(gettfullname);
                }
                // Emptiness is tested after faToEn, which only swaps digits and so never empties a
                // non-empty string.
                if (TextUtils.isEmpty(faToEn(gettemobile))) {
                    etmobile.setError("موبایل خود را وارد نمایید");
                    etmobile.requestFocus();
                    isSuccess = false;
                } else {
                    chefreg.setPhone(faToEn(gettemobile));
                }
                // validateMelliCode shows its own toast on failure, so a bad code gives both a
                // toast and a field error.
                if (!(validateMelliCode(faToEn(gettmellicode)))) {
                    etmellicode.setError("کد ملی معتبر نمی باشد");
                    etmellicode.requestFocus();
                    isSuccess = false;
                } else {
                    chefreg.setMellicode(faToEn(gettmellicode));
                }
                // An empty code has already failed validateMelliCode above. This check then
                // replaces that field error with the empty-field message.
                if (TextUtils.isEmpty(faToEn(gettmellicode))) {
                    etmellicode.setError("کد ملی را وارد کنید");
                    etmellicode.requestFocus();
                    isSuccess = false;
                } else {
                    chefreg.setMellicode(faToEn(gettmellicode));
                }

                return isSuccess;
            }
            /**
             * Replaces each Persian digit with its ASCII digit, one digit per pass, and leaves all
             * other characters as they are. For example, "۱۲۳" becomes "123". The argument must
             * not be null.
             */
            public static String faToEn(String persianStr) {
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
             * Returns true only for a ten-character code whose last digit matches the checksum of
             * the first nine. Each rejection shows a toast giving the reason.
             */
            public boolean validateMelliCode(String melliCode) {
                String[] invalidDomain = {
                        "0000000000",
                        "1111111111",
                        "2222222222",
                        "3333333333",
                        "4444444444",
                        "5555555555",
                        "6666666666",
                        "7777777777",
                        "8888888888",
                        "9999999999"
                };

                // Callers pass trimmed text, so this catches an empty field.
                if (melliCode.trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),"کد ملی نمیتواند خالی باشد", Toast.LENGTH_LONG).show();
                    return false;
                }

                // Length is counted in chars after faToEn, so any space or extra symbol inside the
                // code fails here.
                if (melliCode.length() != 10) {
                    Toast.makeText(getApplicationContext(),"کد ملی باید ده رقمی باشد", Toast.LENGTH_LONG).show();
                    return false;
                }

                // Codes of ten equal digits are listed because they would pass the checksum. For
                // example, 1111111111 weighs to 54, 54 % 11 = 10, and 11 - 10 = 1 matches the last
                // digit.
                if (Arrays.asList(invalidDomain).contains(melliCode)) {
                    Toast.makeText(getApplicationContext(),"کد ملی معتبر نمی باشد و دارای کاراکتر های غیر واقعی است", Toast.LENGTH_LONG).show();

                    return false;
                }

                int sum;

                int remainder;

                int oddNumbers = 0;
                int evenNumbers = 0;

                // زوج و فرد جدا جدا جمع می شن
                for (int i = 0; i < 9; i++) {
                    char nationalCodeChar = melliCode.charAt(i);

                    int nationalCodeDigit = Character.getNumericValue(nationalCodeChar);

                    // Digit i gets weight 10 - i, from 10 for the first digit down to 2 for the
                    // ninth. Splitting by even and odd index does not change the total, since both
                    // sums are added.
                    if (i % 2 == 0) {
                        oddNumbers += (nationalCodeDigit * (10 - i));
                    } else {
                        evenNumbers += (nationalCodeDigit * (10 - i));
                    }
                }
                sum = (oddNumbers) + (evenNumbers);
                remainder = sum % 11;
                // Remainders 0 and 1 are used as the check digit directly. Remainders 2 to 10
                // become 11 minus themselves, so the expected digit is always 0 to 9.
                if (remainder >= 2) {
                    remainder = 11 - remainder;
                }


                // Compare with last character
                // یک عدد برای مقایسه
                int lastDigit = Character.getNumericValue(melliCode.charAt(9));

                // Example: 1234567891 weighs to 10+18+24+28+30+30+28+24+18 = 210, and 210 % 11 =
                // 1. That stays 1 and matches the last digit, so the code is accepted.
                if (lastDigit == remainder) {
                    //بررسی و تعیین صحت یا بطلان کد ملی

                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),"این کد ملی اعتبار ندارد", Toast.LENGTH_LONG).show();

                    return false;
                }
            }
        }
