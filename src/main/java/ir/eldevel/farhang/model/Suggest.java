/*
 * Holds a suggestion entry with a numeric id and a name.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Suggest implements Serializable {
    public Long id;
    public String name;

}
