/*
 * Holds a server reply: a status string and a list of Address entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackAddress implements Serializable {
    public String status = "";
    public List<Address> addresses = new ArrayList<>();
}
