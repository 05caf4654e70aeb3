/*
 * Describes a city by numeric id and name.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class City implements Serializable {
    public Long city_id;
    public String city_name;
}
