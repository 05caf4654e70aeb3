/*
 * Persists orders and their cart lines in a local SQLite database, where cart rows whose order id
 * is -1 make up the current, not yet ordered cart. The constructor opens the writable database
 * once and keeps it in a field, which every query and write uses except getActiveCartSize. On
 * first open the helper's onCreate builds both tables. Saving an order replaces its row by id and
 * then saves each of its cart items the same way. Reading an order maps the row to an Order and
 * loads its cart rows by order id through the shared cursor-to-object mappers.
 */
package ir.eldevel.farhang.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Single helper for both tables; all public reads and writes go through the db field opened in the
 * constructor, so a Context is needed before any call.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * The file name and the version together decide when onCreate or onUpgrade runs; raising the
     * version triggers onUpgrade on existing installs.
     */
    private static final String DATABASE_NAME = "farhangdbcolor.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Opened once in the constructor and reused by every method except getActiveCartSize, so
     * callers never open or close it themselves.
     */
    private SQLiteDatabase db;
    private Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Opening here forces table creation on the very first construction, so later methods can
        // assume both tables exist.
        db = getWritableDatabase();
    }

    /**
     * Called by the helper only when the database file is new; both tables are created in the same
     * call, so neither can exist without the other.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableOrder(db);
        createTableCart(db);
    }

    /**
     * Order rows are keyed by COL_ORDER_ID, which is an INTEGER PRIMARY KEY without AUTOINCREMENT,
     * so saveOrder supplies the id itself and a repeated id replaces the old row.
     */
    private static final String TABLE_ORDER = "table_order";
    private static final String COL_ORDER_ID = "COL_ORDER_ID";
    private static final String COL_ORDER_CODE = "COL_ORDER_CODE";
    private static final String COL_ORDER_TOTAL_FEES_CHECKI = "COL_ORDER_TOTAL_FEES_CHECKI";
    private static final String COL_ORDER_TOTAL_FEES_NAGHDI = "COL_ORDER_TOTAL_FEES_NAGHDI";
    private static final String COL_ORDER_CREATED_AT = "COL_ORDER_CREATED_AT";

    /**
     * Column types here are SQLite affinities only; values stored later keep whatever type
     * ContentValues gives them.
     */
    private void createTableOrder(SQLiteDatabase db) {
        String ORDER_TABLE_CREATE =
                "CREATE TABLE "
                        + TABLE_ORDER
                        + " ("
                        + COL_ORDER_ID
                        + " INTEGER PRIMARY KEY, "
                        + COL_ORDER_CODE
                        + " TEXT, "
                        + COL_ORDER_TOTAL_FEES_CHECKI
                        + " TEXT, "
                        + COL_ORDER_TOTAL_FEES_NAGHDI
                        + " TEXT, "
                        + COL_ORDER_CREATED_AT
                        + " NUMERIC "
                        + ")";
        db.execSQL(ORDER_TABLE_CREATE);
    }

    /**
     * Cart lines live in one table: COL_CART_ORDER_ID of -1 marks the active cart, and any other
     * value links the line to the order with that id.
     */
    private static final String TABLE_CART = "cart";
    private static final String COL_CART_ID = "COL_CART_ID";
    private static final String COL_CART_ORDER_ID = "COL_CART_ORDER_ID";
    private static final String COL_CART_PRODUCT_ID = "COL_CART_PRODUCT_ID";
    private static final String COL_CART_PRODUCT_NAME = "COL_CART_PRODUCT_NAME";
    private static final String COL_CART_IMAGE = "COL_CART_IMAGE";
    private static final String COL_CART_PACKING = "COL_CART_PACKING";
    private static final String COL_CART_QTY = "COL_CART_QTY";
    private static final String COL_CART_TARGET = "COL_CART_TARGET";
    private static final String COL_CART_MIN = "COL_CART_MIN";
    private static final String COL_CART_FREE = "COL_CART_FREE";
    private static final String COL_CART_COLOR = "COL_CART_COLOR";
    private static final String COL_CART_UNIT = "COL_CART_UNIT";
    private static final String COL_CART_UNITKOL = "COL_CART_UNITKOL";
    private static final String COL_CART_INKOL = "COL_CART_INKOL";
    private static final String COL_CART_MINKOL = "COL_CART_MINKOL";
    private static final String COL_CART_QTYKOL = "COL_CART_QTYKOL";
    private static final String COL_CART_TARGETKOL = "COL_CART_TARGETKOL";
    private static final String COL_CART_AMOUNT = "COL_CART_AMOUNT";
    private static final String COL_CART_WITEM = "COL_CART_WITEM";
    private static final String COL_CART_PRICE_ITEM = "COL_CART_PRICE_ITEM";
    private static final String COL_CART_NAGHDI_ITEM = "COL_CART_NAGHDI_ITEM";
    private static final String COL_CART_CHEKI_ITEM = "COL_CART_CHEKI_ITEM";
    private static final String COL_CART_NAGHDIKOL_ITEM = "COL_CART_NAGHDIKOL_ITEM";
    private static final String COL_CART_CHEKIKOL_ITEM = "COL_CART_CHEKIKOL_ITEM";
    private static final String COL_CART_CREATED_AT = "COL_CART_CREATED_AT";

    /**
     * The CREATE statement lists the columns in a different order from the constant declarations;
     * reads use getColumnIndex by name, so column position never matters.
     */
    private void createTableCart(SQLiteDatabase db) {
        String CART_TABLE_CREATE =
                "CREATE TABLE "
                        + TABLE_CART
                        + " ("
                        + COL_CART_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COL_CART_ORDER_ID
                        + " INTEGER, "
                        + COL_CART_PRODUCT_ID
                        + " INTEGER, "
                        + COL_CART_PRODUCT_NAME
                        + " TEXT, "
                        + COL_CART_IMAGE
                        + " TEXT, "
                        + COL_CART_PACKING
                        + " TEXT, "
                        + COL_CART_UNIT
                        + " TEXT, "
                        + COL_CART_UNITKOL
                        + " TEXT, "
                        + COL_CART_INKOL
                        + " TEXT, "
                        + COL_CART_AMOUNT
                        + " INTEGER, "
                        + COL_CART_WITEM
                        + " NUMERIC, "
                        + COL_CART_PRICE_ITEM
                        + " NUMERIC, "
                        + COL_CART_NAGHDI_ITEM
                        + " NUMERIC, "
                        + COL_CART_CHEKI_ITEM
                        + " NUMERIC, "
                        + COL_CART_NAGHDIKOL_ITEM
                        + " NUMERIC, "
                        + COL_CART_CHEKIKOL_ITEM
                        + " NUMERIC, "
                        + COL_CART_CREATED_AT
                        + " NUMERIC, "
                        + COL_CART_QTY
                        + " INTEGER, "
                        + COL_CART_QTYKOL
                        + " INTEGER, "
                        + COL_CART_TARGET
                        + " INTEGER ,"
                        + COL_CART_TARGETKOL
                        + " INTEGER ,"
                        + COL_CART_MIN
                        + " INTEGER ,"
                        + COL_CART_FREE
                        + " INTEGER ,"
                        + COL_CART_COLOR
                        + " TEXT ,"
                        + COL_CART_MINKOL
                        + " INTEGER "
                        + ")";
        db.execSQL(CART_TABLE_CREATE);
    }

    /**
     * Only logs the version change; no table is altered or dropped, so existing rows survive a
     * version bump unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DB ", "onUpgrade " + oldVersion + " to " + newVersion);
    }

    /**
     * Drops the cart table, then the order table, and rebuilds both through onCreate, leaving
     * empty tables with the current schema. The caller passes in the database to act on.
     */
    public void truncateDB(SQLiteDatabase db) {
        String CART_TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_CART;
        db.execSQL(CART_TABLE_DROP);
        String ORDER_TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_ORDER;
        db.execSQL(ORDER_TABLE_DROP);
        onCreate(db);
    }

    /**
     * Order row first, then each cart line, each with REPLACE on conflict; writes are separate
     * statements with no enclosing transaction.
     */
    public void saveOrder(Order order) {
        ContentValues values = getOrderValue(order);
        db.insertWithOnConflict(TABLE_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Each cart item is saved as it stands, so its own order_id must already point at this
        // order for getCartByOrderId to find it later.
        for (Cart cart_item : order.cart_list) {
            saveCart(cart_item);
        }
    }

    /**
     * REPLACE means a cart whose id matches an existing COL_CART_ID row overwrites that row
     * instead of adding a new line.
     */
    public void saveCart(Cart cart) {
        ContentValues values = getCartValue(cart);
        db.insertWithOnConflict(TABLE_CART, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Maps Order fields one to one onto order columns; the id goes in explicitly so the insert can
     * replace an existing order.
     */
    private ContentValues getOrderValue(Order order) {
        ContentValues o_cv = new ContentValues();
        o_cv.put(COL_ORDER_ID, order.id);
        o_cv.put(COL_ORDER_CODE, order.code);
        o_cv.put(COL_ORDER_TOTAL_FEES_CHECKI, order.total_fees_check);
        o_cv.put(COL_ORDER_TOTAL_FEES_NAGHDI, order.total_fees_naghd);
        o_cv.put(COL_ORDER_CREATED_AT, order.created_at);
        return o_cv;
    }

    /**
     * Maps every Cart field to its column, including id and order_id, so the stored row fully
     * reflects the object and a matching id replaces the row.
     */
    private ContentValues getCartValue(Cart cart) {
        ContentValues a_cv = new ContentValues();
        a_cv.put(COL_CART_ID, cart.id);
        a_cv.put(COL_CART_ORDER_ID, cart.order_id);
        a_cv.put(COL_CART_PRODUCT_ID, cart.product_id);
        a_cv.put(COL_CART_PRODUCT_NAME, cart.product_name);
        a_cv.put(COL_CART_IMAGE, cart.image);
        a_cv.put(COL_CART_PACKING, cart.mypackage);
        a_cv.put(COL_CART_AMOUNT, cart.amount);
        a_cv.put(COL_CART_WITEM, cart.weight);
        a_cv.put(COL_CART_PRICE_ITEM, cart.price);
        a_cv.put(COL_CART_NAGHDI_ITEM, cart.naghdi);
        a_cv.put(COL_CART_CHEKI_ITEM, cart.checki);
        a_cv.put(COL_CART_NAGHDIKOL_ITEM, cart.naghdikol);
        a_cv.put(COL_CART_CHEKIKOL_ITEM, cart.checkikol);
        a_cv.put(COL_CART_CREATED_AT, cart.created_at);
        a_cv.put(COL_CART_QTY, cart.qty);
        a_cv.put(COL_CART_QTYKOL, cart.qtykol);

        a_cv.put(COL_CART_TARGET, cart.target);
        a_cv.put(COL_CART_TARGETKOL, cart.targetkol);
        a_cv.put(COL_CART_MIN, cart.min);
        a_cv.put(COL_CART_FREE, cart.freesend);
        a_cv.put(COL_CART_COLOR, cart.color);
        a_cv.put(COL_CART_MINKOL, cart.minkol);
        a_cv.put(COL_CART_UNIT, cart.unit);
        a_cv.put(COL_CART_UNITKOL, cart.unitkol);
        a_cv.put(COL_CART_INKOL, cart.inkol);

        return a_cv;
    }

    /**
     * Looks up one order by id with a bound parameter and returns null when no row matches; a
     * found order comes back with its cart lines attached.
     */
    public Order getOrder(long order_id) {
        Order order = null;
        Cursor cursor =
                db.rawQuery(
                        "SELECT * FROM " + TABLE_ORDER + " o" + " WHERE o." + COL_ORDER_ID + " = ?",
                        new String[] {"" + order_id});
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            order = getOrderByCursor(cursor);
            // getOrderByCursor has already filled cart_list, so this second lookup runs the same
            // query again and assigns an equal list.
            order.cart_list = getCartByOrderId(order_id);
        }
        cursor.close();
        return order;
    }

    /**
     * Finds the active-cart line (order id -1) for a product and returns null if there is none.
     * With no ORDER BY, if several lines share the product, which one comes first is up to SQLite.
     */
    public Cart getCart(long product_id) {
        Cart cart = null;
        Cursor cursor =
                db.rawQuery(
                        "SELECT * FROM "
                                + TABLE_CART
                                + " c"
                                + " WHERE "
                                + COL_CART_ORDER_ID
                                + "=-1 AND c."
                                + COL_CART_PRODUCT_ID
                                + " = ?",
                        new String[] {"" + product_id});
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            cart = getCartByCursor(cursor);
        }
        cursor.close();
        return cart;
    }

    /**
     * Builds an Order from the cursor's current row and also queries its cart lines, so mapping N
     * orders runs N extra cart queries.
     */
    private Order getOrderByCursor(Cursor cursor) {
        Order order = new Order();
        order.id = cursor.getLong(cursor.getColumnIndex(COL_ORDER_ID));
        order.code = cursor.getString(cursor.getColumnIndex(COL_ORDER_CODE));
        order.created_at = cursor.getString(cursor.getColumnIndex(COL_ORDER_CREATED_AT));
        order.total_fees_naghd = cursor.getDouble(cursor.getColumnIndex(COL_ORDER_TOTAL_FEES_NAGHDI));
        order.total_fees_check = cursor.getDouble(cursor.getColumnIndex(COL_ORDER_TOTAL_FEES_CHECKI));
        // Uses the id just read from the row, so the lines loaded always belong to this order.
        order.cart_list = getCartByOrderId(order.id);
        return order;
    }

    /**
     * Reads every cart column by name from the current row; the caller must have positioned the
     * cursor on a valid row first.
     */
    private Cart getCartByCursor(Cursor cursor) {
        Cart cart = new Cart();
        cart.id = cursor.getLong(cursor.getColumnIndex(COL_CART_ID));
        cart.order_id = cursor.getLong(cursor.getColumnIndex(COL_CART_ORDER_ID));
        cart.product_id = cursor.getLong(cursor.getColumnIndex(COL_CART_PRODUCT_ID));
        cart.product_name = cursor.getString(cursor.getColumnIndex(COL_CART_PRODUCT_NAME));
        cart.image = cursor.getString(cursor.getColumnIndex(COL_CART_IMAGE));
        cart.mypackage = cursor.getString(cursor.getColumnIndex(COL_CART_PACKING));
        cart.amount = cursor.getInt(cursor.getColumnIndex(COL_CART_AMOUNT));
        cart.weight = cursor.getDouble(cursor.getColumnIndex(COL_CART_WITEM));
        cart.price = cursor.getDouble(cursor.getColumnIndex(COL_CART_PRICE_ITEM));
        cart.naghdi = cursor.getDouble(cursor.getColumnIndex(COL_CART_NAGHDI_ITEM));
        cart.checki = cursor.getDouble(cursor.getColumnIndex(COL_CART_CHEKI_ITEM));
        cart.naghdikol = cursor.getDouble(cursor.getColumnIndex(COL_CART_NAGHDIKOL_ITEM));
        cart.checkikol = cursor.getDouble(cursor.getColumnIndex(COL_CART_CHEKIKOL_ITEM));
        cart.created_at = cursor.getString(cursor.getColumnIndex(COL_CART_CREATED_AT));
        cart.qty = cursor.getLong(cursor.getColumnIndex(COL_CART_QTY));
        cart.target = cursor.getLong(cursor.getColumnIndex(COL_CART_TARGET));
        cart.min = cursor.getInt(cursor.getColumnIndex(COL_CART_MIN));
        cart.freesend = cursor.getInt(cursor.getColumnIndex(COL_CART_FREE));
        cart.color = cursor.getString(cursor.getColumnIndex(COL_CART_COLOR));
        cart.minkol = cursor.getInt(cursor.getColumnIndex(COL_CART_MINKOL));
        cart.qtykol = cursor.getLong(cursor.getColumnIndex(COL_CART_QTYKOL));
        cart.targetkol = cursor.getLong(cursor.getColumnIndex(COL_CART_TARGETKOL));
        cart.unit = cursor.getString(cursor.getColumnIndex(COL_CART_UNIT));
        cart.unitkol = cursor.getString(cursor.getColumnIndex(COL_CART_UNITKOL));
        cart.inkol = cursor.getString(cursor.getColumnIndex(COL_CART_INKOL));
        return cart;
    }

    /**
     * Returns all orders, highest id first, each with its cart lines; an empty table yields an
     * empty list, never null.
     */
    public List<Order> getOrderList() {
        List<Order> order_list = new ArrayList<>();
        String selectQuery = " SELECT * FROM " + TABLE_ORDER + " o" + " ORDER BY o." + COL_ORDER_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) order_list = getListOrderByCursor(cursor);
        cursor.close();
        return order_list;
    }

    /**
     * Active cart only (order id -1), newest created_at first; an empty result stays the initial
     * empty list.
     */
    public List<Cart> getActiveCartList() {
        List<Cart> cart_list = new ArrayList<>();
        String selectQuery = " SELECT * FROM "
                        + TABLE_CART
                        + " c"
                        + " WHERE c."
                        + COL_CART_ORDER_ID
                        + "=-1 "
                        + " ORDER BY c."
                        + COL_CART_CREATED_AT
                        + " DESC ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) cart_list = getListCartByCursor(cursor);
        cursor.close();
        return cart_list;
    }

    public boolean updatecart(List<Cart> carts){
        List<Cart> cart_list = new ArrayList<>();
        String selectQuery = " SELECT * FROM "
                + TABLE_CART
                + " c"
                + " WHERE c."
                + COL_CART_ORDER_ID
                + "=-1 "
                + " ORDER BY c."
                + COL_CART_CREATED_AT
                + " DESC ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) cart_list = getListCartByCursor(cursor);
        cursor.close();
        return true;
    }

    /**
     * The long id is concatenated straight into the SQL; for example, order 7 gives WHERE
     * c.COL_CART_ORDER_ID=7, and passing -1 returns the active cart. Lines come newest first.
     */
    public List<Cart> getCartByOrderId(long order_id) {
        List<Cart> cart_list = new ArrayList<>();
        String selectQuery = " SELECT * FROM "
                + TABLE_CART
                + " c"
                + " WHERE c."
                + COL_CART_ORDER_ID
                + "="
                + order_id
                + " ORDER BY c."
                + COL_CART_CREATED_AT
                + " DESC ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) cart_list = getListCartByCursor(cursor);
        cursor.close();
        return cart_list;
    }

    /**
     * Rewinds with moveToFirst before looping, so it returns every row no matter where the caller
     * left the cursor; the caller still owns and closes it.
     */
    private List<Order> getListOrderByCursor(Cursor cursor) {
        List<Order> order_list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Order order = getOrderByCursor(cursor);
                order_list.add(order);
            } while (cursor.moveToNext());
        }
        return order_list;
    }

    /**
     * Same rewind-and-loop pattern as the order version, producing one Cart per row in the query's
     * sort order.
     */
    private List<Cart> getListCartByCursor(Cursor cursor) {
        List<Cart> cart_list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Cart cart = getCartByCursor(cursor);
                cart_list.add(cart);
            } while (cursor.moveToNext());
        }
        return cart_list;
    }

    /**
     * Removes the order row and all its cart lines. order_id must be non-null, since toString is
     * called on it for both bound arguments.
     */
    public void deleteOrder(Long order_id) {
        db.delete(TABLE_ORDER, COL_ORDER_ID + " = ?", new String[] {order_id.toString()});
        db.delete(TABLE_CART, COL_CART_ORDER_ID + " = ?", new String[] {order_id.toString()});
    }

    /**
     * Clears every order and every ordered cart line, while the active cart (order id -1) is kept.
     */
    public void deleteOrder() {
        db.execSQL("DELETE FROM " + TABLE_ORDER);
        db.execSQL("DELETE FROM " + TABLE_CART + " WHERE " + COL_CART_ORDER_ID + "<>-1");
    }

    /**
     * Deletes only the active-cart line for one product; lines of the same product inside saved
     * orders stay. product_id must be non-null.
     */
    public void deleteActiveCart(Long product_id) {
        db.delete(
                TABLE_CART,
                COL_CART_ORDER_ID + " = ?" + " AND " + COL_CART_PRODUCT_ID + " = ?",
                new String[] {"-1", product_id.toString()});
    }

    /**
     * Empties the active cart and leaves every ordered line in place.
     */
    public void deleteActiveCart() {
        db.execSQL("DELETE FROM " + TABLE_CART + " WHERE " + COL_CART_ORDER_ID + "=-1");
    }

    /**
     * queryNumEntries returns a long, which is cast to int here.
     */
    public int getOrderSize() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_ORDER);
    }

    /**
     * Counts every cart row, active and ordered alike; use getActiveCartSize for the current cart
     * only.
     */
    public int getCartSize() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_CART);
    }

    /**
     * Counts active-cart rows by fetching their ids and reading the cursor's row count; it gets
     * its handle from getReadableDatabase rather than the cached field.
     */
    public int getActiveCartSize() {
        int count = 0;
        SQLiteDatabase db2 = getReadableDatabase();
        Cursor cur =
                db2.rawQuery(
                        "SELECT c."
                                + COL_CART_ID
                                + " FROM "
                                + TABLE_CART
                                + " c"
                                + " WHERE c."
                                + COL_CART_ORDER_ID
                                + "=-1",
                        null);
        count = cur.getCount();
        cur.close();
        return count;
    }

}
