/*
 * Holds a reply with a status string and a list of Category entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackCategory implements Serializable {

    public String status = "";
    public List<Category> categories = new ArrayList<>();

}
