/*
 * Checks that the profile screen loads the buyer profile stored in SharedPref into its fields and
 * that saving writes the edits back to that same store. The profile is seeded before the activity
 * is created, the city and address are edited, and after the edit button is clicked the profile is
 * read back as the checkout screen would read it.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.BuyerProfile;

/** The buyer profile, shown and saved for checkout. */
public class ActivityProfileTest extends AppTestBase {

    @Test
    public void showsProfileAndSavesEditForCheckout() {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        BuyerProfile old = new BuyerProfile();
        old.name = "علی رضایی";
        old.phone = "09121111111";
        old.city = "مشهد";
        old.address = "خیابان سناباد";
        old.postalcode = "9184711111";
        // The profile must be stored before the activity is created, since its fields are read
        // straight after setup with no wait.
        pref.setBuyerProfile(old);

        Activity screen = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        assertEquals("علی رضایی", ((EditText) screen.findViewById(R.id.buyer_name)).getText().toString());
        assertEquals("خیابان سناباد", ((EditText) screen.findViewById(R.id.address)).getText().toString());
        ((EditText) screen.findViewById(R.id.city)).setText("تهران");
        ((EditText) screen.findViewById(R.id.address)).setText("خیابان ولیعصر");
        // The click must come after both setText calls, or the saved profile would miss the edits.
        screen.findViewById(R.id.btnprofileedit).performClick();

        BuyerProfile saved = pref.getBuyerProfile(); // what ActivityCheckout reads
        assertEquals("تهران", saved.city);
        assertEquals("خیابان ولیعصر", saved.address);
        assertEquals("علی رضایی", saved.name);
        // Name and postal code were not edited; checking them shows the save keeps untouched
        // fields instead of clearing them.
        assertEquals("9184711111", saved.postalcode);
    }
}
