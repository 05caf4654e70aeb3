/*
 * Holds a cart reply: a status, a list of Cart entries in mycart and a list of message strings,
 * all empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackshoppingcart implements Serializable {

    public String status = "";
    public List<Cart> mycart = new ArrayList<>();
    public List<String> message = new ArrayList<>();

}
