/*
 * Holds one product line sent with an order: product, amount, packaging, units, color and price
 * variants. It also carries status and timestamps.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class ProductOrderDetail implements Serializable {
    public Long product_id;
    public String product_name, packaging,unit,unitkol,color;
    public Integer amount;
    public Double naghdi,naghdikol,checki,checkikol,price;
    public String status;
    /**
     * Both timestamps here are Long, whereas the similar order classes keep created_at as a
     * String.
     */
    public Long created_at;
    public Long last_update;

    public ProductOrderDetail() {
    }

    /**
     * Sets the product, pricing, unit and color fields only; status, created_at and last_update
     * stay null.
     */
    public ProductOrderDetail(String color,Double price,Long product_id, String product_name, Integer amount, String packaging, Double naghdi, Double naghdikol, Double checki, Double checkikol, String unit, String unitkol) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.amount = amount;
        this.packaging = packaging;
        this.naghdi = naghdi;
        this.naghdikol = naghdikol;
        this.checki = checki;
        this.checkikol = checkikol;
        this.unit = unit;
        this.unitkol = unitkol;
        this.price = price;
        this.color = color;
    }

}
