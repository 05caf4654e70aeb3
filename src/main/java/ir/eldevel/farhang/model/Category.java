/*
 * Describes a product category by id, name and image path.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Category implements Serializable {
    public Long cat_id;
    public String cat_name,cat_image;
}
