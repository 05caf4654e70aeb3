/*
 * Holds a reply with a status and a list of Orderhistory entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Orderhistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackOrderStatus implements Serializable {
    public String status = "";
    public List<Orderhistory> orderhistoryList = new ArrayList<>();
}
