/*
 * Holds a reply with a status string and a list of Colorlist entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Colorlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackColor implements Serializable {

    public String status = "";

    public List<Colorlist> colors = new ArrayList<>();

}
