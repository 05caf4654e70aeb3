/*
 * Describes a lowest-level category with its own id and its parent id.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Lastcat implements Serializable {
    public Long lastcat_id,lastcat_parent_id;
    public String lastcat_name;
}
