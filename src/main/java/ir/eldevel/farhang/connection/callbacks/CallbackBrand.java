/*
 * Holds a reply with a status string and a list of Brand entries, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Brand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackBrand implements Serializable {
    public String status = "";
    public List<Brand> brands = new ArrayList<>();
}
