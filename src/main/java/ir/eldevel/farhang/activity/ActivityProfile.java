/*
 * Edits the stored buyer profile. onCreate loads the saved BuyerProfile, if there is one, into
 * five text fields, and the edit button calls saveProfile with whatever the fields hold.
 * saveProfile starts from the stored profile, or a new one when none is stored. That way,
 * BuyerProfile fields not on this screen keep their saved values. It then writes the profile back
 * and shows a confirmation toast. Nothing is checked, so a blank field is saved as an empty
 * string.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.BuyerProfile;
import ir.eldevel.farhang.utils.Tools;

import java.util.Locale;

/**
 * Shows the buyer profile kept in SharedPref and saves the edited one back.
 */
public class ActivityProfile extends AppCompatActivity {

    private SharedPref sharedPref;
    private EditText name, phone, city, address, postalcode;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Sets a right-to-left layout direction through the Farsi locale, as the other screens do.
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        sharedPref = new SharedPref(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.profile);
        Tools.systemBarLolipop(this);

        name = (EditText) findViewById(R.id.buyer_name);
        phone = (EditText) findViewById(R.id.phone);
        city = (EditText) findViewById(R.id.city);
        address = (EditText) findViewById(R.id.address);
        postalcode = (EditText) findViewById(R.id.postalcode);
        BuyerProfile profile = sharedPref.getBuyerProfile();
        // With no stored profile the fields stay empty, and the first save creates the profile.
        if (profile != null) {
            name.setText(profile.name);
            phone.setText(profile.phone);
            city.setText(profile.city);
            address.setText(profile.address);
            postalcode.setText(profile.postalcode);
        }
        ((Button) findViewById(R.id.btnprofileedit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        BuyerProfile profile = sharedPref.getBuyerProfile();
        // Overwrites only the five edited fields on the loaded object, so its other values survive
        // the save.
        if (profile == null) profile = new BuyerProfile();
        // Each value is trimmed, so "  Ali " is stored as "Ali" and a field of spaces becomes "".
        profile.name = name.getText().toString().trim();
        profile.phone = phone.getText().toString().trim();
        profile.city = city.getText().toString().trim();
        profile.address = address.getText().toString().trim();
        profile.postalcode = postalcode.getText().toString().trim();
        sharedPref.setBuyerProfile(profile);
        Toast.makeText(this, "اطلاعات ذخیره شد", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving; only the button stores edits.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
