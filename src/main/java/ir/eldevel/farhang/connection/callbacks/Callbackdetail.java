/*
 * Holds a reply with a status string and a list of Details entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackdetail implements Serializable {

    public String status = "";

    public List<Details> details = new ArrayList<>();

}
