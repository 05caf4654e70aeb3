/*
 * Describes one brand entry, with a selected flag kept as the string "0" by default.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Brand implements Serializable {
    public String id;
    public String image;
    public String name;
    public String selected ="0";
}
