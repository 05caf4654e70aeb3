/*
 * Checks DatabaseHandler on Robolectric's SQLite. Rows with order_id -1 form the active cart and
 * are counted and found by product id apart from rows of saved orders. Saving with an existing id
 * replaces the row, and deleting one product or the whole active cart leaves order rows alone. A
 * saved order keeps its two totals and its cart rows until truncateDB empties both tables.
 */
package ir.eldevel.farhang.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Order;

/** The local cart rules that the cart jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Builds a cart row from the given ids and amount, with a name derived from the product id and
     * a fixed price of 1000.
     */
    private static Cart cart(long id, long productId, long orderId, int amount) {
        Cart c = new Cart();
        c.id = id;
        c.product_id = productId;
        c.order_id = orderId;
        c.amount = amount;
        c.product_name = "p" + productId;
        c.price = 1000.0;
        return c;
    }

    @Test
    public void activeCartRowsAreSavedFoundCountedAndDeleted() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.saveCart(cart(1, 10, -1, 2));
        db.saveCart(cart(2, 20, -1, 1));
        db.saveCart(cart(3, 30, 7, 5));      // a row of a saved order

        // Only two of the three rows have order_id -1, so the active size is 2, while row 3 counts
        // only in getCartSize.
        assertEquals(2, db.getActiveCartSize());
        // getCart takes a product id, not a row id: product 10 is row 1.
        assertEquals(Integer.valueOf(2), db.getCart(10).amount);
        assertNull("getCart looks only in the active cart", db.getCart(30));

        db.saveCart(cart(1, 10, -1, 4));     // same id: the edit replaces the row
        assertEquals(2, db.getActiveCartSize());
        assertEquals(Integer.valueOf(4), db.getCart(10).amount);

        // Deletes by product id, so product 20's row stays.
        db.deleteActiveCart(10L);
        assertNull(db.getCart(10));
        assertNotNull(db.getCart(20));

        db.deleteActiveCart();
        assertEquals(0, db.getActiveCartSize());
        // getCartSize counts every row, so the 1 left is row 3 of order 7.
        assertEquals("the saved order's row stays", 1, db.getCartSize());
    }

    @Test
    public void savedOrderKeepsItsTotalsAndTruncateEmptiesBothTables() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // 12000 comes back as total_fees_naghd and 15000 as total_fees_check, which shows which
        // constructor argument feeds which total.
        Order order = new Order(5L, "FR5", 12000.0, 15000.0);
        order.cart_list.add(cart(1, 10, 5, 1));
        db.saveOrder(order);

        // getOrder returns the single cart row that was attached before saveOrder, so the order's
        // rows are saved with it.
        Order saved = db.getOrder(5);
        assertEquals(Double.valueOf(12000.0), saved.total_fees_naghd);
        assertEquals(Double.valueOf(15000.0), saved.total_fees_check);
        assertEquals(1, saved.cart_list.size());

        // An active row is added first, so the checks below show that truncation clears active
        // rows as well as order rows.
        db.saveCart(cart(2, 20, -1, 1));
        db.truncateDB(db.getWritableDatabase());
        assertEquals(0, db.getOrderSize());
        assertEquals(0, db.getCartSize());
    }
}
