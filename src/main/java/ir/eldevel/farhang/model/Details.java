/*
 * Holds one line of a placed order: product, packaging, units, amounts and the several price
 * variants. It also carries an optional color string.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Details implements Serializable {
    public Long id,order_id;
    public String product_id,product_name;
    public String vote;
    public String packaging;
    public String unit,unitkol;
    public Integer amount,amountkol;
    public Double price,naghdi,naghdikol,checki,checkikol;
    public String color;
    }
