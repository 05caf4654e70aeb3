/*
 * Declares a serializable type with no fields or methods.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class MenuChef implements Serializable {
}
