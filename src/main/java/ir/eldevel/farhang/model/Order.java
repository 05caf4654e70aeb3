/*
 * Groups cart lines under one order, along with its id, code and two fee totals. Its cart_list
 * holds Cart objects and always starts as an empty list.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order  implements Serializable {
    public Long id;
    public String code;
    public Double total_fees_naghd,total_fees_check;
    /**
     * Set when the object is built to the current epoch milliseconds, written as decimal digits,
     * and kept by both constructors.
     */
    public String created_at=String.valueOf(System.currentTimeMillis());
    public List<Cart> cart_list= new ArrayList<>();

    public Order() {
    }

    /**
     * Sets only the id, code and two fee totals; cart_list stays empty and created_at keeps its
     * construction-time value.
     */
    public Order(Long id, String code, Double total_fees_naghd, Double total_fees_check) {
        this.id = id;
        this.code = code;
        this.total_fees_naghd = total_fees_naghd;
        this.total_fees_check = total_fees_check;
    }
}
