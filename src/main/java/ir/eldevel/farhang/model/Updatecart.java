/*
 * Sends a list of cart lines with a user type. The list starts empty, not null.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Updatecart implements Serializable {
    public List<Cart> items =new ArrayList<>();
    public String usertype;
}
