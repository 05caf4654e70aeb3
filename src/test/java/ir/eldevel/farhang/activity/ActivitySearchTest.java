/*
 * Robolectric tests of the search screen. They cover the search run from the "term" extra, a new
 * search by button, the clear button, the refusal of an empty term, and the add dialog's pack-size
 * rules. Results are read from the recycler's adapter, and toasts and dialogs through Robolectric
 * shadows. Both tests sign in first and start the search with the same term, so the first row is
 * always the black pencil.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.assertRows;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.signedIn;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.DatabaseHandler;

/** The search screen. */
@Config(qualifiers = "h2400dp")
public class ActivitySearchTest extends AppTestBase {

    @Test
    public void searchPagesClearsAndRefusesEmptyTerm() throws Exception {
        signedIn();
        // The "term" extra runs a search as soon as the screen is created, so rows are there
        // without a button press.
        Activity search = Robolectric.buildActivity(ActivitySearch.class, new Intent().putExtra("term", "مداد")).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        assertRows(results, R.id.name, "مداد مشکی آریا", "مداد رنگی ۱۲ رنگ آریا", "مداد رنگی ۲۴ رنگ آریا");

        // 8 names hold the letter: a page of 6, then the rest.
        TextView term = search.findViewById(R.id.et_search);
        term.setText("د");
        search.findViewById(R.id.bt_search).performClick();
        // Wait until both pages have arrived, then settle and check again, so that an extra late
        // page would show as a count above 8.
        waitFor(() -> results.getAdapter().getItemCount() == 8);
        ActivityNewProductTest.settle();
        assertEquals(8, results.getAdapter().getItemCount());

        // Clearing empties the term and the list and shows the no-item layout.
        search.findViewById(R.id.bt_clear).performClick();
        assertEquals("", term.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.lyt_no_item).getVisibility());

        // The term is still empty after the clear, so this search is refused with the please_fill
        // toast and no request.
        search.findViewById(R.id.bt_search).performClick();
        assertEquals(search.getString(R.string.please_fill), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packStepDownStopsAtMinAndLessIsRefused() throws Exception {
        signedIn();
        Activity search = Robolectric.buildActivity(ActivitySearch.class, new Intent().putExtra("term", "مداد")).setup().get();
        // The black pencil: 12 a pack, at least 2.
        tapRow(search.findViewById(R.id.recyclerView), 0, R.id.imgAdd);
        // The add dialog is the latest one shown after tapping the first row's add icon.
        Dialog add = ShadowDialog.getLatestDialog();
        TextView amount = add.findViewById(R.id.quantity);
        amount.setText("5");
        // A decrease steps by the pack of 12, and 5 − 12 = −7 falls below the minimum of 2, so the
        // field is expected to stop at 2.
        add.findViewById(R.id.img_decrease).performClick();
        assertEquals("2", amount.getText().toString());
        amount.setText("1");
        // An amount of 1 is below the minimum, so save shows the minimum toast and leaves the
        // dialog open.
        add.findViewById(R.id.bt_save).performClick();
        assertEquals("حداقل تعداد قابل سفارش این کالا 2 عدد است", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        // Product 3 is the black pencil; no cart row must have been saved for it.
        assertNull(new DatabaseHandler(search).getCart(3));
    }
}
