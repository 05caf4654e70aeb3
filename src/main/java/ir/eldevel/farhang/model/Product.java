/*
 * Describes one catalog product: identity, category links, pricing variants, stock and target
 * quantities, and limits. Its images and categories are held in lists that start empty.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Product  implements Serializable {
    public Long id;
    public String barcode, name, content, description;
    public Long brand_id, maincat_id, lastcat_id, subcat_id, status;
    public String image, unit,unitkol, is_pack,inkol;
    public Double price, weight,chekikol,cheki, price_discount,naghdi,naghdikol;
    /**
     * Starts as an empty list rather than null, as does categories below.
     */
    public List<ProductImage> product_images = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public Long qty,qtykol, target,targetkol;
    /**
     * These three are primitive ints, so they default to 0; the boxed fields above default to
     * null.
     */
    public int min;
    public int freesend;
    public int minkol;




}
