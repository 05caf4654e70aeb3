/*
 * Covers the order history screen. For a normal user it checks the first order row, its detail
 * dialog and the repeat button that refills the cart. For a partner it checks the cheque upload
 * through Checkuploader. Screens are chained by building each next activity from the intent the
 * previous one started. The upload is checked through RestAdapter and by fetching the stored image
 * from the server's uploads path.
 */
package ir.eldevel.farhang.activity;

import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.addToCart;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.shownDialog;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.signIn;
import static ir.eldevel.farhang.activity.ActivityShoppingCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import ir.eldevel.farhang.AppTestBase;
import ir.eldevel.farhang.R;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.model.Orderhistory;

/** Order history, an order's lines, repeat order, cheque upload. */
public class ActivityOrderHistoryTest extends AppTestBase {

    /** The history screen's first row, once the orders have arrived. */
    static View firstOrder(Activity history) {
        // Blocks until the list has bound position 0, since the orders arrive after the screen is
        // set up.
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void ordersShowLinesAndRepeatIntoCart() throws IOException {
        signIn("1", "09121111111", "normal");
        addToCart(3, 2);   // the repeated order replaces what the cart held
        Activity history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        View row = firstOrder(history);
        // The row's first three texts are the code, the status and the delivery-and-payment text.
        // The upload button stays hidden on this normal user's order.
        assertEquals(List.of("FR1001", "ارسال شده", "ارسال درون شهر مشهد و پرداخت درب منزل"), texts(row).subList(0, 3));
        assertTrue(texts(row).contains("220,000 تومان"));
        assertEquals(View.GONE, row.findViewById(R.id.uploadcheck).getVisibility());

        row.findViewById(R.id.detail).performClick();
        waitFor(() -> shownDialog().findViewById(R.id.recyclerViewdetail) != null);
        Dialog detail = shownDialog();
        assertEquals("FR1001", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        List<String> lines = texts(detail.getWindow().getDecorView());
        assertTrue(lines.toString(), lines.contains("خودکار آبی پارس") && lines.contains("دفتر مشق ۴۰ برگ نگار"));
        detail.dismiss();

        // Repeat opens the cart with the order's two lines in place of the product 3 line added
        // earlier, totalling 200,000.
        row.findViewById(R.id.repeat).performClick();
        Activity cart = Robolectric.buildActivity(ActivityShoppingCart.class, nextStarted(history)).setup().get();
        waitFor(() -> text(cart, R.id.price_total_price).equals(" 200,000 تومان"));
        // After the expected total shows, one more second of waiting lets any later cart reply
        // land. The total must still read 200,000, with exactly 2 active lines.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);   // room for any other cart reply
        assertEquals(" 200,000 تومان", text(cart, R.id.price_total_price));
        assertEquals(2, new DatabaseHandler(cart).getActiveCartList().size());
    }

    @Test
    public void partnerUploadsCompressedChequeImage() throws IOException {
        signIn("2", "09122222222", "hamkar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        firstOrder(history).findViewById(R.id.uploadcheck).performClick();
        Activity uploader = Robolectric.buildActivity(Checkuploader.class, nextStarted(history)).setup().get();

        File image = new File(uploader.getCacheDir(), "cheque.png");
        // A blank 1600 × 1200 PNG in the cache dir serves as the picked cheque. The dialog's
        // positive option starts an ACTION_PICK intent, and its result is fed back with the file's
        // Uri.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", image);
        uploader.findViewById(R.id.insert_img1).performClick();
        shownDialog().findViewById(R.id.dlg_tv_positive).performClick();
        Intent pick = shadowOf(uploader).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(uploader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // Uploading returns to order history. The server's first order for user 2 is FR1002, and
        // its image name ends in cheque.jpg even though a PNG was picked.
        uploader.findViewById(R.id.uploadcheck).performClick();
        assertEquals(ActivityOrderHistory.class.getName(), nextStarted(uploader).getComponent().getClassName());
        Orderhistory order = RestAdapter.createAPI().getorderhistory("2").execute().body().orderhistoryList.get(0);
        assertEquals("FR1002", order.code);
        assertTrue(order.image, order.image.endsWith("cheque.jpg"));
        BufferedImage stored = ImageIO.read(new URL(server.url() + "assets/uploads/check/" + order.image));
        // The stored image is 1000 × 750. The 1600 side is brought down to 1000, and the 1200 side
        // shrinks by the same 0.625 factor, keeping the 4:3 shape.
        assertEquals(1000, stored.getWidth());
        assertEquals(750, stored.getHeight());
    }
}
