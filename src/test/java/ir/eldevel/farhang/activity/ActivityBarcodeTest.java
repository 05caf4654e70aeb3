/*
 * Checks that searching for a typed barcode lists only the matching product, and that an unknown
 * barcode shows the empty view.
 */
package ir.eldevel.farhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;

/** Search by a typed barcode. */
public class ActivityBarcodeTest extends AppTestBase {

    @Test
    public void barcodeListsItsProductAndUnknownShowsNoItem() {
        Robolectric.buildActivity(SplashActivity.class).setup(); // getInfo stores the shop info
        // Waits for the stored info before opening the barcode screen.
        waitFor(() -> new SharedPref(RuntimeEnvironment.getApplication()).isInfoLoaded());
        Activity screen = Robolectric.buildActivity(ActivityBarcode.class).setup().get();
        View list = screen.findViewById(R.id.recyclerView);
        View noItem = screen.findViewById(R.id.lyt_no_item);

        ((EditText) screen.findViewById(R.id.et_search)).setText("6260000000035");
        screen.findViewById(R.id.bt_search).performClick();
        waitFor(() -> texts(list).contains("مداد مشکی آریا"));
        List<String> shown = texts(list);
        // Only the matching product appears: the pen, another catalogue item, must not be listed.
        assertTrue(shown.toString(), !shown.contains("خودکار آبی پارس"));
        // The no-item view stays hidden while a result is shown.
        assertEquals(View.GONE, noItem.getVisibility());

        ((EditText) screen.findViewById(R.id.et_search)).setText("6260000000999");
        screen.findViewById(R.id.bt_search).performClick();
        waitFor(() -> noItem.getVisibility() == View.VISIBLE);
        // texts is empty both when the rows are cleared and when the list itself is hidden, so
        // either outcome passes.
        assertTrue(texts(list).isEmpty());
    }
}
