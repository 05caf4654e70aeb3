/*
 * Holds a reply with a status string and a list of Markets entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Markets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackMarket implements Serializable {
    public String status = "";
    public List<Markets> markets = new ArrayList<>();
}
