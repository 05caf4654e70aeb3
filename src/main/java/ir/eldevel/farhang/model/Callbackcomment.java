/*
 * Pairs a status string with a list of Comment objects. Both start non-null: an empty string and
 * an empty list.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackcomment implements Serializable {
    public String status ="";
    public List<Comment> comentlist = new ArrayList<>();
}
