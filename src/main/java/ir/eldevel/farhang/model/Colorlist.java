/*
 * Pairs a color value with a display name, both as strings.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Colorlist implements Serializable {
    public String color ;
    public String name;
}
