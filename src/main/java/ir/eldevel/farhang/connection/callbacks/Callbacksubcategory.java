/*
 * Holds a reply with a status plus a Subcat list and a Brand list, all empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Brand;
import ir.eldevel.farhang.model.Subcat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbacksubcategory implements Serializable {
    public String status = "";
    public List<Subcat> subcat = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
}
