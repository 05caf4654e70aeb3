/*
 * Body of submitProductOrder; Gson writes these two field names as the JSON keys.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order as submitted: its head and its lines.
 */
public class Checkout implements Serializable {
    public ProductOrder product_order;
    public List<ProductOrderDetail> product_order_detail;
}
