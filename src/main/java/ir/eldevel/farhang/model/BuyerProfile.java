/*
 * Groups buyer contact and delivery fields, all kept as plain strings.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class BuyerProfile implements Serializable {
    public String name,phone,address,city,qeymat,postalcode;

}
