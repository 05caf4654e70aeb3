/*
 * Describes one wishlist entry: product id, name, image and creation time.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Wishlist implements Serializable {
    public Long product_id;
    public String name;
    public String image;
    /**
     * Defaults to 0 rather than null, but the constructor below overwrites it even when passed
     * null.
     */
    public Long created_at =0L;

    public Wishlist() {

    }

    /**
     * The primitive long product_id is boxed on assignment, so this path never leaves product_id
     * null.
     */
    public Wishlist(long product_id, String name, String image, Long created_at) {
        this.product_id = product_id;
        this.name = name;
        this.image = image;
        this.created_at = created_at;
    }
}
