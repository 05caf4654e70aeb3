/*
 * Holds a reply with a status plus two lists, Lastcat entries and Brand entries, all empty by
 * default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Brand;
import ir.eldevel.farhang.model.Lastcat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackLastCategory implements Serializable {

    public String status = "";

    public List<Lastcat> lastcat = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();

}
