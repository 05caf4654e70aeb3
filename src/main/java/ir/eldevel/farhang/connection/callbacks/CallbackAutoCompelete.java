/*
 * Holds a reply with a status and a list of suggestion strings, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackAutoCompelete implements Serializable {
    public String status = "";
    public List<String> products = new ArrayList<>();
}
