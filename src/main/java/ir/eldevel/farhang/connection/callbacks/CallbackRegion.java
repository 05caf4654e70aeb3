/*
 * Holds a reply with a status string and a list of Region entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackRegion implements Serializable {
    public String status = "";
    public List<Region> regions = new ArrayList<>();
}
