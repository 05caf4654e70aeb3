/*
 * Describes a subcategory with its own id and its parent id.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Subcat  implements Serializable {
    public Long subcat_id, subcat_parent_id;
    public String subcat_name;
}
