/*
 * Links one image name to the id of its product.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class ProductImage implements Serializable {
    public String name;
    public Long product_id;
}
