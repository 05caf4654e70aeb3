package ir.eldevel.farhang.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.eldevel.farhang.model.Cart;

/** The local cart rules that the cart jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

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

        assertEquals(2, db.getActiveCartSize());
        assertEquals(Integer.valueOf(2), db.getCart(10).amount);
        assertNull("getCart looks only in the active cart", db.getCart(30));

        db.saveCart(cart(1, 10, -1, 4));     // same id: the edit replaces the row
        assertEquals(2, db.getActiveCartSize());
        assertEquals(Integer.valueOf(4), db.getCart(10).amount);

        db.deleteActiveCart(10L);
        assertNull(db.getCart(10));
        assertNotNull(db.getCart(20));

        db.deleteActiveCart();
        assertEquals(0, db.getActiveCartSize());
        assertEquals("the saved order's row stays", 1, db.getCartSize());
    }
}
