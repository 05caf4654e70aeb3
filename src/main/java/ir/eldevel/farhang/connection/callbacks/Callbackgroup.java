/*
 * Holds a reply with a status string and a list of Groups entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackgroup implements Serializable {
    public String status = "";
    public List<Groups> groups = new ArrayList<>();
}
