/*
 * Holds a reply status and one Product, which stays null unless set.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Product;

import java.io.Serializable;

public class CallbackProductDetails implements Serializable {
    public String status = "";
    public Product product = null;
}
