/*
 * Drives ActivityBrand against the shop server: a brand's product list with its sort dialog, and
 * the cart dialog opened from a row's imgAdd. Cart effects are read back through DatabaseHandler
 * by product id and through the toolbar badge. The quantity tests trace the dialog's rules. Packed
 * products step by pack, a minimum and a stock or purchase cap bound the amount, and zero or empty
 * amounts are refused with a toast while the dialog stays open. The tall h2400dp screen lays out
 * every row, so the row helpers can see them all.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.assertRows;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.row;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.signedIn;
import static ir.eldevel.farhang.activity.ActivityCategoryDetailsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Brand;
import ir.eldevel.farhang.model.Info;

/** A brand's products and their sort; the add and edit cart dialogs on the product cards. */
@Config(qualifiers = "h2400dp")
public class ActivityBrandTest extends AppTestBase {

    /**
     * Signs in and stores the shop info, then passes a Brand with only its id and name set, under
     * key.BRAND_OBJ.
     */
    static Activity brand(String id, String name) throws Exception {
        signedIn();
        Brand b = new Brand();
        b.id = id;
        b.name = name;
        return Robolectric.buildActivity(ActivityBrand.class, new Intent().putExtra("key.BRAND_OBJ", b)).setup().get();
    }

    /**
     * Reads a TextView's text from a dialog. ActivityCategoryDetailsTest also uses it.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void brandProductsSortNewestFirst() throws Exception {
        Activity brand = brand("4", "سپهر");
        RecyclerView products = brand.findViewById(R.id.product_rcl);
        // The default order for brand 4, which is the reverse of what the newest sort gives below.
        assertRows(products, R.id.name, "کتاب داستان شب بخیر", "کتاب کار ریاضی ششم", "آبرنگ ۱۲ رنگ سپهر");
        brand.findViewById(R.id.sortitem).performClick();
        // The sort dialog is the latest dialog shown, and btnew picks newest first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnew).performClick();
        assertRows(brand.findViewById(R.id.product_rcl), R.id.name, "آبرنگ ۱۲ رنگ سپهر", "کتاب کار ریاضی ششم", "کتاب داستان شب بخیر");
        // The sort button's label names the chosen sort.
        assertEquals("مرتب سازی (جدید ترین)", ((TextView) brand.findViewById(R.id.sortitem)).getText().toString());
    }

    @Test
    public void addEditAndRemoveFromCart() throws Exception {
        Activity brand = brand("2", "آریا");
        RecyclerView products = brand.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "مداد مشکی آریا", "مداد رنگی ۱۲ رنگ آریا", "مداد رنگی ۲۴ رنگ آریا");
        DatabaseHandler db = new DatabaseHandler(brand);
        TextView badge = brand.findViewById(R.id.text_count);
        assertEquals(View.GONE, badge.getVisibility());

        // Row 1 is product 8, as the getCart(8) checks below show.
        tapRow(products, 1, R.id.imgAdd);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("مداد رنگی ۱۲ رنگ آریا", text(add, R.id.title));
        assertEquals("1", text(add, R.id.quantity));
        add.findViewById(R.id.img_increase).performClick();
        assertEquals("2", text(add, R.id.quantity));
        // Two units at 140,000 each give 280,000, so this product is priced per unit.
        assertEquals(" 280,000 تومان", text(add, R.id.naghdi));
        add.findViewById(R.id.bt_save).performClick();
        assertFalse(add.isShowing());
        // The saved amount is the dialog's quantity, 2, while the badge counts cart rows and so
        // reads 1.
        assertEquals(2, (int) db.getCart(8).amount);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The row's added marker shows once the product is in the cart.
        assertEquals(View.VISIBLE, row(products, 1).findViewById(R.id.tvadd).getVisibility());

        tapRow(products, 1, R.id.imgAdd);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Tapping a product that is already in the cart opens the dialog in edit mode, filled with
        // the stored amount.
        assertEquals("ویرایش سبد ", text(edit, R.id.bt_save));
        assertEquals("2", text(edit, R.id.quantity));
        ((TextView) edit.findViewById(R.id.quantity)).setText("5");
        edit.findViewById(R.id.bt_save).performClick();
        assertEquals(5, (int) db.getCart(8).amount);
        // Editing updates the existing row instead of adding a second one.
        assertEquals(1, db.getActiveCartSize());

        // Editing the amount down to 0 is refused; the row keeps its amount.
        tapRow(products, 1, R.id.imgAdd);
        Dialog zero = ShadowDialog.getLatestDialog();
        ((TextView) zero.findViewById(R.id.quantity)).setText("0");
        zero.findViewById(R.id.bt_save).performClick();
        assertEquals("مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(zero.isShowing());
        assertEquals(5, (int) db.getCart(8).amount);

        // Remove deletes the row, and with the cart empty again the badge is hidden.
        zero.findViewById(R.id.bt_remove).performClick();
        assertNull(db.getCart(8));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void addDialogQuantityRulesAndZeroRefused() throws Exception {
        Activity brand = brand("2", "آریا");
        RecyclerView products = brand.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "مداد مشکی آریا", "مداد رنگی ۱۲ رنگ آریا", "مداد رنگی ۲۴ رنگ آریا");

        // A packed product (12 a pack of 8,000, at least 2) starts at one pack, priced as one,
        // and steps by packs, down to the minimum and then 0.
        tapRow(products, 0, R.id.imgAdd);
        Dialog pack = ShadowDialog.getLatestDialog();
        assertEquals("12", text(pack, R.id.quantity));
        assertEquals(" تعداد کل 1 بسته", text(pack, R.id.txtkarton));
        assertEquals(" 96,000 تومان", text(pack, R.id.naghdi));
        pack.findViewById(R.id.img_increase).performClick();
        assertEquals("24", text(pack, R.id.quantity));
        assertEquals(" تعداد کل 2 بسته", text(pack, R.id.txtkarton));
        pack.findViewById(R.id.img_decrease).performClick();
        pack.findViewById(R.id.img_decrease).performClick();
        pack.findViewById(R.id.img_decrease).performClick();
        assertEquals("0", text(pack, R.id.quantity));
        pack.findViewById(R.id.bt_save).performClick();
        assertEquals("مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(pack.isShowing());
        // A typed amount below the minimum, and an emptied field, are refused too.
        ((TextView) pack.findViewById(R.id.quantity)).setText("1");
        pack.findViewById(R.id.bt_save).performClick();
        assertEquals("حداقل تعداد قابل سفارش این کالا 2 عدد است", ShadowToast.getTextOfLatestToast());
        ((TextView) pack.findViewById(R.id.quantity)).setText("");
        pack.findViewById(R.id.bt_save).performClick();
        assertEquals("مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(pack.isShowing());
        // Nothing reached the cart: all three refused saves left product 3 out of it.
        assertNull(new DatabaseHandler(brand).getCart(3));
        pack.findViewById(R.id.bt_remove).performClick();

        // A typed amount above the stock (12) is cut to it, and a step past it is refused with the shop's text.
        tapRow(products, 2, R.id.imgAdd);
        Dialog loose = ShadowDialog.getLatestDialog();
        ((TextView) loose.findViewById(R.id.quantity)).setText("50");
        assertEquals("12", text(loose, R.id.quantity));
        // At the cap a further step is refused, and the toast names both the limit and the stock,
        // both 12 here.
        loose.findViewById(R.id.img_increase).performClick();
        assertEquals("12", text(loose, R.id.quantity));
        assertEquals("حداکثر تعداد قابل سفارش این کالا  12 عدد است و موجودی این کالا برابر 12می باشد .",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedAmountCutToPurchaseTargetAndLimitTextEndingInStar() throws Exception {
        // The shop's limit text may end at its '*'.
        signedIn();
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        Info info = pref.getInfoData();
        // Only the limit text changes, and the rest of the stored info is kept.
        info.mizankharidtxt = "حداکثر تعداد قابل سفارش این کالا *";
        pref.setInfoData(info);
        Brand b = new Brand();
        b.id = "4";
        b.name = "سپهر";
        Activity brand = Robolectric.buildActivity(ActivityBrand.class, new Intent().putExtra("key.BRAND_OBJ", b)).setup().get();
        RecyclerView products = brand.findViewById(R.id.product_rcl);
        assertRows(products, R.id.name, "کتاب داستان شب بخیر", "کتاب کار ریاضی ششم", "آبرنگ ۱۲ رنگ سپهر");

        // At most 5 a purchase, 35 in stock.
        tapRow(products, 1, R.id.imgAdd);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.quantity)).setText("9");
        assertEquals("5", text(add, R.id.quantity));
        add.findViewById(R.id.img_increase).performClick();
        // The message takes the shop text up to its '*', then the cap 5 and the stock 35.
        assertEquals("حداکثر تعداد قابل سفارش این کالا  5 و موجودی این کالا برابر 35می باشد .", ShadowToast.getTextOfLatestToast());
    }
}
