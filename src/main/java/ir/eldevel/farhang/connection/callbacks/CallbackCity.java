/*
 * Holds a reply with a status string and a list of City entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackCity implements Serializable {
    public String status = "";
    public List<City> cities = new ArrayList<>();
}
